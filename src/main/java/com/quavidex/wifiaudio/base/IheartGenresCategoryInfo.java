package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.IheartGenreEntity;

import java.util.List;

/**
 * Reply of the iHeart live-station genres: total and the genres as hits.
 */
public class IheartGenresCategoryInfo {
    private int total;
    /**
     * total is taken from the reply as is; hits is null unless filled.
     */
    private List<IheartGenreEntity> hits;
    public int getTotal() {
        return total;
    }
    public List<IheartGenreEntity> getHits() {
        return hits;
    }
}
