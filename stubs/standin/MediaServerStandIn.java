// Stands in for a DLNA media server on the LAN (a UPnP MediaServer with a ContentDirectory): answers
// an SSDP M-SEARCH on its own address, serves its device description, answers ContentDirectory
// Browse from a small folder tree, and serves the songs' bytes at their res URLs. Runs on a loopback
// address (127.0.0.80-89, port 80); the app's search reaches it through "upnp.ssdp.address".
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class MediaServerStandIn extends NanoHTTPD {

    public static final String MUSIC_TRACK = "object.item.audioItem.musicTrack";
    public static final String CONTAINER = "object.container.storageFolder";

    /** One node of the folder tree: a container when cls starts with object.container. */
    public static class Node {
        public final String id, parentId, title, cls, artist, album;
        public final List<Node> children = new ArrayList<Node>();

        Node(String id, String parentId, String title, String cls, String artist, String album) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.cls = cls;
            this.artist = artist;
            this.album = album;
        }
    }

    public final String host;
    public final String udn;
    public final String friendlyName;
    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    /** ObjectIDs asked for by Browse, in order. */
    public final List<String> browsed = new ArrayList<String>();

    private DatagramSocket ssdp;

    public MediaServerStandIn(String host, String friendlyName) {
        super(host, 80);
        this.host = host;
        this.friendlyName = friendlyName;
        this.udn = "uuid:media-server-" + host.replace('.', '-');
        nodes.put("0", new Node("0", "-1", "root", "object.container", null, null));
        addFolder("1", "0", "Music");
        addFolder("11", "1", "Pop");
        addTrack("111", "11", "Blue Sky", "Lena Hart", "Open Roads");
        addTrack("112", "11", "Night Train", "Lena Hart", "Open Roads");
        addFolder("12", "1", "Jazz");
        addTrack("121", "12", "Slow Rain", "Tom Bell", "Late Hours");
        addFolder("2", "0", "Podcasts");
        addTrack("21", "2", "Episode One", "Radio Club", "Talks");
    }

    @Override
    public void start() throws IOException {
        super.start();
        // The socket is bound to this host's own address, not joined to the SSDP multicast group a
        // real UPnP device listens on, so only M-SEARCH requests sent to this address reach it.
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), 1900));
        Thread t = new Thread(() -> SpeakerStandIn.answerSearches(ssdp, "urn:schemas-upnp-org:device:MediaServer:1",
                udn, descriptionUrl(), () -> 1), "ssdp " + host);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void stop() {
        super.stop();
        if (ssdp != null) {
            ssdp.close();
        }
    }

    public void addFolder(String id, String parentId, String title) {
        add(new Node(id, parentId, title, CONTAINER, null, null));
    }

    public void addTrack(String id, String parentId, String title, String artist, String album) {
        add(new Node(id, parentId, title, MUSIC_TRACK, artist, album));
    }

    private void add(Node n) {
        nodes.put(n.id, n);
        nodes.get(n.parentId).children.add(n);
    }

    public String baseUrl() {
        return "http://" + host;
    }

    public String resUrl(String id) {
        return baseUrl() + "/media/" + id + ".mp3";
    }

    public String descriptionUrl() {
        return baseUrl() + "/description.xml";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.equals("/description.xml")) {
            return newFixedLengthResponse(Response.Status.OK, "text/xml", description());
        }
        if (uri.equals("/ContentDirectory/control") && session.getMethod() == Method.POST) {
            Map<String, String> body = new HashMap<String, String>();
            try {
                session.parseBody(body);
            } catch (IOException | ResponseException e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
            }
            String xml = body.get("postData");
            return browse(xml == null ? "" : xml);
        }
        if (uri.startsWith("/media/")) {
            String id = uri.substring("/media/".length()).replace(".mp3", "");
            Node n = nodes.get(id);
            if (n != null && MUSIC_TRACK.equals(n.cls)) {
                // The body is only "ID3" followed by the title, not playable audio.
                byte[] data = ("ID3" + n.title).getBytes();
                return newFixedLengthResponse(Response.Status.OK, "audio/mpeg", new ByteArrayInputStream(data), data.length);
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
    }

    private String description() {
        // The description names SCPDURL and eventSubURL, but serve answers both with 404, while a
        // real media server serves the service description and takes event subscriptions.
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>" + friendlyName + "</friendlyName><UDN>" + udn + "</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/ContentDirectory/scpd.xml</SCPDURL><controlURL>/ContentDirectory/control</controlURL>"
                + "<eventSubURL>/ContentDirectory/event</eventSubURL></service></serviceList></device></root>";
    }

    private static String arg(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "[^>]*>([^<]*)</").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /** Browse: the children of ObjectID (BrowseDirectChildren). */
    private Response browse(String xml) {
        // BrowseFlag, Filter and SortCriteria are ignored, so a BrowseMetadata request gets the
        // children rather than the object's own metadata, as a real ContentDirectory would give.
        String objectId = arg(xml, "ObjectID");
        Node node = objectId == null ? null : nodes.get(objectId);
        if (node == null) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/xml; charset=\"utf-8\"",
                    SpeakerStandIn.fault(701, "No such object"));
        }
        browsed.add(objectId);
        List<Node> list = node.children;
        int total = list.size();
        int start = parseInt(arg(xml, "StartingIndex"), 0);
        int count = parseInt(arg(xml, "RequestedCount"), 0);
        int end = count <= 0 ? total : Math.min(total, start + count);
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (int i = Math.min(start, total); i < end; i++) {
            Node n = list.get(i);
            if (n.cls.startsWith("object.container")) {
                didl.append("<container id=\"").append(n.id).append("\" parentID=\"").append(n.parentId)
                        .append("\" childCount=\"").append(n.children.size()).append("\" restricted=\"1\">")
                        .append("<dc:title>").append(n.title).append("</dc:title><upnp:class>").append(n.cls)
                        .append("</upnp:class></container>");
            } else {
                didl.append("<item id=\"").append(n.id).append("\" parentID=\"").append(n.parentId)
                        .append("\" restricted=\"1\"><dc:title>").append(n.title).append("</dc:title>")
                        .append("<dc:creator>").append(n.artist).append("</dc:creator>")
                        .append("<upnp:artist>").append(n.artist).append("</upnp:artist>")
                        .append("<upnp:album>").append(n.album).append("</upnp:album>")
                        .append("<upnp:class>").append(n.cls).append("</upnp:class>")
                        .append("<res protocolInfo=\"http-get:*:audio/mpeg:*\">").append(resUrl(n.id))
                        .append("</res></item>");
            }
        }
        didl.append("</DIDL-Lite>");
        // UpdateID is always 1, even after addFolder or addTrack change the tree.
        String body = "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">"
                + "<Result>" + escape(didl.toString()) + "</Result>"
                + "<NumberReturned>" + Math.max(0, end - start) + "</NumberReturned>"
                + "<TotalMatches>" + total + "</TotalMatches><UpdateID>1</UpdateID></u:BrowseResponse>";
        return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=\"utf-8\"", envelope(body));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }
}
