package com.quavidex.wifiaudio.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One group of charts; the rank screen shows the items of every group in one list.
 */
public class XiamiRankListInfo implements Serializable {
    /**
     * Has no getter; only items is read out.
     */
    private String title;
    private List<XiamiRankListItemInfo> items = new ArrayList<XiamiRankListItemInfo>();

    public List<XiamiRankListItemInfo> getItems() {
        return items;
    }
}
