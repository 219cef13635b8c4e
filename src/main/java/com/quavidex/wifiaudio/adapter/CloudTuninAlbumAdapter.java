/*
 * Adapter that shows the name of each Tunin album in a list. Rows are inflated from
 * item_cloud_tunin_album once, and their views are cached in a ViewHolder kept as the row's tag.
 * Only the title is bound to album data. The adapter works on the list passed to its constructor,
 * and refresh replaces that list's contents in place.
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
import com.quavidex.wifiaudio.entity.TuninAlbumEntity;

import java.util.List;

/**
 * Tunin 专辑适配器
 */

public class CloudTuninAlbumAdapter extends BaseAdapter {
    private static final String TAG = "CloudTuninAlbumAdapter";
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * The caller's list object itself, so refresh's clear and addAll also change the caller's
     * list.
     */
    private List<TuninAlbumEntity> mAlbumList;
    LayoutInflater inflater = null;

    /**
     * albums must not be null, since its size is logged straight away.
     */
    public CloudTuninAlbumAdapter(Context context, List<TuninAlbumEntity> albums) {
        mContext = context;
        mAlbumList = albums;
        log("mZhuBoList sizeof  :" + mAlbumList.size());
    }

    /**
     * Replaces the contents but does not notify the list view; the caller does that.
     */
    public void refresh(List<TuninAlbumEntity> list) {
        mAlbumList.clear();
        if (mAlbumList != null) {
            mAlbumList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mAlbumList == null ? 0 : mAlbumList.size();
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
        log("getView  position:" + position);
        View view = convertView;
        ViewHolder mHolder;
        // Inflates only when no recycled view is offered; otherwise the cached holder is read from
        // the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_tunin_album, null);
            mHolder = new ViewHolder();
            mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            mHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        TuninAlbumEntity albums = mAlbumList.get(position);
        // Only the name is bound; the other holder fields are never filled.
        mHolder.tvTitle.setText(albums.getName());
        return view;
    }

    static class ViewHolder {
        ImageView imgAlbum;
        TextView tvTitle;
        TextView tvTrackCount;
        TextView tvPlayCount;
        TextView tvIntro;
        ImageView imgMore;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

}
