package com.quavidex.wifiaudio.base;

import java.io.Serializable;

/**
 * One artist of a track.
 */
public class SpotifyArtistInfo implements Serializable {
    /**
     * Has no setter, so it stays null unless filled when the answer is read.
     */
    private String name;
    public String getName() {
        return name;
    }
}
