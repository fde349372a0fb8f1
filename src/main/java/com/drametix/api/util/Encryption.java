package com.drametix.api.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the software update agent's config file (.stxt), which the agent and the SDK
 * share: AES/CBC/PKCS5Padding with a fresh random IV written before each ciphertext. The key is
 * derived from the agent's package name, the one thing both sides know.
 */
public final class Encryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SOURCE = "com.drametix.usus";
    private static final int IV_LENGTH = 16;

    private Encryption() {
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** Encrypts the plain bytes: the IV, then the ciphertext. */
    public static byte[] Encrypt(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    /** Decrypts what {@link #Encrypt} gave; data that is not such a file throws. */
    public static byte[] Decrypt(byte[] data) throws GeneralSecurityException {
        if (data == null || data.length < IV_LENGTH) {
            throw new GeneralSecurityException("not an encrypted config file");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
