package com.seltalin.omnicfgprivatelib.library.jmdns;

import java.util.EventListener;

/**
 * Listener for services of one type, as JmDNS reports them.
 */
public interface ServiceListener extends EventListener {

    /**
     * Events arrive with the wrapping JmDNS as their source.
     */
    void serviceAdded(ServiceEvent event);

    void serviceRemoved(ServiceEvent event);

    void serviceResolved(ServiceEvent event);
}
