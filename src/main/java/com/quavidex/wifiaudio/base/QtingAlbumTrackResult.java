/*
 * Holds one channel of a channel list, with getters for every field and setters for all but
 * thumbs. Thumbs groups three cover strings by size, and detail is a separate entity held as it
 * is. Both nested types take part in Java serialization of a channel, so serializing one works
 * only if the detail entity is Serializable too.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.QtingAlbumDetailEntity;

import java.io.Serializable;

/**
 * One channel: an on-demand album or a live channel, with its cover sizes and program count.
 */
public class QtingAlbumTrackResult implements Serializable {

    private int id;
    private String title;
    private String description;
    /**
     * Has no setter, so only deserializing a reply fills it; it is null when the reply has none.
     */
    private Thumbs thumbs;
    private QtingAlbumDetailEntity detail;

    /**
     * Serializable like its outer class, since serializing a channel also writes its thumbs.
     */
    public static class Thumbs implements Serializable {
        private String small_thumb;
        private String medium_thumb;
        private String large_thumb;

        public String getSmall_thumb() {
            return small_thumb;
        }

        public String getMedium_thumb() {
            return medium_thumb;
        }

        public String getLarge_thumb() {
            return large_thumb;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Thumbs getThumbs() {
        return thumbs;
    }

    public QtingAlbumDetailEntity getDetail() {
        return detail;
    }

    public void setDetail(QtingAlbumDetailEntity detail) {
        this.detail = detail;
    }
}
