/*
 * This project's replacement for the program's security library, which can't be had.
 * Names of the cipher transformations and of the key types that LogoKeyManager keeps.
 */
package com.siemens.logo.security;

public final class LogoSecurityConstants {

    private static final String AES_ECB = "AES/ECB/NoPadding";
    private static final String AES_GCM = "AES/GCM/NoPadding";
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /** Diagram keys: AES-256 keys that wrap the random key of a program or project file. */
    public enum LDKType {
        LDK83;

        public String getType() {
            return name();
        }
    }

    /** Product keys: RSA key pairs whose public key encrypts a program's password hash. */
    public enum LPKType {
        /** 2048 bits: the encrypted hash fits the 256 bytes a version 8.3 header holds. */
        LPK83(2048),
        /** 4096 bits: the encrypted hash fills the 512 bytes a version 8.4 header holds. */
        LPK84(4096);

        private final int keySize;

        LPKType(int keySize) {
            this.keySize = keySize;
        }

        public String getType() {
            return name();
        }

        int getKeySize() {
            return keySize;
        }
    }

    /** Root key stores: the certificates trusted for a device's HTTPS connection. */
    public enum LRKType {
        LRK83, LRK84;

        public String getType() {
            return name();
        }
    }

    private LogoSecurityConstants() {
    }

    public static String getAESECBAlgorithm() {
        return AES_ECB;
    }

    public static String getAESGCMAlgorithm() {
        return AES_GCM;
    }

    public static String getRSAAlgorithm() {
        return RSA;
    }
}
