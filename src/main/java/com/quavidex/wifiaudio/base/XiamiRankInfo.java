package com.quavidex.wifiaudio.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of rank.list, read whole: state 0 is success and data holds the chart groups.
 */
public class XiamiRankInfo {
    private int state;
    /**
     * Starts empty, so an answer without data yields no groups.
     */
    private List<XiamiRankListInfo> data = new ArrayList<XiamiRankListInfo>();

    public int getState() {
        return state;
    }

    public List<XiamiRankListInfo> getData() {
        return data;
    }
}
