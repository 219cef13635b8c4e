/*
 * Lists collected albums, with each row showing the cover from getAlbumUrl, the title and the
 * track count. setAlbumDate refills the held list in place and triggers a redraw, and getView
 * binds each row from that list by position.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏页面 专辑的 列表适配器
 */
public class CollectAlbumsAdapter extends BaseAdapter {

    private static final String TAG = "CloudAlbumsAdapter";

    /**
     * The initial empty list is replaced by the constructor's argument, which is kept by
     * reference, so setAlbumDate also changes the caller's list.
     */
    private List<MusicInfo> mAlbumsList = new ArrayList<MusicInfo>();

    LayoutInflater inflater = null;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    /**
     * Used both as the inflater context and for string resource lookups.
     */
    Activity activity;

    public CollectAlbumsAdapter(Activity activity, List<MusicInfo> albumsList) {

        this.activity = activity;
        this.mAlbumsList = albumsList;

        log("mAlbumsList sizeof  :" + mAlbumsList.size());

        options = ImageOptions.getListOptions();
    }

    /**
     * Clears before adding, so passing the list already held would leave it empty; the notify call
     * redraws the rows.
     */
    public void setAlbumDate(List<MusicInfo> albumsList) {
        this.mAlbumsList.clear();
        this.mAlbumsList.addAll(albumsList);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mAlbumsList == null ? 0 : mAlbumsList.size();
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
    public View getView(final int position, View convertView, ViewGroup arg2) {

        log("getView  position:" + position);

        ViewHolder mHolder;

        if (convertView == null) {
            // Inflated without a parent, which the InflateParams suppression above allows.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_collect_album, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvTrackCount = (TextView) convertView.findViewById(R.id.tv_track_count);
            mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        MusicInfo albums = mAlbumsList.get(position);

        // A new cover request is made on each bind, so a recycled row shows this album's image.
        imageLoader.displayImage(albums.getAlbumUrl(), mHolder.imgAlbum, options);
        mHolder.tvTitle.setText(albums.getTitle());
        // The track total is passed as an Integer format argument to cloud_track_count.
        mHolder.tvTrackCount.setText(activity.getString(R.string.cloud_track_count,
                Integer.valueOf(albums.getTrackTotal())));

        return convertView;
    }

    /**
     * Caches a row's views in its tag so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        ImageView imgAlbum;

        TextView tvTitle;

        TextView tvTrackCount;

        ImageView imgMore;
    }

    private void log(String message) {
        Log.e(TAG, message);
    }
}
