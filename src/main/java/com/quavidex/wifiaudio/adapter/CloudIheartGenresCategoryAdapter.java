/*
 * Lists genre entries by name, one text row each, in the shared category row layout. The adapter
 * stores the caller's list by reference, and refresh clears and refills that object in place, so
 * the caller sees the new content too. Rows are recycled through a ViewHolder caching the title
 * view.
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
import com.quavidex.wifiaudio.entity.IheartGenreEntity;

import java.util.List;

public class CloudIheartGenresCategoryAdapter extends BaseAdapter {

	private static final String TAG = "CloudIheartGenresCategoryAdapter";

	private Context mContext;
	private List<IheartGenreEntity>mHitsList;
	LayoutInflater inflater = null;

	public CloudIheartGenresCategoryAdapter(Context context, List<IheartGenreEntity> hitList) {
		this.mContext = context;
		this.mHitsList = hitList;

		// The list must be non-null at construction, because its size is read straight away.
		log("mZhuBoList sizeof  :" + mHitsList.size());
	}

	/**
	 * The held list is emptied before addAll, so passing the held list itself would end with zero
	 * rows. No notification is sent, so the owner calls notifyDataSetChanged after this.
	 */
	public void refresh(List<IheartGenreEntity> list) {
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

		// The row shows only the genre name.
		IheartGenreEntity hit = mHitsList.get(position);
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
