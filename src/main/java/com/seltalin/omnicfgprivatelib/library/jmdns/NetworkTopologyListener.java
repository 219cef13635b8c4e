package com.seltalin.omnicfgprivatelib.library.jmdns;

import java.util.EventListener;

/**
 * Listener for addresses joining or leaving the network.
 */
public interface NetworkTopologyListener extends EventListener {
}
