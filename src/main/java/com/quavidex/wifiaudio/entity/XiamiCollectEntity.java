/*
 * Read-only collection record: each field is private with only a getter, and Serializable lets the
 * object travel whole as Java-serialized data.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One Xiami collection (a user's song list); list_id asks for its songs.
 */
public class XiamiCollectEntity implements Serializable {
    private int list_id;
    private String collect_name;
    private String collect_logo;
    private String description;
    /**
     * An int, so an unset count reads as 0 rather than null.
     */
    private int song_count;

    public int getList_id() {
        return list_id;
    }

    public String getCollect_name() {
        return collect_name;
    }

    public String getCollect_logo() {
        return collect_logo;
    }

    public String getDescription() {
        return description;
    }

    public int getSong_count() {
        return song_count;
    }
}
