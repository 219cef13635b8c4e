package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * One page of a category's playlists: the server's total and the items of this page.
 */
public class SpotifyPlayListInfo {
    private int total;
    /**
     * Has no default value, so it may be null; check it before walking it.
     */
    private List<SpotifyPlayListItem> items;
    public int getTotal() {
        return total;
    }
    public List<SpotifyPlayListItem> getItems() {
        return items;
    }
}
