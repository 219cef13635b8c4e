/*
 * Shows a fixed list of tag strings as grid cells, marking only the cell at the selected index as
 * selected so its layout can style it. The strings are copied once in the constructor.
 * setSelectedPosition only stores the index, so the caller must refresh the grid to see the
 * change.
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

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TagGridViewAdapter extends BaseAdapter {

    private static final String TAG = TagGridViewAdapter.class.getSimpleName();

    /**
     * Filled once from the constructor argument, so later changes to the caller's list do not show
     * here.
     */
    private List<String> mTagList = new ArrayList<String>();
    private Context mContext;
    LayoutInflater inflater = null;

    /**
     * Starts at 0, so the first tag is selected; an index outside the list selects no cell.
     */
    private int mSelectedPosition = 0;

    public TagGridViewAdapter(Context context, ArrayList<String> data) {
        super();
        mContext = context;
        mTagList.clear();
        mTagList.addAll(data);

        log("tag sizeof  :" + mTagList.size());
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mTagList == null ? 0 : mTagList.size();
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
        log("getView  position:" + position + "   mSelectedPosition:" + mSelectedPosition);
        View view = convertView;
        ViewHolder mHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gview_tag, null);
            mHolder = new ViewHolder();
            mHolder.tvTag = (TextView) view.findViewById(R.id.tv_title);

            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        String listTag = mTagList.get(position);
        mHolder.tvTag.setText(listTag);

        // Set in both branches because a recycled cell may still be marked selected from another
        // position.
        if (mSelectedPosition == position) {
            mHolder.tvTag.setSelected(true);
        } else {
            mHolder.tvTag.setSelected(false);
        }

        return view;
    }

    static class ViewHolder {
        TextView tvTag;
    }

    /**
     * All debug output goes through the error log level under the class-name tag.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
