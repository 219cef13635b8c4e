package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.SpotifyImageEntiy;

import java.io.Serializable;
import java.util.List;

/**
 * One playlist of a category; its id names the playlist in the track request.
 */
public class SpotifyPlayListItem implements Serializable {
    private String id;
    private String name;
    /**
     * The images list has no default value and may be null or empty, so check both before use.
     */
    private List<SpotifyImageEntiy> images;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public List<SpotifyImageEntiy> getImages() {
        return images;
    }
}
