package com.seltalin.omnicfgprivatelib.library.jmdns;

import java.net.InetAddress;
import java.util.EventObject;

/**
 * Event raised when a network address changes. The source object is kept by EventObject, and each
 * subclass decides how to expose it as a JmDNS.
 */
public abstract class NetworkTopologyEvent extends EventObject {
    private static final long serialVersionUID = -8630033521752540987L;

    protected NetworkTopologyEvent(Object source) {
        super(source);
    }

    /**
     * Returns the JmDNS source of the event.
     *
     * @return the JmDNS
     */
    public abstract JmDNS getDNS();

    /**
     * Returns the new inetAddress
     *
     * @return the new inetAddress
     */
    public abstract InetAddress getInetAddress();

}
