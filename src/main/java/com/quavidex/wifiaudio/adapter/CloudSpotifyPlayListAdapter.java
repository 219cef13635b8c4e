/*
 * Adapts Spotify playlist items for a ListView, with each row showing the playlist name and its
 * first image, loaded by Universal Image Loader. The adapter fills its own list, which starts
 * empty: refresh appends a page of playlists and cleanList empties it. Neither method calls
 * notifyDataSetChanged, so the caller must redraw the list after changing it.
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
import com.quavidex.wifiaudio.base.SpotifyPlayListItem;
import com.quavidex.wifiaudio.entity.SpotifyImageEntiy;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudSpotifyPlayListAdapter extends BaseAdapter {

    private final static String TAG = "CloudSpotifyPlayListAdapter";

    Activity activity;
    /**
     * Backing list owned by the adapter, changed only through refresh and cleanList.
     */
    private List<SpotifyPlayListItem> mPlayList = new ArrayList<SpotifyPlayListItem>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    LayoutInflater inflater = null;
    private DisplayImageOptions options;

    public CloudSpotifyPlayListAdapter(Activity activity,
            List<SpotifyPlayListItem> playList) {
        this.activity = activity;

        // Logs the adapter's own list, which is always empty here.
        log("mPlayList sizeof  :" + mPlayList.size());

        // One display-options object shared by every row's image load.
        options = ImageOptions.getListOptions();
    }

    /**
     * Appends instead of replacing, so repeated pages give duplicate rows unless cleanList runs
     * first. The argument must not be null, because its size is logged before anything else.
     */
    public void refresh(List<SpotifyPlayListItem> list) {
        log("refresh sizeof  :" + list.size());
        if (mPlayList != null) {
            mPlayList.addAll(list);
        }
    }

    public void cleanList() {
        log("cleanList ...");
        mPlayList.clear();
    }

    @Override
    public int getCount() {
        return mPlayList == null ? 0 : mPlayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    /**
     * Binds a playlist row: reuses a recycled view's holder, then sets the image and the name.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_cloud_spotify_playlist, null);
            mHolder = new ViewHolder();
            mHolder.imgTitle = (ImageView) convertView
                    .findViewById(R.id.img_playlist);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        SpotifyPlayListItem playlist = mPlayList.get(position);
        // An image is loaded only when the first entry exists and is non-null; otherwise a
        // recycled row keeps its earlier image.
        if (!playlist.getImages().isEmpty() && playlist.getImages().get(0) != null) {
            // The first image is cast to SpotifyImageEntiy for its URL and loaded into the row's
            // image view with the shared options.
            imageLoader.displayImage(((SpotifyImageEntiy) playlist.getImages().get(0)).getUrl(),
                    mHolder.imgTitle, options);
        }
        mHolder.tvTitle.setText(playlist.getName());

        return convertView;
    }

    /**
     * Caches row views found at inflation so recycled rows skip the lookups.
     */
    static class ViewHolder {
        ImageView imgTitle;
        TextView tvInto;
        TextView tvTitle;
        ImageView imgMore;

    }

    /**
     * Every message is logged at error level under the class tag.
     */
    private void log(String str) {
        Log.e(TAG, str);
    }
}
