package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.XiamiSongEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chart with its songs; the songs are passed on to the chart's track screen.
 */
public class XiamiRankListItemInfo implements Serializable {
    private String title;
    private String logo;
    /**
     * Kept as the text the answer gives; it is not parsed into a date here.
     */
    private String update_date;
    /**
     * Starts empty, so a chart without songs passes on an empty list.
     */
    private List<XiamiSongEntity> songs = new ArrayList<XiamiSongEntity>();

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public List<XiamiSongEntity> getSongs() {
        return songs;
    }
}
