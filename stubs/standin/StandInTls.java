// Part of the cloud stand-ins (Spotify web API, Pandora): the certificate they serve TLS with
// (standin/cloud-tls.p12, for api.spotify.com and tuner.pandora.com), and the trust that makes
// this run accept it beside the JVM's own authorities.
package standin;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import fi.iki.elonen.NanoHTTPD;

public final class StandInTls {

    private static final char[] PASSWORD = "standin".toCharArray();

    private StandInTls() {
    }

    /** Serves the server over TLS with the stand-in certificate, and makes HTTPS clients trust it. */
    public static void secure(NanoHTTPD server) throws Exception {
        server.makeSecure(serverContext().getServerSocketFactory(), null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keyStore().getCertificate("standin"));
        final X509TrustManager ours = trustManager(trusted);
        final X509TrustManager system = trustManager(null);
        X509TrustManager both = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    ours.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    system.checkServerTrusted(chain, authType);
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        };
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, new TrustManager[]{both}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    /** A server context with the stand-in certificate and its key. */
    public static SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInTls.class.getClassLoader().getResourceAsStream("standin/cloud-tls.p12")) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    private static X509TrustManager trustManager(KeyStore keyStore) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }
}
