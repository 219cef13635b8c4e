/*
 * Supplies a fixed list of three recommendation category rows, whose titles come from string
 * resources read once in the constructor. getView only sets the title text on a recycled or newly
 * inflated row.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

public class CloudXiamiRecommendCategoryAdapter extends BaseAdapter {
    private static final String TAG = "CloudXiamiRecomendCategoryAdapter";

    /**
     * getCount returns this constant, so the row count must match the number of entries in
     * adapterTitleData, and the two have to change together.
     */
    private final static int NUM = 3;//推荐分类个数
    private Context mContext;
    String[] adapterTitleData;

    public CloudXiamiRecommendCategoryAdapter(Context context) {
        this.mContext = context;
        // The resources are read once here, so the titles keep the language in effect when the
        // adapter was built.
        adapterTitleData = new String[]{mContext.getResources().getString(R.string.cloud_category_recommend_daily_songs)
                , mContext.getResources().getString(R.string.cloud_category_recommend_back_songs)
                , mContext.getResources().getString(R.string.cloud_category_recommend_hot_songs)};
    }

    @Override
    public int getCount() {
        return NUM;
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_xiami_recommend, null);
            mHolder = new ViewHolder();
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_category);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        // Positions above the count would otherwise index past the end of adapterTitleData; this
        // guard leaves such a row's text unchanged.
        if (position < NUM) {
            mHolder.tvTitle.setText(adapterTitleData[position]);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView imgCategory;
        ImageView imgMore;
        TextView tvTitle;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
