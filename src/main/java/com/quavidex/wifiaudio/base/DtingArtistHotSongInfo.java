/*
 * A read-only holder set only by deserializing a reply; page and pageCount let a caller step
 * through a singer's songs one request at a time.
 */
package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * One page of a singer's songs; code 1 is success.
 */
public class DtingArtistHotSongInfo {
    private int code;
    private int page;
    private int pageCount;
    /**
     * Has no default: null, not empty, when the reply omits it.
     */
    private List<DtingTrackDetail> data;

    public int getCode() {
        return code;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<DtingTrackDetail> getData() {
        return data;
    }
}
