package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.XiamiSongEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended songs (daily, hot or back songs) with the list's picture.
 */
public class XiamiRecommendSongInfo {
    /**
     * The picture of the whole list, not of any one song.
     */
    private String logo;
    /**
     * Starts empty, so an answer without songs gives an empty list.
     */
    private List<XiamiSongEntity> songs = new ArrayList<XiamiSongEntity>();

    public String getLogo() {
        return logo;
    }

    public List<XiamiSongEntity> getSongs() {
        return songs;
    }
}
