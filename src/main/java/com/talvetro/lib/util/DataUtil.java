/*
 * Decodes Base64 input with Android's default flags.
 */
package com.talvetro.lib.util;

import android.util.Base64;

public final class DataUtil {
    private DataUtil() {
    }

    /** Base64 text to bytes. */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
