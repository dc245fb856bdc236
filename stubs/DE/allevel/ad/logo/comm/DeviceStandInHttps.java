package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.AbstractAccessControlSettings;
import DE.allevel.ad.logo.model.AccessControlSettings;
import DE.allevel.ad.logo.model.AccessControlSettings84;
import DE.allevel.ad.logo.model.UserProfile;
import DE.allevel.ad.logo.model.UserProfile84;
import DE.allevel.ad.logo.util.Logo8Update3SecurityUtil;
import DE.allevel.ad.logo.util.Logo8Update4SecurityUtil;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.Util;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Stands in for the HTTPS side of a version 8.3/8.4 device ({@link HttpsBMVersion},
 * {@link HttpDataTransfer84}): an HTTPS server on 127.0.0.1 that answers the paths the program
 * calls, from the state it keeps. Requests that the device's TCP protocol would carry come on
 * {@code /RPC} and are answered by the {@link DeviceStandIn} it is given, so both sides share one
 * device. Its certificates are made on each start: a root, an issuing certificate signed by it, and
 * the device's server certificate signed by the issuing one. A root for 8.3 and one for 8.4 are
 * written to the root folders of the program's security replacement ({@code LRK83}, {@code LRK84}
 * under {@code security.keys.dir}, else {@code ~/.security-keys}); the one of its hardware signs,
 * so the program trusts this device, in the family it is, and no other. The login is the program's guest challenge: the hash of "LSC User", the LSC user's
 * password hash (kept by the access control settings, zeros while it has none) and the challenge.
 * An 8.3 device also serves the plain-HTTP transfer that the program opens for it ({@link #answerHttp(int)}).
 */
public class DeviceStandInHttps implements Closeable {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String NO_PASSWORD = "0000000000000000000000000000000000000000000000000000000000000000";

    private final DeviceStandIn device;
    private final int hardwareId;
    private final HttpsServer server;
    /** What the PC wrote, by path (cloud, e-mail, transfer records, the program file). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final X509Certificate root;
    private final X509Certificate issuing;
    private final X509Certificate product;
    private final X509Certificate deviceCertificate;
    private volatile String challenge = "";
    /**
     * Requests whose parameters this device keeps, and the requests that read them back: the access
     * settings (version 8.4 layout; 8.3 keeps its own), the e-mail server, the cloud connection state.
     */
    private static final Map<String, String> KEPT = Map.of("SetPrflV3", "GetPrflV3", "SetEmail", "GetEmail", "SetCldState", "GetCldState", "SetPrflV2", "GetPrflV2");
    private final Map<String, byte[]> kept = new ConcurrentHashMap<>();
    private final Path keysDir;
    /** The data log files the device has written, by name: it logs its start. */
    public final Map<String, byte[]> dataLogs = new ConcurrentHashMap<>();
    /** The plain-HTTP side of an 8.3 device, while started, and its logins by login and user reference. */
    private HttpServer plainServer;
    private final Map<String, long[]> logins = new ConcurrentHashMap<>();
    /** The 8.3 program image: its security header, then the encrypted program with its tag. */
    private static final int HEADER_83 = 368;
    private static final int PAYLOAD_83 = 104848;
    private byte[] image83 = new byte[HEADER_83 + PAYLOAD_83];

    /** Serves the device on the given port of 127.0.0.1 (0 takes a free one). */
    public DeviceStandInHttps(DeviceStandIn device, int hardwareId, int port) throws Exception {
        this.device = device;
        this.hardwareId = hardwareId;
        factorySettings();
        dataLogs.put("datalog_0.csv", ("Date,Time,Event\n" + LocalDateTime.now().withNano(0).toString().replace('T', ',') + ",start\n").getBytes(StandardCharsets.US_ASCII));
        KeyPair issuingKeys = newKeys();
        KeyPair deviceKeys = newKeys();
        String family = hardwareId == 0x83 ? "8.3" : "8.4";
        keysDir = Paths.get(System.getProperty("security.keys.dir", Paths.get(System.getProperty("user.home", ""), ".security-keys").toString()));
        X509Certificate signingRoot = null;
        KeyPair rootKeys = null;
        // a root for each family, as the program trusts both; the other family's root signs nothing here
        for (String type : new String[] {"8.3", "8.4"}) {
            KeyPair keys = newKeys();
            X509Certificate certificate = certificate("CN=Device stand-in " + type + " root", keys, "CN=Device stand-in " + type + " root", keys.getPrivate(), true);
            Path rootFolder = keysDir.resolve("LRK" + type.replace(".", ""));
            Files.createDirectories(rootFolder);
            Files.write(rootFolder.resolve("device-stand-in.cer"), certificate.getEncoded());
            if (type.equals(family)) {
                signingRoot = certificate;
                rootKeys = keys;
            }
        }
        root = signingRoot;
        issuing = certificate("CN=Device stand-in " + family + " issuing", issuingKeys, root.getSubjectX500Principal().getName(), rootKeys.getPrivate(), true);
        product = certificate("CN=Device stand-in " + family + " product", newKeys(), root.getSubjectX500Principal().getName(), rootKeys.getPrivate(), true);
        deviceCertificate = certificate("CN=127.0.0.1", deviceKeys, issuing.getSubjectX500Principal().getName(), issuingKeys.getPrivate(), false);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        char[] secret = Long.toHexString(RANDOM.nextLong()).toCharArray();
        keyStore.setKeyEntry("device", deviceKeys.getPrivate(), secret, new Certificate[] {deviceCertificate, issuing, root});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, secret);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        answerWith(server, this::answer);
    }

    /** How one side answers a request. */
    private interface Answer {
        void answer(HttpExchange exchange) throws Exception;
    }

    private static void answerWith(HttpServer server, Answer answer) {
        server.createContext("/", exchange -> {
            try (exchange) {
                answer.answer(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.equals("/pdtid/ver")) {
            // an 8.3 device has no version page: the program then takes its 8.3 transfer
            reply(exchange, hardwareId == 0x83 ? 404 : 200, "logo! bm v1.84.00");
        } else if (path.equals("/login/guest/challenge")) {
            challenge = Long.toHexString(RANDOM.nextLong());
            reply(exchange, 200, "ok: " + challenge);
        } else if (path.equals("/login/guest/login")) {
            String expected = hex(LogoSecurityUtil.calculateSHA256Hash("LSC User" + lscPasswordHash() + challenge));
            challenge = Long.toHexString(RANDOM.nextLong()); // a challenge answers one login
            if (!expected.equals(new String(body, StandardCharsets.US_ASCII).trim())) {
                reply(exchange, 200, "er: password");
                return;
            }
            String session = Long.toHexString(RANDOM.nextLong());
            sessions.add(session);
            reply(exchange, 200, "ok: " + session);
        } else if (!sessions.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Pseu-Cookie")).replace("Session-Id=", ""))) {
            reply(exchange, 403, "");
        } else if (path.equals("/RPC")) {
            reply(exchange, 200, rpc(body));
        } else if (path.equals("/lsc/binfile_size")) {
            reply(exchange, files.containsKey("/lsc/binfile") ? 200 : 404, String.valueOf(files.getOrDefault("/lsc/binfile", new byte[0]).length));
        } else if (path.equals("/lsc/load")) {
            byte[] loaded = isProgramIntact(files.get("/lsc/binfile")) ? programChecksum(files.get("/lsc/binfile")) : null;
            device.checksum = loaded == null ? new byte[4] : loaded; // the program that SwitchMode starts and GetChecksum reads
            reply(exchange, 200, loaded == null ? "fail:load" : "cpsd".equals(new String(body, StandardCharsets.US_ASCII)) ? "warning: no SD card" : "ok");
        } else if (path.equals("/lsc/cloud/new_csr")) {
            KeyPair keys = newKeys();
            byte[] request = certificationRequest(new String(body, StandardCharsets.UTF_8), keys);
            files.put("/lsc/cloud/key", keys.getPrivate().getEncoded());
            reply(exchange, 200, request);
        } else if (path.startsWith("/lsc/logocert/")) {
            X509Certificate certificate = path.endsWith("/root") ? root : path.endsWith("/issuing") ? issuing : path.endsWith("/product") ? product : deviceCertificate;
            reply(exchange, 200, certificate.getEncoded());
        } else if (path.equals("/lsc/datalogs")) {
            reply(exchange, 200, dataLogs.size() + "\n" + String.join("\n", dataLogs.keySet()));
        } else if (path.startsWith("/lsc/datalogs/") && dataLogs.containsKey(path.substring(14))) {
            reply(exchange, 200, dataLogs.get(path.substring(14)));
        } else if (method.equals("PUT")) {
            // an empty block of cloud parameters deregisters: the first byte 0 is "no cloud"
            files.put(path, body.length == 0 && path.equals("/lsc/cloud/conn_param") ? new byte[1] : body);
            reply(exchange, 201, "ok");
        } else if (method.equals("GET") && files.containsKey(path)) {
            reply(exchange, 200, files.get(path));
        } else {
            reply(exchange, method.equals("GET") && path.startsWith("/lsc/") ? 200 : 404, ""); // nothing written yet
        }
    }

    /** The answer to a request frame on /RPC, the same over HTTPS and, for 8.3, over plain HTTP. */
    private byte[] rpc(byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String command = new String(body, LogoRequest.OFFSET_COMMAND, Math.min(LogoRequest.COMMAND_LENGTH, body.length - LogoRequest.OFFSET_COMMAND), StandardCharsets.US_ASCII).replace("\0", "");
        byte[] answer83 = hardwareId == 0x83 ? program83(command, Arrays.copyOfRange(body, LogoRequest.HEADER_LENGTH, body.length)) : null;
        if (answer83 != null) {
            out.write(DeviceStandIn.frame(body, answer83, 0));
        } else if (KEPT.containsKey(command)) {
            kept.put(KEPT.get(command), Arrays.copyOfRange(body, LogoRequest.HEADER_LENGTH, body.length));
            out.write(DeviceStandIn.frame(body, new byte[0], 0));
        } else if (kept.containsKey(command)) {
            out.write(DeviceStandIn.frame(body, kept.get(command), 0));
        } else if (command.equals("GetPrflV2")) { // the channels; version 8.4 keeps no V2 users
            out.write(DeviceStandIn.frame(body, Arrays.copyOf(Arrays.copyOf(kept.get("GetPrflV3"), 10), 10 + 5 * UserProfile.LENGTH), 0));
        } else if (command.equals("ChkCldConn")) { // connected while registered and switched on, else closed; no last error
            boolean on = files.get("/lsc/cloud/conn_param")[0] != 0 && kept.get("GetCldState")[0] != 0;
            out.write(DeviceStandIn.frame(body, new byte[] {(byte) (on ? 1 : 0), 0, 0}, 0));
        } else {
            device.serve(new ByteArrayInputStream(body), out);
        }
        if (command.equals("ClearPrgBin") || command.equals("PCRESETBM")) {
            files.remove("/lsc/binfile");
            image83 = new byte[HEADER_83 + PAYLOAD_83];
        }
        if (command.equals("PCRESETBM")) { // the factory settings hold nothing the PC wrote
            files.clear();
            dataLogs.clear();
            factorySettings();
        }
        return out.toByteArray();
    }

    /**
     * The answer to a request of the 8.3 program transfer, null for other requests: the security
     * header (DownPrgHead, UpPrgHeadV2) and the encrypted program behind it (DownPylod, UpPylod: an
     * offset, then the bytes), kept as they come; the password flag is the header's fourth byte.
     */
    private byte[] program83(String command, byte[] parameters) {
        int offset = parameters.length >= 4 ? ByteBuffer.wrap(parameters).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
        ByteBuffer answer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        switch (command) {
        case "DownPrgHead":
            System.arraycopy(parameters, 0, image83, 0, Math.min(parameters.length, HEADER_83));
            device.checksum = Objects.requireNonNullElse(checksum83(), new byte[4]); // the program that SwitchMode starts and GetChecksum reads
            return new byte[0];
        case "DownPylod":
            System.arraycopy(parameters, 4, image83, HEADER_83 + offset, parameters.length - 4);
            return answer.putInt(offset + parameters.length - 4).array();
        case "StartUpV2":
            return answer.putInt(PAYLOAD_83).array();
        case "UpPrgHeadV2":
            return Arrays.copyOf(image83, HEADER_83);
        case "UpPylod":
            return Arrays.copyOfRange(image83, HEADER_83 + offset, Math.min(HEADER_83 + offset + 736, image83.length));
        case "GetPrgPwdFl":
            return new byte[] {image83[3]};
        default:
            return null;
        }
    }

    /**
     * The checksum that the 8.3 header's encrypted second part begins with, read as the device
     * reads it: the program key unwrapped with the diagram key, XORed with the password hash that
     * the LPK83 product key encrypted (when the program has a password); null when none is readable.
     */
    private byte[] checksum83() {
        try {
            byte[] part1 = Arrays.copyOf(image83, 320);
            part1[3] = 0; // the key as the diagram key unwraps it, before the password
            byte[] key = Logo8Update3SecurityUtil.getSymKeyValue(part1, null);
            if (image83[3] != 0) {
                key = Util.byteArrayXor(key, productKeyDecrypt(LogoSecurityConstants.LPKType.LPK83, Arrays.copyOfRange(image83, 48, 304)));
            }
            Cipher part2 = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", key, Logo8Update3SecurityUtil.getIVValue(image83));
            return Arrays.copyOf(part2.doFinal(image83, 320, 48), 4);
        } catch (Exception unreadable) {
            return null;
        }
    }

    /** Every channel shut, the LSC user enabled without a password, no e-mail server, no cloud registered. */
    private void factorySettings() {
        byte[] access = new byte[10 + 5 * UserProfile84.LENGTH];
        access[10] = 1;
        kept.put("GetPrflV3", access);
        kept.put("GetEmail", new byte[292]);
        kept.put("GetCldState", new byte[1]);
        files.put("/lsc/cloud/conn_param", new byte[1]);
        if (hardwareId == 0x83) { // its own access settings (version 8.3 layout, plain passwords)
            byte[] access83 = new byte[10 + 5 * UserProfile.LENGTH];
            access83[10] = 1;
            kept.put("GetPrflV2", access83);
        }
    }

    /**
     * The checksum that the program file's encrypted header holds, read as the device reads it:
     * the program key unwrapped with the diagram key, XORed with the password hash that the
     * product key encrypted (when the program has a password); null when it can't be read.
     */
    private byte[] programChecksum(byte[] file) {
        try {
            byte[] header = Arrays.copyOfRange(file, 1, 577);
            byte[] unprotected = header.clone();
            unprotected[3] = 0;
            byte[] key = Logo8Update4SecurityUtil.getSymKeyValue(unprotected, null);
            if (header[3] != 0) {
                key = Util.byteArrayXor(key, productKeyDecrypt(LogoSecurityConstants.LPKType.LPK84, Arrays.copyOfRange(header, 48, 560)));
            }
            Cipher metadata = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(), key, Logo8Update4SecurityUtil.getIVValue(header));
            return Arrays.copyOf(metadata.doFinal(file, 577, 48), 4);
        } catch (Exception unreadable) {
            return null;
        }
    }

    /** The LSC user's password hash from the access control settings, zeros while none is on. */
    private String lscPasswordHash() {
        String password = lscPassword(AccessControlSettings84.load(kept.get("GetPrflV3")));
        return password.isEmpty() ? NO_PASSWORD : password.toLowerCase();
    }

    /** The LSC user's password (8.4: its hash), empty while none is on. */
    private static String lscPassword(AbstractAccessControlSettings settings) {
        return settings.getLscUser().isPasswordEnabled() ? settings.getLscUser().getPassword() : "";
    }

    /** Decrypts with the private product key of the type that the security replacement keeps in its folder. */
    private byte[] productKeyDecrypt(LogoSecurityConstants.LPKType type, byte[] data) throws Exception {
        byte[] productKey = Files.readAllBytes(keysDir.resolve(type.getType() + ".private"));
        Cipher rsa = Cipher.getInstance(LogoSecurityConstants.getRSAAlgorithm());
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(productKey)));
        return rsa.doFinal(data);
    }

    /** The device checks the hash at the end of the program file before it loads it. */
    private static boolean isProgramIntact(byte[] file) {
        int hashed = 1 + 624 + 122292 + 16;
        if (file == null || file.length < 172032 + 48 + 32) {
            return false;
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(file, 0, hashed);
        content.write(file, 172032, file.length - 172032 - 32);
        return Arrays.equals(LogoSecurityUtil.calculateSHA256Hash(content.toByteArray()), Arrays.copyOfRange(file, file.length - 32, file.length));
    }

    /** A PKCS#10 request for the cloud, signed by the keys the device makes for it: "C=DE,CN=dev1,R=mail". */
    static byte[] certificationRequest(String parameters, KeyPair keys) throws Exception {
        X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
        for (String part : parameters.split(",")) {
            String[] pair = part.split("=", 2);
            if (pair.length == 2) {
                name.addRDN(pair[0].trim().equals("R") ? BCStyle.E : BCStyle.INSTANCE.attrNameToOID(pair[0].trim()), pair[1].trim());
            }
        }
        return new JcaPKCS10CertificationRequestBuilder(name.build(), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
    }

    static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, PrivateKey signer, boolean authority) throws Exception {
        long now = System.currentTimeMillis();
        PublicKey key = keys.getPublic();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), new BigInteger(64, RANDOM),
                new Date(now - 86_400_000L), new Date(now + 10 * 365 * 86_400_000L), new X500Name(subject), key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(authority));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(authority ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        if (!authority) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    private static String hex(byte[] bytes) {
        return Util.bytesToHexString(bytes).toLowerCase();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * Serves the plain-HTTP transfer of an 8.3 device ({@link HttpDataTransfer}) on the given port of
     * 127.0.0.1 (0 takes a free one), which it returns: the login page; on /Ajax the challenge (the
     * PC's four key halves, RSA-encrypted with the LPK83 product key of the security folder) and the
     * login (the LSC user's password token); on /RPC the request frames, answered as over HTTPS. All
     * but the challenge is triple-DES with the PC's keys, and each request names its login or user
     * reference in the Security-Hint header.
     */
    public int answerHttp(int port) throws IOException {
        plainServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5);
        answerWith(plainServer, this::answerHttp);
        return plainServer.getAddress().getPort();
    }

    private void answerHttp(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String hint = String.valueOf(exchange.getRequestHeaders().getFirst("Security-Hint"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        long[] login = logins.get(hint);
        if (path.equals("/logo_login.shtm")) {
            reply(exchange, 200, "<html><body>LSC login</body></html>");
        } else if (path.equals("/Ajax") && hint.equals("p")) { // "UAMCHAL:3,4," and the key halves
            String[] fields = new String(productKeyDecrypt(LogoSecurityConstants.LPKType.LPK83, LogoMath.base64_decode(new String(body, StandardCharsets.US_ASCII))), StandardCharsets.US_ASCII).split("[:,]");
            long[] keys = new long[6]; // the key halves, the server key, 1 once logged in
            for (int i = 0; i < 4; i++) {
                keys[i] = Long.parseLong(fields[3 + i]);
            }
            keys[4] = RANDOM.nextInt() & 0xFFFFFFFFL;
            String reference = String.valueOf(RANDOM.nextInt() & 0x7FFFFFFF);
            logins.put(reference, keys);
            reply(exchange, 200, LogoMath.base64_encode(tripleDes(Cipher.ENCRYPT_MODE, keys, ("700," + reference + "," + keys[4]).getBytes(StandardCharsets.US_ASCII))));
        } else if (path.equals("/Ajax") && login != null && login[5] == 0) { // "UAMLOGIN:LSC User", the password token, the server token
            logins.remove(hint);
            String[] fields = new String(LogoMath.delRearNilElement(tripleDes(Cipher.DECRYPT_MODE, login, LogoMath.base64_decode(new String(body, StandardCharsets.US_ASCII)))), StandardCharsets.UTF_8).split(",");
            String password = lscPassword(AccessControlSettings.load(kept.get("GetPrflV2"))) + "+" + login[4];
            long passwordToken = LogoMath.getHashValue(password.substring(0, Math.min(32, password.length()))) ^ login[4];
            long serverToken = login[0] ^ login[1] ^ login[2] ^ login[3] ^ login[4];
            boolean right = fields.length == 3 && fields[1].equals(String.valueOf(passwordToken)) && fields[2].equals(String.valueOf(serverToken));
            String user = String.valueOf(RANDOM.nextInt() & 0x7FFFFFFF);
            if (right) {
                login[5] = 1;
                logins.put(user, login);
            }
            reply(exchange, 200, LogoMath.base64_encode(tripleDes(Cipher.ENCRYPT_MODE, login, (right ? "700," + user : "0").getBytes(StandardCharsets.US_ASCII))));
        } else if (path.equals("/RPC") && login != null && login[5] == 1) {
            byte[] frame = tripleDes(Cipher.DECRYPT_MODE, login, body);
            reply(exchange, 200, tripleDes(Cipher.ENCRYPT_MODE, login, rpc(Arrays.copyOf(frame, (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8))));
        } else {
            reply(exchange, 403, "");
        }
    }

    /** Triple DES with the two keys that the PC's four key halves make, as LogoMath does it. */
    private static byte[] tripleDes(int mode, long[] keyHalves, byte[] data) {
        byte[] key1 = ByteBuffer.allocate(8).putInt((int) keyHalves[0]).putInt((int) keyHalves[1]).array();
        byte[] key2 = ByteBuffer.allocate(8).putInt((int) keyHalves[2]).putInt((int) keyHalves[3]).array();
        return mode == Cipher.ENCRYPT_MODE ? LogoMath.triSymEncrypt(data, key1, key2) : LogoMath.triSymDecrypt(data, key1, key2);
    }

    @Override
    public void close() {
        server.stop(0);
        if (plainServer != null) {
            plainServer.stop(0);
        }
    }
}
