package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One song as the Xiami api answers it. listen_file comes encrypted from song.detail and is
 * replaced by the decrypted address; length is in seconds.
 */
public class XiamiSongEntity implements Serializable {
    /**
     * Only listen_file has a setter, so every other field keeps the value the object was built
     * with.
     */
    private int song_id;
    private String song_name;
    private String artist_name;
    private int album_id;
    private String album_name;
    private String album_logo;
    private String listen_file;
    private int length;

    public int getSong_id() {
        return song_id;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getAlbum_logo() {
        return album_logo;
    }

    public String getListen_file() {
        return listen_file;
    }

    /**
     * Takes the decrypted address in place of the encrypted listen_file; after this call,
     * getListen_file returns the playable address.
     */
    public void setListen_file(String listen_file) {
        this.listen_file = listen_file;
    }

    public int getLength() {
        return length;
    }
}
