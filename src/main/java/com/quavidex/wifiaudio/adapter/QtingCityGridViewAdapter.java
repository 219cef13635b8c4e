package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.entity.QtingCategoriesEntity;

import java.util.List;

/**
 * Grid adapter showing one region or live category name per cell. It keeps the caller's list itself, so later
 * changes to that list show up after notifyDataSetChanged().
 */
public class QtingCityGridViewAdapter extends BaseAdapter {

    private static final String TAG = "CityGridViewAdapter";
    private Context mContext;
    private List<QtingCategoriesEntity> mCategoryList;
    LayoutInflater inflater = null;

    public QtingCityGridViewAdapter(Context mContext, List<QtingCategoriesEntity> mLocalDeviceList) {
        this.mContext = mContext;
        mCategoryList = mLocalDeviceList;
        // Throws if the list passed in is null, even though getCount() allows for null.
        log("mCategoryList sizeof  :" + mCategoryList.size());
    }

    @Override
    public int getCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; callers must look up the category by index in their own
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder mHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gview_qting_category, null);
            mHolder = new ViewHolder();
            mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        QtingCategoriesEntity category = mCategoryList.get(position);
        mHolder.tvTitle.setText(category.getName());
        return view;
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

    static class ViewHolder {
        TextView tvTitle;
    }
}
