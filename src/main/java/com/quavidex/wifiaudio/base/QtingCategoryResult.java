/*
 * Carries a list of categories together with an error number and message. errorno defaults to 0,
 * errormsg to null and data to an empty list. An unfilled instance therefore reads as error 0 with
 * no categories.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.QtingCategoriesEntity;

import java.util.ArrayList;
import java.util.List;

public class QtingCategoryResult {

    private int errorno;
    private List<QtingCategoriesEntity> data = new ArrayList<QtingCategoriesEntity>();
    private String errormsg;
    public int getErrorno() {
        return errorno;
    }
    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }
    public List<QtingCategoriesEntity> getData() {
        return data;
    }
    public void setData(List<QtingCategoriesEntity> data) {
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
        // The data part is printed by the list's own toString, which calls toString on each
        // element in turn.
        return "QtingCategoryResult [errorno=" + errorno + ", data=" + data
                + ", errormsg=" + errormsg + "]";
    }

}
