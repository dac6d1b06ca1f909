/*
 * Wraps each server endpoint in a static method that builds a Retrofit call through ApiClient,
 * enqueues it, and reports the result through a small listener interface declared beside it. Most
 * endpoints return a Base64 string. It is decoded, parsed with Gson into a response model, and
 * reduced to a message chosen by LanguageUtils.isChinese(). Announcements arrive already
 * converted, while the gfwlist, payment and order-status bodies are used without Base64 decoding.
 * Every call except verifyDomain targets Preference.getDomain(), so a domain must be stored before
 * the others are used. Login and lowSpeedRes store the user and publish its node list, and logout,
 * reached directly or from heartbeat, clears local login state.
 */
package com.ixleto.thunderacc.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ixleto.thunderacc.BuildConfig;
import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.base.BaseApp;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.models.Announcement;
import com.ixleto.thunderacc.models.Product;
import com.ixleto.thunderacc.models.TrojanNode;
import com.ixleto.thunderacc.network.response.AnnouncementsResponse;
import com.ixleto.thunderacc.network.response.ChangePasswordResponse;
import com.ixleto.thunderacc.network.response.CheckVersionResponse;
import com.ixleto.thunderacc.network.response.HearBeatResponse;
import com.ixleto.thunderacc.network.response.LowSpeedResResponse;
import com.ixleto.thunderacc.network.response.MessageResponse;
import com.ixleto.thunderacc.network.response.ProductListResponse;
import com.ixleto.thunderacc.network.response.PromotionResponse;
import com.ixleto.thunderacc.network.response.RegisterResponse;
import com.ixleto.thunderacc.network.response.TicketResponse;
import com.ixleto.thunderacc.network.response.TrojanLoginResponse;
import com.ixleto.thunderacc.utils.DialogUtils;
import com.ixleto.thunderacc.utils.LanguageUtils;
import com.ixleto.thunderacc.utils.Logcat;
import com.ixleto.thunderacc.utils.MyToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no instance state. Each method returns as soon as its call is enqueued, and results reach
 * the caller only through the listener passed in, or through dialogs and toasts where a method has
 * no failure callback.
 */
public class API {
    private static final String TAG = "API";

    /**
     * onSuccess hands back the same domain string that was checked, so a caller probing several
     * candidates can tell which one answered.
     */
    public interface DomainVerifyListener{
        void onSuccess(String domain);
        void onFailed();
    }

