/*
 * Shows a fixed menu of four cloud categories, each row pairing a title string with an icon.
 * Titles and icons sit in two parallel arrays, filled once in the constructor and indexed by row
 * position.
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

public class CloudXiamiCategoryAdapter extends BaseAdapter {

	private static final String TAG = "CloudXiamiCategoryAdapter";

	/**
	 * The row count, matching the four entries in each data array.
	 */
	private static final int NUM = 4;
	private Context mContext;
	String[] adapterTitleData;
	int[] adapterResData;

	/**
	 * Strings are resolved from resources once at construction, so they stay in the language that
	 * was active when the adapter was built.
	 */
	public CloudXiamiCategoryAdapter(Context context) {
		mContext = context;
		adapterTitleData = new String[]{mContext.getResources().getString(R.string.cloud_category_collect), 
				  mContext.getResources().getString(R.string.cloud_category_rank),
				  mContext.getResources().getString(R.string.cloud_category_artist),
				  mContext.getResources().getString(R.string.cloud_category_recommend)};
		// Icons follow the same order as the titles, so index i gives both the title and the icon
		// for row i.
		adapterResData = new int[]{R.drawable.ic_xiami_collect,R.drawable.ic_xiami_rank,
				R.drawable.ic_xiami_artist,R.drawable.ic_xiami_recommend};
	}

	@Override
	public int getCount() {
		return NUM;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_xiami_category, null);
			mHolder = new ViewHolder();
			mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_category);
			mHolder.imgCategory = (ImageView) view.findViewById(R.id.img_category);
			mHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// Guards the array reads; a position of NUM or above leaves the row's views unchanged
		// rather than indexing past the arrays.
		if(position<NUM){
			mHolder.tvTitle.setText(adapterTitleData[position]);
			mHolder.imgCategory.setImageResource(adapterResData[position]);
		}
		return view;
	}

	static class ViewHolder {
		TextView tvTitle;
		ImageView imgCategory;
		ImageView imgMore;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}

}
