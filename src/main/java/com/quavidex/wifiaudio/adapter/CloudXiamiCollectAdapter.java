/*
 * Supplies list rows for collection entries, each showing a cover image, a name and a description.
 * Entries live in an internal list that starts empty, is grown by refresh and is emptied by
 * cleanList. getCount and getView read that same list, so the list view has to be told to redraw
 * after either call. Rows are recycled through a ViewHolder kept in each view's tag.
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
import com.quavidex.wifiaudio.entity.XiamiCollectEntity;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudXiamiCollectAdapter extends BaseAdapter {
    private static final String TAG = "CloudXiamiCollectAdapter";

    /**
     * This list is never reassigned, so it stays non-null for the adapter's lifetime. getCount and
     * getView index into it by the row position that the list view passes.
     */
    private List<XiamiCollectEntity> mCollectsList = new ArrayList<XiamiCollectEntity>();
    LayoutInflater inflater = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    Context activity;

    public CloudXiamiCollectAdapter(Context activity, List<XiamiCollectEntity> collectsList) {
        this.activity = activity;
        log("mCollectsList sizeof  :" + mCollectsList.size());
        options = ImageOptions.getListOptions();
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows its entries twice; call
     * cleanList first to replace the contents. It does not call notifyDataSetChanged, so the
     * caller must. A null argument throws in the log line before anything is added.
     */
    public void refresh(List<XiamiCollectEntity> collectsList) {
        log("refresh sizeof  :" + collectsList.size());
        if (mCollectsList != null) {
            mCollectsList.addAll(collectsList);
        }
    }

    public void cleanList() {
        log("cleanList ...");
        mCollectsList.clear();
    }

    @Override
    public int getCount() {
        return mCollectsList == null ? 0 : mCollectsList.size();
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

    /**
     * Inflates a row only when the list view offers no recycled one, and caches its child views in
     * a ViewHolder stored as the tag so that reuse skips findViewById. The image loader fetches
     * the logo asynchronously and is called only when an address is present.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_xiami_album, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        XiamiCollectEntity collects = mCollectsList.get(position);
        if (collects.getCollect_logo() != null) {
            imageLoader.displayImage(collects.getCollect_logo(), mHolder.imgAlbum, options);
        }

        mHolder.tvTitle.setText(collects.getCollect_name());
        mHolder.tvIntro.setText(collects.getDescription());
        return convertView;
    }

    static class ViewHolder {
        ImageView imgAlbum;
        TextView tvTitle;
        TextView tvIntro;
        ImageView imgMore;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
