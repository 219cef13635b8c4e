package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * The result of a station list request: the user's stations.
 */
public class PandoraStationResult {
    /**
     * null unless the reply fills it; getStations returns the list itself.
     */
    private List<PandoraStations> stations;
    public List<PandoraStations> getStations() {
        return stations;
    }
}
