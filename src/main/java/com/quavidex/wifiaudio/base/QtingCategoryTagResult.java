/*
 * Carries one category-attributes answer: errorno and errormsg beside a list of attribute groups,
 * each a QtingSubCategoryTagResult.
 */
package com.quavidex.wifiaudio.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute groups of one category, with errorno and errormsg.
 */
public class QtingCategoryTagResult {
    private int errorno;
    /**
     * Starts as an empty list, so getData gives a list to walk even before setData; setData stores
     * the list it is given as it is, null included.
     */
    private List<QtingSubCategoryTagResult> data = new ArrayList<QtingSubCategoryTagResult>();
    private String errormsg;

    public int getErrorno() {
        return errorno;
    }

    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }

    public List<QtingSubCategoryTagResult> getData() {
        return data;
    }

    public void setData(List<QtingSubCategoryTagResult> data) {
        this.data = data;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
}