    /**
     * Probes a candidate domain before it is stored. Success requires a non-empty body that
     * Base64-decodes to a JSON object containing a "result" key. Every other outcome, including
     * network failure, ends in onFailed.
     */
    public static void verifyDomain(String domain, @Nullable final DomainVerifyListener listener){
        // Uses the domain argument rather than Preference.getDomain(), and passes 15L as the
        // second getInterface argument, unlike most calls in this class.
        Call<String> call = ApiClient.getInterface(domain, 15L).verifyDomain();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null){
                        listener.onFailed();
                    }
                }else{
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // the outer catch absorbs so that control still reaches the onFailed call
                        // below.
                        String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                        try {
                            JSONObject jsonObject=new JSONObject(jsonStr);
                            // Only the presence of the key is tested, not its value, so a body
                            // decoding to {"result":false} still counts as success.
                            if (jsonObject.has("result")) {
                                if (listener != null){
                                    listener.onSuccess(domain);
                                    // The return sits inside the null check, so with a null
                                    // listener control falls through to the second guarded block,
                                    // which also does nothing.
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Reached when decoding fails, when the JSON does not parse, or when the
                    // "result" key is missing.
                    if (listener != null){
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: " + t.getMessage());
                if (listener != null){
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * The message meaning differs per caller: a server message, a fixed "Success", a resource
     * string, or a raw response body for gfwlist.
     */
    public interface StringListener{
        void onSuccess(String message);
        void onFailed(String message);
    }

    /**
     * Logs in and, on success, leaves the user in Preference and the node list in
     * BaseApp.trojanDataHolder(). onSuccess fires only when the server reports success and at
     * least one node has an address, port and password. Failures carry a localized message for
     * display.
     */
    public static void login(final Context context, String isp, String username, String password, String nonce, String sign, String token, final StringListener listener){
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .login("android", isp, username, password, nonce, sign, token, BuildConfig.VERSION_NAME);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null){
                        listener.onFailed(context.getString(R.string.no_server_response));
                    }
                    return;
                }
                // The decoded text is turned into a String with the platform default charset. Only
                // checkVersionNo names UTF-8 explicitly.
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                TrojanLoginResponse trojanLoginResponse = new Gson().fromJson(jsonStr, TrojanLoginResponse.class);
                // Builds the failure message from the preferred language first, then the other
                // language, then the generic R.string.error_api. For example, a Chinese locale
                // with an empty getMessage() but a filled getMessageEn() shows the English text.
                if (!trojanLoginResponse.isSuccess()){
                    String msg;
                    if (LanguageUtils.isChinese()){
                        msg = trojanLoginResponse.getMessage();
                        if (TextUtils.isEmpty(msg)){
                            msg = trojanLoginResponse.getMessageEn();
                        }
                    }
                    else {
                        msg = trojanLoginResponse.getMessageEn();
                        if (TextUtils.isEmpty(msg)){
                            msg = trojanLoginResponse.getMessage();
                        }
                    }
                    if (TextUtils.isEmpty(msg)){
                        msg = context.getResources().getString(R.string.error_api);
                    }
                    if (listener != null){
                        listener.onFailed(msg);
                    }
                    return;
                }

                // The user is stored before the node checks. A response that later fails with
                // no_route_available still leaves this user saved.
                Preference.setUser(trojanLoginResponse);
                if (trojanLoginResponse.getNodes() == null || trojanLoginResponse.getNodes().isEmpty()){
                    if (listener != null){
                        listener.onFailed(context.getString(R.string.no_route_available));
                    }
                    return;
                }
                // The response is published before valid nodes are counted. Observers of the
                // holder can therefore receive a node list even when this call then reports
                // onFailed.
                BaseApp.trojanDataHolder().postValue(trojanLoginResponse);
                int validNodeCount = 0;
                // A node counts only when address, password and port are all non-empty. With three
                // nodes where one lacks a password, the count is 2 and the login succeeds.
                for (TrojanNode node: trojanLoginResponse.getNodes()) {
                    if (!TextUtils.isEmpty(node.getRemoteAddr()) &&
                            !TextUtils.isEmpty(node.getPassword()) &&
                            !TextUtils.isEmpty(node.getRemotePort())){
                        ++validNodeCount;
                    }
                }
                if (validNodeCount == 0){
                    if (listener != null){
                        listener.onFailed(context.getString(R.string.no_route_available));
                    }
                    return;
                }
                if (listener != null){
                    // A fixed literal is passed rather than any server text, so callers should not
                    // show it as a server message.
                    listener.onSuccess("Success");
                }
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
                if (listener != null){
                    // Network failures are reported with the same no_server_response text as an
                    // empty body, so the two cases look alike to the caller.
                    listener.onFailed(context.getString(R.string.no_server_response));
                }
            }
        });
    }

    /**
     * Registers an account. The message built from the response is passed to onSuccess or
     * onFailed, chosen by the server's success flag.
     */
    public static void register(final Context context, String username, String password, String sign, final StringListener listener){
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .register("android", username,password, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null){
                        listener.onFailed(context.getString(R.string.no_server_response));
                    }
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                RegisterResponse registerResponse = new Gson().fromJson(jsonStr, RegisterResponse.class);
                // Holds the message for both outcomes. The language-specific field is preferred,
                // with getMessage() as the fallback, and it may still be empty or null if all
                // three fields are missing.
                String errorMsg;
                if (LanguageUtils.isChinese()){
                    errorMsg = registerResponse.getMessageCN();
                    if (TextUtils.isEmpty(errorMsg)) errorMsg = registerResponse.getMessage();
                }else{
                    errorMsg = registerResponse.getMessageEN();
                    if (TextUtils.isEmpty(errorMsg)) errorMsg = registerResponse.getMessage();
                }
                if (registerResponse.isSuccess()){
                    if (listener != null){
                        listener.onSuccess(errorMsg);
                    }
                }else {
                    if (listener != null){
                        listener.onFailed(errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
                if (listener != null){
                    // Passes the throwable's localized message, which can be null, rather than a
                    // resource string as login does.
                    listener.onFailed(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Clears local login state first and unconditionally, so the app counts as logged out even if
     * the request never reaches the server. No listener is offered, and the server's reply is only
     * logged.
     */
    public static void logout(String token, String nonce, String sign){
        // Empty strings overwrite the stored login info, and the three flags that follow are all
        // reset to false.
        Preference.setLoginInfo("", "");
        Preference.setLoggedIn(false);
        Preference.setVPNConnected(false);
        Preference.setIntelligentRoute(false);

        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .logout("android", token, nonce, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                MessageResponse logoutResponse = new Gson().fromJson(jsonStr, MessageResponse.class);

                String message;
                if (LanguageUtils.isChinese()){
                    message = logoutResponse.getMessageCN();
                    if (TextUtils.isEmpty(message)) {
                        message = logoutResponse.getMessage();
                    }
                }else {
                    message = logoutResponse.getMessageEN();
                    if (TextUtils.isEmpty(message)) {
                        message = logoutResponse.getMessage();
                    }
                }
                // The chosen message is written to the log only, so nothing visible happens on
                // logout beyond the cleared preferences.
                Logcat.i(TAG, "onResponse: " + message);
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
            }
        });
    }


    /**
     * Requests a password reset. It needs an Activity because every outcome except an empty body
     * shows a warning dialog before the listener runs.
     */
    public static void forgotPassword(final Activity activity, String username, String sign, final GeneralListener listener) {
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .forgotPassword("android",username,sign);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null){
                        listener.onFailed();
                    }
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                MessageResponse forgotPasswordResponse = new Gson().fromJson(jsonStr, MessageResponse.class);

                // Unlike the other calls, there is no fallback to the other language here. Any
                // decodable body shows the dialog, and the server's success flag picks the callback.
                String message = LanguageUtils.isChinese() ? forgotPasswordResponse.getMessageCN() : forgotPasswordResponse.getMessageEN();
                DialogUtils.showDialog(activity, activity.getString(R.string.warning), message);
                if (listener != null){
                    if (forgotPasswordResponse.isSuccess()) listener.onSuccess(); else listener.onFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
                // Uses the DialogUtils overload that takes resource ids, unlike the string-based
                // call in onResponse.
                DialogUtils.showDialog(activity, R.string.warning, R.string.no_server_response);
                if (listener != null){
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Mirrors login for this endpoint. It uses the same message fallback, stores the user before
     * checking nodes, posts to the same data holder and requires at least one complete node before
     * onSuccess.
     */
    public static void lowSpeedRes(final Context context, String username, String isp, String sign, final StringListener listener){
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .lowSpeedRes("android", username, isp, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null){
                        listener.onFailed(context.getString(R.string.no_server_response));
                    }
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                // The decoded payload carries node passwords, so only its size is logged
                Logcat.w(TAG, "lowSpeedRes:  plain length = " + jsonStr.length());
                LowSpeedResResponse lowSpeedResResponse = new Gson().fromJson(jsonStr, LowSpeedResResponse.class);
                // Failure text follows the same order as login: preferred language, then the
                // other, then R.string.error_api.
                if (!lowSpeedResResponse.isSuccess()){
                    String msg;
                    if (LanguageUtils.isChinese()){
                        msg = lowSpeedResResponse.getMessage();
                        if (TextUtils.isEmpty(msg)){
                            msg = lowSpeedResResponse.getMessageEn();
                        }
                    }
                    else {
                        msg = lowSpeedResResponse.getMessageEn();
                        if (TextUtils.isEmpty(msg)){
                            msg = lowSpeedResResponse.getMessage();
                        }
                    }
                    if (TextUtils.isEmpty(msg)){
                        msg = context.getString(R.string.error_api);
                    }
                    if (listener != null){
                        listener.onFailed(msg);
                    }
                    return;
                }

                // As in login, the user is saved even if the node checks below then report
                // no_route_available.
                Preference.setUser(lowSpeedResResponse);
                if (lowSpeedResResponse.getNodes() == null || lowSpeedResResponse.getNodes().isEmpty()){
                    if (listener != null){
                        listener.onFailed(context.getString(R.string.no_route_available));
                    }
                    return;
                }
                // Overwrites whatever login posted earlier, so the holder always reflects the most
                // recent of the two responses.
                BaseApp.trojanDataHolder().postValue(lowSpeedResResponse);
                int validNodeCount = 0;
                // Checks the same three fields as login, only in a different order, so the count
                // rules are identical.
                for (TrojanNode node: lowSpeedResResponse.getNodes()) {
                    if (!TextUtils.isEmpty(node.getRemoteAddr()) &&
                            !TextUtils.isEmpty(node.getRemotePort()) &&
                            !TextUtils.isEmpty(node.getPassword())){
                        ++validNodeCount;
                    }
                }
                if (validNodeCount == 0){
                    if (listener != null){
                        listener.onFailed(context.getString(R.string.no_route_available));
                    }
                    return;
                }

                if (listener != null){
                    listener.onSuccess("Success");
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
                if (listener != null){
                    listener.onFailed(context.getString(R.string.no_server_response));
                }
            }
        });
    }

    /**
     * Polls the session state. It acts only when the server answers with success true and online
     * false, and then it shows the server's message and logs out. Empty bodies and network
     * failures are ignored.
     */
    public static void heartbeat(final Context context, String token, String nonce, String sign){
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .heartbeat("android", token, nonce, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                HearBeatResponse heartBeatResponse = new Gson().fromJson(jsonStr, HearBeatResponse.class);
                // success true with online false logs the user out. success false, or online true,
                // does nothing, so an error reply never ends the session.
                if (heartBeatResponse.isSuccess() && !heartBeatResponse.isOnline()) {
                    String message;
                    if (LanguageUtils.isChinese()){
                        message = heartBeatResponse.getMessage();
                        if (TextUtils.isEmpty(message)){
                            message = heartBeatResponse.getMessageEn();
                        }
                    }
                    else {
                        message = heartBeatResponse.getMessageEn();
                        if (TextUtils.isEmpty(message)){
                            message = heartBeatResponse.getMessage();
                        }
                    }
                    // The toast text uses the Chinese-then-English or English-then-Chinese
                    // fallback. Unlike login, it has no generic resource fallback when both are
                    // empty.
                    MyToast.show(context, message);
                    // The same token, nonce and sign are reused for the logout request, which
                    // clears local login state first.
                    logout(token, nonce, sign);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
            }
        });
    }

    /**
     * Changes the password and reports the server's message through onSuccess or onFailed,
     * following the same message rules as register.
     */
    public static void changePassword(final Context context, String username, String password, String newPassword, String nonce, String sign, final StringListener listener){
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .changePassword("android", username, password, newPassword, nonce, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null){
                        listener.onFailed(context.getString(R.string.no_server_response));
                    }
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                ChangePasswordResponse mChangePassword = new Gson().fromJson(jsonStr, ChangePasswordResponse.class);
                String errorMsg;
                if (LanguageUtils.isChinese()){
                    errorMsg = mChangePassword.getMessageCN();
                    if (TextUtils.isEmpty(errorMsg)) errorMsg = mChangePassword.getMessage();
                }else{
                    errorMsg = mChangePassword.getMessageEN();
                    if (TextUtils.isEmpty(errorMsg)) errorMsg = mChangePassword.getMessage();
                }
                // The message is built even when no listener is attached, but it is only delivered
                // when one is.
                if (listener != null){
                    if (mChangePassword.isSuccess()){
                        listener.onSuccess(errorMsg);
                    }else {
                        listener.onFailed(errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
                if (listener != null){
                    listener.onFailed(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Has no failure method, so callers get no signal when announcements cannot be loaded.
     */
    public interface AnnouncementListener{
        void onSuccess(ArrayList<Announcement> announcements);
    }

    /**
     * Fetches announcements and calls onSuccess only when the converted body is non-null and
     * reports success. Every other case is only logged.
     */
    public static void announcements(final AnnouncementListener listener){
        Call<AnnouncementsResponse> call = ApiClient
                .getInterface(Preference.getDomain()).announcements();
        call.enqueue(new Callback<AnnouncementsResponse>() {
            @Override
            public void onResponse(@NonNull Call<AnnouncementsResponse> call, @NonNull Response<AnnouncementsResponse> response) {
                // Retrofit's converter has already produced the model here, so there is no Base64
                // step, unlike most endpoints.
                AnnouncementsResponse announcementsResponse = response.body();
                if(announcementsResponse != null && announcementsResponse.isSuccess()){
                    ArrayList<Announcement> announcements = announcementsResponse.getAnnouncements();
                    if (listener != null) listener.onSuccess(announcements);
                    return;
                }
                // The same log line covers both a null body and a body whose success flag is
                // false.
                Logcat.e(TAG, "onResponse announcementsResponse is null ");
            }

            @Override
            public void onFailure(@NonNull Call<AnnouncementsResponse> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
            }
        });
    }

    /**
     * Downloads the gfwlist resource and hands the body to onSuccess unchanged. Any decoding is
     * left to the caller.
     */
    public static void gfwlist(@Nullable final StringListener listener) {
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain()).gfwlist();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null){
                        listener.onFailed("Empty response");
                    }
                    return;
                }
                if (listener != null){
                    // The raw response string is passed through without Base64 decoding or
                    // parsing.
                    listener.onSuccess(bodyStr);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // The failure message is the throwable's localized message and may be null. This
                // method logs nothing on network failure.
                if (listener != null){
                    listener.onFailed(t.getLocalizedMessage());
                }

            }
        });
    }

    /**
     * Has only onSuccess. Every failure path of getProductList is reported through a dialog
     * instead.
     */
    public interface ProductListListener{
        void onSuccess(ArrayList<Product> products);
    }
    /**
     * Loads the product list. The context must be able to show dialogs, because empty bodies,
     * server errors and network failures all surface as warning dialogs and never reach the
     * listener.
     */
    public static void getProductList(final Context context, String token, String sign, final ProductListListener listener){
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .getProductList("android", token, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    DialogUtils.showDialog(context, context.getString(R.string.warning), context.getString(R.string.no_server_response));
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                ProductListResponse mProductList = new Gson().fromJson(jsonStr, ProductListResponse.class);
                if (mProductList.isSuccess()){
                    if (listener != null){
                        listener.onSuccess(mProductList.getProductList());
                    }
                }else {
                    // Shows getMessage() with no language selection, unlike most other endpoints
                    // here.
                    DialogUtils.showDialog(context, context.getString(R.string.warning), mProductList.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                DialogUtils.showDialog(context, context.getString(R.string.warning), t.getLocalizedMessage());
            }
        });
    }

    /**
     * On success, the promotion type and value are passed through as the server's strings,
     * uninterpreted.
     */
    public interface PromotionListener{
        void onSuccess(String promotionType, String promotionValue);
        void onFailed();
    }
    /**
     * Validates a promotion code for a product. Success passes the type and value to the listener.
     * A server rejection shows a warning dialog and then calls onFailed.
     */
    public static void checkPromotion(final Context context, String token, String productId, String promotionCode, String sign, final PromotionListener listener){
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .checkPromotion("android", token, productId, promotionCode, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null)listener.onFailed();
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                PromotionResponse mCheckPromotion = new Gson().fromJson(jsonStr, PromotionResponse.class);
                if (mCheckPromotion.isSuccess()){
                    if (listener != null){
                        listener.onSuccess(mCheckPromotion.getPromotionType(), mCheckPromotion.getPromotionValue());
                    }
                }else {
                    // The dialog uses only the current language's field, with no fallback to the
                    // other one, so it can show an empty message.
                    if (LanguageUtils.isChinese()){
                        DialogUtils.showDialog(context, context.getString(R.string.warning), mCheckPromotion.getMessageCN());
                    }else {
                        DialogUtils.showDialog(context, context.getString(R.string.warning), mCheckPromotion.getMessageEN());
                    }
                    if (listener != null)listener.onFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                DialogUtils.showDialog(context, context.getString(R.string.warning), t.getLocalizedMessage());
                if (listener != null)listener.onFailed();
            }
        });
    }

    /**
     * A null argument stands for every failure: a network error, a non-2xx status, an empty body
     * or invalid JSON.
     */
    public interface PaymentListener {
        void onResponse(@Nullable JSONObject response);
    }

    /**
     * Fetches the payment methods for the given language and delegates response handling to
     * requestPaymentJson.
     */
    public static void getPaymentMethods(String language, PaymentListener listener) {
        Call<String> call = ApiClient.getInterface(Preference.getDomain())
                .getPaymentMethods(language);
        requestPaymentJson(call, listener);
    }

    /**
     * Submits an order and delegates response handling to requestPaymentJson. The server reply is
     * plain JSON, not Base64.
     */
    public static void placeOrder(String language, String username, String productId, String promotionCode,
                                  String totalFee, String currency, String orderTime,
                                  String nonce, String sign, String paymentMethod,
                                  String trackingAttemptId, PaymentListener listener) {
        // Adds three values beyond the caller's arguments: the fixed platform "android",
        // BuildConfig.VERSION_NAME and PaymentEvents.token().
        Call<String> call = ApiClient.getInterface(Preference.getDomain())
                .placeOrder("android", language, username, productId, promotionCode, totalFee,
                        currency, orderTime, nonce, sign, paymentMethod, trackingAttemptId,
                        BuildConfig.VERSION_NAME, PaymentEvents.token());
        requestPaymentJson(call, listener);
    }

    /**
     * Shared response handler for the payment calls. It parses the body as plain JSON and always
     * calls the listener exactly once, with the object or with null.
     */
    private static void requestPaymentJson(Call<String> call, PaymentListener listener) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                JSONObject payload = null;
                // Checks the HTTP status as well as the body, so a 4xx or 5xx reply yields null
                // even though Retrofit delivered it to onResponse.
                if (response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                    try {
                        payload = new JSONObject(response.body());
                    } catch (JSONException e) {
                        Logcat.e(TAG, "Invalid payment response");
                    }
                }
                // The listener is called without a null check, unlike the other methods, so
                // callers must pass a non-null PaymentListener.
                listener.onResponse(payload);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                listener.onResponse(null);
            }
        });
    }

    /**
     * onStatus receives the server's status string verbatim. onFailed carries no detail.
     */
    public interface OrderStatusListener {
        void onStatus(String status);
        void onFailed();
    }

    /**
     * Queries an order's status from a plain JSON body. The order is reported only when "result"
     * is exactly "success", and then its "status" value is passed to onStatus.
     */
    public static void checkOrder(String username, String orderId, String nonce, String sign,
                                  OrderStatusListener listener) {
        Call<String> call = ApiClient.getInterface(Preference.getDomain())
                .checkOrder("android", username, orderId, nonce, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String body = response.body();
                // A null listener takes the early return, so the body is never parsed when no one
                // is listening.
                if (TextUtils.isEmpty(body) || listener == null) {
                    if (listener != null) listener.onFailed();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // optString returns an empty string for a missing key, so a body without
                    // "result" fails here rather than throwing.
                    if (!"success".equals(json.optString("result"))) {
                        listener.onFailed();
                        return;
                    }
                    // A missing "status" key arrives as an empty string, not null, and the caller
                    // must handle that.
                    listener.onStatus(json.optString("status"));
                } catch (JSONException e) {
                    listener.onFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (listener != null) listener.onFailed();
            }
        });
    }

    /**
     * Carries no data in either callback. Any message is shown to the user by the method itself.
     */
    public interface GeneralListener{
        void onSuccess();
        void onFailed();
    }
    /**
     * Submits a support ticket. Success shows a toast with the server's message, and failure shows
     * a warning dialog. In both cases the listener runs afterwards.
     */
    public static void clientTicket(final Context context, String username, String subject, String message, String nonce, String sign, final GeneralListener listener){
        Call<String> call = ApiClient
                .getInterface(Preference.getDomain())
                .clientTicket("android", username, subject, message, nonce, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)){
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null) listener.onFailed();
                    return;
                }
                String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT));
                TicketResponse mTicket = new Gson().fromJson(jsonStr, TicketResponse.class);

                // On success the message falls back between the CN and EN fields. The failure
                // branch instead uses getMessage() with no language choice.
                if (mTicket.isSuccess()){
                    String msg;
                    if (LanguageUtils.isChinese()){
                        msg = mTicket.getMessageCN();
                        if (TextUtils.isEmpty(msg))
                            msg = mTicket.getMessageEN();
                    }else {
                        msg = mTicket.getMessageEN();
                        if (TextUtils.isEmpty(msg))
                            msg = mTicket.getMessageCN();
                    }
                    MyToast.show(context, msg);
                    if (listener != null) listener.onSuccess();
                }else {
                    DialogUtils.showDialog(context, context.getString(R.string.warning), mTicket.getMessage());
                    if (listener != null) listener.onFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // The toast shows the throwable's localized message, which may be null.
                MyToast.show(context, t.getLocalizedMessage());
                if (listener != null) listener.onFailed();
            }
        });
    }

    /**
     * onResult reports the server's version string, a download URL and whether the update is
     * mandatory. The version is not compared locally.
     */
    public interface CheckVersionListener {
        void onResult(String appVersion, String downloadUrl, boolean forceUpdate);
        void onFailed();
    }

    /**
     * Checks for an app update against the stored domain, passing 15L as the second getInterface
     * argument as verifyDomain does. It is the only Base64 endpoint here that guards decoding and
     * parsing against exceptions.
     */
    public static void checkVersionNo(String appVersionNo, String nonce, String sign,
                                      CheckVersionListener listener) {
        Call<String> call = ApiClient.getInterface(Preference.getDomain(), 15L)
                .checkVersionNo("android", appVersionNo, nonce, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String bodyStr = response.body();
                if (TextUtils.isEmpty(bodyStr)) {
                    Logcat.e(TAG, "onResponse: empty");
                    if (listener != null) listener.onFailed();
                    return;
                }
                CheckVersionResponse mCheckVersion;
                try {
                    // Decodes explicitly as UTF-8, where the other endpoints in this class use the
                    // platform default charset.
                    String jsonStr = new String(Base64.decode(bodyStr, Base64.DEFAULT),
                            StandardCharsets.UTF_8);
                    mCheckVersion = new Gson().fromJson(jsonStr, CheckVersionResponse.class);
                } catch (RuntimeException e) {
                    if (listener != null) listener.onFailed();
                    return;
                }
                // This check comes after parsing, so with a null listener the response is still
                // decoded but nothing is reported.
                if (listener == null) return;
                // Needs all three conditions. A non-2xx status, a null model (Gson returns null
                // for empty input) or a false success flag each lead to onFailed.
                if (response.isSuccessful() && mCheckVersion != null && mCheckVersion.isSuccess()) {
                    listener.onResult(mCheckVersion.getVersion(),
                            mCheckVersion.getDownloadURL(),
                            mCheckVersion.isMandatory());
                } else {
                    listener.onFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logcat.e(TAG, "onFailure: ", t);
                if (listener != null) listener.onFailed();
            }
        });
    }

    public interface HeartBeatCallback{
        void logout();
    }

}
