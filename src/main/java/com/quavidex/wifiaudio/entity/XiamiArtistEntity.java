/*
 * Read-only artist record: each field is private with only a getter, and Serializable lets the
 * whole object be passed as Java-serialized data.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One artist of the Xiami artist word book.
 */
public class XiamiArtistEntity implements Serializable {
    private int artist_id;
    private String artist_name;
    private String english_name;
    private String artist_logo;
    /**
     * An int, so a count never filled in reads as 0.
     */
    private int count_likes;

    public int getArtist_id() {
        return artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getEnglish_name() {
        return english_name;
    }

    public String getArtist_logo() {
        return artist_logo;
    }

    public int getCount_likes() {
        return count_likes;
    }
}
