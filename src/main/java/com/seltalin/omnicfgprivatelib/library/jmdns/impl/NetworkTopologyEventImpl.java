/*
 * Carries one network address event. EventObject keeps the constructor's source, and the address
 * is kept in a final field. Either a JmDNS or a NetworkTopologyListener can be the source. getDNS
 * returns the source only when it is a JmDNS and returns null otherwise.
 */
package com.seltalin.omnicfgprivatelib.library.jmdns.impl;

import com.seltalin.omnicfgprivatelib.library.jmdns.JmDNS;
import com.seltalin.omnicfgprivatelib.library.jmdns.NetworkTopologyEvent;
import com.seltalin.omnicfgprivatelib.library.jmdns.NetworkTopologyListener;

import java.net.InetAddress;

public class NetworkTopologyEventImpl extends NetworkTopologyEvent implements Cloneable {
    private static final long serialVersionUID = 1445606146153550463L;

    private final InetAddress _inetAddress;

    public NetworkTopologyEventImpl(JmDNS jmDNS, InetAddress inetAddress) {
        super(jmDNS);
        this._inetAddress = inetAddress;
    }

    /**
     * Package-private. getDNS returns null for events built here unless the listener is also a
     * JmDNS instance.
     */
    NetworkTopologyEventImpl(NetworkTopologyListener jmmDNS, InetAddress inetAddress) {
        super(jmmDNS);
        this._inetAddress = inetAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JmDNS getDNS() {
        return (this.getSource() instanceof JmDNS ? (JmDNS) this.getSource() : null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InetAddress getInetAddress() {
        return _inetAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // identityHashCode tells instances apart without depending on any overridden hashCode.
        sb.append("[" + this.getClass().getSimpleName() + "@" + System.identityHashCode(this) + " ");
        sb.append("\n\tinetAddress: '" + this.getInetAddress() + "']");
        return sb.toString();
    }

    @Override
    public NetworkTopologyEventImpl clone() throws CloneNotSupportedException {
        // Builds a new event from getDNS and the address instead of calling super.clone(), so the
        // declared CloneNotSupportedException is never thrown here.
        return new NetworkTopologyEventImpl(this.getDNS(), this.getInetAddress());
    }
}
