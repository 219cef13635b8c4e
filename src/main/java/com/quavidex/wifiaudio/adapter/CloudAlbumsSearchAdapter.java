/*
 * Lists album search results, each row showing a logo, the album name and the artist name. The
 * adapter owns its list. refresh replaces the whole content with the given results and cleanList
 * empties it, and the owner must notify the widget after either call. getView fills rows through a
 * cached ViewHolder and loads logos with the shared ImageLoader and the app's list options.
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
import com.quavidex.wifiaudio.entity.XiamiAlbumEntity;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumsSearchAdapter extends BaseAdapter {

	private static final String TAG = "CloudAlbumsAdapter";

	Activity activity;
	private ArrayList<XiamiAlbumEntity> mAlbumList = new ArrayList<XiamiAlbumEntity>();
	LayoutInflater inflater = null;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CloudAlbumsSearchAdapter(Activity activity, List<XiamiAlbumEntity> albumList) {
		this.activity = activity;

		log("mAlbumsList sizeof  :" + mAlbumList.size());
		options = ImageOptions.getListOptions();
	}

	public void refresh(List<XiamiAlbumEntity> list) {
		log("refresh sizeof  :" + list.size());
		// Clearing before adding makes each call replace the content rather than add to it: a
		// search of 8 results after one of 20 leaves 8 rows.
		mAlbumList.clear();
		if (mAlbumList != null) {
			mAlbumList.addAll(list);
		}
	}

	/**
	 * Empties the results in place; the widget shows this only after notifyDataSetChanged.
	 */
	public void cleanList() {
		log("cleanList ...");
		mAlbumList.clear();
	}

	@Override
	public int getCount() {
		if (mAlbumList == null) {
			return 0;
		}
		return mAlbumList.size();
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
			view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_xiami_album, null);
			mHolder = new ViewHolder();
			mHolder.imgAlbum = (ImageView) view.findViewById(R.id.img_album);
			mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			mHolder.tvIntro = (TextView) view.findViewById(R.id.tv_intro);
			mHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		XiamiAlbumEntity albumInfo = mAlbumList.get(position);
		// An album with a null logo sends no image request at all.
		if (albumInfo.getAlbum_logo() != null) {
			imageLoader.displayImage(albumInfo.getAlbum_logo(), mHolder.imgAlbum, options);
		}
		mHolder.tvTitle.setText(albumInfo.getAlbum_name());
		// The second line shows the artist name, not an intro.
		mHolder.tvIntro.setText(albumInfo.getArtist_name());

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
