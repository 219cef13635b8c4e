// Part of the cloud stand-ins (Spotify web API, Pandora, Qingting): the certificate they serve TLS with
// (standin/cloud-tls.p12, for api.spotify.com, tuner.pandora.com and api.open.qingting.fm), and the trust
// that makes this run accept it beside the JVM's own authorities.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import fi.iki.elonen.NanoHTTPD;

public final class StandInTls {

    private static final char[] PASSWORD = "standin".toCharArray();
    private static boolean trusted;

    private StandInTls() {
    }

    /** Serves the server over TLS with the stand-in certificate, and makes HTTPS clients trust it. */
    public static void secure(NanoHTTPD server) throws Exception {
        server.makeSecure(serverContext().getServerSocketFactory(), null);
        trust();
    }

    /** A server context with the stand-in certificate and its key. */
    public static SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Adds the stand-in certificate to what the run trusts, keeping what it trusted before: the default SSL
     * context, HttpsURLConnection's default, and javax.net.ssl.trustStore for clients that build their own
     * context (the Qingting SDK's Apache client).
     */
    public static synchronized void trust() throws Exception {
        if (trusted) {
            return;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        File old = new File(System.getProperty("javax.net.ssl.trustStore", System.getProperty("java.home")
                + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts"));
        if (old.isFile()) {
            KeyStore oldStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(old)) {
                oldStore.load(in, System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray());
                for (String alias : Collections.list(oldStore.aliases())) {
                    if (oldStore.isCertificateEntry(alias)) {
                        store.setCertificateEntry(alias, oldStore.getCertificate(alias));
                    }
                }
            } catch (Exception e) {
                // an unreadable store adds nothing
            }
        }
        store.setCertificateEntry("standin", keyStore().getCertificate("standin"));
        File file = new File(Files.createTempDirectory("standin-trust").toFile(), "trust.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        trusted = true;
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInTls.class.getClassLoader().getResourceAsStream("standin/cloud-tls.p12")) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }
}
