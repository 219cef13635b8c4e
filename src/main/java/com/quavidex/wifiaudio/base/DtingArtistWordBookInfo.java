package com.quavidex.wifiaudio.base;

import java.io.Serializable;
import java.util.List;

/**
 * The singer groups (by region and kind); each group's id asks for its singers; code 1 is success.
 */
public class DtingArtistWordBookInfo {
    private int code;
    /**
     * No default: null unless the reply fills it, so check before iterating.
     */
    private List<Group> data;

    public int getCode() {
        return code;
    }

    public List<Group> getData() {
        return data;
    }

    /**
     * Serializable, so a group can be passed in an Intent or Bundle.
     */
    public static class Group implements Serializable {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
