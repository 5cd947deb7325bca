/*
 * Encrypts text lines: the constructor derives the AES key once, and each encode call draws a
 * fresh IV, so equal texts give different lines.
 */
package com.privito.sdk.insights;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts each line with AES (CBC, PKCS#5) under the SHA-256 of the config's encryption key. A
 * line is the Base64 of a fresh 16-byte IV followed by the cipher text.
 */
class Encoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @NonNull
    private final SecretKeySpec secretKey;
    @NonNull
    private final SecureRandom random = new SecureRandom();

    Encoder(@NonNull String key) throws IOException {
        try {
            // SHA-256 gives 32 bytes whatever the key's length, so the key always has the AES-256
            // size.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
            secretKey = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @NonNull
    String encode(@NonNull String text) throws IOException {
        try {
            // 16 bytes is the AES block size; the IV leads the output, so a reader can take it
            // back from the first 16 bytes.
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            // Padding rounds up to whole blocks: 10 bytes of text give 16 bytes of cipher text, a
            // 32-byte line and 44 Base64 characters.
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
            byte[] line = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, line, 0, iv.length);
            System.arraycopy(encrypted, 0, line, iv.length, encrypted.length);
            // NO_WRAP keeps the line free of newlines.
            return Base64.encodeToString(line, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
