/*
 * Adapter that shows Tunin categories, each row with a name and an icon chosen from the category
 * key. Five known keys map by index to their own drawables, and any other key falls back to a
 * sixth, general icon. Rows are recycled through a ViewHolder kept as the view's tag, and the icon
 * is set on every bind so a recycled row never keeps a previous category's icon.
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
import com.quavidex.wifiaudio.entity.TuninCategoriesEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudTuninCategoryAdapter extends BaseAdapter {
    private static final String TAG = "CloudTuninCategoryAdapter";
    /** 上下文 */
    private Context mContext;
    private List<TuninCategoriesEntity> mCategoryList = new ArrayList<TuninCategoriesEntity>();;
    /**
     * Parallel to adapterResData by index: key i uses icon i.
     */
    private String[] categoryKey;
    /**
     * Has one more entry than categoryKey; the extra entry, at index categoryKey.length (5), is
     * the fallback icon.
     */
    private int[] adapterResData;


    /**
     * The given list is held directly, and its size is logged at once, so it must not be null.
     */
    public CloudTuninCategoryAdapter(Context context, List<TuninCategoriesEntity> categorys) {
        mContext = context;
        mCategoryList = categorys;
        log("mCategoryList sizeof  :" + mCategoryList.size());
        this.categoryKey = new String[]{"local","music","talk","sports","location"};
        this.adapterResData = new int[]{R.drawable.ic_tunin_local,R.drawable.ic_tunin_music,R.drawable.ic_tunin_talk,
                R.drawable.ic_tunin_sports,R.drawable.ic_tunin_location,R.drawable.ic_tunin_normal};
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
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
        View view = convertView;
        ViewHolder mHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_tunin_category, null);
            mHolder = new ViewHolder();
            mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_category);
            mHolder.imgCategory = (ImageView) view.findViewById(R.id.img_category);
            mHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder)view.getTag();
        }
        TuninCategoriesEntity category = mCategoryList.get(position);
        boolean isDefaultIcon = false;
        // Linear match on the key: "talk" matches index 2 and shows ic_tunin_talk. equals is
        // called on the category's key, so that key must not be null. isDefaultIcon turns true
        // when any key matches.
        for(int i=0; i<categoryKey.length;i++) {
            if(category.getCategoryKey().equals(categoryKey[i]))
            {
                mHolder.imgCategory.setImageResource(adapterResData[i]);
                isDefaultIcon = true;
                break;
            }
        }
        if(!isDefaultIcon) {
            // No key matched, so the last drawable is used: "news" gets index 5, ic_tunin_normal.
            mHolder.imgCategory.setImageResource(adapterResData[categoryKey.length]);
        }

        mHolder.tvTitle.setText(category.getName());

        return view;
    }

    static class ViewHolder {
        ImageView imgCategory;
        TextView tvTitle;
        ImageView imgMore;
    }

    private void log(String str) {
        // Every message is logged at error level.
        Log.e(TAG, str);
    }
}
