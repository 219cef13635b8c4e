/*
 * Holds a channel page reply, with a getter and setter for each field. total lets a caller work
 * out the page count; for example, a total of 45 at 20 a page means three pages.
 */
package com.quavidex.wifiaudio.base;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of channels, with the total over all pages.
 */
public class QtingAlbumResult {
    private int errorno;
    private int total;
    /**
     * Starts empty rather than null, but setData can replace it with null.
     */
    private List<QtingAlbumTrackResult> data = new ArrayList<QtingAlbumTrackResult>();
    private String errormsg;

    public int getErrorno() {
        return errorno;
    }

    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<QtingAlbumTrackResult> getData() {
        return data;
    }

    public void setData(List<QtingAlbumTrackResult> data) {
        this.data = data;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
}
