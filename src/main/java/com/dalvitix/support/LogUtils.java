/*
 * Thin static wrappers over android.util.Log. String.valueOf turns a null message into "null", and
 * the one-argument i uses the fixed tag "RateMonitor".
 */
package com.dalvitix.support;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "RateMonitor";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
