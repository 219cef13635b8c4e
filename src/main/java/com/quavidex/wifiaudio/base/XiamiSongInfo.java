package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.XiamiSongEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of songs (an artist's hot songs or a song search); total counts all pages.
 */
public class XiamiSongInfo {
    private int total;
    /**
     * Tells whether another page follows; songs holds only this page and starts empty.
     */
    private boolean more;
    private List<XiamiSongEntity> songs = new ArrayList<XiamiSongEntity>();

    public int getTotal() {
        return total;
    }

    public boolean isMore() {
        return more;
    }

    public List<XiamiSongEntity> getSongs() {
        return songs;
    }
}
