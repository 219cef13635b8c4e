/*
 * Exposes getters only, so total, more and artists keep their defaults (zero, false, an empty
 * list) unless the object is filled field by field.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.XiamiArtistEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the artists filed under a word-book type.
 */
public class XiamiArtistWordBookInfo {
    private int total;
    private boolean more;
    private List<XiamiArtistEntity> artists = new ArrayList<XiamiArtistEntity>();

    public int getTotal() {
        return total;
    }

    public boolean isMore() {
        return more;
    }

    public List<XiamiArtistEntity> getArtists() {
        return artists;
    }
}
