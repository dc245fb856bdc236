/*
 * Probes a device over HTTPS to learn which kind of connection it needs. The constructor builds
 * one HTTP client that trusts the LOGO root key store for the given root key type. queryBMVersion
 * then fetches /pdtid/ver and returns either the response body or one of three sentinel strings. A
 * sentinel result closes the client, while a successful one leaves it open so the caller can take
 * it and its builder through the getters.
 */
package DE.allevel.ad.logo.comm;

import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import sun.security.validator.ValidatorException;

public class HttpsBMVersion {

    /**
     * These are sentinels returned in place of a body: status 404, a ValidatorException cause, and
     * any other status or failure.
     */
    public static final String V_404 = "404";

    public static final String V_INVALID_KEY = "Invalid RootKey";

    public static final String V_CONNECT_FAILED = "Connect Failed";

    private String ipAddress;

    private int portNr;

    private LogoSecurityConstants.LRKType lrkType;

    private HttpClientBuilder clientbuilder;

    private CloseableHttpClient httpClient;

    /**
     * Used as both the connect and the socket timeout in milliseconds: 5 * 60 * 1000 = 300000 ms,
     * which is five minutes.
     */
    private static final int SESSION_CACHE_TIME = 5 * 60 * 1000;


    private static final int HTTPS_PORT_84 = 8443;


    public HttpsBMVersion(String ipAddress, int portNr, LogoSecurityConstants.LRKType lrkType) {
        this.ipAddress = ipAddress;
        this.portNr = getDefaultPort(portNr);
        // lrkType must be assigned before initHttpClient runs, because createTrustManager reads it
        // to pick the root key store.
        this.lrkType = lrkType;
        initHttpClient();
    }

    private void initHttpClient() {
        // Setup exceptions are only printed, so httpClient stays null and clientbuilder may be
        // left partly configured.
        try {
            clientbuilder = HttpClients.custom();
            TrustManager[] wrappedTrustManagers = createTrustManager();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, wrappedTrustManagers, null);
            SSLConnectionSocketFactory sslConSocFactory = new SSLConnectionSocketFactory(sc, new NoopHostnameVerifier());
            clientbuilder.setSSLSocketFactory(sslConSocFactory);
            // At most one pooled connection per route, that is, per device address and port.
            clientbuilder.setMaxConnPerRoute(1);
            RequestConfig requestConfig =
                    RequestConfig.custom().setConnectTimeout(SESSION_CACHE_TIME).setSocketTimeout(SESSION_CACHE_TIME)
                            .build();
            clientbuilder.setDefaultRequestConfig(requestConfig);
            httpClient = clientbuilder.build();
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException
                | KeyManagementException e) {
            e.printStackTrace();
        }

    }

    /**
     * Initializes default-algorithm trust managers from the root key store for lrkType. It then
     * replaces only the first one with an IgnoreExpirationTrustManager that wraps it.
     */
    private TrustManager[] createTrustManager()
            throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException {
        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore trustStore =
                LogoKeyManager.getInstance().getLogoRootKeyStore(lrkType.getType());
        tmf.init(trustStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        trustManagers[0] = new IgnoreExpirationTrustManager((X509TrustManager) trustManagers[0]);
        return trustManagers;
    }

    /**
     * Status 200 gives the body text, 404 gives V_404 and any other status gives V_CONNECT_FAILED.
     * For example, port -1 makes the URL end in :8443/pdtid/ver.
     */
    public String queryBMVersion() {
        String result = "";
        String verifyHttpGetURL = getURLPrefix() + ipAddress + ":" + portNr + "/pdtid/ver";
        CloseableHttpResponse httpResponse = null;
        try {
            URIBuilder uriBuilder = new URIBuilder(verifyHttpGetURL);
            HttpGet bmVersonHttpGet = new HttpGet(uriBuilder.build().toString());

            httpResponse = httpClient.execute(bmVersonHttpGet);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
            } else if (responseCode == HttpStatus.SC_NOT_FOUND) {
                result = V_404;
            } else {
                result = V_CONNECT_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the direct cause is checked. A ValidatorException there means the server
            // certificate failed validation against this key store, so the caller can try another
            // key type.
            Throwable throwable = e.getCause();
            if (throwable instanceof ValidatorException) {
                result = V_INVALID_KEY;
            } else {
                result = V_CONNECT_FAILED;
            }
        } finally {
            if (httpResponse != null) {
                try {
                    // Consuming the entity before closing releases the connection to the client,
                    // which matters when the client stays open for reuse.
                    EntityUtils.consume(httpResponse.getEntity());
                    httpResponse.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // the client is only kept open when the version query succeeded
            if (V_404.equals(result) || V_INVALID_KEY.equals(result)
                    || V_CONNECT_FAILED.equals(result)) {
                try {
                    httpClient.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Handed to HttpDataTransfer84 together with getHttpClient after a successful probe.
     */
    public HttpClientBuilder getHttpClientBuilder() {
        return clientbuilder;
    }

    /**
     * The client is closed whenever queryBMVersion returned a sentinel, so it is usable only after
     * a successful query.
     */
    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    private String getURLPrefix() {
        return "https://";
    }

    /**
     * Only -1 maps to 8443. Any other value, including 0, is used as given.
     */
    private int getDefaultPort(int port) {
        if (port == -1) {
            return HTTPS_PORT_84;
        } else {
            return port;
        }
    }

}
