/*
 * Wraps AES in ECB mode with PKCS5 padding around a fixed built-in key, turning UTF-8 text into
 * one-line URL-safe Base64 and back. Both directions return null on null input or on any failure,
 * so callers must check for null rather than catch exceptions.
 */
package com.fennora.sdk.sen;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request bodies and decrypts the config and H5 client answers: AES/ECB/PKCS5 with the
 * SDK's key, as URL-safe Base64 on one line (the text also goes into a URL query).
 */
public class CipherHelper {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "fn7Qa2Lw9Xc4Rt1Z".getBytes(StandardCharsets.UTF_8);
    /**
     * URL_SAFE uses - and _ in place of + and /, and NO_WRAP leaves out line breaks; decrypt must
     * use the same flags to read the text back.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), FLAGS);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // trim() drops surrounding whitespace, such as a trailing newline, before decoding;
            // bad Base64, a wrong key or bad padding all end in the null return.
            return new String(cipher.doFinal(Base64.decode(text.trim(), FLAGS)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
