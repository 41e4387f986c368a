/*
 * Encode and Decode each build a fresh Cipher with the same key and IV, so decoding an Encode
 * output gives back the input text. Any failure is thrown to the caller.
 */
package com.ellevio.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts ad request parameters for the ad server: AES-256/CBC/PKCS5 with the shared key, the
 * key's first 16 bytes as IV, and Base64 text without line breaks (it goes into a URL). The key
 * must be the one that the ad server holds.
 */
public class AES256Cipher {

    private static final String SECRET_KEY = "mz-adman-request-parameter-key32";

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = SECRET_KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key spec takes the whole UTF-8 byte array, so its length sets the AES key size; the
        // IV is its first 16 bytes.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return cipher;
    }

    public static String AES_Encode(String str) throws Exception {
        // PKCS5 pads to whole 16-byte blocks, so 5 input bytes give 16 and 16 give 32, which
        // Base64 turns into 24 and 44 characters.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String AES_Decode(String str) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
