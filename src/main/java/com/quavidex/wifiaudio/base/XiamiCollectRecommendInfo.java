/*
 * Exposes getters only, so total, more and collects keep their defaults (zero, false, an empty
 * list) unless the object is filled field by field.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.XiamiCollectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of recommended collections.
 */
public class XiamiCollectRecommendInfo {
    private int total;
    private boolean more;
    private List<XiamiCollectEntity> collects = new ArrayList<XiamiCollectEntity>();

    public int getTotal() {
        return total;
    }

    public boolean isMore() {
        return more;
    }

    public List<XiamiCollectEntity> getCollects() {
        return collects;
    }
}
