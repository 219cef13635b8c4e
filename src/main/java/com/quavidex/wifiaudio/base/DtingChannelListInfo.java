package com.quavidex.wifiaudio.base;

import java.io.Serializable;
import java.util.List;

/**
 * The radio channels; each channel's id asks for its songs; code 1 is success.
 */
public class DtingChannelListInfo {
    private int code;
    /**
     * No default: null unless the reply fills it, so check before iterating.
     */
    private List<Channel> data;

    public int getCode() {
        return code;
    }

    public List<Channel> getData() {
        return data;
    }

    /**
     * Serializable, so a channel can be passed in an Intent or Bundle.
     */
    public static class Channel implements Serializable {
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
