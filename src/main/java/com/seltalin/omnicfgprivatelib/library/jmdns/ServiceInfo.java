/*
 * Exposes a few fields of an org.jmdns service record, reading the wrapped record on each call.
 */
package com.seltalin.omnicfgprivatelib.library.jmdns;

/**
 * A resolved service, read from the org.jmdns record it wraps.
 */
public class ServiceInfo {
    private final javax.jmdns.ServiceInfo info;

    /**
     * Package-private, so only classes in this package, such as the event wrapper in JmDNS, create
     * it.
     */
    ServiceInfo(javax.jmdns.ServiceInfo info) {
        this.info = info;
    }

    public String getName() {
        return info.getName();
    }

    public String getQualifiedName() {
        return info.getQualifiedName();
    }

    public String[] getHostAddresses() {
        return info.getHostAddresses();
    }

    public int getPort() {
        return info.getPort();
    }

    public String getPropertyString(String name) {
        return info.getPropertyString(name);
    }
}
