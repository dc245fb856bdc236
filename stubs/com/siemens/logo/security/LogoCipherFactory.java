/*
 * This project's replacement for the program's security library, which can't be had.
 * Makes initialised JDK ciphers. An IV given to a GCM transformation becomes a GCM parameter
 * with a 128-bit tag; ECB and RSA take no IV (null).
 */
package com.siemens.logo.security;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LogoCipherFactory {

    private static final int GCM_TAG_BITS = 128;

    private LogoCipherFactory() {
    }

    public static Cipher getEncryptCiher(String transformation, Key key, AlgorithmParameterSpec params) {
        return create(Cipher.ENCRYPT_MODE, transformation, key, params);
    }

    public static Cipher getEncryptCiher(String transformation, byte[] key, byte[] iv) {
        return create(Cipher.ENCRYPT_MODE, transformation, toKey(transformation, key), toParams(iv));
    }

    public static Cipher getDecryptCipher(String transformation, Key key, AlgorithmParameterSpec params) {
        return create(Cipher.DECRYPT_MODE, transformation, key, params);
    }

    public static Cipher getDecryptCipher(String transformation, byte[] key, byte[] iv) {
        return create(Cipher.DECRYPT_MODE, transformation, toKey(transformation, key), toParams(iv));
    }

    public static Cipher getLEncryptCiher(String transformation, Key key, AlgorithmParameterSpec params) {
        return getEncryptCiher(transformation, key, params);
    }

    public static Cipher getLEncryptCiher(String transformation, byte[] key, byte[] iv) {
        return getEncryptCiher(transformation, key, iv);
    }

    public static Cipher getLDecryptCipher(String transformation, Key key, AlgorithmParameterSpec params) {
        return getDecryptCipher(transformation, key, params);
    }

    public static Cipher getLDecryptCipher(String transformation, byte[] key, byte[] iv) {
        return getDecryptCipher(transformation, key, iv);
    }

    private static Key toKey(String transformation, byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("No key for " + transformation);
        }
        return new SecretKeySpec(key, transformation.split("/")[0]);
    }

    private static AlgorithmParameterSpec toParams(byte[] iv) {
        return iv == null ? null : new IvParameterSpec(iv);
    }

    private static Cipher create(int mode, String transformation, Key key, AlgorithmParameterSpec params) {
        if (params instanceof IvParameterSpec && transformation.contains("/GCM/")) {
            params = new GCMParameterSpec(GCM_TAG_BITS, ((IvParameterSpec) params).getIV());
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (params == null) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, params);
            }
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot initialise " + transformation, e);
        }
    }
}
