package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * One page of a song search; rows counts every match, code 1 is success.
 */
public class DtingSongInfo {
    private int code;
    /**
     * data holds only this page, so its size can be smaller than rows.
     */
    private int rows;
    private List<DtingTrackDetail> data;

    public int getCode() {
        return code;
    }

    public int getRows() {
        return rows;
    }

    public List<DtingTrackDetail> getData() {
        return data;
    }
}
