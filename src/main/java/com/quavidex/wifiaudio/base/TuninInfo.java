/*
 * Groups a title with an album list and a track list. Both lists start empty, so they can be
 * iterated straight away, while the title stays null until set.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.TuninAlbumEntity;
import com.quavidex.wifiaudio.entity.TuninTrackEntity;

import java.util.ArrayList;
import java.util.List;

public class TuninInfo {

    private String title;
    /**
     * Both lists have package access rather than private. Classes in this package can reach them
     * without the getters, and the getters return the lists themselves, not copies.
     */
    List<TuninAlbumEntity> mAlbumList = new ArrayList<TuninAlbumEntity>();
    List<TuninTrackEntity> trackList = new ArrayList<TuninTrackEntity>();
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public List<TuninAlbumEntity> getmAlbumList() {
        return mAlbumList;
    }
    public void setmAlbumList(List<TuninAlbumEntity> mAlbumList) {
        this.mAlbumList = mAlbumList;
    }
    public List<TuninTrackEntity> getTrackList() {
        return trackList;
    }
    public void setTrackList(List<TuninTrackEntity> trackList) {
        this.trackList = trackList;
    }

}
