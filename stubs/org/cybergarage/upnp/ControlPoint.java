/*
 * Stand-in for CyberLink for Java's org.cybergarage.upnp.ControlPoint (not served on Maven Central),
 * written from this app's calls: SSDP M-SEARCH, description fetch, and GENA subscriptions with an
 * event server that hands each NOTIFY's variables to the listeners.
 *
 * Setting: the system property "upnp.ssdp.address" lists the addresses an M-SEARCH goes to
 * (comma-separated; default the SSDP multicast group 239.255.255.250), so a run on this machine
 * points the search at the speaker stand-ins on loopback.
 */
package org.cybergarage.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cybergarage.upnp.event.EventListener;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class ControlPoint {

    private static final int SSDP_PORT = 1900;
    private static final String SEARCH_TARGET = "upnp:rootdevice";
    private static final int SEARCH_WAIT = 1500;

    private final List<Device> devices = new CopyOnWriteArrayList<Device>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
    private HttpServer eventServer;

    /** Opens the event server and runs a first search. */
    public boolean start() {
        try {
            // Only the GENA event server is opened here; CyberLink's own ControlPoint also joins
            // the SSDP multicast group and handles ssdp:alive and ssdp:byebye announcements, which
            // this stub never hears, so a device shows up only through search().
            eventServer = HttpServer.create(new InetSocketAddress(0), 0);
            eventServer.createContext("/", this::onNotify);
            eventServer.start();
        } catch (Exception e) {
            return false;
        }
        search();
        return true;
    }

    public void stop() {
        if (eventServer != null) {
            eventServer.stop(0);
            eventServer = null;
        }
        devices.clear();
    }

    /** Network work may not run on Android's main thread, so stopping goes to a thread of its own. */
    public void stopNotInMainThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }).start();
    }

    /**
     * Sends an M-SEARCH, waits for the answers and adds each new device from its description; a device that
     * no longer answers is dropped, one whose CONFIGID.UPNP.ORG changed is read again.
     */
    public void search() {
        String msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                + SEARCH_TARGET + "\r\n\r\n";
        byte[] data = msg.getBytes(StandardCharsets.US_ASCII);
        Map<String, String> locations = new LinkedHashMap<String, String>();
        try (DatagramSocket socket = new DatagramSocket()) {
            for (String host : System.getProperty("upnp.ssdp.address", "239.255.255.250").split(",")) {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host.trim()), SSDP_PORT));
            }
            // The answers are collected here, holding the caller for up to SEARCH_WAIT
            // milliseconds, whereas CyberLink's search() sends the M-SEARCH and returns at once,
            // and its response-listener threads add the devices later.
            long end = System.currentTimeMillis() + SEARCH_WAIT;
            byte[] buf = new byte[2048];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String answer = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                String location = header(answer, "LOCATION");
                if (location != null) {
                    locations.put(location, String.valueOf(header(answer, "CONFIGID.UPNP.ORG")));
                }
            }
        } catch (Exception e) {
            return;
        }
        // A device that misses a single search is dropped here; CyberLink instead drops a device
        // when the lease from the CACHE-CONTROL max-age of its announcement runs out.
        devices.removeIf(d -> !d.configId.equals(locations.get(d.getLocation())));
        for (String location : locations.keySet()) {
            if (getDeviceByLocation(location) == null) {
                try {
                    HttpAnswer answer = http("GET", location, new String[0], null);
                    Device device = new Device(location, parse(answer.body));
                    device.configId = locations.get(location);
                    if (getDevice(device.getUDN()) == null) {
                        devices.add(device);
                    }
                } catch (Exception e) {
                    // A device that does not serve its description is left out.
                }
            }
        }
    }

    public List<Device> getDeviceList() {
        return new ArrayList<Device>(devices);
    }

    public Device getDevice(String udn) {
        for (Device device : devices) {
            if (device.getUDN().equals(udn)) {
                return device;
            }
        }
        return null;
    }

    private Device getDeviceByLocation(String location) {
        for (Device device : devices) {
            if (location.equals(device.getLocation())) {
                return device;
            }
        }
        return null;
    }

    /** GENA SUBSCRIBE; a service that has a SID renews it. */
    public boolean subscribe(Service service) {
        if (eventServer == null) {
            return false;
        }
        try {
            URL url = new URL(service.getEventSubURL());
            HttpAnswer answer;
            if (service.isSubscribed()) {
                answer = http("SUBSCRIBE", url.toString(), new String[]{"SID", service.getSID(),
                        "TIMEOUT", "Second-1800"}, null);
            } else {
                String callback = "<http://" + localAddressTo(url) + ":" + eventServer.getAddress().getPort() + "/evt>";
                answer = http("SUBSCRIBE", url.toString(), new String[]{"CALLBACK", callback,
                        "NT", "upnp:event", "TIMEOUT", "Second-1800"}, null);
            }
            if (answer.status != 200 || answer.header("SID") == null) {
                return false;
            }
            service.setSID(answer.header("SID"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean unsubscribe(Service service) {
        boolean result = unsubscribeLeftBehindSid(service, service.getSID());
        service.clearSID();
        return result;
    }

    /** Ends a subscription by its SID, also one the service no longer holds. */
    public boolean unsubscribeLeftBehindSid(Service service, String sid) {
        if (service == null || sid == null || sid.length() == 0) {
            return false;
        }
        try {
            return http("UNSUBSCRIBE", service.getEventSubURL(), new String[]{"SID", sid}, null).status == 200;
        } catch (Exception e) {
            return false;
        }
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    public int getEventListererListSize() {
        return eventListeners.size();
    }

    private void onNotify(HttpExchange exchange) throws java.io.IOException {
        String sid = exchange.getRequestHeaders().getFirst("SID");
        long seq = 0;
        try {
            seq = Long.parseLong(exchange.getRequestHeaders().getFirst("SEQ"));
        } catch (Exception e) {
            // SEQ stays 0.
        }
        byte[] body = readAll(exchange.getRequestBody());
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
        try {
            NodeList props = parse(new String(body, StandardCharsets.UTF_8)).getElementsByTagNameNS("*", "property");
            for (int i = 0; i < props.getLength(); i++) {
                NodeList vars = props.item(i).getChildNodes();
                for (int j = 0; j < vars.getLength(); j++) {
                    Node var = vars.item(j);
                    if (var.getNodeType() == Node.ELEMENT_NODE) {
                        for (EventListener listener : eventListeners) {
                            listener.eventNotifyReceived(sid, seq, var.getLocalName(), var.getTextContent());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A NOTIFY that is not a property set carries no variables.
        }
    }

    private static String localAddressTo(URL url) throws java.io.IOException {
        try (Socket socket = new Socket(url.getHost(), url.getPort() < 0 ? 80 : url.getPort())) {
            return socket.getLocalAddress().getHostAddress();
        }
    }

    // ---- small HTTP and XML helpers shared by Device, Service and Action ----

    static final class HttpAnswer {
        int status;
        String head;
        String body;

        String header(String name) {
            return ControlPoint.header(head, name);
        }
    }

    /** One HTTP/1.1 exchange over a plain socket, so GENA's SUBSCRIBE and UNSUBSCRIBE can be sent. */
    static HttpAnswer http(String method, String address, String[] headers, String body) throws java.io.IOException {
        URL url = new URL(address);
        int port = url.getPort() < 0 ? 80 : url.getPort();
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        StringBuilder req = new StringBuilder(method).append(' ')
                .append(url.getFile().isEmpty() ? "/" : url.getFile()).append(" HTTP/1.1\r\n")
                .append("HOST: ").append(url.getHost()).append(':').append(port).append("\r\n")
                .append("Connection: close\r\nContent-Length: ").append(content.length).append("\r\n");
        for (int i = 0; i + 1 < headers.length; i += 2) {
            req.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
        }
        req.append("\r\n");
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(url.getHost(), port), 5000);
            socket.setSoTimeout(10000);
            OutputStream os = socket.getOutputStream();
            os.write(req.toString().getBytes(StandardCharsets.UTF_8));
            os.write(content);
            os.flush();
            String raw = new String(readAll(socket.getInputStream()), StandardCharsets.UTF_8);
            HttpAnswer answer = new HttpAnswer();
            int split = raw.indexOf("\r\n\r\n");
            answer.head = split < 0 ? raw : raw.substring(0, split);
            answer.body = split < 0 ? "" : raw.substring(split + 4);
            String[] statusLine = answer.head.split(" ", 3);
            answer.status = statusLine.length > 1 ? Integer.parseInt(statusLine[1].trim()) : 0;
            String length = answer.header("Content-Length");
            if (length != null && answer.body.getBytes(StandardCharsets.UTF_8).length > Integer.parseInt(length.trim())) {
                answer.body = new String(answer.body.getBytes(StandardCharsets.UTF_8), 0, Integer.parseInt(length.trim()),
                        StandardCharsets.UTF_8);
            }
            return answer;
        }
    }

    static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagNameNS("*", tag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }

    static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
