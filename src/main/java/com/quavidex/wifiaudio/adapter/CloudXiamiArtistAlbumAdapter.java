/*
 * Feeds album rows to a list, with each album's cover, name and description. Albums arrive only
 * through refresh, which appends, and go away through cleanList; the owner must call
 * notifyDataSetChanged after either for the list to update.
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

public class CloudXiamiArtistAlbumAdapter extends BaseAdapter {

	private static final String TAG = "CloudXiamiArtistAlbumAdapter";
	Activity activity;
	private List<XiamiAlbumEntity> mAlbumsList = new ArrayList<XiamiAlbumEntity>();
	LayoutInflater inflater = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * The album list argument is not read; rows appear only after refresh.
	 */
	public CloudXiamiArtistAlbumAdapter(Activity act, List<XiamiAlbumEntity> albumList) {
		activity = act;
		log("rankList sizeof  :" + mAlbumsList.size());
		options = ImageOptions.getListOptions();
	}

	/**
	 * Adds the new page after the albums already held, so the list grows across calls until
	 * cleanList empties it.
	 */
	public void refresh(List<XiamiAlbumEntity> list) {
		log("refresh sizeof  :" + list.size());
		if (mAlbumsList != null) {
			mAlbumsList.addAll(list);
		}
	}

	public void cleanList() {
		log("cleanList ...");
		mAlbumsList.clear();
	}

	@Override
	public int getCount() {
		return mAlbumsList == null ? 0 : mAlbumsList.size();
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
	 * Reuses the row and its holder when the list passes one back, inflating only for new rows.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		log("getView  position:" + position);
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
		final XiamiAlbumEntity albumInfo = mAlbumsList.get(position);

		// With no cover URL the image view is left unchanged, so a recycled row can still show the
		// previous cover.
		if (albumInfo.getAlbum_logo() != null) {
			imageLoader.displayImage(albumInfo.getAlbum_logo(), mHolder.imgAlbum, options);
		}
		mHolder.tvTitle.setText(albumInfo.getAlbum_name());
		mHolder.tvIntro.setText(albumInfo.getDescription());

		return view;
	}

	static class ViewHolder {
		ImageView imgAlbum;
		TextView tvTitle;
		TextView tvIntro;
		ImageView imgMore;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}

}
