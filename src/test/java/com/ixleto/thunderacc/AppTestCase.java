/*
 * Base for the Robolectric tests of the app. Before each test it gives the device a new ANDROID_ID
 * and starts AccountServer on the port of the app's server_domain setting. It also resets, through
 * reflection, the static state of Preference and PaymentEvents. The helpers then drive the app as
 * the host would. start() runs SplashActivity until it starts MainActivity, and opens that screen
 * with next(), which records the controller in shown. waitUntil pumps the main looper while
 * answers arrive from other threads. member() and loggedIn() prepare the account before a start.
 * hostStartsService() grants the VPN consent and starts ProxyService.
 */
package com.ixleto.thunderacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixleto.thunderacc.base.BaseApp;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.network.API;
import com.ixleto.thunderacc.network.PaymentEvents;
import com.ixleto.thunderacc.network.response.TrojanLoginResponse;
import com.ixleto.thunderacc.ui.MainActivity;
import com.ixleto.thunderacc.ui.SplashActivity;

import io.github.trojan_gfw.igniter.ProxyService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * Runs each test in a new app on a device with an id, against the account server stand-in at the
 * app's domain setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Started anew by startApp before every test; tests read the tickets, orders and events it
     * recorded, and change an order's state through it.
     */
    protected static AccountServer server;
    /**
     * The application Robolectric created for the current test.
     */
    protected BaseApp app;
    /**
     * The controller of the activity that next() opened last.
     */
    protected static ActivityController<?> shown;
    /**
     * Set by hostStartsService to the intent of the last ProxyService start, so tests can read its
     * extras after the service is gone.
     */
    protected static Intent serviceIntent;
    /**
     * Counts tests in this JVM; the pre-increment makes the first id "device-1", the next
     * "device-2", and so on.
     */
    private static int devices;

    @Before
    public void startApp() throws Exception {
        app = (BaseApp) RuntimeEnvironment.getApplication();
        // Each test is a new device, so its guest account is new too.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + ++devices);
        // The port is taken from server_domain, so the app's own requests reach this server
        // without further setup.
        server = AccountServer.start(Uri.parse(app.getString(R.string.server_domain)).getPort());
        // Each test is a new install in a new process: the statics that outlive a test's app start
        // anew (Preference's store, PaymentEvents' schedule, which runs on the clock of the last
        // test).
        field(Preference.class, "instance").set(null, null);
        ((ScheduledThreadPoolExecutor) field(PaymentEvents.class, "worker").get(null)).getQueue().clear();
        // Beside the emptied worker queue, the two other fields go back to their start values, so
        // the events of this test are counted from an empty state.
        field(PaymentEvents.class, "scheduled").set(null, false);
        field(PaymentEvents.class, "retryAfter").set(null, 0L);
    }

    /**
     * Reaches private statics; getDeclaredField throws NoSuchFieldException for an unknown name,
     * which fails startApp and so the test.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper until the condition holds, while the network answers arrive.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // Fifteen seconds is the default limit; poll in ShopTest passes 60 and the events test
        // passes 90.
        waitUntil(condition, 15);
    }

    protected static void waitUntil(BooleanSupplier condition, int seconds) {
        // The long literal keeps the product in long arithmetic; 15 seconds gives an end 15000 ms
        // from now.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Runs the tasks the main looper has due, such as answers posted back from network
            // threads; tasks delayed on its clock need idleFor, which the tests call themselves.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met in the last idle
            // still passes; past the end the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Real time passes here, which gives the network threads room before the next
                // idle; the limit is therefore wall-clock time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The BooleanSupplier loop declares no checked exception, so an interrupt ends the
                // test unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Button extends TextView, so this also reads button labels such as buttonConnect's.
     */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The message of the dialog on top, or null while none with a message shows.
     */
    protected static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, and android.R.id.message is where AlertDialog places
        // its message, so a dialog without one also gives null.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The message of the dialog on top, once one shows.
     */
    protected static String dialogMessage() {
        waitUntil(() -> shownMessage() != null);
        // Read again after the wait, since waitUntil returns nothing.
        return shownMessage();
    }

    protected static void clickDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs whatever the click's listener posted before the caller asserts, such as
        // the screen finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the next activity the given one started, as the host would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // opened once and a second next() sees the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The message carries the intent, so a wrong or missing start shows what was started
        // instead.
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // setup() runs create, start, resume and makes the activity visible, the states a screen
        // the host opened would reach.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Each next() overwrites shown, so a test that needs an earlier controller must keep it
        // before opening another screen.
        shown = controller;
        return controller.get();
    }

    /**
     * The start as the host runs it, until the main screen shows.
     */
    protected static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued for next(); the splash starts MainActivity only after its
        // network answers, hence the wait.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, MainActivity.class);
    }

    /**
     * Registers the name, buys the product by card and has the stand-in deliver the order; the next
     * start logs in with this account.
     */
    protected void member(String name, String productId, String price) {
        // Set before any API call, so register and placeOrder reach this test's server.
        Preference.setDomain(app.getString(R.string.server_domain));
        String[] done = new String[1];
        API.register(app, name, "secret", "", new API.StringListener() {
            @Override
            public void onSuccess(String message) {
                // Success and failure both fill done[0], so the wait ends on either answer.
                done[0] = message;
            }

            @Override
            public void onFailed(String message) {
                done[0] = message;
            }
        });
        waitUntil(() -> done[0] != null);
        JSONObject[] order = new JSONObject[1];
        // The order is placed by card with a fixed nonce and signature; its orderID comes from the
        // JSON answer.
        API.placeOrder("en", name, productId, "", price, "USD", "0", "nonce", "sign", "stripe_card",
                "attempt", json -> order[0] = json);
        waitUntil(() -> order[0] != null);
        // Marks the order delivered, which gives the account the product's membership before the
        // app starts.
        server.deliver(order[0].optString("orderID"));
        // The same name and password as registered, so the next start() logs in as this member
        // instead of as a guest.
        Preference.setLoginInfo(name, "secret");
    }

    /**
     * After a connect, grants the VPN consent if the app asked for it and starts the service the app
     * asked for, as the host does; serviceIntent is the intent it was started with.
     */
    protected ServiceController<ProxyService> hostStartsService(Activity main) {
        // Null when the app started no activity for a result; then no consent is granted.
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        if (consent != null) {
            // Answers that request with RESULT_OK, as if the user accepted the VPN consent.
            shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        }
        // Removes the start from the queue, so a later call sees only a newer start.
        serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(ProxyService.class.getName(), serviceIntent.getComponent().getClassName());
        // The command runs with flags 0 and start id 1.
        ServiceController<ProxyService> service = Robolectric.buildService(ProxyService.class, serviceIntent)
                .create().startCommand(0, 1);
        // Lets the screen react to the service's state before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * Lays the list out so that its rows exist, and returns the row at the position.
     */
    protected static View row(RecyclerView list, int position) {
        // A RecyclerView creates its rows only during layout: 480 px wide and at most 2000 px
        // high; a position beyond what fits in that height has no holder, and the lookup gives
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Logs in as the stand-in would answer, without the start.
     */
    protected static void loggedIn(String json) {
        Preference.setDomain(RuntimeEnvironment.getApplication().getString(R.string.server_domain));
        // Gson reads the JSON leniently, so single-quoted test data such as MEMBER parses.
        TrojanLoginResponse user = new Gson().fromJson(json, TrojanLoginResponse.class);
        Preference.setUser(user);
        // Stored in Preference and published through the holder, so a MainActivity built next sees
        // the user without SplashActivity.
        BaseApp.trojanDataHolder().setValue(user);
    }
}
