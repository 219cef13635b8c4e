/*
 * Stand-in for CyberLink for Java's org.cybergarage.upnp.Device (not served on Maven Central): a
 * UPnP root device read from its description, with the "Sub" fields this app keeps for the slave
 * rows of a speaker group. Written from the app's calls.
 */
package org.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Device {

    private String location;
    private String ipAddress;
    private String friendlyName;
    private String deviceType;
    private String udn;
    private final List<Service> services = new ArrayList<Service>();
    /** The CONFIGID.UPNP.ORG of the search answer its description was read for. */
    String configId;

    private String friendlyNameSub;
    private String udnSub;
    private String ipAddressSub;

    public Device() {
    }

    /** Reads the description fetched from location. */
    Device(String location, Element root) throws Exception {
        this.location = location;
        URL base = new URL(location);
        ipAddress = base.getHost();
        Element dev = (Element) root.getElementsByTagNameNS("*", "device").item(0);
        friendlyName = ControlPoint.text(dev, "friendlyName");
        deviceType = ControlPoint.text(dev, "deviceType");
        udn = ControlPoint.text(dev, "UDN");
        NodeList list = dev.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < list.getLength(); i++) {
            Element s = (Element) list.item(i);
            services.add(new Service(ControlPoint.text(s, "serviceType"),
                    new URL(base, ControlPoint.text(s, "controlURL")).toString(),
                    new URL(base, ControlPoint.text(s, "eventSubURL")).toString()));
        }
    }

    public String getLocation() {
        return location;
    }

    public String getDeviceIPAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getUDN() {
        return udn;
    }

    public Service getService(String serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }

    public String getFriendlyNameSub() {
        return friendlyNameSub;
    }

    public void setFriendlyNameSub(String name) {
        friendlyNameSub = name;
    }

    public String getUDNSub() {
        return udnSub;
    }

    public void setUDNSub(String udn) {
        udnSub = udn;
    }

    public String getDeviceIPAddressSub() {
        return ipAddressSub;
    }

    public void setDeviceIPAddressSub(String ip) {
        ipAddressSub = ip;
    }
}
