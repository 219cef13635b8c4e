/*
 * Extends the collect entity with its songs, which start as an empty ArrayList. Unlike the album
 * detail, the field is typed as List, so setSongs takes any List implementation.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.XiamiCollectEntity;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;

import java.util.ArrayList;
import java.util.List;

public class XiamiCollectDetailInfo extends XiamiCollectEntity {

    private List<XiamiSongEntity> songs = new ArrayList<XiamiSongEntity>();
    public List<XiamiSongEntity> getSongs() {
        return songs;
    }
    public void setSongs(List<XiamiSongEntity> songs) {
        this.songs = songs;
    }

}
