/*
 * A serializable record for one attribute group, the element type of QtingCategoryTagResult's data
 * list: the group's id and name with its QtingCategoriesTagEntity entries.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.QtingCategoriesTagEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One attribute group of a category (its name and the attributes in it).
 */
public class QtingSubCategoryTagResult implements Serializable {

    private int id;
    private String name;
    /**
     * Begins empty, so a group filled without values still gives a list to walk; setValues swaps
     * in the list passed, null included.
     */
    private List<QtingCategoriesTagEntity> values = new ArrayList<QtingCategoriesTagEntity>();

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

    public List<QtingCategoriesTagEntity> getValues() {
        return values;
    }

    public void setValues(List<QtingCategoriesTagEntity> values) {
        this.values = values;
    }
}
