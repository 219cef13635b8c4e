/*
 * Shows search tag strings, one text row per tag, reusing recycled rows through a ViewHolder
 * stored in each row view's tag. The adapter keeps its own copy of the tags, which the constructor
 * fills and the refresh method replaces as a whole.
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
public class SearchTagAdapter extends BaseAdapter {

    private static final String TAG = "SearchTagAdapter";
    private Context mContext;
    private List<String> mTagList = new ArrayList<String>();
    LayoutInflater inflater = null;

    /**
     * Copies the given tags into the adapter's own list, so later changes to tagResult are not
     * seen; a null tagResult makes addAll throw.
     */
    public SearchTagAdapter(Context context, ArrayList<String> tagResult) {
        mContext = context;
        mTagList.clear();
        mTagList.addAll(tagResult);
        log("tag sizeof  :" + mTagList.size());
    }

    /**
     * Replaces every tag but does not call notifyDataSetChanged, so the list redraws only once
     * that happens.
     */
    public void SearchTagRefresh(ArrayList<String> tagResult) {
        mTagList.clear();
        mTagList.addAll(tagResult);
        log("tag sizeof  :" + mTagList.size());
    }

    @Override
    public int getCount() {
        return mTagList == null ? 0 : mTagList.size();
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        log("getView  position:" + position);
        View cView = convertView;
        ViewHolder mHolder;
        // A row is inflated only when there is no view to recycle; otherwise its holder is read
        // back from the view's tag.
        if(cView == null) {
			cView = LayoutInflater.from(mContext).inflate(R.layout.item_gview_tag, null);
			mHolder = new ViewHolder();
			mHolder.tvTag = (TextView)cView.findViewById(R.id.tv_title);
			cView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) cView.getTag();
		}	

        // position must be below the tag count reported by getCount.
        String tag = mTagList.get(position);
        mHolder.tvTag.setText(tag);
        return cView;
    }

    static class ViewHolder {
        TextView tvTag;
    }

    private void log(String message) {
        Log.e(TAG, message);
    }
}
