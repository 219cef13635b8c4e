/*
 * Plain mutable holder: the setters store the id and name as given, and the getters return them.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One attribute (tag) of a category: its id and name.
 */
public class QtingCategoriesTagEntity implements Serializable {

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
        // Gives the class name with both fields; for example, id 3 and name News give
        // QtingCategoriesTagEntity [id=3, name=News].
        return "QtingCategoriesTagEntity [id=" + id + ", name=" + name + "]";
    }
}
