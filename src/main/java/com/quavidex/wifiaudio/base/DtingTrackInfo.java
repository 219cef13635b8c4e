/*
 * A read-only holder of an album reply: data wraps the album, whose songList holds its songs, so
 * reading the songs takes getData then getSongList, and either one may be null.
 */
package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * An album with its songs; code 1 is success.
 */
public class DtingTrackInfo {
    private int code;
    private Album data;

    public int getCode() {
        return code;
    }

    public Album getData() {
        return data;
    }

    public static class Album {
        private String name;
        private List<DtingTrackDetail> songList;

        public List<DtingTrackDetail> getSongList() {
            return songList;
        }
    }
}
