/*
 * Decodes Base64 text and XORs it with the key's UTF-8 bytes, repeating the key. A 3-byte key
 * covers bytes 0, 1 and 2, then starts again at byte 3.
 */
package com.talvetro.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** XOR with the key's bytes; Base64 text. */
public final class StringCipher {
    private StringCipher() {
    }

    /**
     * Changes data in place and returns the same array.
     */
    private static byte[] xor(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++)
            data[i] ^= k[i % k.length];
        return data;
    }

    public static String decrypt(String key, String text) {
        return new String(xor(key, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
