package com.quavidex.wifiaudio.base;

import java.util.List;

/**
 * One page of browse categories: the server's total and the items of this page.
 */
public class SpotifyCategoryInfo {
    private int total;
    /**
     * Has no default value, so it may be null; check it before walking it.
     */
    private List<SpotifyCategoryItem> items;
    public int getTotal() {
        return total;
    }
    public List<SpotifyCategoryItem> getItems() {
        return items;
    }
}
