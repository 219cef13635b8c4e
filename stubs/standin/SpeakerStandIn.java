/*
 * Stand-in for a Wi-Fi speaker (a device, not rebuilt): it answers an SSDP M-SEARCH on its own
 * address, serves its UPnP description (a MediaRenderer with AVTransport and RenderingControl),
 * takes SOAP actions and GENA subscriptions, and answers the speaker's HTTP API
 * (/cgi-bin/httpapi.cgi?command=NAME:ARGS and the POST /cgi-bin/NAME.cgi commands). Every answer is
 * computed from its own state. Run each one on its own loopback address (127.0.0.11, 127.0.0.12 ...)
 * and point the app's search at them with the system property "upnp.ssdp.address".
 *
 * Each issue's commands live in one method of their own below, called from the constructor.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class SpeakerStandIn {

    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    /** A GET /cgi-bin/httpapi.cgi?command=NAME:ARGS command: ARGS in, the answer's body out. */
    public interface Command {
        String answer(String args);
    }

    /** A SOAP action: its in arguments, its out arguments. */
    public interface SoapAction {
        Map<String, String> answer(Map<String, String> in);
    }

    public final String ip;
    public final String udn;
    public volatile String name;

    /** Every command line received, for tests to read: "httpapi NAME:ARGS", "post NAME", "soap ACTION". */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    protected final Map<String, Command> commands = new HashMap<String, Command>();
    /** POST /cgi-bin/NAME.cgi commands, keyed by NAME, given the request body. */
    protected final Map<String, Command> posts = new HashMap<String, Command>();
    /** SOAP actions keyed by "SERVICE_TYPE#ACTION". */
    protected final Map<String, SoapAction> actions = new HashMap<String, SoapAction>();
    /** GENA subscriptions: SID to {service type, callback URL}. */
    private final Map<String, String[]> subscriptions = new LinkedHashMap<String, String[]>();
    private final Map<String, Integer> eventSeq = new HashMap<String, Integer>();

    private HttpServer http;
    private DatagramSocket ssdp;

    public SpeakerStandIn(String name, String ip) {
        this.name = name;
        this.ip = ip;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes((name + ip).getBytes(StandardCharsets.UTF_8));
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), 80), 0);
        http.createContext("/", this::handle);
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), 1900));
        Thread t = new Thread(this::answerSearches, "ssdp " + ip);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (ssdp != null) {
            ssdp.close();
        }
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String msg = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = header(msg, "ST");
                if (st == null || !(st.equals("ssdp:all") || st.equals("upnp:rootdevice")
                        || st.equals("urn:schemas-upnp-org:device:MediaRenderer:1") || st.equals(udn))) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + ip
                        + "/description.xml\r\nSERVER: Linux UPnP/1.0 StandIn/1.0\r\nST: " + st + "\r\nUSN: " + udn
                        + "::" + st + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            } catch (IOException e) {
                // Closed, or one bad packet: the loop checks again.
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.equals("/description.xml")) {
                reply(ex, 200, description(), "text/xml");
            } else if (path.equals("/cgi-bin/httpapi.cgi")) {
                String query = ex.getRequestURI().getRawQuery();
                String command = URLDecoder.decode(query == null ? "" : query.replaceFirst("^command=", ""), "UTF-8");
                received.add("httpapi " + command);
                int colon = command.indexOf(':');
                Command c = commands.get(colon < 0 ? command : command.substring(0, colon));
                if (c == null) {
                    reply(ex, 200, "unknown command", "text/plain");
                } else {
                    reply(ex, 200, c.answer(colon < 0 ? "" : command.substring(colon + 1)), "text/plain");
                }
            } else if (path.startsWith("/cgi-bin/") && path.endsWith(".cgi")) {
                String post = path.substring(9, path.length() - 4);
                received.add("post " + post);
                Command c = posts.get(post);
                reply(ex, c == null ? 404 : 200, c == null ? "" : c.answer(new String(body, StandardCharsets.UTF_8)),
                        "text/plain");
            } else if (path.startsWith("/upnp/control/")) {
                soap(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/upnp/event/") && method.equals("SUBSCRIBE")) {
                subscribe(ex, path.endsWith("AVTransport") ? AV_TRANSPORT : RENDERING_CONTROL);
            } else if (path.startsWith("/upnp/event/") && method.equals("UNSUBSCRIBE")) {
                boolean known;
                synchronized (subscriptions) {
                    known = subscriptions.remove(ex.getRequestHeaders().getFirst("SID")) != null;
                }
                reply(ex, known ? 200 : 412, "", "text/plain");
            } else {
                reply(ex, 404, "", "text/plain");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e), "text/plain");
        }
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                + "<minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + escape(name) + "</friendlyName><manufacturer>StandIn</manufacturer>"
                + "<modelName>Speaker</modelName><UDN>" + udn + "</UDN><serviceList>"
                + service(AV_TRANSPORT, "AVTransport") + service(RENDERING_CONTROL, "RenderingControl")
                + "</serviceList></device></root>";
    }

    private static String service(String type, String id) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + id
                + "</serviceId><SCPDURL>/upnp/" + id + ".xml</SCPDURL><controlURL>/upnp/control/" + id
                + "</controlURL><eventSubURL>/upnp/event/" + id + "</eventSubURL></service>";
    }

    private void soap(HttpExchange ex, String body) throws IOException {
        String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION").replace("\"", "");
        received.add("soap " + soapAction.substring(soapAction.indexOf('#') + 1));
        SoapAction action = actions.get(soapAction);
        if (action == null) {
            reply(ex, 500, fault(401, "Invalid Action"), "text/xml");
            return;
        }
        Map<String, String> in = new LinkedHashMap<String, String>();
        try {
            Element root = parse(body);
            String name = soapAction.substring(soapAction.indexOf('#') + 1);
            NodeList args = root.getElementsByTagNameNS("*", name).item(0).getChildNodes();
            for (int i = 0; i < args.getLength(); i++) {
                Node n = args.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    in.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            reply(ex, 500, fault(402, "Invalid Args"), "text/xml");
            return;
        }
        Map<String, String> out = action.answer(in);
        if (out == null) {
            reply(ex, 500, fault(501, "Action Failed"), "text/xml");
            return;
        }
        String name = soapAction.substring(soapAction.indexOf('#') + 1);
        String type = soapAction.substring(0, soapAction.indexOf('#'));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/"
                + "soap/envelope/\"><s:Body><u:" + name + "Response xmlns:u=\"" + type + "\">");
        for (Map.Entry<String, String> e : out.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</")
                    .append(e.getKey()).append('>');
        }
        reply(ex, 200, sb.append("</u:").append(name).append("Response></s:Body></s:Envelope>").toString(), "text/xml");
    }

    private static String fault(int code, String text) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + text + "</errorDescription></UPnPError></detail></s:Fault></s:Body>"
                + "</s:Envelope>";
    }

    private void subscribe(HttpExchange ex, String serviceType) throws IOException {
        String sid = ex.getRequestHeaders().getFirst("SID");
        if (sid != null) {
            boolean known;
            synchronized (subscriptions) {
                known = subscriptions.containsKey(sid);
            }
            if (!known) {
                reply(ex, 412, "", "text/plain");
                return;
            }
        } else {
            String callback = ex.getRequestHeaders().getFirst("CALLBACK");
            if (callback == null || !"upnp:event".equals(ex.getRequestHeaders().getFirst("NT"))) {
                reply(ex, 412, "", "text/plain");
                return;
            }
            sid = "uuid:" + UUID.randomUUID();
            synchronized (subscriptions) {
                subscriptions.put(sid, new String[]{serviceType, callback.replaceAll("[<>]", "")});
            }
        }
        ex.getResponseHeaders().add("SID", sid);
        ex.getResponseHeaders().add("TIMEOUT", "Second-1800");
        reply(ex, 200, "", "text/plain");
    }

    /** Sends a NOTIFY with the variable to every subscriber of the service. */
    public void notifyEvent(String serviceType, String variable, String value) {
        List<String[]> targets = new ArrayList<String[]>();
        synchronized (subscriptions) {
            for (Map.Entry<String, String[]> e : subscriptions.entrySet()) {
                if (e.getValue()[0].equals(serviceType)) {
                    Integer seq = eventSeq.get(e.getKey());
                    seq = seq == null ? 0 : seq + 1;
                    eventSeq.put(e.getKey(), seq);
                    targets.add(new String[]{e.getKey(), e.getValue()[1], String.valueOf(seq)});
                }
            }
        }
        String body = "<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><"
                + variable + ">" + escape(value) + "</" + variable + "></e:property></e:propertyset>";
        for (String[] t : targets) {
            try {
                URL url = new URL(t[1]);
                try (Socket socket = new Socket(url.getHost(), url.getPort())) {
                    byte[] content = body.getBytes(StandardCharsets.UTF_8);
                    OutputStream os = socket.getOutputStream();
                    os.write(("NOTIFY " + url.getPath() + " HTTP/1.1\r\nHOST: " + url.getHost() + ":" + url.getPort()
                            + "\r\nCONTENT-TYPE: text/xml\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + t[0]
                            + "\r\nSEQ: " + t[2] + "\r\nConnection: close\r\nContent-Length: " + content.length
                            + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    os.write(content);
                    os.flush();
                    readAll(socket.getInputStream());
                }
            } catch (IOException e) {
                // A subscriber that went away misses the event.
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    static String header(String msg, String name) {
        for (String line : msg.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
