package com.talvetro.crypto.cipher.impl;

import com.talvetro.lib.util.KeyCipher;

import javax.crypto.Cipher;

/** Decrypts packaged data files (AES keyed by a fixed string of the SDK). */
public final class ByteCipher {
    private static final String KEY = "dgc_bytes";

    private ByteCipher() {
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        return KeyCipher.crypt(Cipher.DECRYPT_MODE, KEY, data);
    }
}
