package com.pritafen.hdfc.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the request lines posted to the UPI backend and decrypts the lines its pages hand to
 * the app. The AES-256 key is the SHA-256 of enc_key, the key shared with the backend (the calling
 * app passes it as the intent extra "enc_key"). A message is Base64 (no wrap) of a random 16-byte
 * IV followed by the AES/CBC/PKCS5 cipher text of the UTF-8 text.
 */
public class EncUtil {

    public static String enc_key = "YOUR_ENC_KEY";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public String encmsg(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(UTF8));
            byte[] message = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, message, 0, iv.length);
            System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
            return Base64.encodeToString(message, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decmsg(String text) throws GeneralSecurityException {
        byte[] message = Base64.decode(text, Base64.NO_WRAP);
        if (message.length <= 16)
            throw new GeneralSecurityException("message too short");
        byte[] iv = Arrays.copyOfRange(message, 0, 16);
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(message, 16, message.length - 16), UTF8);
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(enc_key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
