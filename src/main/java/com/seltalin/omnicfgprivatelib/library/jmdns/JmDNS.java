/*
 * Puts an org.jmdns instance behind this package's own ServiceListener, ServiceEvent and
 * ServiceInfo types. Each added listener is wrapped in an org.jmdns listener that turns every
 * event into an Event whose source is this wrapper. That wrapper is kept in a map keyed by type
 * plus the listener's identity hash, so removeServiceListener and changeLocalHost can find it
 * again. changeLocalHost swaps in a new org.jmdns instance on another address and moves every kept
 * listener across.
 */
package com.seltalin.omnicfgprivatelib.library.jmdns;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Multicast DNS service discovery, handed on to org.jmdns (javax.jmdns).
 */
public class JmDNS implements Closeable {
    /**
     * Not final, because changeLocalHost replaces it; name is kept so the replacement can be
     * created under the same name.
     */
    private javax.jmdns.JmDNS jmdns;
    private final String name;
    private final Map<String, javax.jmdns.ServiceListener> listeners =
            new HashMap<String, javax.jmdns.ServiceListener>();

    private JmDNS(InetAddress addr, String name) throws IOException {
        this.name = name;
        this.jmdns = javax.jmdns.JmDNS.create(addr, name);
    }

    public static JmDNS create(InetAddress addr, String name) throws IOException {
        return new JmDNS(addr, name);
    }

    public synchronized void addServiceListener(String type, final ServiceListener listener) {
        javax.jmdns.ServiceListener l = new javax.jmdns.ServiceListener() {
            @Override
            public void serviceAdded(javax.jmdns.ServiceEvent event) {
                listener.serviceAdded(new Event(JmDNS.this, event));
            }

            @Override
            public void serviceRemoved(javax.jmdns.ServiceEvent event) {
                listener.serviceRemoved(new Event(JmDNS.this, event));
            }

            @Override
            public void serviceResolved(javax.jmdns.ServiceEvent event) {
                listener.serviceResolved(new Event(JmDNS.this, event));
            }
        };
        // For example, type "_http._tcp.local." and identity hash 12345 give the key
        // "_http._tcp.local.12345".
        listeners.put(type + System.identityHashCode(listener), l);
        jmdns.addServiceListener(type, l);
    }

    public synchronized void removeServiceListener(String type, ServiceListener listener) {
        // The lookup uses the identity hash, so the very listener object that was added must be
        // passed, not an equal one.
        javax.jmdns.ServiceListener l = listeners.remove(type + System.identityHashCode(listener));
        if (l != null) {
            jmdns.removeServiceListener(type, l);
        }
    }

    public void requestServiceInfo(String type, String name, long timeout) {
        jmdns.requestServiceInfo(type, name, timeout);
    }

    /**
     * Forgets the records heard so far, so each device is resolved afresh.
     */
    public void clearAllInfo() {
        // The record cache is reached only through the implementation class; with any other
        // implementation nothing is cleared.
        if (jmdns instanceof javax.jmdns.impl.JmDNSImpl) {
            ((javax.jmdns.impl.JmDNSImpl) jmdns).getCache().clear();
        }
    }

    /**
     * Moves to the phone's new address; the listeners are carried over.
     */
    public synchronized void changeLocalHost(InetAddress addr) {
        try {
            javax.jmdns.JmDNS old = jmdns;
            // If creation throws, the old instance stays in place with its listeners.
            jmdns = javax.jmdns.JmDNS.create(addr, name);
            for (Map.Entry<String, javax.jmdns.ServiceListener> e : listeners.entrySet()) {
                old.removeServiceListener(typeOf(e.getKey()), e.getValue());
                jmdns.addServiceListener(typeOf(e.getKey()), e.getValue());
            }
            // The old instance is closed only after every kept listener has been moved off it.
            old.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String typeOf(String key) {
        // Cuts after the last dot, so "_http._tcp.local.12345" gives "_http._tcp.local.". This
        // needs the type to end with '.', since the appended hash holds only digits and a possible
        // minus sign.
        return key.substring(0, key.lastIndexOf('.') + 1);
    }

    @Override
    public void close() throws IOException {
        jmdns.close();
    }

    private static class Event extends ServiceEvent {
        private static final long serialVersionUID = 1L;
        private final javax.jmdns.ServiceEvent event;

        Event(JmDNS source, javax.jmdns.ServiceEvent event) {
            super(source);
            this.event = event;
        }

        @Override
        public JmDNS getDNS() {
            // The source is the JmDNS given to the constructor, so this cast holds.
            return (JmDNS) getSource();
        }

        @Override
        public String getType() {
            return event.getType();
        }

        @Override
        public String getName() {
            return event.getName();
        }

        @Override
        public ServiceInfo getInfo() {
            // Builds a fresh wrapper on each call, and gives null when the org.jmdns event has no
            // info.
            return event.getInfo() == null ? null : new ServiceInfo(event.getInfo());
        }
    }
}
