/*
 * Wraps another X509TrustManager and hands every call to it unchanged. Only a failed server check
 * gets a second look. The delegate's exception is swallowed only when it is caused by a
 * certificate date and the chain links up, signature by signature, to one of the delegate's
 * accepted issuers. In every other case the original exception is rethrown.
 */
package DE.allevel.ad.logo.comm;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the given trust manager trusts, and also a device certificate chain that fails only
 * because a certificate has expired (or is not yet valid): a device's clock and certificates are
 * not renewed with the PC's. Such a chain must still be signed link by link up to a certificate
 * that the given trust manager accepts.
 */
public class IgnoreExpirationTrustManager implements X509TrustManager {

    /**
     * All trust decisions start here; the extra checks below only run after it has rejected a
     * server chain.
     */
    private final X509TrustManager delegate;

    public IgnoreExpirationTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // The delegate's own exception is rethrown rather than a new one, so a caller still
            // sees the real reason when the failure is not date-only or the chain does not verify.
            if (!isDateFailure(e) || !isSignedByAcceptedIssuer(chain)) {
                throw e;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    private static boolean isDateFailure(Throwable e) {
        // Follows the whole cause chain, so a date failure is still recognised when it arrives as
        // the cause of a more general CertificateException.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof CertificateExpiredException || t instanceof CertificateNotYetValidException) {
                return true;
            }
        }
        return false;
    }

    private boolean isSignedByAcceptedIssuer(X509Certificate[] chain) {
        // A null or empty chain is never accepted by the fallback.
        if (chain == null || chain.length == 0) {
            return false;
        }
        try {
            // Each certificate must verify with the public key of the one after it in the array. A
            // one-element chain skips this loop and goes straight to the anchor check.
            for (int i = 0; i + 1 < chain.length; i++) {
                chain[i].verify(chain[i + 1].getPublicKey());
            }
        } catch (GeneralSecurityException e) {
            return false;
        }
        X509Certificate last = chain[chain.length - 1];
        // The last certificate passes if it equals an accepted issuer, or if an accepted issuer
        // whose subject matches its issuer name verifies its signature. An empty issuer list
        // yields false.
        for (X509Certificate anchor : getAcceptedIssuers()) {
            if (anchor.equals(last)) {
                return true;
            }
            if (anchor.getSubjectX500Principal().equals(last.getIssuerX500Principal())) {
                try {
                    last.verify(anchor.getPublicKey());
                    return true;
                } catch (GeneralSecurityException e) {
                    // another anchor of the same name may have signed it
                }
            }
        }
        return false;
    }
}
