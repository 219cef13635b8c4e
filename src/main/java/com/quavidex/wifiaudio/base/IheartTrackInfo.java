package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * Reply of the iHeart live-station search (by city or by genre): total and the stations as hits.
 */
public class IheartTrackInfo {
    private int total;
    /**
     * total is taken from the reply as is; hits is null unless filled.
     */
    private List<IheartTrackHitInfo> hits;
    public int getTotal() {
        return total;
    }
    public List<IheartTrackHitInfo> getHits() {
        return hits;
    }
}
