/*
 * Thin wrappers that pass a tag and a message to Android's Log at the info and warning levels.
 */
package com.talvetro.gamecenter.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
