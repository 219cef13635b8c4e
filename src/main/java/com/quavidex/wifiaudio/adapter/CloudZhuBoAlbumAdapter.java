/*
 * Binds album entries to rows that show a cover, a title, an intro line, and track and play
 * counts. The cover is loaded by URL through the shared ImageLoader using the list display options
 * from ImageOptions. refresh replaces the list contents in place, and the owner must call
 * notifyDataSetChanged afterwards because refresh does not.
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
import com.quavidex.wifiaudio.entity.AlbumsEntity;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows are bound by position directly from the list given to the constructor, which is kept by
 * reference.
 */
public class CloudZhuBoAlbumAdapter extends BaseAdapter {

    private static final String TAG = "CloudZhuBoAlbumAdapter";

    private Context mContext;

    private List<AlbumsEntity> mZhuBoAlbumList;

    LayoutInflater inflater = null;

    /**
     * Process-wide loader instance, which the library requires to be initialised before
     * displayImage is called.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    public CloudZhuBoAlbumAdapter(Context ctx, List<AlbumsEntity> zhuboList) {

        this.mContext = ctx;
        this.mZhuBoAlbumList = zhuboList;

        log("mZhuBoList sizeof  :" + mZhuBoAlbumList.size());

        options = ImageOptions.getListOptions();
    }

    /**
     * Clears and refills the same list object the caller passed in, so the caller's list changes
     * too. The argument must be a different object, since clearing first would empty it.
     */
    public void refresh(List<AlbumsEntity> list) {
        mZhuBoAlbumList.clear();
        if (mZhuBoAlbumList != null) {
            mZhuBoAlbumList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mZhuBoAlbumList == null ? 0 : mZhuBoAlbumList.size();
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position.
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        log("getView  position:" + position);

        ViewHolder mHolder;

        if (convertView == null) {
            // Inflated without a parent, which the InflateParams suppression above allows.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_album, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            mHolder.tvTrackCount = (TextView) convertView.findViewById(R.id.tv_track_count);
            mHolder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_play_count);
            mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        AlbumsEntity albums = mZhuBoAlbumList.get(position);

        // A new cover request is made on each bind, so a recycled row shows this album's image.
        imageLoader.displayImage(albums.getCover_url_middle(), mHolder.imgAlbum, options);
        mHolder.tvTitle.setText(albums.getTitle());
        // Only a null intro falls back to the nickname; an empty intro is shown as it is.
        if(albums.getIntro()!=null) {
            mHolder.tvIntro.setText(albums.getIntro());
        }else {
            mHolder.tvIntro.setText(albums.getNickname());
        }
        // Both counts are passed as format arguments to string resources.
        mHolder.tvTrackCount.setText(mContext.getString(R.string.cloud_track_count,albums.getTracks_count()));
        mHolder.tvPlayCount.setText(mContext.getString(R.string.cloud_play_count,albums.getPlays_count()));

        return convertView;
    }

    static class ViewHolder {
        ImageView imgAlbum;

        TextView tvTitle;

        TextView tvIntro;

        TextView tvTrackCount;

        TextView tvPlayCount;

        ImageView imgMore;
    }


    private void log(String message) {
        Log.e(TAG, message);
    }
}
