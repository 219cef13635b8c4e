/*
 * Carries one answer's errorno and errormsg beside a page of QtingTrackDateResult entries; total
 * counts entries over every page, so it can exceed the size of data.
 */
package com.quavidex.wifiaudio.base;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of programs, with the total over all pages.
 */
public class QtingTrackResult {
    private int errorno;
    private int total;
    /**
     * Starts empty, so getData gives a list even before setData; setData keeps the given list
     * itself rather than a copy.
     */
    private List<QtingTrackDateResult> data = new ArrayList<QtingTrackDateResult>();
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

    public List<QtingTrackDateResult> getData() {
        return data;
    }

    public void setData(List<QtingTrackDateResult> data) {
        this.data = data;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
}
