/*
 * Has the same shape as the category result, but its data list holds live sub-category results.
 * errorno starts at 0, errormsg at null and data as an empty list. getData hands that list out
 * directly, so adding to the returned list changes this object.
 */
package com.quavidex.wifiaudio.base;

import java.util.ArrayList;
import java.util.List;

public class QtingLiveCategoryResult {
    private int errorno;
    private List<QtingLiveSubCategoriesResult> data = new ArrayList<QtingLiveSubCategoriesResult>();
    private String errormsg;
    public int getErrorno() {
        return errorno;
    }
    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }
    public List<QtingLiveSubCategoriesResult> getData() {
        return data;
    }
    public void setData(List<QtingLiveSubCategoriesResult> data) {
        this.data = data;
    }
    public String getErrormsg() {
        return errormsg;
    }
    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
    @Override
    public String toString() {
        // Only the class name at the start of the text tells this output apart from the plain
        // category result's output.
        return "QtingLiveCategoryResult [errorno=" + errorno + ", data=" + data
                + ", errormsg=" + errormsg + "]";
    }

}
