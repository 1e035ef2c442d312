package com.wellaren.util;

import android.util.Log;

/**
 * Writes caught exceptions to the Android log.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void log(Exception ex) {
        // String.valueOf turns a null message into "null", so Log.e always gets a message string.
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
