/*
 * A read-only holder: with no setters or constructor, its fields are set only by deserializing a
 * reply, and comparing page with pageCount tells whether more pages remain.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.DtingAlbumEntity;

import java.util.List;

/**
 * One page of a singer's albums; code 1 is success.
 */
public class DtingArtistAlbumInfo {
    private int code;
    private int page;
    private int pageCount;
    /**
     * Has no default, so it stays null when the reply lacks it.
     */
    private List<DtingAlbumEntity> data;

    public int getCode() {
        return code;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<DtingAlbumEntity> getData() {
        return data;
    }
}
