/*
 * Lists radio entries for a country by name, one text row each, in the shared category row layout.
 * The list comes from the caller and is kept by reference, so refresh empties and refills the
 * caller's own object. getView reuses rows through a ViewHolder holding the title view.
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
import com.quavidex.wifiaudio.base.IheartCountryHitInfo;

import java.util.List;

public class CloudIheartCountryRadioAdapter extends BaseAdapter {

	private static final String TAG = "CloudIheartCountryRadioAdapter";

	private Context mContext;
	private List<IheartCountryHitInfo>mHitsList;
	LayoutInflater inflater = null;

	public CloudIheartCountryRadioAdapter(Context context, List<IheartCountryHitInfo> hitList) {
		this.mContext = context;
		this.mHitsList = hitList;

		// A null list would fail here, because its size is read at once.
		log("mZhuBoList sizeof  :" + mHitsList.size());
	}

	/**
	 * The held list is cleared before the new entries are copied in, so the argument must not be
	 * that same list, or nothing would be left. The owner still has to notify the widget
	 * afterwards.
	 */
	public void refresh(List<IheartCountryHitInfo> list) {
		mHitsList.clear();

		if (mHitsList != null) {
			mHitsList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		if (mHitsList == null) {
			return 0;
		}

		return mHitsList.size();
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

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		log("getView  position:" + position);
		View contentView = convertView;
		ViewHolder mHolder;

		if (contentView == null) {
			// Shares the category row layout, so only the tv_category view is filled.
			contentView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_iheart_category, null);
			mHolder = new ViewHolder();
			mHolder.tvTitle = (TextView) contentView.findViewById(R.id.tv_category);

			contentView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) contentView.getTag();
		}

		// The row shows only the entry's name.
		IheartCountryHitInfo hit = mHitsList.get(position);
		mHolder.tvTitle.setText(hit.getName());

		return contentView;
	}

	static class ViewHolder {
		TextView tvTitle, tvIntro;
		ImageView imgMore;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
