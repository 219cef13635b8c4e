/*
 * Supplies album rows to an Android list view from a list of album results that the adapter owns.
 * The list starts empty and grows only through refresh, which appends, while cleanList empties it.
 * Neither method notifies the view, so callers must call notifyDataSetChanged afterwards. getView
 * reuses row views through a ViewHolder stored as the view's tag, then binds each row's thumbnail
 * through the shared image loader, along with its title, description and program count.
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
import com.quavidex.wifiaudio.base.QtingAlbumTrackResult;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class QtingAlbumsAdapter extends BaseAdapter {

    private static final String TAG = "CloudAlbumsAdapter";
    /**
     * Never reassigned, so it is never null; getCount and getView index into it directly.
     */
    private List<QtingAlbumTrackResult> mAlbumsList = new ArrayList<>();
    Activity activity;
    LayoutInflater inflater = null;
    /**
     * Universal Image Loader's shared instance, used for every row's thumbnail request.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public QtingAlbumsAdapter(Activity activity, List<QtingAlbumTrackResult> albumsList) {
        this.activity = activity;
        log("mAlbumsList sizeof  :" + mAlbumsList.size());
        // Built once here and reused for every image request made in getView.
        options = ImageOptions.getListOptions();
    }

    /**
     * Appends rather than replaces, so successive pages of results accumulate; call cleanList
     * first to start over. A null argument throws in the log call before anything is added.
     */
    public void refresh(List<QtingAlbumTrackResult> arrayList) {
        log("refresh sizeof  :" + arrayList.size());
        if (mAlbumsList != null) {
            mAlbumsList.addAll(arrayList);
        }
    }

    public void cleanList() {
        log("cleanList ...");
        mAlbumsList.clear();
    }

    @Override
    public int getCount() {
        return mAlbumsList == null ? 0 : mAlbumsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, not album identities.
        log("getItemId  :" + position);
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder mHolder;
        if (view == null) {
            // Inflated without a parent, so the layout root's parameters are dropped; this is why
            // the lint warning is suppressed.
            view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_album, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView) view.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            mHolder.tvIntro = (TextView) view.findViewById(R.id.tv_intro);
            mHolder.tvTrackCount = (TextView) view.findViewById(R.id.tv_track_count);
            mHolder.tvPlayCount = (TextView) view.findViewById(R.id.tv_play_count);
            mHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);
            view.setTag(mHolder);
        } else {
            // A reused view carries the holder set when it was first inflated, which saves the
            // findViewById lookups.
            mHolder = (ViewHolder) view.getTag();
        }
        // Hidden on every bind, so no row ever shows a play count.
        mHolder.tvPlayCount.setVisibility(View.GONE);
        QtingAlbumTrackResult albums = mAlbumsList.get(position);
        // With no thumbs the image is reset to the empty-uri image, so a recycled row does not
        // keep the previous album's picture.
        if (albums.getThumbs() != null) {
            imageLoader.displayImage(albums.getThumbs().getMedium_thumb(), mHolder.imgAlbum, options);
        } else {
            imageLoader.displayImage(null, mHolder.imgAlbum, options);
        }
        mHolder.tvTitle.setText(albums.getTitle());
        mHolder.tvIntro.setText(albums.getDescription());
        // getDetail must not be null for any album, or binding throws here; the program count is
        // formatted into the cloud_track_count string resource.
        mHolder.tvTrackCount.setText(activity.getString(R.string.cloud_track_count, albums.getDetail().getProgram_count()));
        return view;
    }
    static class ViewHolder {
        ImageView imgAlbum;
        TextView tvTitle;
        TextView tvIntro;
        TextView tvTrackCount;
        TextView tvPlayCount;
        ImageView imgMore;
    }

    /**
     * Writes every message at error level under TAG.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
