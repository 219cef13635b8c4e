package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.SpotifyErrorEntiy;

import java.util.List;

/**
 * One page of a playlist's tracks, or the error; error is null on success.
 */
public class SpotifyTrackInfo {
    private int total;
    private List<SpotifyTrackItem> items;
    /**
     * Check error before items; items has no default value and may be null.
     */
    private SpotifyErrorEntiy error;
    public int getTotal() {
        return total;
    }
    public List<SpotifyTrackItem> getItems() {
        return items;
    }
    public SpotifyErrorEntiy getError() {
        return error;
    }
}
