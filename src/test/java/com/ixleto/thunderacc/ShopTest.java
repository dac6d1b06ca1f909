/*
 * Tests the shop and checkout: ProductListActivity lists AccountServer's three products, and
 * PayActivity loads payment methods, applies coupons, places orders, polls them and reports page
 * events. The helpers chain. shop() starts the app and opens the list. pay(row) opens a product's
 * checkout once three methods show. order() pays and returns the order id. poll() moves the main
 * looper's clock in two-second steps so the checkout's timed polls run. Tests change server state
 * with deliver, cancel, failRequests and setMethodAvailable, then wait for the dialog message that
 * follows.
 */
package com.ixleto.thunderacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.ui.MainActivity;
import com.ixleto.thunderacc.ui.PayActivity;
import com.ixleto.thunderacc.ui.ProductListActivity;
import com.ixleto.thunderacc.ui.SplashActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class ShopTest extends AppTestCase {

    /**
     * Reads a text inside a list row rather than in an activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ProductListActivity shop() {
        MainActivity main = start();
        main.findViewById(R.id.buttonPurchase).performClick();
        ProductListActivity shop = next(main, ProductListActivity.class);
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        // The list fills after the products' network answer; three is the number AccountServer
        // offers.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        return shop;
    }

    /**
     * The checkout of the product in the shop's row, once its payment methods are listed.
     */
    private static PayActivity pay(int row) {
        ProductListActivity shop = shop();
        row(shop.findViewById(R.id.recyclerView), row).performClick();
        PayActivity pay = next(shop, PayActivity.class);
        RadioGroup methods = pay.findViewById(R.id.radioPayment);
        // Payment methods load after the screen opens; three are offered while none is made
        // unavailable.
        waitUntil(() -> methods.getChildCount() == 3);
        return pay;
    }

    private static void choose(PayActivity pay, String method) {
        RadioGroup methods = pay.findViewById(R.id.radioPayment);
        for (int i = 0; i < methods.getChildCount(); i++) {
            // Methods are told apart by their view tag; every match is clicked, and an unknown
            // method clicks nothing.
            if (method.equals(methods.getChildAt(i).getTag())) {
                methods.getChildAt(i).performClick();
            }
        }
    }

    private static List<Object> methodIds(PayActivity pay) {
        RadioGroup methods = pay.findViewById(R.id.radioPayment);
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < methods.getChildCount(); i++) {
            // Tags in display order, which is the order the tests compare against.
            ids.add(methods.getChildAt(i).getTag());
        }
        return ids;
    }

    /**
     * Lets the order's polls run on the main looper's clock until the condition holds.
     */
    private static void poll(BooleanSupplier condition) {
        // Each check first moves the main looper's clock 2000 ms. With at least 20 ms of real time
        // per round and a 60-second limit, there are at most about 3000 rounds, about 6000 seconds
        // of looper time.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            return condition.getAsBoolean();
        }, 60);
    }

    @Test
    public void productsAreListedInTheUiLanguageAndOpenTheirCheckout() {
        ProductListActivity shop = shop();
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        View silver = row(list, 0);
        // The UI runs in English, so the English name, description and unit show.
        assertEquals("Silver", text(silver, R.id.textName));
        assertEquals("Full-speed routes on one device", text(silver, R.id.textDescription));
        assertEquals("4.99", text(silver, R.id.textPrice));
        assertEquals("USD", text(silver, R.id.textCurrency));
        assertEquals("month", text(silver, R.id.textUnit));
        // Each row's badge follows the product's level: row 0 shows the silver badge, row 2 the
        // platinum badge.
        assertEquals(R.drawable.ic_badge_silver,
                shadowOf(((ImageView) silver.findViewById(R.id.imageBadge)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_badge_platinum,
                shadowOf(((ImageView) row(list, 2).findViewById(R.id.imageBadge)).getDrawable()).getCreatedFromResId());

        row(list, 1).performClick();
        // Row 1 is Gold at 12.99; its checkout shows that name and amount.
        PayActivity pay = next(shop, PayActivity.class);
        assertEquals("Gold", text(pay, R.id.textTitle));
        assertEquals("12.99", text(pay, R.id.textAmount));
    }

    @Test
    public void paymentMethodsAreListedWithTheFirstCheckedOrRetriedAfterAFailure() {
        PayActivity pay = pay(0);
        RadioGroup methods = pay.findViewById(R.id.radioPayment);
        assertEquals(List.of("stripe_card", "stripe_second_card", "paypal"), methodIds(pay));
        // The first method starts checked, so Pay is enabled without a choice.
        assertTrue(((RadioButton) methods.getChildAt(0)).isChecked());
        assertTrue(pay.findViewById(R.id.buttonPay).isEnabled());

        // Makes the next one request to that path fail.
        server.failRequests("/wxapi/android/paymentMethods.php", 1);
        View retry = pay.findViewById(R.id.buttonRetryPaymentMethods);
        retry.performClick();
        // After a failed load, the retry button shows, the status reads pay_methods_load_failed
        // and Pay is disabled.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(pay.getString(R.string.pay_methods_load_failed), text(pay, R.id.textPaymentStatus));
        assertFalse(pay.findViewById(R.id.buttonPay).isEnabled());

        // The failure was used up, so this retry lists the three methods again and hides the
        // button.
        retry.performClick();
        waitUntil(() -> methods.getChildCount() == 3);
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(pay.findViewById(R.id.buttonPay).isEnabled());
    }

    @Test
    public void couponIsCheckedAppliedAndCancelled() {
        PayActivity pay = pay(0);
        // An empty code is answered with the invalid_coupon_code dialog.
        pay.findViewById(R.id.buttonCouponApply).performClick();
        assertEquals(pay.getString(R.string.invalid_coupon_code), dialogMessage());
        clickDialogOk();

        ((TextView) pay.findViewById(R.id.inputCouponCode)).setText("NOPE");
        pay.findViewById(R.id.buttonCouponApply).performClick();
        // An unknown code shows the server's own message in a dialog.
        waitUntil(() -> isMessage("This coupon code is not valid."));
        clickDialogOk();

        ((TextView) pay.findViewById(R.id.inputCouponCode)).setText("SAVE20");
        pay.findViewById(R.id.buttonCouponApply).performClick();
        // SAVE20 takes 1.00 off Silver's 4.99, which leaves 3.99, and shows the discount row.
        waitUntil(() -> "SAVE20".equals(text(pay, R.id.textCouponCode)));
        assertEquals("1.00", text(pay, R.id.textDiscountAmount));
        assertEquals("3.99", text(pay, R.id.textAmount));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layoutDiscount).getVisibility());

        // Cancel puts back the full 4.99, hides the discount row and shows the apply row again.
        pay.findViewById(R.id.buttonCouponCancel).performClick();
        assertEquals("4.99", text(pay, R.id.textAmount));
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.layoutDiscount).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layoutCouponApply).getVisibility());
    }

    private static boolean isMessage(String message) {
        // Called on the literal, so a null from shownMessage gives false.
        return message.equals(shownMessage());
    }

    @Test
    public void cardOrderThatThePaymentSheetLeavesUnpaidIsDropped() {
        PayActivity pay = pay(0);
        String before = server.lastOrderId();
        pay.findViewById(R.id.buttonPay).performClick();
        // Waits for a new order id and for Pay to be enabled again: the order was placed, and the
        // payment sheet returned without paying.
        waitUntil(() -> server.lastOrderId() != null && !server.lastOrderId().equals(before)
                && pay.findViewById(R.id.buttonPay).isEnabled());
        assertEquals(pay.getString(R.string.pay_immediately), text(pay, R.id.buttonPay));

        // The next tap places a new order instead of polling the dropped one.
        String dropped = server.lastOrderId();
        pay.findViewById(R.id.buttonPay).performClick();
        // A new id shows that a new order was placed.
        waitUntil(() -> !dropped.equals(server.lastOrderId()));
    }

    /**
     * Pays by the method with the coupon, and returns the order once its page was opened.
     */
    private static String order(PayActivity pay, String method, String coupon, String host) {
        if (coupon != null) {
            ((TextView) pay.findViewById(R.id.inputCouponCode)).setText(coupon);
            pay.findViewById(R.id.buttonCouponApply).performClick();
            // The code shows once the server accepted it.
            waitUntil(() -> coupon.equals(text(pay, R.id.textCouponCode)));
        }
        choose(pay, method);
        pay.findViewById(R.id.buttonPay).performClick();
        // Paying opens the payment page as a started activity; peek leaves it for the next line to
        // take.
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Uri page = shadowOf(pay).getNextStartedActivity().getData();
        assertEquals("https", page.getScheme());
        assertEquals(host, page.getHost());
        // Pay stays disabled while the order is open.
        assertFalse(pay.findViewById(R.id.buttonPay).isEnabled());
        // The order placed by this tap is the server's last one.
        return server.lastOrderId();
    }

    @Test
    public void deliveredCheckoutOrderShowsSuccessAndRestartsTheApp() {
        PayActivity pay = pay(0);
        // The second card method with SAVE20 opens its page on localhost.
        String order = order(pay, "stripe_second_card", "SAVE20", "localhost");
        server.deliver(order);
        poll(() -> isMessage(pay.getString(R.string.pay_success)));

        clickDialogOk();
        // OK on the success dialog closes the checkout and starts SplashActivity again, so the app
        // restarts with the new membership.
        assertTrue(pay.isFinishing());
        Intent restart = shadowOf(pay).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void cancelledPaypalOrderShowsExpired() {
        PayActivity pay = pay(0);
        // The PayPal page opens on the sandbox host.
        String order = order(pay, "paypal", null, "www.sandbox.paypal.com");
        server.cancel(order);
        // A cancelled order ends the polls with pay_order_expired, and Pay is back to
        // pay_immediately.
        poll(() -> isMessage(pay.getString(R.string.pay_order_expired)));
        assertTrue(pay.findViewById(R.id.buttonPay).isEnabled());
        assertEquals(pay.getString(R.string.pay_immediately), text(pay, R.id.buttonPay));
    }

    @Test
    public void pendingOrderAfterThePollLimitTurnsToCheckResultWhichPollsAgain() {
        PayActivity pay = pay(0);
        String order = order(pay, "paypal", null, "www.sandbox.paypal.com");
        // Nothing is delivered, so the polls run out: the dialog reads pay_processing, and the
        // button turns to pay_check_result.
        poll(() -> isMessage(pay.getString(R.string.pay_processing)));
        assertEquals(pay.getString(R.string.pay_check_result), text(pay, R.id.buttonPay));
        clickDialogOk();

        server.deliver(order);
        // With the order now delivered, check result polls again and reaches pay_success.
        pay.findViewById(R.id.buttonPay).performClick();
        poll(() -> isMessage(pay.getString(R.string.pay_success)));
    }

    @Test
    public void unavailableMethodIsHidden() {
        PayActivity pay = pay(0);
        // Restored in finally, whether or not the asserts pass.
        server.setMethodAvailable("paypal", false);
        try {
            choose(pay, "paypal");
            pay.findViewById(R.id.buttonPay).performClick();
            // Paying with the unavailable method shows pay_method_unavailable, and the list
            // reloads with the two others.
            assertEquals(pay.getString(R.string.pay_method_unavailable), dialogMessage());
            waitUntil(() -> ((RadioGroup) pay.findViewById(R.id.radioPayment)).getChildCount() == 2);
            assertEquals(List.of("stripe_card", "stripe_second_card"), methodIds(pay));
        } finally {
            server.setMethodAvailable("paypal", true);
        }
    }

    @Test
    public void paymentEventsReachTheServerInOrderAfterAServerError() {
        // Set before the checkout opens, so the first events request fails.
        server.failRequests("/wxapi/android/paymentEvents.php", 1);
        PayActivity pay = pay(0);
        // Leaving the page adds the exit event after the viewed and loaded ones.
        pay.onBackPressed();
        String user = Preference.getUser().getName();

        // Up to 90 seconds, since the failed send must be retried before all three events arrive.
        waitUntil(() -> server.events(user).size() == 3, 90);
        List<String> names = new ArrayList<>();
        for (JsonObject event : server.events(user)) {
            names.add(event.get("sequence").getAsInt() + " " + event.get("event").getAsString());
        }
        // The sequence numbers 1 to 3 keep the order of the events after the retry.
        assertEquals(List.of("1 payment_page_viewed", "2 payment_methods_loaded", "3 payment_page_exited"), names);
    }
}
