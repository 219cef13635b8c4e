/*
 * Backs a list of albums in which each row shows a cover, a title, a line of intro, and formatted
 * track and play counts. The adapter keeps its own list, which starts empty. refresh appends a
 * batch and cleanList empties the list, so paged results build up until they are cleared. Neither
 * method notifies the widget, so the owner calls notifyDataSetChanged after them.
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
import com.quavidex.wifiaudio.entity.AlbumsEntity;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumsAdapter extends BaseAdapter {

	private static final String TAG = "CloudAlbumsAdapter";

	Activity activity;
	private List<AlbumsEntity> mAlbumsList = new ArrayList<AlbumsEntity>();
	LayoutInflater inflater = null;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CloudAlbumsAdapter(Activity activity, List<AlbumsEntity> albumList) {
		this.activity = activity;

		log("mAlbumsList sizeof  :" + mAlbumsList.size());
		options = ImageOptions.getListOptions();
	}

	/**
	 * Appends without clearing: calling it twice with the same 20 albums gives 40 rows. Call
	 * cleanList first to replace the content.
	 */
	public void refresh(List<AlbumsEntity> list) {
		log("refresh sizeof  :" + list.size());

		if (mAlbumsList != null) {
			mAlbumsList.addAll(list);
		}
	}

	/**
	 * Empties the list in place; rows vanish only after the owner notifies the widget.
	 */
	public void cleanList() {
		log("cleanList ...");
		mAlbumsList.clear();
	}

	@Override
	public int getCount() {
		if (mAlbumsList == null) {
			return 0;
		}
		return mAlbumsList.size();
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
		View view = convertView;
		ViewHolder mHolder;

		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_album, null);
			mHolder = new ViewHolder();
			mHolder.imgAlbum = (ImageView) view.findViewById(R.id.img_album);
			mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			mHolder.tvIntro = (TextView) view.findViewById(R.id.tv_intro);
			mHolder.tvTrackCount = (TextView) view.findViewById(R.id.tv_track_count);
			mHolder.tvPlayCount = (TextView) view.findViewById(R.id.tv_play_count);
			mHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);

			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		AlbumsEntity albums = mAlbumsList.get(position);
		// The middle-size cover URL is used for the thumbnail.
		imageLoader.displayImage(albums.getCover_url_middle(), mHolder.imgAlbum, options);
		mHolder.tvTitle.setText(albums.getTitle());
		// An album with no intro shows the nickname instead, so the line is rewritten on every
		// bind and a recycled row never keeps an old intro.
		if (albums.getIntro() != null) {
			mHolder.tvIntro.setText(albums.getIntro());
		} else {
			mHolder.tvIntro.setText(albums.getNickname());
		}
		// Each count goes in as a format argument of a string resource, so the resource's
		// placeholder decides how the number reads.
		mHolder.tvTrackCount.setText(activity.getString(R.string.cloud_track_count, albums.getTracks_count()));
		mHolder.tvPlayCount.setText(activity.getString(R.string.cloud_play_count, albums.getPlays_count()));

		return view;
	}

	static class ViewHolder {
		ImageView imgAlbum;
		TextView tvTitle, tvIntro;
		TextView tvTrackCount, tvPlayCount;
		ImageView imgMore;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
