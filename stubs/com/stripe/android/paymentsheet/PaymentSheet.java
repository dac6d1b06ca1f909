/*
 * Stand-in for Stripe's payment sheet (a billing service, not rebuilt). It takes no card and
 * charges nothing: every sheet answers Canceled, unpaid, on the main looper, unless a test's own
 * call to answerNextWith chose another result for the next sheet.
 */
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public class PaymentSheet {
    public interface ResultCallback {
        void onPaymentSheetResult(PaymentSheetResult result);
    }

    public static class Configuration {
        private final String merchantDisplayName;

        public Configuration(String merchantDisplayName) {
            this.merchantDisplayName = merchantDisplayName;
        }
    }

    private static PaymentSheetResult nextResult;
    private final ResultCallback callback;

    /**
     * Activity unused here; Stripe registers a result launcher on it.
     */
    public PaymentSheet(ComponentActivity activity, ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * For tests only: the result the next sheet gives instead of Canceled.
     */
    public static void answerNextWith(PaymentSheetResult result) {
        nextResult = result;
    }

    public void presentWithPaymentIntent(String paymentIntentClientSecret, Configuration configuration) {
        if (paymentIntentClientSecret == null || paymentIntentClientSecret.isEmpty()) {
            throw new IllegalArgumentException("paymentIntentClientSecret");
        }
        // Nothing is shown and the configuration is ignored, unlike Stripe's sheet, which reports
        // only after the user acts.
        PaymentSheetResult result = nextResult == null ? new PaymentSheetResult.Canceled() : nextResult;
        nextResult = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentSheetResult(result));
    }
}
