/*
 * Stand-in for Stripe's SDK configuration (a billing service, not rebuilt): keeps the publishable
 * key that the payment sheet stand-in is opened with.
 */
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    private static String publishableKey;

    /**
     * Context ignored here; Stripe's version stores the key through it.
     */
    public static void init(Context context, String publishableKey) {
        PaymentConfiguration.publishableKey = publishableKey;
    }
}
