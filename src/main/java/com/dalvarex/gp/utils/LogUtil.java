/*
 * Writes messages to the Android log under the tag Ugame; k logs at info level.
 */
package com.dalvarex.gp.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Ugame";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void k(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
