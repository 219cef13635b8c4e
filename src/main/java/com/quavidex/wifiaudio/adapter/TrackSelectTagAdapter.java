/*
 * Splits a track count into pages of 20 and shows each page as a grid cell labelled with its first
 * and last track number. The cell at the selected page index is marked selected;
 * setSelectedPosition only stores that index, so the caller must refresh the grid.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

@SuppressLint("ResourceAsColor")
public class TrackSelectTagAdapter extends BaseAdapter {

    private static final String TAG = TrackSelectTagAdapter.class.getSimpleName();
    /**
     * Tracks per page; it sets both the page count and each label's range.
     */
    private static final int PAGER_NUM = 20;


    private Context mContext;
    private int mTrackNum = 0;
    /**
     * Selected page index, starting at the first page; getView compares each position with it.
     */
    private int mDefault = 0;
    LayoutInflater inflater = null;

    public TrackSelectTagAdapter(Context context, int num) {
        super();
        mContext = context;
        mTrackNum = num;

        log("mTrackNum sizeof  :" + mTrackNum);
    }

    public void setSelectedPosition(int position) {
        mDefault = position;
    }

    @Override
    public int getCount() {
        // Example: 45 tracks give (45 + 19) / 20 = 3 tags. 0 tracks still give 1 tag.
        return Math.max(1, (mTrackNum + PAGER_NUM - 1) / PAGER_NUM);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    public View getView(int position, View convertView, ViewGroup parent) {
        log("getView  position:" + position + "  mDefault:" + mDefault);
        View view = convertView;
        ViewHolder mHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gview_num_tag, null);
            mHolder = new ViewHolder();
            mHolder.tvTag = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // Labels are 1-based. Page p starts at p * 20 + 1 and ends at (p + 1) * 20, capped at the
        // track count. For example, 45 tracks give "1-20", "21-40" and "41-45".
        String numMin = (position * PAGER_NUM + 1) + "";
        int numMax = (position + 1) * PAGER_NUM > mTrackNum ? mTrackNum : (position + 1) * PAGER_NUM;
        String listTag = numMin + "-" + numMax;
        mHolder.tvTag.setText(listTag);

        // Set in both branches so a recycled cell does not keep an earlier page's selected state.
        if (mDefault == position) {
            mHolder.tvTag.setSelected(true);
        } else {
            mHolder.tvTag.setSelected(false);
        }

        return view;
    }

    static class ViewHolder {
        TextView tvTag;
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
