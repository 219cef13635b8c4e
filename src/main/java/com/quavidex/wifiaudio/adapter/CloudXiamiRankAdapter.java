/*
 * Supplies list rows for ranking entries, each showing a logo, a title and the entry's update
 * date, using the same row layout as the collection list. Entries sit in an internal list that
 * starts empty, grows through refresh and empties through cleanList. Callers must redraw the list
 * themselves after either call.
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
import com.quavidex.wifiaudio.base.XiamiRankListItemInfo;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudXiamiRankAdapter extends BaseAdapter {
    private static final String TAG = "CloudXiamiRankAdapter";

    private List<XiamiRankListItemInfo> mRankList = new ArrayList<XiamiRankListItemInfo>();
    LayoutInflater inflater = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Context context;

    /**
     * Logs the size of the list passed in, so a null list throws here. Rows are filled only
     * through refresh.
     */
    public CloudXiamiRankAdapter(Context context, List<XiamiRankListItemInfo> rankList) {
        this.context = context;
        log("rankList sizeof  :" + rankList.size());
        options = ImageOptions.getListOptions();
    }

    /**
     * Appends, so a second page of results follows the first; use cleanList before loading a fresh
     * set. No redraw is triggered here.
     */
    public void refresh(List<XiamiRankListItemInfo> rankList) {
        log("refresh sizeof  :" + rankList.size());
        if (mRankList != null) {
            mRankList.addAll(rankList);
        }
    }

    public void cleanList() {
        log("cleanList ...");
        mRankList.clear();
    }

    @Override
    public int getCount() {
        return mRankList == null ? 0 : mRankList.size();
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
     * Recycles rows through the ViewHolder stored in the tag, so findViewById runs only when a row
     * is first inflated. The image loader fetches the logo asynchronously and is called only when
     * an address exists.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_xiami_album, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        XiamiRankListItemInfo rankInfo = mRankList.get(position);
        if (rankInfo.getLogo() != null) {
            imageLoader.displayImage(rankInfo.getLogo(), mHolder.imgAlbum, options);
        }

        mHolder.tvTitle.setText(rankInfo.getTitle());
        // The secondary line shows the update date rather than a description.
        mHolder.tvIntro.setText(rankInfo.getUpdate_date());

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
