package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * Reply of the iHeart city list of one country: total and the cities as hits.
 */
public class IheartCountryInfo {
    private int total;
    /**
     * total is taken as is; hits is null unless the reply fills it.
     */
    private List<IheartCountryHitInfo> hits;
    public int getTotal() {
        return total;
    }
    public List<IheartCountryHitInfo> getHits() {
        return hits;
    }
}
