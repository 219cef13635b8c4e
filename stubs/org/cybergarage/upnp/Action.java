/*
 * Stand-in for CyberLink for Java's org.cybergarage.upnp.Action (not served on Maven Central): a
 * SOAP action posted to the service's control URL; the answer's arguments are read back by name.
 */
package org.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.LinkedHashMap;
import java.util.Map;

public class Action {

    private final Service service;
    private final String name;
    private final Map<String, String> in = new LinkedHashMap<String, String>();
    private final Map<String, String> out = new LinkedHashMap<String, String>();

    Action(Service service, String name) {
        this.service = service;
        this.name = name;
    }

    /**
     * Any argument name is kept, even one the service description does not list; CyberLink ignores
     * such a name.
     */
    public void setArgumentValue(String arg, String value) {
        in.put(arg, value);
    }

    /** Posts the action; true when the device answered 200. */
    public boolean postControlAction() {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + name
                + " xmlns:u=\"" + service.getServiceType() + "\">");
        for (Map.Entry<String, String> e : in.entrySet()) {
            body.append('<').append(e.getKey()).append('>').append(ControlPoint.escape(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        out.clear();
        try {
            ControlPoint.HttpAnswer answer = ControlPoint.http("POST", service.getControlURL(),
                    new String[]{"Content-Type", "text/xml; charset=\"utf-8\"",
                            "SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\""},
                    body.toString());
            if (answer.status != 200) {
                return false;
            }
            Element root = ControlPoint.parse(answer.body);
            NodeList resp = root.getElementsByTagNameNS("*", name + "Response");
            if (resp.getLength() > 0) {
                NodeList args = resp.item(0).getChildNodes();
                for (int i = 0; i < args.getLength(); i++) {
                    Node n = args.item(i);
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        out.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getArgumentValue(String arg) {
        String value = out.get(arg);
        return value != null ? value : in.get(arg);
    }
}
