package com.quavidex.wifiaudio.base;

import java.io.Serializable;
import java.util.List;

/**
 * The charts; each chart's id asks for its songs; code 1 is success.
 */
public class DtingRankListInfo {
    private int code;
    /**
     * No default: null unless the reply fills it, so check before iterating.
     */
    private List<Rank> data;

    public int getCode() {
        return code;
    }

    public List<Rank> getData() {
        return data;
    }

    /**
     * Serializable, so a chart can be passed in an Intent or Bundle.
     */
    public static class Rank implements Serializable {
        private int id;
        private String title;
        private String pic_url;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
