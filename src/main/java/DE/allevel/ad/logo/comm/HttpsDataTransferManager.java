/*
 * Keeps one cached HTTPS data transfer per device address and port, and probes unknown devices to
 * choose the connection type. A lookup checks the cache first. Otherwise it tries each root key
 * type through HttpsBMVersion until the version answer picks HttpDataTransfer (hardware id 131,
 * only if the user trusts the 8.3 root CA) or HttpDataTransfer84 (hardware id 132). The two maps
 * share keys and are always changed together, which lets removeUntrusted83DataTransfer drop the id
 * 131 entries.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.DoesNotTrust83CAException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import com.siemens.logo.security.LogoSecurityConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpsDataTransferManager {

    private static final String BM_84 = "logo! bm v1.84";

    /**
     * Created lazily on the first getInstance call. All callers share its two maps.
     */
    private static HttpsDataTransferManager instance = null;

    private Map<HttpsDataTransferMapKey, DataTransfer> httpsDataTransfers = null;

    /**
     * A key is present here exactly when it is present in httpsDataTransfers.
     */
    private Map<HttpsDataTransferMapKey, Integer> dataTransferHardwares = null;

    private HttpsDataTransferManager() {
        httpsDataTransfers = new HashMap<>();
        dataTransferHardwares = new HashMap<>();
    }

    public static HttpsDataTransferManager getInstance() {
        if (instance == null) {
            instance = new HttpsDataTransferManager();
        }
        return instance;
    }

    /**
     * A transfer of the abstract HTTP kind is checked with getDeviceType before being returned.
     * Any exception drops both cache entries and yields null, except a message containing the
     * token-expired text, which triggers one fresh probe that is not checked again.
     */
    public DataTransfer getHttpsDataTransfer(String ip, int port, boolean showError, boolean ignoreDevice) throws ExceptionAlreadyHandledException {
        HttpsDataTransferMapKey httpsDataTransferMapKey = new HttpsDataTransferMapKey(ip, port);
        DataTransfer httpsDataTransfer = httpsDataTransfers.get(httpsDataTransferMapKey);
        if (httpsDataTransfer == null) {
            httpsDataTransfer = confirmUnknownHttpsType(ip, port, showError, ignoreDevice);
        }
        try {
            if (httpsDataTransfer != null && httpsDataTransfer instanceof AbstractHttpDataTransfer) {
                httpsDataTransfer.getDeviceType();
            }
        } catch (Exception e) {
            httpsDataTransfers.remove(httpsDataTransferMapKey);
            dataTransferHardwares.remove(httpsDataTransferMapKey);
            httpsDataTransfer = null;
            if (e.getMessage() != null && e.getMessage().contains(AbstractHttpDataTransfer.TOKEN_EXPIRED)) {
                httpsDataTransfer = confirmUnknownHttpsType(ip, port, showError, ignoreDevice);
            }
        }
        return httpsDataTransfer;
    }

    /**
     * Key types are tried in enum order, each with a fresh HttpsBMVersion. For example, if the
     * first type yields V_INVALID_KEY and the second returns a body starting with "logo! bm
     * v1.84", that probe's open client goes to HttpDataTransfer84 and id 132 is stored. If every
     * type yields V_INVALID_KEY, dt stays null.
     */
    private DataTransfer confirmUnknownHttpsType(String ip, int port, boolean showError, boolean ignoreDevice) throws ExceptionAlreadyHandledException {
        HttpsDataTransferMapKey httpsDataTransferMapKey = getHttpsDataTransferMapKey(ip, port);
        DataTransfer dt = null;
        // Keeps -1 only while dt is null, so -1 is never cached.
        Integer hardwareId = -1;
        LogoSecurityConstants.LRKType[] lrkTypes = LogoSecurityConstants.LRKType.values();
        for (LogoSecurityConstants.LRKType lrkType : lrkTypes) {
            HttpsBMVersion httpsBMVersion = new HttpsBMVersion(ip, port, lrkType);
            String result = httpsBMVersion.queryBMVersion();
            if (HttpsBMVersion.V_404.equals(result)) {
                boolean isTrust83CA = isTrust83CA();
                if (!isTrust83CA) {
                    // Thrown when the stored trust setting is false; nothing is cached.
                    throw new DoesNotTrust83CAException();
                } else {
                    dt = HttpDataTransfer.openConnection(ip, port, showError, ignoreDevice);
                    hardwareId = 131;
                    break;
                }
            } else if (HttpsBMVersion.V_INVALID_KEY.equals(result)) {
                // The certificate did not validate against this key store, so the next key type is
                // tried.
                continue;
            } else if (HttpsBMVersion.V_CONNECT_FAILED.equals(result))
            {
                // A failed connection ends probing with no transfer, and the remaining key types
                // are not tried; an unrecognized version text below does the same.
                break;
            } else if (is84BM(result)) {
                HttpClientBuilder httpClientBuilder = httpsBMVersion.getHttpClientBuilder();
                // Reused because this probe succeeded and queryBMVersion left its client open.
                CloseableHttpClient httpClient = httpsBMVersion.getHttpClient();
                dt = HttpDataTransfer84.openConnection(ip, port, showError, httpClient, httpClientBuilder);
                hardwareId = 132;
                break;
            } else {
                break;
            }
        }
        if (dt != null) {
            // Cached under the stored key object when one with the same ip and port already
            // exists.
            httpsDataTransfers.put(httpsDataTransferMapKey, dt);
            dataTransferHardwares.put(httpsDataTransferMapKey, hardwareId);
        }
        return dt;
    }

    private boolean is84BM(String queryResult) {
        // Case-sensitive prefix check, so a body starting with the same text in other casing does
        // not match.
        return queryResult.startsWith(BM_84);
    }

    private boolean isTrust83CA() {
        // The first-time flag defaults to true, so the question appears until resolve83CAFirstTime
        // clears it. Trust defaults to false.
        boolean isFirstTime = LogoProperties.instance().getBooleanProperty("options.security.firstTimie", true);
        if (isFirstTime) {
            resolve83CAFirstTime();
        }
        return LogoProperties.instance().getBooleanProperty("options.security.trust83ca", false);
    }

    private void resolve83CAFirstTime() {
        String message = Language.getString( "message.security.trust83ca", "Do you trust 8.3 product root CA?");
        String title = Language.getString( "title.security.trust83ca", "Security");
        int rw = JOptionPane.showConfirmDialog(
                Application.getInstance().getApplicationSurface(),
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog without choosing runs neither branch and leaves trust83ca unchanged
        // (false by default). The first-time flag is still cleared, so the question is not asked
        // again.
        if (rw == JOptionPane.NO_OPTION) {
            LogoProperties.instance().setBooleanProperty("options.security.trust83ca", false);
        } else if (rw == JOptionPane.YES_OPTION) {
            LogoProperties.instance().setBooleanProperty("options.security.trust83ca", true);
        }
        LogoProperties.instance().setBooleanProperty("options.security.firstTimie", false);
    }

    public void removeUntrusted83DataTransfer() {
        // Removing through the iterator avoids a ConcurrentModificationException on the key set.
        // Every key has a hardware id because both maps are filled together.
        Iterator<HttpsDataTransferMapKey> iterator = httpsDataTransfers.keySet().iterator();
        while (iterator.hasNext()) {
            HttpsDataTransferMapKey httpsDataTransferMapKey = iterator.next();
            if (dataTransferHardwares.get(httpsDataTransferMapKey).intValue() == 131) {
                iterator.remove();
                dataTransferHardwares.remove(httpsDataTransferMapKey);
            }
        }
    }

    /**
     * Linear scan for a stored key with equal ip and port. Returns that stored instance, or a new
     * key when none matches.
     */
    private HttpsDataTransferMapKey getHttpsDataTransferMapKey(String ip, int port) {
        HttpsDataTransferMapKey httpsDataTransferMapKey = new HttpsDataTransferMapKey(ip, port);
        for (HttpsDataTransferMapKey oneHttpsDataTransferMapKey : httpsDataTransfers.keySet()) {
            if (oneHttpsDataTransferMapKey.getIp().equals(ip)
                    && oneHttpsDataTransferMapKey.getPort() == port) {
                httpsDataTransferMapKey = oneHttpsDataTransferMapKey;
                break;
            }
        }
        return httpsDataTransferMapKey;
    }
}
