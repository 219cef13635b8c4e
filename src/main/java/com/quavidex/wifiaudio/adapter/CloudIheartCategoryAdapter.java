/*
 * Supplies a fixed two-row menu whose labels, genres then country, come from string resources read
 * once in the constructor. Rows are inflated once and reused through a ViewHolder that fills only
 * the title view.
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

public class CloudIheartCategoryAdapter extends BaseAdapter {

	private static final String TAG = "CloudIheartCategoryAdapter";
	String[] adapterTitleData;
	/**
	 * Must match the length of adapterTitleData, since getCount reports it and getView indexes the
	 * array by position.
	 */
	private static final int NUM=2;

	private Context mContext;

	public CloudIheartCategoryAdapter(Context context) {
		this.mContext = context;
		// Array order sets row order: index 0 is genres and index 1 is country.
		adapterTitleData = new String[]{mContext.getResources().getString(R.string.cloud_category_genres),
				mContext.getResources().getString(R.string.cloud_category_country)};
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
	public View getView(int position, View contentView, ViewGroup parent) {
		View view = contentView;
		ViewHolder mHolder;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_iheart_category, null);
			mHolder = new ViewHolder();
			mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_category);

			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// Keeps the array index in range; with NUM at 2, positions 0 and 1 map to genres and
		// country.
		if(position<NUM){
		mHolder.tvTitle.setText(adapterTitleData[position]);
		}

		return view;
	}

	static class ViewHolder {
		ImageView imgCategory;
		TextView tvTitle;
		ImageView imgMore;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
