package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.IheartCountryEntity;

import java.util.List;

/**
 * Reply of the iHeart country list: total and the countries as hits.
 */
public class IheartCountryCategoryInfo {
    private int total;
    /**
     * total is taken from the reply as is; hits is null unless filled.
     */
    private List<IheartCountryEntity> hits;
    public int getTotal() {
        return total;
    }
    public List<IheartCountryEntity> getHits() {
        return hits;
    }
}
