/*
 * Feeds artist rows to a list, showing each artist's logo, name, English name and a formatted like
 * count. Rows come only from refresh, which appends, and cleanList, which empties; neither
 * redraws, so the owner calls notifyDataSetChanged after them.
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
import com.quavidex.wifiaudio.entity.XiamiArtistEntity;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudXiamiArtistAdapter extends BaseAdapter {

	private static final String TAG = "CloudXiamiArtistAdapter";
	Activity activity;
	private List<XiamiArtistEntity> mArtistList = new ArrayList<XiamiArtistEntity>();
	LayoutInflater inflater = null;
	private ImageLoader imageLoader =ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * The list passed in is not read here; the adapter starts empty until refresh is called.
	 */
	public CloudXiamiArtistAdapter(Activity act, List<XiamiArtistEntity> artistList) {
		activity = act;
		log("mArtistList sizeof  :" + mArtistList.size());
		options = ImageOptions.getListOptions();
	}

	/**
	 * Appends rather than replaces, so cleanList must come first to show a new page in place of
	 * the old one.
	 */
	public void refresh(List<XiamiArtistEntity> list) {
		log("refresh sizeof  :" + list.size());
		if (mArtistList!=null) {
			mArtistList.addAll(list);
		}
	}

	public void cleanList() {
		log("cleanList ...");
		mArtistList.clear();
	}

	@Override
	public int getCount() {
		return mArtistList == null ? 0 : mArtistList.size();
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
	 * Recycles the row view and its holder when possible, inflating only when the list has no view
	 * to reuse.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mHolder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_xiami_artist, null);
			mHolder = new ViewHolder();
			mHolder.imgArtistLogo = (ImageView) view.findViewById(R.id.img_album);
			mHolder.tvArtistName = (TextView) view.findViewById(R.id.tv_title);
			mHolder.tvArtistEnglistName = (TextView) view.findViewById(R.id.tv_intro);
			mHolder.tvfans = (TextView) view.findViewById(R.id.tv_track_count);
			mHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		
		final XiamiArtistEntity artist = mArtistList.get(position);
		// Logo loading is skipped when there is no URL, so a reused row keeps its earlier image.
		if (artist.getArtist_logo() !=null) {
			imageLoader.displayImage(artist.getArtist_logo(), mHolder.imgArtistLogo, options);
		}
		mHolder.tvArtistName.setText(artist.getArtist_name());
		mHolder.tvArtistEnglistName.setText(artist.getEnglish_name());
		// The like count goes into the cloud_fans_count format string.
		mHolder.tvfans.setText(activity.getString(R.string.cloud_fans_count,artist.getCount_likes()));

		return view;
	}

	static class ViewHolder {
		ImageView imgArtistLogo;
		TextView tvArtistName;
		TextView  tvArtistEnglistName;
		TextView tvfans;
		ImageView imgMore;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}

}
