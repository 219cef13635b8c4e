package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.QtingCategoriesEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One group of the live category: the regions, or a kind of live channel, with its entries.
 */
public class QtingLiveSubCategoriesResult implements Serializable {

    private int id;
    private String name;
    /**
     * Starts empty, so a group with no entries gives an empty list.
     */
    private List<QtingCategoriesEntity> values = new ArrayList<QtingCategoriesEntity>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QtingCategoriesEntity> getValues() {
        return values;
    }

    public void setValues(List<QtingCategoriesEntity> values) {
        // Keeps the caller's list itself, not a copy, so later changes to it show here.
        this.values = values;
    }
}
