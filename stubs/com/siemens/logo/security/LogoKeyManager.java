/*
 * This project's replacement for the program's security library, which can't be had.
 * Makes its own keys on first use and keeps them in a folder of this user: the folder named by
 * the system property "security.keys.dir", else ".security-keys" in the user's home.
 *   <type>.key           a diagram key (raw AES-256 bytes)
 *   <type>.pub, .private a product key pair (X.509 and PKCS#8 encodings)
 *   <type>/              the certificates (PEM or DER files) that a root key store trusts
 * Files written by one installation can only be read by the same key folder; no key of any real
 * device is known here.
 */
package com.siemens.logo.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class LogoKeyManager {

    private static final int AES256_KEY_LENGTH = 32;

    private static LogoKeyManager instance;

    private final SecureRandom random = new SecureRandom();
    private final Path keyDir;
    private final Map<String, SecretKey> diagramKeys = new HashMap<>();
    private final Map<String, PublicKey> productKeys = new HashMap<>();

    private LogoKeyManager(Path keyDir) {
        this.keyDir = keyDir;
    }

    public static synchronized LogoKeyManager getInstance() {
        if (instance == null) {
            String dir = System.getProperty("security.keys.dir");
            instance = new LogoKeyManager(dir != null ? Paths.get(dir)
                    : Paths.get(System.getProperty("user.home", ""), ".security-keys"));
        }
        return instance;
    }

    public byte[] generateRandomAES256KeyValue() {
        byte[] key = new byte[AES256_KEY_LENGTH];
        random.nextBytes(key);
        return key;
    }

    public byte[] generateLRandomAES256KeyValue() {
        return generateRandomAES256KeyValue();
    }

    /** The diagram key of type LDK83. */
    public SecretKey getLogoDiagramKey() {
        return getLogoDiagramKey(LogoSecurityConstants.LDKType.LDK83.getType());
    }

    public synchronized SecretKey getLogoDiagramKey(String type) {
        LogoSecurityConstants.LDKType.valueOf(type);
        return diagramKeys.computeIfAbsent(type, t -> {
            try {
                Path file = keyDir.resolve(t + ".key");
                if (!Files.exists(file)) {
                    writePrivate(file, generateRandomAES256KeyValue());
                }
                return new SecretKeySpec(Files.readAllBytes(file), "AES");
            } catch (IOException e) {
                throw new IllegalStateException("Cannot keep the diagram key " + t + " in " + keyDir, e);
            }
        });
    }

    /** The product key of type LPK83. */
    public PublicKey getLogoProductRSAKey() {
        return getLogoProductKey(LogoSecurityConstants.LPKType.LPK83.getType());
    }

    public synchronized PublicKey getLogoProductKey(String type) {
        LogoSecurityConstants.LPKType lpkType = LogoSecurityConstants.LPKType.valueOf(type);
        return productKeys.computeIfAbsent(type, t -> {
            try {
                Path file = keyDir.resolve(t + ".pub");
                if (!Files.exists(file)) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(lpkType.getKeySize(), random);
                    KeyPair pair = generator.generateKeyPair();
                    writePrivate(keyDir.resolve(t + ".private"), pair.getPrivate().getEncoded());
                    writePrivate(file, pair.getPublic().getEncoded());
                }
                return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Files.readAllBytes(file)));
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("Cannot keep the product key " + t + " in " + keyDir, e);
            }
        });
    }

    /**
     * A key store holding every certificate found in the folder of the type; empty, and so
     * trusting nothing, when there is none.
     */
    public KeyStore getLogoRootKeyStore(String type)
            throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        LogoSecurityConstants.LRKType.valueOf(type);
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        File[] files = keyDir.resolve(type).toFile().listFiles(File::isFile);
        if (files != null) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (File file : files) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    int index = 0;
                    for (Certificate certificate : factory.generateCertificates(in)) {
                        keyStore.setCertificateEntry(file.getName() + "#" + index++, certificate);
                    }
                }
            }
        }
        return keyStore;
    }

    private void writePrivate(Path file, byte[] content) throws IOException {
        Files.createDirectories(keyDir);
        // a temporary file is readable by its owner only, and the move makes the key appear whole
        Path temp = Files.createTempFile(keyDir, "key", ".tmp");
        Files.write(temp, content);
        Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE);
    }
}
