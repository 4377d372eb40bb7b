/*
 * Encrypts and decrypts UTF-8 text with AES and carries the ciphertext as unwrapped Base64. The
 * 128-bit key comes from the SHA-256 digest of the string key, and crypt is the step shared by
 * both directions.
 */
package com.talvetro.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES text codec keyed by a string (first 16 bytes of its SHA-256); Base64 text. */
public class KeyCipher {
    private final String key;

    public KeyCipher(String key) {
        this.key = key;
    }

    public static byte[] crypt(int mode, String key, byte[] data) throws Exception {
        // Cutting the 32-byte digest to 16 bytes gives an AES-128 key, and the same string always
        // yields the same key.
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher.doFinal(data);
    }

    public String encrypt(String text) {
        try {
            return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher, padding or Base64 failure comes out as IllegalArgumentException, with
            // the cause kept.
            throw new IllegalArgumentException(e);
        }
    }

    public String decrypt(String text) {
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, key, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
