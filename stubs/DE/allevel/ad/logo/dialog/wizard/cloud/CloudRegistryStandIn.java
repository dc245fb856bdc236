/*
 * Answers the management calls of AWS IoT, Azure IoT Hub and Alibaba Cloud IoT from in-memory
 * maps, so everything registered is lost when the process ends. Because serve is synchronized, it
 * handles one request at a time across all three services. Like the real services, it checks each
 * request's signature. Unlike them, it applies no time limits, paging or policy effects, and it
 * stores and returns only the fields the wizard reads.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import com.aliyun.tea.TeaRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Stand-in for the three cloud registries that the cloud connection wizard logs in to from the PC
 * (AWS IoT, Azure IoT Hub, Alibaba Cloud IoT), which can't be reached here. One HTTPS server on
 * 127.0.0.1 answers only the calls that the wizard makes, in the wire form of the served SDKs,
 * from state it keeps while it runs (things, devices, products, policies, billing groups,
 * certificates). A certificate request is signed by the stand-in's own key; each request is
 * checked against the one key of each service below, and a wrong key gets the service's error.
 * Each request is logged on standard output.
 * <p>
 * Keys: AWS access key {@link #AWS_KEY_ID} / {@link #SECRET}; Ali access key {@link #ALI_KEY_ID} /
 * {@link #SECRET}; Azure connection string {@link #azureConnectionString()}. The Azure SDK takes no
 * port in the host name, so the default port is 443. The folder keeps the stand-in's key
 * ({@code standin.p12}) and the trust store for the program ({@code truststore.p12}, password
 * {@code changeit}: the JDK's, with the stand-in's CA).
 */
public class CloudRegistryStandIn implements Closeable {

    public static final String AWS_KEY_ID = "AKIASTANDIN";
    public static final String ALI_KEY_ID = "LTAIstandin";
    public static final String SECRET = "standin-secret";
    public static final String AZURE_KEY_NAME = "iothubowner";
    public static final String AZURE_KEY = Base64.getEncoder().encodeToString(SECRET.getBytes(StandardCharsets.UTF_8));
    private static final String ACCOUNT = "000000000000";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Gson gson = new Gson();
    private final HttpsServer server;
    private X509Certificate caCertificate;
    private PrivateKey caKey;

    // AWS state
    private final Map<String, Map<String, Object>> things = new LinkedHashMap<>();
    private final Map<String, String> billingGroups = new LinkedHashMap<>();
    private final Map<String, String> policies = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> certificates = new LinkedHashMap<>();
    // Azure state
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    // Ali state: product key to product, product key to its devices and topics
    private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> productDevices = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> productTopics = new LinkedHashMap<>();

    public CloudRegistryStandIn(File folder, int port) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers(folder), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, Map.of("message", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the stand-in: arguments are the folder for its key and trust store, and the port (443). */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "cloud-standin");
        new CloudRegistryStandIn(folder, args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("Cloud registry stand-in on 127.0.0.1, trust store " + new File(folder, "truststore.p12"));
        System.out.println("AWS and Ali access key " + AWS_KEY_ID + " / " + ALI_KEY_ID + ", secret " + SECRET);
        System.out.println("Azure connection string " + azureConnectionString());
    }

