/*
 * A read-only holder of one group's singers, filled by deserializing a reply; Singer implements
 * Serializable, so one entry can travel in an Intent or Bundle.
 */
package com.quavidex.wifiaudio.base;

import java.io.Serializable;
import java.util.List;

/**
 * The singers of one group; code 1 is success.
 */
public class DtingArtistListInfo {
    private int code;
    /**
     * Null when the reply has no data field, as it has no default.
     */
    private List<Singer> data;

    public int getCode() {
        return code;
    }

    public List<Singer> getData() {
        return data;
    }

    public static class Singer implements Serializable {
        private int id;
        private String name;
        private String pic_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
