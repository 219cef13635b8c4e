package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.SpotifyIconEntiy;

import java.io.Serializable;
import java.util.List;

/**
 * One browse category; its id names the category in the playlist request.
 */
public class SpotifyCategoryItem implements Serializable {
    private String id;
    private String name;
    /**
     * The icons list has no default value and may be null, so check it before use.
     */
    private List<SpotifyIconEntiy> icons;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public List<SpotifyIconEntiy> getIcons() {
        return icons;
    }
}
