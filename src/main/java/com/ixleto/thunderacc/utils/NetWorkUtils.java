/*
 * Reads device data from system services: the operator name from TelephonyManager, or an empty
 * string when that service is absent, and the Settings.Secure ANDROID_ID value.
 */
package com.ixleto.thunderacc.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetWorkUtils {

    public static String getNetworkOperatorName(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    public static String getDeviceIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
