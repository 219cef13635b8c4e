/*
 * Extends the album entity with its song list, which starts as an empty ArrayList. The field is
 * declared as ArrayList, so setSongs accepts no other List type.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.XiamiAlbumEntity;
import com.quavidex.wifiaudio.entity.XiamiSongEntity;

import java.util.ArrayList;

public class XiamiAlbumDetailInfo extends XiamiAlbumEntity {

    private ArrayList<XiamiSongEntity> songs = new ArrayList<XiamiSongEntity>();
    public ArrayList<XiamiSongEntity> getSongs() {
        return songs;
    }
    public void setSongs(ArrayList<XiamiSongEntity> songs) {
        this.songs = songs;
    }

}
