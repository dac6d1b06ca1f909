/*
 * Queues payment events on disk and uploads them one at a time to the account's HTTPS domain.
 * record builds an event and hands it to a single-threaded scheduled executor. That worker appends
 * it to a per-owner JSON queue in SharedPreferences and arms a flush. flush posts the oldest event
 * with the user's payment tracking token as bearer credential and removes it once it is handled.
 * Every access to the queue, scheduled and retryAfter runs on that one worker thread.
 */
package com.ixleto.thunderacc.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.ixleto.thunderacc.BuildConfig;
import com.ixleto.thunderacc.base.BaseApp;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.network.response.TrojanLoginResponse;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PaymentEvents {
    private static final ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1);
    /**
     * Redirects are not followed, so a 3xx reply reaches flush as an ordinary non-success status.
     * callTimeout caps the whole call at 8 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false)
            .callTimeout(8, TimeUnit.SECONDS).build();
    /**
     * True while a flush is pending, so repeated schedule calls arm at most one.
     */
    private static boolean scheduled;
    /**
     * elapsedRealtime instant before which the next flush should not run. It starts at 0, which
     * makes the first delay the 1 ms minimum.
     */
    private static long retryAfter;

    private static SharedPreferences store() {
        return BaseApp.getInstance().getSharedPreferences("payment_events", Context.MODE_PRIVATE);
    }

    public static String token() {
        TrojanLoginResponse user = Preference.getUser();
        return user == null ? null : user.getPaymentTrackingToken();
    }

    public static void record(String attemptId, int sequence, String event, String productId,
            String method, String orderId, String code, Long durationMs) {
        try {
            String token = token();
            String base = Preference.getDomain();
            // Without a tracking token or an https domain the event is dropped, not held back for
            // later.
            if (token == null || base == null || !base.startsWith("https://")) {
                return;
            }
            // The owner ties the queue to domain plus user name; when either changes, the next
            // record discards the events queued under the previous owner.
            String owner = base + "|" + Preference.getUser().getName();
            // org.json removes keys whose value is null, so a null orderId, code or durationMs
            // leaves that key out of the event.
            JSONObject item = new JSONObject().put("event_id", UUID.randomUUID().toString())
                    .put("attempt_id", attemptId).put("sequence", sequence)
                    .put("occurred_at", System.currentTimeMillis()).put("event", event)
                    .put("product_id", productId).put("app_version", BuildConfig.VERSION_NAME)
                    .put("payment_method", method).put("order_id", orderId)
                    .put("error_code", code).put("duration_ms", durationMs);
            worker.execute(() -> {
                try {
                    SharedPreferences prefs = store();
                    JSONArray queue = owner.equals(prefs.getString("owner", "")) ? new JSONArray(
                            prefs.getString("queue", "[]")) : new JSONArray();
                    // Caps the queue at 200 by dropping the oldest entries before appending; with
                    // 200 stored, one is removed and the new one added, so 200 remain.
                    while (queue.length() >= 200) {
                        queue.remove(0);
                    }
                    // commit writes synchronously on the worker thread, so the event is on disk
                    // before any flush reads the queue.
                    prefs.edit().putString("owner", owner)
                            .putString("queue", queue.put(item).toString()).commit();
                    schedule();
                } catch (Exception ignore) {
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Arms a flush for events left over from an earlier run. It goes through the worker so that
     * scheduled is only touched on that thread.
     */
    public static void resume() {
        worker.execute(PaymentEvents::schedule);
    }

    private static void schedule() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        // The delay is the time left until retryAfter, with a minimum of 1 ms; for example,
        // retryAfter 500 ms ahead gives 500, and a past instant gives 1.
        worker.schedule(PaymentEvents::flush,
                Math.max(1, retryAfter - SystemClock.elapsedRealtime()), TimeUnit.MILLISECONDS);
    }

    private static void flush() {
        // Cleared first so that any schedule call made during this run, including the one in the
        // catch block, can arm the next flush.
        scheduled = false;
        try {
            SharedPreferences prefs = store();
            JSONArray queue = new JSONArray(prefs.getString("queue", "[]"));
            if (queue.length() == 0) {
                return;
            }
            String domain = Preference.getDomain();
            TrojanLoginResponse user = Preference.getUser();
            // If the user, token or domain no longer matches the queue's owner, flush stops
            // without rescheduling and leaves the queue in place; a later record or resume arms it
            // again.
            if (user == null || user.getPaymentTrackingToken() == null
                    || !domain.startsWith("https://")
                    || !(domain + "|" + user.getName()).equals(prefs.getString("owner", ""))) {
                return;
            }
            // Only the oldest event is sent, wrapped alone in an events array.
            JSONObject item = queue.getJSONObject(0);
            Request request = new Request.Builder()
                    .url(HttpUrl.get(domain).resolve("wxapi/android/paymentEvents.php"))
                    .header("Authorization", "Bearer " + user.getPaymentTrackingToken())
                    .post(RequestBody.create(MediaType.parse("application/json"),
                            new JSONObject().put("events", new JSONArray().put(item)).toString()))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                int status = response.code();
                // A 401 leaves the event queued and arms no retry.
                if (status == 401) {
                    return;
                }
                // 429 and server errors are turned into an exception so the catch block applies
                // the 60-second backoff.
                if (status == 429 || status >= 500) {
                    throw new IOException();
                }
                // A 2xx reply counts only if the first accepted id equals this event's id;
                // otherwise the event is retried. Other non-2xx statuses fall through, and the
                // event is removed.
                if (response.isSuccessful() && !item.getString("event_id").equals(
                        new JSONObject(response.body().string()).getJSONArray("accepted_event_ids")
                                .optString(0))) {
                    throw new IOException();
                }
                queue.remove(0);
                prefs.edit().putString("queue", queue.toString()).commit();
                // Keeps consecutive uploads at least 1.1 seconds apart.
                retryAfter = SystemClock.elapsedRealtime() + 1100;
                if (queue.length() > 0) {
                    schedule();
                }
            }
        } catch (Exception ignore) {
            // Any exception, including network or JSON errors, keeps the event at the head of the
            // queue and retries 60 seconds later.
            retryAfter = SystemClock.elapsedRealtime() + 60000;
            schedule();
        }
    }
}
