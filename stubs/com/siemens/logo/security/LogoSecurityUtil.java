/*
 * This project's replacement for the program's security library, which can't be had.
 * Digests and initialisation vectors, made with the JDK.
 */
package com.siemens.logo.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;

public final class LogoSecurityUtil {

    /** 96 bits, the IV length recommended for AES/GCM. */
    public static final int IV_LENGTH = 12;

    private static final SecureRandom RANDOM = new SecureRandom();

    private LogoSecurityUtil() {
    }

    /** SHA-256 of the UTF-8 bytes of the text. */
    public static byte[] calculateSHA256Hash(String text) {
        return calculateSHA256Hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] calculateSHA256Hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] calculateLSHA256Hash(String text) {
        return calculateSHA256Hash(text);
    }

    public static byte[] generateRandomIVValue() {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        return iv;
    }

    public static byte[] generateLRandomIVValue() {
        return generateRandomIVValue();
    }

    public static IvParameterSpec getIVParameterSpec(byte[] iv) {
        return new IvParameterSpec(iv);
    }

    public static IvParameterSpec getLIVParameterSpec(byte[] iv) {
        return getIVParameterSpec(iv);
    }
}
