/*
 * Stand-in for CyberLink for Java's org.cybergarage.upnp.Service (not served on Maven Central): a
 * service of a device, its control and event URLs and the SID of its GENA subscription.
 */
package org.cybergarage.upnp;

public class Service {

    private final String serviceType;
    private final String controlURL;
    private final String eventSubURL;
    private String sid = "";

    Service(String serviceType, String controlURL, String eventSubURL) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
        this.eventSubURL = eventSubURL;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getControlURL() {
        return controlURL;
    }

    public String getEventSubURL() {
        return eventSubURL;
    }

    /**
     * Never null here, unlike CyberLink, which returns null for unlisted actions.
     */
    public Action getAction(String name) {
        return new Action(this, name);
    }

    public String getSID() {
        return sid;
    }

    void setSID(String sid) {
        this.sid = sid;
    }

    public void clearSID() {
        sid = "";
    }

    public boolean isSubscribed() {
        return sid.length() > 0;
    }
}
