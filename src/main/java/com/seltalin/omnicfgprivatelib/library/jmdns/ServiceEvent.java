package com.seltalin.omnicfgprivatelib.library.jmdns;

import java.util.EventObject;

/**
 * Implements Cloneable so that Object.clone can copy the event.
 */
public abstract class ServiceEvent extends EventObject implements Cloneable {
    private static final long serialVersionUID = -8558445644541006271L;

    public ServiceEvent(Object source) {
        super(source);
    }

    /**
     * Returns the JmDNS source of the request.
     *
     * @return the JmDNS source.
     */
    public abstract JmDNS getDNS();

    /**
     * The type of service requested
     *
     * @return a fully qualified service type name, such as <code>_http._tcp.local.</code>.
     */
    public abstract String getType();

    /**
     * The full name of an instance of a service.
     *
     * @return the name requested.
     */
    public abstract String getName();

    /**
     * The service info record described by the event.
     *
     * @return the service info requested.
     */
    public abstract ServiceInfo getInfo();

    /**
     * Shallow copy. The source and any subclass fields are shared with the original.
     */
    @Override
    public ServiceEvent clone() {
        ServiceEvent event = null;
        try {
            // This class implements Cloneable, so super.clone does not throw here. The method
            // returns null only if it did.
            event = (ServiceEvent) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // this should never happen
        }
        return event;
    }
}
