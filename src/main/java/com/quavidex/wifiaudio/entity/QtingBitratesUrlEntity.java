package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * One encoding of an on-demand program: its bitrate and its file path on the on-demand server.
 */
public class QtingBitratesUrlEntity implements Serializable {

    private int bitrate;
    private String file_path;

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