    public static String azureConnectionString() {
        return "HostName=127.0.0.1;SharedAccessKeyName=" + AZURE_KEY_NAME + ";SharedAccessKey=" + AZURE_KEY;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Loads the stand-in's CA and server keys from the folder, or makes them and the trust store on a first start. */
    private KeyManager[] keyManagers(File folder) throws Exception {
        File keys = new File(folder, "standin.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        if (keys.exists()) {
            try (FileInputStream in = new FileInputStream(keys)) {
                store.load(in, PASSWORD);
            }
        } else {
            folder.mkdirs();
            store.load(null, null);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair ca = generator.generateKeyPair();
            X500Name caName = new X500Name("CN=Cloud registry stand-in CA");
            X509Certificate caCert = sign(caName, SubjectPublicKeyInfo.getInstance(ca.getPublic().getEncoded()), caName,
                    ca.getPrivate(), true);
            KeyPair tls = generator.generateKeyPair();
            X509Certificate tlsCert = sign(new X500Name("CN=127.0.0.1"),
                    SubjectPublicKeyInfo.getInstance(tls.getPublic().getEncoded()), caName, ca.getPrivate(), false);
            store.setKeyEntry("ca", ca.getPrivate(), PASSWORD, new Certificate[] {caCert});
            store.setKeyEntry("tls", tls.getPrivate(), PASSWORD, new Certificate[] {tlsCert, caCert});
            try (FileOutputStream out = new FileOutputStream(keys)) {
                store.store(out, PASSWORD);
            }
            // The JDK's trust store with the stand-in's CA added, so that the program trusts what it trusted before.
            KeyStore trust = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), PASSWORD);
            trust.setCertificateEntry("cloud-standin-ca", caCert);
            try (FileOutputStream out = new FileOutputStream(new File(folder, "truststore.p12"))) {
                trust.store(out, PASSWORD);
            }
        }
        caKey = (PrivateKey) store.getKey("ca", PASSWORD);
        caCertificate = (X509Certificate) store.getCertificate("ca");
        KeyStore tlsOnly = KeyStore.getInstance("PKCS12");
        tlsOnly.load(null, null);
        tlsOnly.setKeyEntry("tls", store.getKey("tls", PASSWORD), PASSWORD, store.getCertificateChain("tls"));
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(tlsOnly, PASSWORD);
        return factory.getKeyManagers();
    }

    /** A certificate for the subject's key, signed by the issuer's key; a server certificate names 127.0.0.1 and localhost. */
    private static X509Certificate sign(X500Name subject, SubjectPublicKeyInfo key, X500Name issuer, PrivateKey issuerKey,
            boolean ca) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 3650L * 86400000L), subject, key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (!ca && subject.toString().equals("CN=127.0.0.1")) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    /**
     * All three services share this one lock, so a slow request holds up the others, which the
     * independent real services never do.
     */
    private synchronized void serve(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestHeaders().containsKey("x-acs-action")) {
            ali(exchange, method, path, query);
        } else if (path.startsWith("/devices")) {
            azure(exchange, method, path, body);
        } else {
            aws(exchange, method, path, query, body);
        }
    }

    // ---------------------------------------------------------------- AWS IoT (REST and JSON, Signature V4)

    private void aws(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        String refusal = checkAwsSignature(exchange, method, path, body);
        if (refusal != null) {
            awsError(exchange, 403, refusal.substring(0, refusal.indexOf(':')), refusal.substring(refusal.indexOf(':') + 1));
            return;
        }
        String region = exchange.getRequestHeaders().getFirst("Authorization").split("/")[2];
        String arn = "arn:aws:iot:" + region + ":" + ACCOUNT + ":";
        Map<String, Object> in = body.isEmpty() ? Map.of() : json(body);
        String[] parts = path.substring(1).split("/");
        String name = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null;
        String route = method + " /" + parts[0] + (parts.length > 1 ? "/{}" : "") + (parts.length > 2 ? "/" + parts[2] : "");
        switch (route) {
        case "GET /things":
            // AWS IoT ListThings pages its results with a nextToken and lists only each thing's
            // name, type, ARN, attributes and version. This returns every stored thing at once,
            // including the principal and billing group fields that this code writes into the same
            // map.
            reply(exchange, 200, Map.of("things", new ArrayList<>(things.values())));
            return;
        case "POST /things/{}":
            if (things.containsKey(name)) {
                awsError(exchange, 409, "ResourceAlreadyExistsException", "Thing " + name + " already exists");
                return;
            }
            things.put(name, new LinkedHashMap<>(Map.of("thingName", name, "thingArn", arn + "thing/" + name,
                    "version", 1, "attributes", Map.of())));
            reply(exchange, 200, Map.of("thingName", name, "thingArn", arn + "thing/" + name, "thingId", UUID.randomUUID().toString()));
            return;
        case "PUT /things/{}/principals":
            if (!things.containsKey(name)) {
                awsError(exchange, 404, "ResourceNotFoundException", "Thing " + name + " not found");
                return;
            }
            // AWS IoT lets one thing have several attached principals. Here a second attach
            // overwrites the first, so only the latest principal is kept.
            things.get(name).put("principal", exchange.getRequestHeaders().getFirst("x-amzn-principal"));
            reply(exchange, 200, Map.of());
            return;
        case "GET /billing-groups":
            reply(exchange, 200, Map.of("billingGroups", billingGroups.entrySet().stream()
                    .map(e -> Map.of("groupName", e.getKey(), "groupArn", e.getValue())).collect(Collectors.toList())));
            return;
        case "POST /billing-groups/{}":
            if (billingGroups.containsKey(name)) {
                awsError(exchange, 409, "ResourceAlreadyExistsException", "Billing group " + name + " already exists");
                return;
            }
            billingGroups.put(name, arn + "billinggroup/" + name);
            reply(exchange, 200, Map.of("billingGroupName", name, "billingGroupArn", billingGroups.get(name),
                    "billingGroupId", UUID.randomUUID().toString()));
            return;
        case "PUT /billing-groups/{}":
            String group = (String) in.get("billingGroupName");
            String thing = (String) in.get("thingName");
            if (!billingGroups.containsKey(group) || !things.containsKey(thing)) {
                awsError(exchange, 404, "ResourceNotFoundException", "Billing group or thing not found");
                return;
            }
            things.get(thing).put("billingGroupName", group);
            reply(exchange, 200, Map.of());
            return;
        case "GET /policies":
            reply(exchange, 200, Map.of("policies", policies.entrySet().stream()
                    .map(e -> Map.of("policyName", e.getKey(), "policyArn", arn + "policy/" + e.getKey())).collect(Collectors.toList())));
            return;
        case "POST /policies/{}":
            if (policies.containsKey(name)) {
                awsError(exchange, 409, "ResourceAlreadyExistsException", "Policy " + name + " already exists");
                return;
            }
            gson.fromJson((String) in.get("policyDocument"), Map.class);
            policies.put(name, (String) in.get("policyDocument"));
            reply(exchange, 200, Map.of("policyName", name, "policyArn", arn + "policy/" + name,
                    "policyDocument", policies.get(name), "policyVersionId", "1"));
            return;
        case "PUT /target-policies/{}":
            if (!policies.containsKey(name)) {
                awsError(exchange, 404, "ResourceNotFoundException", "Policy " + name + " not found");
                return;
            }
            // Real AttachPolicy records the attachment on its target. Here only the policy's
            // existence is checked and nothing is stored, so an attachment can never be listed or
            // take effect.
            reply(exchange, 200, Map.of());
            return;
        case "POST /certificates":
            String pem = signRequest((String) in.get("certificateSigningRequest"));
            String id = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pem.getBytes(StandardCharsets.UTF_8)));
            certificates.put(id, new LinkedHashMap<>(Map.of("certificateArn", arn + "cert/" + id, "certificateId", id,
                    "status", "true".equals(query.get("setAsActive")) ? "ACTIVE" : "INACTIVE", "certificatePem", pem,
                    "ownedBy", ACCOUNT)));
            reply(exchange, 200, Map.of("certificateArn", arn + "cert/" + id, "certificateId", id, "certificatePem", pem));
            return;
        case "GET /certificates/{}":
        case "PUT /certificates/{}":
            if (!certificates.containsKey(name)) {
                awsError(exchange, 404, "ResourceNotFoundException", "Certificate " + name + " not found");
                return;
            }
            if (method.equals("PUT")) {
                certificates.get(name).put("status", query.get("newStatus"));
            }
            reply(exchange, 200, method.equals("PUT") ? Map.of() : Map.of("certificateDescription", certificates.get(name)));
            return;
        case "GET /endpoint":
            // The data endpoint is this machine, where the stand-in runs.
            reply(exchange, 200, Map.of("endpointAddress", "127.0.0.1"));
            return;
        default:
            awsError(exchange, 404, "ResourceNotFoundException", "No such call: " + route);
        }
    }

    /** Null when the request is signed with the stand-in's key, else the error type and message. */
    private static String checkAwsSignature(HttpExchange exchange, String method, String path, String body) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.contains("Credential=" + AWS_KEY_ID + "/")) {
            return "UnrecognizedClientException:The security token included in the request is invalid.";
        }
        String credential = authorization.split("Credential=")[1].split(",")[0];
        String scope = credential.substring(credential.indexOf('/') + 1);
        String signedHeaders = authorization.split("SignedHeaders=")[1].split(",")[0];
        StringBuilder canonical = new StringBuilder(method).append('\n');
        canonical.append(URLEncoder.encode(path, StandardCharsets.UTF_8).replace("%2F", "/").replace("+", "%20")).append('\n');
        String rawQuery = exchange.getRequestURI().getRawQuery();
        List<String> pairs = new ArrayList<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            pairs.add(pair.contains("=") ? pair : pair + "=");
        }
        pairs.sort(null);
        canonical.append(String.join("&", pairs)).append('\n');
        for (String header : signedHeaders.split(";")) {
            canonical.append(header).append(':')
                    .append(exchange.getRequestHeaders().getFirst(header).trim().replaceAll(" +", " ")).append('\n');
        }
        String payload = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (payload == null) {
            payload = hex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8)));
        }
        canonical.append('\n').append(signedHeaders).append('\n').append(payload);
        // AWS refuses a request whose x-amz-date is more than a few minutes from its own clock.
        // Here the date only enters the signed string, so a signed request captured earlier is
        // accepted again at any later time.
        String toSign = "AWS4-HMAC-SHA256\n" + exchange.getRequestHeaders().getFirst("x-amz-date") + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + SECRET).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmac("HmacSHA256", key, part);
        }
        String signature = authorization.split("Signature=")[1].trim();
        return hex(hmac("HmacSHA256", key, toSign)).equals(signature) ? null
                : "InvalidSignatureException:The request signature we calculated does not match the signature you provided.";
    }

    private void awsError(HttpExchange exchange, int status, String type, String message) throws IOException {
        exchange.getResponseHeaders().set("x-amzn-ErrorType", type);
        reply(exchange, status, Map.of("message", message));
    }

    /**
     * Signs a certificate request (PEM, or the Base64 of its DER form, which the 8.4 device hands
     * on) with the stand-in's CA key and returns the certificate as PEM.
     */
    private String signRequest(String csr) throws Exception {
        PKCS10CertificationRequest request;
        if (!csr.contains("-----BEGIN")) {
            request = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(csr));
        } else {
            try (PEMParser parser = new PEMParser(new StringReader(csr))) {
                request = (PKCS10CertificationRequest) parser.readObject();
            }
        }
        X509Certificate certificate = sign(request.getSubject(), request.getSubjectPublicKeyInfo(),
                X500Name.getInstance(caCertificate.getSubjectX500Principal().getEncoded()), caKey, false);
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(certificate);
        }
        return pem.toString();
    }

    // ---------------------------------------------------------------- Azure IoT Hub (REST, shared access signature)

    private void azure(HttpExchange exchange, String method, String path, String body) throws Exception {
        if (!azureSignatureValid(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, Map.of("Message", "ErrorCode:IotHubUnauthorizedAccess;Unauthorized",
                    "ExceptionMessage", "Tracking ID:" + UUID.randomUUID()));
            return;
        }
        // On IoT Hub, /devices/query runs the SQL query in the request body and pages large
        // results with a continuation token. Here the body is ignored and every device is returned
        // at once as an enabled twin.
        if (path.equals("/devices/query")) {
            List<Map<String, Object>> twins = new ArrayList<>();
            for (Map<String, Object> device : devices.values()) {
                twins.add(Map.of("deviceId", device.get("deviceId"), "etag", device.get("etag"), "version", 1,
                        "status", "enabled", "properties", Map.of("desired", Map.of("$version", 1), "reported", Map.of("$version", 1))));
            }
            reply(exchange, 200, twins);
            return;
        }
        String deviceId = URLDecoder.decode(path.substring("/devices/".length()), StandardCharsets.UTF_8);
        if (method.equals("PUT")) {
            if (devices.containsKey(deviceId)) {
                reply(exchange, 409, Map.of("Message", "ErrorCode:DeviceAlreadyExists;A device with ID '" + deviceId
                        + "' is already registered."));
                return;
            }
            Map<String, Object> device = json(body);
            device.put("etag", Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)));
            device.put("generationId", String.valueOf(System.nanoTime()));
            devices.put(deviceId, device);
        }
        if (!devices.containsKey(deviceId)) {
            reply(exchange, 404, Map.of("Message", "ErrorCode:DeviceNotFound;Device " + deviceId + " not found."));
            return;
        }
        reply(exchange, 200, devices.get(deviceId));
    }

    /** A token "SharedAccessSignature sr=..&sig=..&se=..&skn=.." signed with the hub's key. */
    private static boolean azureSignatureValid(String authorization) throws Exception {
        if (authorization == null || !authorization.startsWith("SharedAccessSignature ")) {
            return false;
        }
        Map<String, String> token = params(authorization.substring("SharedAccessSignature ".length()));
        if (!AZURE_KEY_NAME.equals(token.get("skn")) || token.get("sr") == null || token.get("se") == null) {
            return false;
        }
        // IoT Hub refuses a token whose se expiry time has passed, and one whose sr does not name
        // the hub. Here se is only part of the signed text and sr is compared with nothing, so any
        // token signed with the key passes, expired or not.
        String toSign = URLEncoder.encode(token.get("sr"), StandardCharsets.UTF_8) + "\n" + token.get("se");
        return Base64.getEncoder().encodeToString(hmac("HmacSHA256", Base64.getDecoder().decode(AZURE_KEY), toSign))
                .equals(token.get("sig"));
    }

    // ---------------------------------------------------------------- Alibaba Cloud IoT (RPC, signature V3)

    private void ali(HttpExchange exchange, String method, String path, Map<String, String> query) throws Exception {
        String requestId = UUID.randomUUID().toString();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.contains("Credential=" + ALI_KEY_ID + ",")) {
            reply(exchange, 404, Map.of("Code", "InvalidAccessKeyId.NotFound", "Message", "Specified access key is not found.",
                    "RequestId", requestId));
            return;
        }
        TeaRequest signed = new TeaRequest();
        signed.method = method;
        signed.pathname = path;
        signed.query = query;
        for (String header : authorization.split("SignedHeaders=")[1].split(",")[0].split(";")) {
            signed.headers.put(header, exchange.getRequestHeaders().getFirst(header));
        }
        // Alibaba Cloud also refuses requests with a stale x-acs-date or a reused
        // x-acs-signature-nonce. Here only the recomputed Authorization value is compared, so
        // replaying a signed request gets the same answer.
        if (!com.aliyun.openapiutil.Client.getAuthorization(signed, "ACS3-HMAC-SHA256",
                exchange.getRequestHeaders().getFirst("x-acs-content-sha256"), ALI_KEY_ID, SECRET).equals(authorization)) {
            reply(exchange, 400, Map.of("Code", "SignatureDoesNotMatch", "Message",
                    "Specified signature does not match our calculation.", "RequestId", requestId));
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>(Map.of("RequestId", requestId, "Success", true));
        String productKey = query.get("ProductKey");
        switch (exchange.getRequestHeaders().getFirst("x-acs-action")) {
        // The real QueryProductList pages by CurrentPage and PageSize. Here every product comes
        // back on page 1 with a page size of 200, whatever the query asks for.
        case "QueryProductList":
            out.put("Data", Map.of("CurrentPage", 1, "PageCount", 1, "PageSize", 200, "Total", products.size(),
                    "List", Map.of("ProductInfo", new ArrayList<>(products.values()))));
            break;
        case "CreateProduct":
            String productName = query.get("ProductName");
            if (productName == null || !productName.matches("[\\w\\u4e00-\\u9fa5]{4,30}")) {
                aliFailure(out, "iot.prod.InvalidFormattedProductName", "The product name is invalid.");
                break;
            }
            productKey = "a1" + UUID.randomUUID().toString().replace("-", "").substring(0, 9);
            products.put(productKey, Map.of("ProductKey", productKey, "ProductName", productName,
                    "NodeType", Integer.parseInt(query.get("NodeType")), "DataFormat", Integer.parseInt(query.get("DataFormat"))));
            productDevices.put(productKey, new ArrayList<>());
            productTopics.put(productKey, new ArrayList<>());
            out.put("ProductKey", productKey);
            out.put("Data", products.get(productKey));
            break;
        case "RegisterDevice":
        case "QueryDevice":
        case "QueryProductTopic":
        case "CreateProductTopic":
            if (!products.containsKey(productKey)) {
                aliFailure(out, "iot.prod.NotExistedProduct", "The specified product does not exist.");
                break;
            }
            aliProductCall(exchange.getRequestHeaders().getFirst("x-acs-action"), query, out, productKey);
            break;
        default:
            reply(exchange, 404, Map.of("Code", "InvalidAction.NotFound", "Message", "Specified api is not found.",
                    "RequestId", requestId));
            return;
        }
        reply(exchange, 200, out);
    }

    private void aliProductCall(String action, Map<String, String> query, Map<String, Object> out, String productKey) {
        List<Map<String, Object>> deviceList = productDevices.get(productKey);
        List<Map<String, Object>> topics = productTopics.get(productKey);
        switch (action) {
        case "RegisterDevice":
            String deviceName = query.get("DeviceName");
            if (deviceName == null || !deviceName.matches("[\\w\\-@.:]{4,32}")) {
                aliFailure(out, "iot.device.InvalidFormattedDeviceName", "The device name is invalid.");
            } else if (deviceList.stream().anyMatch(d -> d.get("DeviceName").equals(deviceName))) {
                aliFailure(out, "iot.device.AlreadyExistedDeviceName", "The device name already exists.");
            } else {
                Map<String, Object> device = Map.of("ProductKey", productKey, "DeviceName", deviceName,
                        "DeviceSecret", UUID.randomUUID().toString().replace("-", ""), "IotId", UUID.randomUUID().toString(),
                        "DeviceStatus", "UNACTIVE");
                deviceList.add(device);
                out.put("Data", device);
            }
            break;
        case "QueryDevice":
            // The real QueryDevice also pages by CurrentPage and PageSize. Here the fields are
            // fixed and the whole device list of the product comes back as one page.
            out.put("Total", deviceList.size());
            out.put("PageCount", 1);
            out.put("PageSize", 50);
            out.put("Page", 1);
            out.put("Data", Map.of("DeviceInfo", deviceList));
            break;
        case "QueryProductTopic":
            out.put("Data", Map.of("ProductTopicInfo", topics));
            break;
        default:
            String shortName = "/" + productKey + "/${deviceName}/user/" + query.get("TopicShortName");
            topics.add(Map.of("ProductKey", productKey, "TopicShortName", shortName, "Operation",
                    query.get("Operation").equals("PUB") ? "0" : "1", "Id", String.valueOf(topics.size() + 1)));
            out.put("TopicId", topics.size());
        }
    }

    private static void aliFailure(Map<String, Object> out, String code, String message) {
        out.put("Success", false);
        out.put("Code", code);
        out.put("ErrorMessage", message);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> json(String text) {
        return gson.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int equals = pair.indexOf('=');
            map.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] hmac(String algorithm, byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
