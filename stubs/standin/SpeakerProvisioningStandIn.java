// Stand-in for a speaker's HTTPS provisioning port (8443), beside a SpeakerStandIn on the same
// address: POST /provision/NAME with a JSON body, answered by the speaker's provisions; an unknown
// name, or a refused body, gets 400. Served with the stand-in certificate (StandInTls) over TLS 1.2
// with an RSA key exchange only, the one the app's client (DirectConnect) accepts; the run enables
// that cipher suite (src/test/resources/tls-rsa.security).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import fi.iki.elonen.NanoHTTPD;

public class SpeakerProvisioningStandIn extends NanoHTTPD {

    private final SpeakerStandIn mSpeaker;

    public SpeakerProvisioningStandIn(SpeakerStandIn speaker) throws Exception {
        super(speaker.ip, 8443);
        mSpeaker = speaker;
        final SSLServerSocketFactory factory = StandInTls.serverContext().getServerSocketFactory();
        makeSecure(new SSLServerSocketFactory() {
            // Only the unbound socket is made, limited to the one cipher suite. The bound forms
            // throw, where an SSLServerSocketFactory returns a socket bound to the port.
            public ServerSocket createServerSocket() throws IOException {
                SSLServerSocket socket = (SSLServerSocket) factory.createServerSocket();
                socket.setEnabledCipherSuites(new String[]{"TLS_RSA_WITH_AES_128_GCM_SHA256"});
                return socket;
            }

            public ServerSocket createServerSocket(int port) throws IOException {
                throw new IOException("NanoHTTPD binds the socket itself");
            }

            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                throw new IOException("NanoHTTPD binds the socket itself");
            }

            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                throw new IOException("NanoHTTPD binds the socket itself");
            }

            public String[] getDefaultCipherSuites() {
                return factory.getDefaultCipherSuites();
            }

            public String[] getSupportedCipherSuites() {
                return factory.getSupportedCipherSuites();
            }
        }, new String[]{"TLSv1.2"});
    }

    @Override
    public Response serve(IHTTPSession session) {
        String name = session.getUri().replaceFirst("^/provision/", "");
        SpeakerStandIn.Command command = mSpeaker.provisions.get(name);
        String answer = null;
        try {
            Map<String, String> files = new HashMap<String, String>();
            session.parseBody(files);
            mSpeaker.received.add("provision " + name);
            if (command != null) {
                answer = command.answer(files.containsKey("postData") ? files.get("postData") : "");
            }
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"error\":\"refused\"}");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer);
    }
}
