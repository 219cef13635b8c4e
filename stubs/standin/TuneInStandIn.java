// Stand-in for TuneIn's OPML directory (opml.radiotime.com), which can't be had here. Answers the
// paths the app calls (Index.aspx, Browse.ashx?c=KEY or ?id=GUIDE_ID) and Tune.ashx?id= from the
// directory in standin/tunein.xml: one level of outlines per page, "link" for pages and "audio"
// for stations. The run points opml.radiotime.com at ADDRESS.
package standin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves TuneIn OPML pages over plain HTTP from an XML directory loaded once, building each
 * outline's URL from the request's Host header. Only the c and id query parameters are read, so
 * anything else a client sends, such as a request for JSON output, is ignored and every page comes
 * back as OPML XML; Tune.ashx gives a single stream URL per station.
 */
public class TuneInStandIn extends NanoHTTPD {

    public static final String ADDRESS = "127.0.0.50";

    private final Element mDirectory;

    public TuneInStandIn() throws Exception {
        super(ADDRESS, 80);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/tunein.xml")) {
            mDirectory = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        Map<String, List<String>> params = session.getParameters();
        String base = "http://" + session.getHeaders().get("host") + "/";
        if (path.equals("/Index.aspx")) {
            return opml("Browse", mDirectory, base);
        }
        if (path.equals("/Browse.ashx")) {
            Element page = params.containsKey("c") ? find("key", params.get("c").get(0))
                    : params.containsKey("id") ? find("guide_id", params.get("id").get(0)) : null;
            if (page == null || !isPage(page)) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/xml",
                        "<opml version=\"1\"><head><status>400</status><fault>Invalid category</fault></head><body/></opml>");
            }
            return opml(page.getAttribute("text"), page, base);
        }
        if (path.equals("/Tune.ashx") && params.containsKey("id")) {
            Element station = find("guide_id", params.get("id").get(0));
            if (station != null && !isPage(station)) {
                return newFixedLengthResponse(Response.Status.OK, "audio/x-mpegurl", station.getAttribute("stream") + "\n");
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
    }

    /** The page's title and one outline per child: the root's children carry their key. */
    private Response opml(String title, Element page, String base) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1\"><head><title>")
                .append(escape(title)).append("</title><status>200</status></head><body>\n");
        for (Element child : children(page)) {
            String text = escape(child.getAttribute("text"));
            if (page == mDirectory) {
                String key = child.getAttribute("key");
                sb.append("<outline type=\"link\" text=\"").append(text).append("\" URL=\"").append(base)
                        .append("Browse.ashx?c=").append(key).append("\" key=\"").append(key).append("\"/>\n");
            } else if (isPage(child)) {
                String id = child.getAttribute("guide_id");
                sb.append("<outline type=\"link\" text=\"").append(text).append("\" URL=\"").append(base)
                        .append("Browse.ashx?id=").append(id).append("\" guide_id=\"").append(id).append("\"/>\n");
            } else {
                String id = child.getAttribute("guide_id");
                sb.append("<outline type=\"audio\" text=\"").append(text).append("\" URL=\"").append(base)
                        .append("Tune.ashx?id=").append(id).append("\" guide_id=\"").append(id)
                        .append("\" subtext=\"").append(escape(child.getAttribute("subtext")))
                        .append("\" bitrate=\"").append(child.getAttribute("bitrate"))
                        .append("\" formats=\"").append(child.getAttribute("formats"))
                        .append("\" item=\"station\" now_playing_id=\"").append(id)
                        .append("\" preset_id=\"").append(id).append("\"/>\n");
            }
        }
        sb.append("</body></opml>\n");
        return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=utf-8", sb.toString());
    }

    private Element find(String attribute, String value) {
        NodeList all = mDirectory.getElementsByTagName("outline");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (value.equals(e.getAttribute(attribute))) {
                return e;
            }
        }
        return null;
    }

    private static boolean isPage(Element outline) {
        return !outline.hasAttribute("stream");
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new java.util.ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
