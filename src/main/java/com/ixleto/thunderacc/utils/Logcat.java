/*
 * Thin wrappers over android.util.Log, plus helpers that pretty-print JSON text for log output.
 */
package com.ixleto.thunderacc.utils;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Logcat {

    public static void w(String TAG, String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String TAG, Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void w(String TAG, String msg, Throwable throwable) {
        Log.w(TAG, msg, throwable);
    }

    public static void i(String TAG, String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String TAG, String msg, Throwable throwable) {
        Log.i(TAG, msg, throwable);
    }

    public static void d(String TAG, String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String TAG, String msg, Throwable throwable) {
        Log.d(TAG, msg, throwable);
    }

    public static void e(String TAG, String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String TAG, String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }

    public static String format(String logText) {
        return format(logText, 4); //缩进4个空格
    }

    /**
     * Serializes obj with Gson and reuses the string path. Only values that become a JSON object
     * print, and arrays or primitives yield the parse-failure text.
     */
    public static String format(Object obj) {
        return format(new Gson().toJson(obj));
    }

    /**
     * Returns one of three results. Null or empty text gives a placeholder. Text that is not a
     * JSON object gives "JSONObject Parse failed". Otherwise the JSON is returned indented by
     * count spaces, after a leading newline so it starts on its own log line.
     */
    public static String format(String logText, int count) {
        String message;
        if (logText == null || logText.length() == 0) {
            return "logText is empty";
        }

        try {
            JSONObject jsonObject = new JSONObject(logText);
            message = "\n" + jsonObject.toString(count);
        } catch (JSONException e) {
            e.printStackTrace();
            message = "JSONObject Parse failed";
        }

        return message;
    }
}
