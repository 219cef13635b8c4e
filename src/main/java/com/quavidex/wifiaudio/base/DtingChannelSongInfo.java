package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * One page of a radio channel's songs; code 1 is success.
 */
public class DtingChannelSongInfo {
    private int code;
    /**
     * Only the page count comes back, not the page number.
     */
    private int pageCount;
    /**
     * No default: null unless the reply fills it.
     */
    private List<DtingTrackDetail> data;

    public int getCode() {
        return code;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<DtingTrackDetail> getData() {
        return data;
    }
}
