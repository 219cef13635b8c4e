package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.DtingAlbumEntity;

import java.util.List;

/**
 * One page of an album search; count counts every match, code 1 is success.
 */
public class DtingAlbumInfo {
    private int code;
    private int count;
    /**
     * data holds this page only, so its size may be below count; it is null unless the reply fills
     * it.
     */
    private List<DtingAlbumEntity> data;

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public List<DtingAlbumEntity> getData() {
        return data;
    }
}
