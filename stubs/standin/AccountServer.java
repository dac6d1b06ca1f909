/*
 * Stand-in for the account and billing server behind ApiClient.Interface and PaymentEvents (it
 * can't be had). It runs on this machine over HTTPS, with a certificate made at start that this
 * JVM then trusts, and answers each endpoint from the request, its own small state (accounts,
 * device tokens, sessions, orders, tickets, events) and data.json (nodes, products, coupons,
 * payment methods, announcements). No order is ever paid here: each stays pending until a test's
 * own call to deliver or cancel it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer {
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    private static AccountServer running;

    private final JsonObject data;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private final Map<String, Integer> failing = new HashMap<>();

    private static class Account {
        String name;
        String password;
        String vipLevel = "1";
        String vip = "免费用户";
        String vipEn = "Free";
        String period;
        final String trackingToken = UUID.randomUUID().toString();
    }

    private static class Order {
        String id;
        String username;
        JsonObject product;
        String status = "pending";
    }

    private AccountServer() throws IOException {
        try (InputStream in = AccountServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Starts the server on the loopback address at the port once per JVM and makes this JVM trust its
     * certificate; later calls return the running one.
     */
    public static synchronized AccountServer start(int port) throws Exception {
        if (running != null) {
            return running;
        }
        File dir = Files.createTempDirectory("standin").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile.toPath())) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("server", keyStore.getCertificate("server"));
        File trustStoreFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStoreFile)) {
            trustStore.store(out, STORE_PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        AccountServer server = new AccountServer();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.start();
        running = server;
        return server;
    }

    // ---- calls for tests: the only way an order ever leaves pending ----

    public synchronized String lastOrderId() {
        return orders.isEmpty() ? null : "ORD-" + orders.size();
    }

    /**
     * Marks the order delivered: its account gets the product's level and days.
     */
    public synchronized void deliver(String orderId) {
        Order order = orders.get(orderId);
        order.status = "delivered";
        Account account = accounts.get(order.username);
        account.vipLevel = order.product.get("vip_level").getAsString();
        account.vip = order.product.get("productNameCN").getAsString();
        account.vipEn = order.product.get("productNameEN").getAsString();
        account.period = LocalDate.now().plusDays(order.product.get("days").getAsInt()).toString();
    }

    public synchronized void cancel(String orderId) {
        orders.get(orderId).status = "cancelled";
    }

    public synchronized void setMethodAvailable(String method, boolean available) {
        for (JsonElement element : data.getAsJsonArray("paymentMethods")) {
            if (method.equals(element.getAsJsonObject().get("id").getAsString())) {
                element.getAsJsonObject().addProperty("available", available);
            }
        }
    }

    /**
     * The next count requests to the path are answered 500.
     */
    public synchronized void failRequests(String path, int count) {
        failing.put(path, count);
    }

    /**
     * The payment events the account's tracking token sent, in the order they came.
     */
    public synchronized List<JsonObject> events(String username) {
        return new ArrayList<>(events.getOrDefault(username, new ArrayList<>()));
    }

    public synchronized List<JsonObject> tickets() {
        return new ArrayList<>(tickets);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        int code = 200;
        String answer;
        synchronized (this) {
            if (failing.getOrDefault(path, 0) > 0) {
                failing.put(path, failing.get(path) - 1);
                path = "500";
            }
            switch (path) {
                case "/wxapi/xt.php":
                    answer = encoded(success());
                    break;
                case "/wxapi/tjlogin.php":
                    answer = encoded(login(form));
                    break;
                case "/wxapi/register.php":
                    answer = encoded(register(form));
                    break;
                case "/wxapi/forgotPassword.php":
                    answer = encoded(accounts.containsKey(form.get("username"))
                            ? messages(success(), "重置密码的邮件已发送。", "A password reset mail was sent.")
                            : messages(fail(), "账号不存在。", "No account has this name."));
                    break;
                case "/wxapi/changePassword.php":
                    answer = encoded(changePassword(form));
                    break;
                case "/wxapi/logout.php":
                    sessions.remove(form.get("token"));
                    answer = encoded(messages(success(), "已退出。", "Logged out."));
                    break;
                case "/wxapi/heartbeat.php":
                    answer = encoded(heartbeat(form));
                    break;
                case "/wxapi/tjlowSpeedRes.php":
                    answer = encoded(lowSpeedRes(form));
                    break;
                case "/wxapi/announcements.php":
                    JsonObject announcements = success();
                    announcements.addProperty("total", String.valueOf(data.getAsJsonArray("announcements").size()));
                    announcements.add("announcements", data.getAsJsonArray("announcements"));
                    answer = announcements.toString();
                    break;
                case "/wxapi/gfwlist.acl":
                    answer = data.get("gfwlist").getAsString();
                    break;
                case "/wxapi/checkVersionNo.php":
                    answer = encoded(checkVersion(form));
                    break;
                case "/wxapi/getProductList.php":
                    JsonObject products = success();
                    products.add("productList", data.getAsJsonArray("products"));
                    answer = encoded(products);
                    break;
                case "/wxapi/checkPromotion.php":
                    answer = encoded(checkPromotion(form));
                    break;
                case "/wxapi/android/paymentMethods.php":
                    answer = paymentMethods(form).toString();
                    break;
                case "/wxapi/android/placeOrder.php":
                    answer = placeOrder(form, exchange.getRequestHeaders().getFirst("Host")).toString();
                    break;
                case "/wxapi/android/checkOrder.php":
                    answer = checkOrder(form).toString();
                    break;
                case "/wxapi/android/paymentEvents.php":
                    Account account = accountByTrackingToken(exchange.getRequestHeaders().getFirst("Authorization"));
                    if (account == null) {
                        code = 401;
                        answer = "{}";
                    } else {
                        answer = paymentEvents(account, new String(body, StandardCharsets.UTF_8)).toString();
                    }
                    break;
                case "/wxapi/clientTicket.php":
                    answer = encoded(clientTicket(form));
                    break;
                case "500":
                    code = 500;
                    answer = "{}";
                    break;
                default:
                    code = 404;
                    answer = "";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String encoded(JsonObject json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject success() {
        JsonObject json = new JsonObject();
        json.addProperty("result", "success");
        return json;
    }

    private static JsonObject fail() {
        JsonObject json = new JsonObject();
        json.addProperty("result", "fail");
        return json;
    }

    /**
     * Sets both spellings the client reads: message/message_en and messageCN/messageEN.
     */
    private static JsonObject messages(JsonObject json, String chinese, String english) {
        json.addProperty("message", chinese);
        json.addProperty("message_en", english);
        json.addProperty("messageCN", chinese);
        json.addProperty("messageEN", english);
        return json;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    // ---- accounts ----

    private JsonObject login(Map<String, String> form) {
        String username = form.get("username");
        Account account;
        if (!isEmpty(username)) {
            account = accounts.get(username);
            if (account == null || !account.password.equals(form.get("password"))) {
                return messages(fail(), "用户名或密码错误。", "Wrong user name or password.");
            }
        } else {
            String deviceToken = form.get("token");
            if (isEmpty(deviceToken)) {
                return messages(fail(), "缺少设备标识。", "The device token is missing.");
            }
            // A guest is the device: its account is made on its first login.
            account = accounts.computeIfAbsent("guest-" + deviceToken, name -> {
                Account guest = new Account();
                guest.name = name;
                guest.password = "";
                return guest;
            });
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, account.name);
        return userFields(account, session, Integer.parseInt(account.vipLevel) < 4);
    }

    private JsonObject userFields(Account account, String session, boolean lowSpeedOnly) {
        JsonObject json = success();
        json.addProperty("name", account.name);
        json.addProperty("token", session);
        json.addProperty("paymentTrackingToken", account.trackingToken);
        json.addProperty("vip", account.vip);
        json.addProperty("vip_en", account.vipEn);
        json.addProperty("vip_level", account.vipLevel);
        if (account.period != null) {
            json.addProperty("period", account.period);
        }
        JsonArray nodes = new JsonArray();
        for (JsonElement node : data.getAsJsonArray("nodes")) {
            if (!lowSpeedOnly || node.getAsJsonObject().get("low_speed").getAsBoolean()) {
                nodes.add(node);
            }
        }
        json.add("ips", nodes);
        return json;
    }

    private JsonObject register(Map<String, String> form) {
        String username = form.get("username");
        if (isEmpty(username) || isEmpty(form.get("password"))) {
            return messages(fail(), "请填写用户名和密码。", "Enter a user name and a password.");
        }
        if (accounts.containsKey(username)) {
            return messages(fail(), "该用户名已被注册。", "This name is taken.");
        }
        Account account = new Account();
        account.name = username;
        account.password = form.get("password");
        accounts.put(username, account);
        JsonObject json = messages(success(), "注册成功。", "Your account is ready.");
        json.addProperty("clientid", String.valueOf(accounts.size()));
        return json;
    }

    private JsonObject changePassword(Map<String, String> form) {
        Account account = accounts.get(form.get("username"));
        if (account == null || !account.password.equals(form.get("password"))) {
            return messages(fail(), "原密码错误。", "The old password is wrong.");
        }
        if (isEmpty(form.get("new_password"))) {
            return messages(fail(), "请填写新密码。", "Enter a new password.");
        }
        account.password = form.get("new_password");
        JsonObject json = messages(success(), "密码已修改。", "The password was changed.");
        json.addProperty("clientid", account.name);
        return json;
    }

    private JsonObject heartbeat(Map<String, String> form) {
        JsonObject json = success();
        boolean online = sessions.containsKey(form.get("token"));
        json.addProperty("online", online);
        return online ? json : messages(json, "您已在别处退出。", "You were logged out.");
    }

    private JsonObject lowSpeedRes(Map<String, String> form) {
        Account account = accounts.get(form.get("username"));
        if (account == null) {
            return messages(fail(), "账号不存在。", "No account has this name.");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, account.name);
        JsonObject json = userFields(account, session, true);
        json.addProperty("node_name", json.getAsJsonArray("ips").get(0).getAsJsonObject()
                .get("server_name_en").getAsString());
        return json;
    }

    private JsonObject checkVersion(Map<String, String> form) {
        JsonObject version = data.getAsJsonObject("version");
        JsonObject json = success();
        json.addProperty("releasedVersionNo", version.get("latest").getAsString());
        json.addProperty("downloadURL", "https://localhost/download/app-" + version.get("latest").getAsString() + ".apk");
        json.addProperty("mandatory", compareVersions(form.get("appVersionNo"), version.get("minimum").getAsString()) < 0);
        return json;
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int left = i < x.length ? Integer.parseInt(x[i]) : 0;
            int right = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (left != right) {
                return Integer.compare(left, right);
            }
        }
        return 0;
    }

    private Account accountByTrackingToken(String bearer) {
        for (Account account : accounts.values()) {
            if (("Bearer " + account.trackingToken).equals(bearer)) {
                return account;
            }
        }
        return null;
    }

    // ---- shop ----

    private JsonObject product(String productId) {
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("productID").getAsString().equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject coupon(String code) {
        for (JsonElement coupon : data.getAsJsonArray("coupons")) {
            if (coupon.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return coupon.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject checkPromotion(Map<String, String> form) {
        JsonObject coupon = coupon(form.get("promotionCode"));
        if (coupon == null || product(form.get("productID")) == null) {
            return messages(fail(), "优惠码无效。", "This coupon code is not valid.");
        }
        JsonObject json = success();
        json.addProperty("promotionType", coupon.get("type").getAsString());
        json.addProperty("promotionValue", coupon.get("value").getAsString());
        return json;
    }

    /**
     * The product's price less the coupon, rounded to cents.
     */
    private static BigDecimal total(JsonObject product, JsonObject coupon) {
        BigDecimal price = product.get("price").getAsBigDecimal();
        BigDecimal discount = BigDecimal.ZERO;
        if (coupon != null) {
            BigDecimal value = coupon.get("value").getAsBigDecimal();
            discount = "percent".equals(coupon.get("type").getAsString())
                    ? price.multiply(value).divide(BigDecimal.valueOf(100)) : value;
        }
        discount = discount.min(price).setScale(2, RoundingMode.HALF_UP);
        return price.subtract(discount).setScale(2, RoundingMode.HALF_UP);
    }

    private JsonObject paymentMethods(Map<String, String> form) {
        boolean chinese = "zh".equals(form.get("language"));
        JsonArray methods = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("paymentMethods")) {
            JsonObject method = new JsonObject();
            method.add("id", element.getAsJsonObject().get("id"));
            method.add("label", element.getAsJsonObject().get(chinese ? "labelCN" : "labelEN"));
            methods.add(method);
        }
        JsonObject json = success();
        json.add("methods", methods);
        return json;
    }

    private JsonObject placeOrder(Map<String, String> form, String host) {
        JsonObject product = product(form.get("pid"));
        String code = form.get("promotioncode");
        JsonObject coupon = isEmpty(code) ? null : coupon(code);
        JsonObject method = null;
        for (JsonElement element : data.getAsJsonArray("paymentMethods")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(form.get("payment_method"))) {
                method = element.getAsJsonObject();
            }
        }
        if (!accounts.containsKey(form.get("username")) || product == null || (!isEmpty(code) && coupon == null)) {
            return messages(fail(), "订单无效。", "The order is not valid.");
        }
        if (method == null || !method.get("available").getAsBoolean()) {
            JsonObject json = messages(fail(), "该支付方式暂不可用。", "This payment method is unavailable.");
            json.addProperty("code", "payment_method_unavailable");
            return json;
        }
        BigDecimal total;
        try {
            total = new BigDecimal(form.get("total_fee"));
        } catch (RuntimeException e) {
            total = null;
        }
        if (total == null || total.compareTo(total(product, coupon)) != 0
                || !product.get("currency").getAsString().equals(form.get("currency"))) {
            return messages(fail(), "订单金额不符。", "The total does not match the price.");
        }
        Order order = new Order();
        order.id = "ORD-" + (orders.size() + 1);
        order.username = form.get("username");
        order.product = product;
        orders.put(order.id, order);
        JsonObject json = success();
        json.addProperty("orderID", order.id);
        switch (method.get("id").getAsString()) {
            case "stripe_card":
                json.addProperty("paymentFlow", "payment_sheet");
                // Stripe issues these values when a PaymentIntent is created; here they only
                // follow Stripe's shape, built from the order ID and a fixed key, and no
                // PaymentIntent exists behind them.
                json.addProperty("paymentIntentClientSecret", "pi_" + order.id + "_secret_" + UUID.randomUUID());
                json.addProperty("publishableKey", "pk_test_standin");
                break;
            case "stripe_second_card":
                json.addProperty("paymentFlow", "checkout");
                json.addProperty("checkoutUrl", "https://" + host + "/checkout/" + order.id);
                break;
            default:
                json.addProperty("paymentFlow", "paypal");
                // No PayPal order is created: the token is the local order ID, so PayPal's sandbox
                // page knows no order by it.
                json.addProperty("checkoutUrl", "https://www.sandbox.paypal.com/checkoutnow?token=" + order.id);
                break;
        }
        return json;
    }

    private JsonObject checkOrder(Map<String, String> form) {
        Order order = orders.get(form.get("orderID"));
        if (order == null || !order.username.equals(form.get("username"))) {
            return fail();
        }
        JsonObject json = success();
        json.addProperty("status", order.status);
        return json;
    }

    private JsonObject paymentEvents(Account account, String body) {
        JsonArray accepted = new JsonArray();
        for (JsonElement event : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("events")) {
            events.computeIfAbsent(account.name, name -> new ArrayList<>()).add(event.getAsJsonObject());
            accepted.add(event.getAsJsonObject().get("event_id"));
        }
        JsonObject json = new JsonObject();
        json.add("accepted_event_ids", accepted);
        return json;
    }

    private JsonObject clientTicket(Map<String, String> form) {
        if (isEmpty(form.get("subject")) || isEmpty(form.get("message"))) {
            return messages(fail(), "请填写主题和内容。", "Enter a subject and a message.");
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", tickets.size() + 1);
        ticket.addProperty("username", form.get("username"));
        ticket.addProperty("subject", form.get("subject"));
        ticket.addProperty("message", form.get("message"));
        tickets.add(ticket);
        JsonObject json = messages(success(), "工单 #" + tickets.size() + " 已收到。",
                "Ticket #" + tickets.size() + " was received.");
        json.addProperty("id", tickets.size());
        json.addProperty("subject", form.get("subject"));
        return json;
    }
}
