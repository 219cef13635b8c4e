package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One album as the Xiami api answers it; passed whole to the album track screen.
 */
public class XiamiAlbumEntity implements Serializable {
    private int album_id;
    private String album_name;
    private String album_logo;
    private String artist_name;
    private String description;
    private int song_count;

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getAlbum_logo() {
        return album_logo;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getDescription() {
        return description;
    }

    public int getSong_count() {
        return song_count;
    }
}
