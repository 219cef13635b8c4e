/*
 * Lists Pandora stations by name, one text row each, reusing recycled rows through a view holder.
 * It shows the caller's own list object. refresh empties and refills that list in place, so the
 * caller sees the new contents too and must call notifyDataSetChanged.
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
import com.quavidex.wifiaudio.base.PandoraStations;

import java.util.List;

public class CloudPandoraStationAdapter extends BaseAdapter {

	private static final String TAG = "CloudPandoraStationAdapter";

	private Context mContext;
	private List<PandoraStations> mStationList;

	LayoutInflater inflater = null;

	public CloudPandoraStationAdapter(Context context, List<PandoraStations> statinsList) {
		this.mContext = context;
		this.mStationList = statinsList;

		log("mStationList sizeof  :" + mStationList.size());
	}

	public void refresh(List<PandoraStations> statinsList) {
			
		// Clears first, so passing null leaves the list empty; no redraw happens here.
		mStationList.clear();
		
		if(statinsList != null)
		mStationList.addAll(statinsList);
	}
	@Override
	public int getCount() {
		
		// A null list counts as empty.
		return mStationList == null ? 0:mStationList.size();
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

		log("getView  position:" + position);

		ViewHolder mHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_pandora_station, null);
			mHolder = new ViewHolder();
			mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_station);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Only the station name is shown.
		PandoraStations station = mStationList.get(position);
		mHolder.tvTitle.setText(station.getStationName());

		return convertView;
	}

	/**
	 * Only tvTitle is filled; the other two fields are never assigned.
	 */
	static class ViewHolder {
		ImageView imgMore;
		TextView tvTitle;
		TextView tvIntro;
	}

	private void log(String str) {
		Log.e(TAG, str);
	}
}
