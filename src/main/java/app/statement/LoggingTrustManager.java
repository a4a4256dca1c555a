/*
 * X509 trust manager that logs each check and passes server-chain validation to the platform's
 * default trust manager. That default manager is built anew on each check from the system key
 * store. AgreementManager.saveHtml installs it as the default for HTTPS connections.
 */
package app.statement;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class LoggingTrustManager implements X509TrustManager {

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Only logs; client chains are not examined here.
        Log.i(AgreementManager.TAG, "checkClientTrusted");
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Log.i(AgreementManager.TAG, "checkServerTrusted");
        // Validate the server chain against the system's trusted CAs
        systemTrustManager().checkServerTrusted(chain, authType);
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        // Advertises no accepted issuers.
        return new X509Certificate[0];
    }

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trusted CAs, and
     * the first X509TrustManager it returns is used. Any failure, or a factory with no such
     * manager, surfaces as CertificateException, so the server check fails.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }
}
