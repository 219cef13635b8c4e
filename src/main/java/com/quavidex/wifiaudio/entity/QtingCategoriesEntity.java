package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One category (or, in the live lists, one region or live category): its id and name.
 */
public class QtingCategoriesEntity implements Serializable {

    private int id;
    private String name;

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

    @Override
    public String toString() {
        return "QtingCategoriesEntity [id=" + id + ", name=" + name + "]";
    }
}
