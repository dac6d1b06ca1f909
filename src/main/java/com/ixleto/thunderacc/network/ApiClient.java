/*
 * Builds Retrofit clients for the app's HTTP API and declares its endpoints in the nested
 * Interface. Callers get a proxy from getInterface in one of two ways. The first uses one lazily
 * created shared Retrofit with fixed 60-second timeouts. The second builds a fresh Retrofit per
 * call, with a caller-chosen timeout and request-line logging. Both register the scalars converter
 * before Gson, so endpoints typed Call<String> return the raw body for the caller to parse, while
 * the announcements endpoint is decoded by Gson into AnnouncementsResponse.
 */
package com.ixleto.thunderacc.network;

import com.ixleto.thunderacc.network.response.AnnouncementsResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ApiClient {

    /**
     * Shared instance behind the one-argument getInterface. It is built on first use and then
     * reused, so the base URL passed on that first call is the one every later call through this
     * path uses.
     */
    private static Retrofit retrofit = null;

    /**
     * Each call creates a new proxy object, but all of them send requests through the shared
     * client and share its connection pool and timeouts.
     */
    public static Interface getInterface(String url) {
        return getClient(url).create(Interface.class);
    }

    /**
     * Builds a new client on every call, so each proxy gets its own timeout and logging
     * interceptor; nothing is cached between calls.
     */
    public static Interface getInterface(String url, long timeoutSecond) {
        return getClient(url, timeoutSecond).create(Interface.class);
    }

    /**
     * Retrofit requires the base URL to end with a slash and throws IllegalArgumentException
     * otherwise, so a malformed url surfaces here on first use.
     */
    private static Retrofit getClient(String url) {
        if (retrofit == null) {
            // Connect, read and write each time out after 60 seconds, and no logging interceptor
            // is attached on this path.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

            // Scalars comes before Gson because Retrofit asks converters in order: String bodies
            // come back as plain text, and only other types such as AnnouncementsResponse reach
            // Gson. Swapping the order would hand String responses to Gson's JSON handling.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * The single timeout applies to all three phases alike; for example, timeoutSecond 10 gives
     * 10-second connect, read and write limits. In OkHttp a value of 0 means no timeout.
     */
    private static Retrofit getClient(String url, long timeoutSecond) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request bodies carry passwords and signatures, so only the request line is logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(timeoutSecond, TimeUnit.SECONDS)
                .readTimeout(timeoutSecond, TimeUnit.SECONDS)
                .writeTimeout(timeoutSecond, TimeUnit.SECONDS)
                .build();

        // Uses the same converter order as the shared client, so endpoints decode the same way on
        // both paths.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public interface Interface {

        @FormUrlEncoded
        @POST("wxapi/forgotPassword.php")
        Call<String> forgotPassword(@Field("client_type") String client_type,
                                    @Field("username") String username,
                                    @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/changePassword.php")
        Call<String> changePassword(@Field("client_type") String client_type,
                                    @Field("username") String username,
                                    @Field("password") String password,
                                    @Field("new_password") String new_password,
                                    @Field("nonce_str") String nonce_str,
                                    @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/getProductList.php")
        Call<String> getProductList(@Field("client_type") String client_type,
                                    @Field("token") String token,
                                    @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/register.php")
        Call<String> register(@Field("client_type") String client_type,
                              @Field("username") String username,
                              @Field("password") String password,
                              @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/checkPromotion.php")
        Call<String> checkPromotion(@Field("client_type") String client_type,
                                    @Field("token") String token,
                                    @Field("productID") String productID,
                                    @Field("promotionCode") String promotionCode,
                                    @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/tjlogin.php")
        Call<String> login(@Field("client_type") String client_type,
                           @Field("isp") String isp,
                           @Field("username") String username,
                           @Field("password") String password,
                           @Field("nonce_str") String nonce_str,
                           @Field("sign") String sign,
                           @Field("token") String token,
                           @Field("appVersionNo") String appVersionNo);

        /**
         * The only endpoint with a query parameter: language is appended to the URL rather than
         * sent in a form body.
         */
        @GET("wxapi/android/paymentMethods.php")
        Call<String> getPaymentMethods(@Query("language") String language);

        /**
         * payment_tracking_token and tracking_attempt_id travel with the order. PaymentEvents
         * sends its events with a bearer token read from the stored user's paymentTrackingToken
         * and with an attempt_id supplied by its caller.
         */
        @FormUrlEncoded
        @POST("wxapi/android/placeOrder.php")
        Call<String> placeOrder(@Field("client_type") String client_type,
                                @Field("language") String language,
                                @Field("username") String username,
                                @Field("pid") String pid,
                                @Field("promotioncode") String promotioncode,
                                @Field("total_fee") String total_fee,
                                @Field("currency") String currency,
                                @Field("ordertime") String ordertime,
                                @Field("nonce_str") String nonce_str,
                                @Field("sign") String sign,
                                @Field("payment_method") String paymentMethod,
                                @Field("tracking_attempt_id") String trackingAttemptId,
                                @Field("app_version") String appVersion,
                                @Field("payment_tracking_token") String paymentTrackingToken);

        @FormUrlEncoded
        @POST("wxapi/android/checkOrder.php")
        Call<String> checkOrder(@Field("client_type") String client_type,
                                @Field("username") String username,
                                @Field("orderID") String orderID,
                                @Field("nonce_str") String nonce_str,
                                @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/logout.php")
        Call<String> logout(@Field("client_type") String client_type,
                            @Field("token") String token,
                            @Field("nonce_str") String nonce_str,
                            @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/clientTicket.php")
        Call<String> clientTicket(@Field("client_type") String client_type,
                                  @Field("username") String username,
                                  @Field("subject") String subject,
                                  @Field("message") String message,
                                  @Field("nonce_str") String nonce_str,
                                  @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/heartbeat.php")
        Call<String> heartbeat(@Field("client_type") String client_type,
                               @Field("token") String token,
                               @Field("nonce_str") String nonce_str,
                               @Field("sign") String sign);

        @FormUrlEncoded
        @POST("wxapi/tjlowSpeedRes.php")
        Call<String> lowSpeedRes(@Field("client_type") String client_type,
                                 @Field("username") String username,
                                 @Field("isp") String isp,
                                 @Field("sign") String sign);

        /**
         * Unlike the other endpoints, the reply is decoded by Gson into AnnouncementsResponse, so
         * a body that does not match fails the call with a conversion error instead of reaching
         * the caller as text.
         */
        @GET("wxapi/announcements.php")
        Call<AnnouncementsResponse> announcements();

        @FormUrlEncoded
        @POST("wxapi/checkVersionNo.php")
        Call<String> checkVersionNo(@Field("client_type") String client_type,
                                    @Field("appVersionNo") String appVersionNo,
                                    @Field("nonce_str") String nonce_str,
                                    @Field("sign") String sign);

        /**
         * This and gfwlist below are parameterless GETs whose bodies come back as plain text
         * through the scalars converter.
         */
        @GET("wxapi/xt.php")
        Call<String> verifyDomain();

        @GET("wxapi/gfwlist.acl")
        Call<String> gfwlist();

    }
}
