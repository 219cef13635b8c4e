package com.quavidex.wifiaudio.adapter;

import android.content.Context;

import com.quavidex.wifiaudio.entity.QtingCategoriesEntity;

import java.util.List;

/**
 * Grid adapter showing one region or live category name per cell, as QtingCategoryGridViewAdapter
 * shows the categories.
 */
public class QtingCityGridViewAdapter extends QtingCategoryGridViewAdapter {

    /**
     * Adds nothing; the parent's layout and binding apply unchanged to region entries.
     */
    public QtingCityGridViewAdapter(Context mContext, List<QtingCategoriesEntity> mLocalDeviceList) {
        super(mContext, mLocalDeviceList);
    }
}
