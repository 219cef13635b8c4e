/*
 * Adapts Spotify category items for a ListView, with each row showing the category name and its
 * first icon, loaded by Universal Image Loader. The adapter keeps its own list, which starts
 * empty. refresh appends a page of items and cleanList empties the list. Neither method redraws,
 * so the caller has to call notifyDataSetChanged afterwards.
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
import com.quavidex.wifiaudio.base.SpotifyCategoryItem;
import com.quavidex.wifiaudio.entity.SpotifyIconEntiy;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudSpotifyCategoryAdapter extends BaseAdapter {

    private final static String TAG = "CloudSpotifyCategoryAdapter";

    Activity activity;
    /**
     * Backing list owned by the adapter; it is filled only through refresh and emptied by
     * cleanList.
     */
    private List<SpotifyCategoryItem> mCategoryList = new ArrayList<SpotifyCategoryItem>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    LayoutInflater inflater = null;
    private DisplayImageOptions options;

    public CloudSpotifyCategoryAdapter(Activity activity,
            List<SpotifyCategoryItem> collectList) {
        this.activity = activity;

        // Logs the adapter's own list, which is always empty at this point.
        log("mCollectsList sizeof  :" + mCategoryList.size());

        // Shared list display options, reused for every row's image.
        options = ImageOptions.getListOptions();
    }

    /**
     * Appends rather than replaces, so the same page passed twice shows twice; call cleanList
     * first to replace the list. The list argument must not be null, since its size is read for
     * logging.
     */
    public void refresh(List<SpotifyCategoryItem> list) {
        log("refresh sizeof  :" + list.size());
        if (mCategoryList != null) {
            mCategoryList.addAll(list);
        }
    }

    public void cleanList() {
        log("cleanList ...");
        mCategoryList.clear();
    }

    @Override
    public int getCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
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
     * Binds a category row: reuses the holder from a recycled view, then sets the icon and the
     * name.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_cloud_spotify_category, null);
            mHolder = new ViewHolder();
            mHolder.imgCategory = (ImageView) convertView
                    .findViewById(R.id.img_category);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        SpotifyCategoryItem category = mCategoryList.get(position);
        // The icon is loaded only when the list has a non-null first entry; otherwise the image
        // view is left untouched and keeps what a recycled row last showed.
        if (!category.getIcons().isEmpty() && category.getIcons().get(0) != null) {
            // The first icon is cast to SpotifyIconEntiy for its URL, and the image is loaded into
            // the row with the shared options.
            imageLoader.displayImage(((SpotifyIconEntiy) category.getIcons().get(0)).getUrl(),
                    mHolder.imgCategory, options);
        }
        mHolder.tvTitle.setText(category.getName());

        return convertView;
    }

    /**
     * Holds the row views found once at inflation, so recycled rows reuse them.
     */
    static class ViewHolder {
        ImageView imgCategory;
        TextView tvTitle;
        ImageView imgMore;

    }

    /**
     * Messages go to the error level under the class tag.
     */
    private void log(String str) {
        Log.e(TAG, str);
    }
}
