package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.XiamiAlbumEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of albums (an artist's albums or an album search); total counts all pages.
 */
public class XiamiAlbumInfo {
    private int total;
    /**
     * Tells whether another page follows. total counts albums over all pages; albums holds only
     * this page.
     */
    private boolean more;
    private List<XiamiAlbumEntity> albums = new ArrayList<XiamiAlbumEntity>();

    public int getTotal() {
        return total;
    }

    public boolean isMore() {
        return more;
    }

    public List<XiamiAlbumEntity> getAlbums() {
        return albums;
    }
}
