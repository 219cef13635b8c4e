/*
 * Describes one program inside a QtingTrackResult page: id, title and length, plus a nested
 * Mediainfo holding the program's bitrate address entries.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.QtingBitratesUrlEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One program: its title, duration in seconds and media (no bitrate urls for a live program).
 */
public class QtingTrackDateResult implements Serializable {

    private int id;
    private String title;
    private int duration;
    /**
     * Has no setter, so it is only set when the object is filled field by field; otherwise
     * getMediainfo returns null and callers must check it.
     */
    private Mediainfo mediainfo;

    public static class Mediainfo implements Serializable {
        private int id;
        /**
         * Starts empty, so media that lists no addresses gives an empty list rather than null.
         */
        private List<QtingBitratesUrlEntity> bitrates_url = new ArrayList<QtingBitratesUrlEntity>();

        public int getId() {
            return id;
        }

        public List<QtingBitratesUrlEntity> getBitrates_url() {
            return bitrates_url;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Mediainfo getMediainfo() {
        return mediainfo;
    }
}
