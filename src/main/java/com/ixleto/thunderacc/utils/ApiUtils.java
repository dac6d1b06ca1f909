/*
 * Derives request identifiers. The device code is the ANDROID_ID setting, Base64-encoded and then
 * passed to HexStringConverter.stringToHex. Signatures are MD5 hex of the joined strings, and
 * getToken returns the same code as getUniqueCode.
 */
package com.ixleto.thunderacc.utils;

import android.content.Context;
import android.util.Base64;

public class ApiUtils {

    public static String getUniqueCode(Context context) {
        return HexStringConverter.stringToHex(
                Base64.encodeToString(NetWorkUtils.getDeviceIMEI(context).getBytes(), Base64.DEFAULT)
        );
    }

    public static String getSignature(String ...value) {
        StringBuilder sb = new StringBuilder();

        // Values are joined with no separator, so ("ab","c") and ("a","bc") sign alike.
        for (String v: value) {
            sb.append(v);
        }

        return StringUtils.md5(sb.toString());
    }

    public static String getToken(Context context) {
        return getUniqueCode(context);
    }

    public static String getISP(Context context) {
        return NetWorkUtils.getNetworkOperatorName(context);
    }
}
