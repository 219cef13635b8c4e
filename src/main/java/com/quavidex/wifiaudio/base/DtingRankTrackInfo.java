package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * One page of a chart's songs; code 1 is success.
 */
public class DtingRankTrackInfo {
    private int code;
    /**
     * No count comes with it; data is null unless the reply filled it.
     */
    private List<DtingTrackDetail> data;

    public int getCode() {
        return code;
    }

    public List<DtingTrackDetail> getData() {
        return data;
    }
}
