package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.TuninTrackEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A TuneIn page's title and its audio outlines; the list starts empty.
 */
public class TuninTrackInfo {

    private String title;
    /**
     * Has no setter, so callers fill it through getTrackList(), which returns the list itself.
     */
    private List<TuninTrackEntity> trackList = new ArrayList<TuninTrackEntity>();
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public List<TuninTrackEntity> getTrackList() {
        return trackList;
    }
}
