/*
 * Shows a list of ZhuboEntity items, one row each with an avatar, nickname, description and two
 * counts. The list starts empty and grows only through refresh, which appends; cleanList empties
 * it. To replace the contents, call cleanList, then refresh, then notifyDataSetChanged. getView
 * binds rows through a cached ViewHolder and loads avatars through the shared ImageLoader.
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
import com.quavidex.wifiaudio.entity.ZhuboEntity;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ZhuBoAdapter extends BaseAdapter{
	private static final String TAG = "ZhuBoAdapter";
	/**
	 * getView reads rows from this list by position, and getCount reports its size.
	 */
	private List<ZhuboEntity> mZhuBoList = new ArrayList<ZhuboEntity>();
	LayoutInflater inflater=null;
	Activity activity;
	 private ImageLoader imageLoader = ImageLoader.getInstance();
	 private DisplayImageOptions options;

	public ZhuBoAdapter( Activity activity,List<ZhuboEntity> zbList) {
		this.activity= activity;
		log("mZhuBoList sizeof  :"+mZhuBoList.size());
		// Options are fetched once here and reused for every avatar load.
		options = ImageOptions.getListOptions();
	}
	
	
	 /**
	  * Appends rather than replaces, so passing the same page twice shows its entries twice.
	  */
	 public void refresh(List<ZhuboEntity> list){
	        if(mZhuBoList != null){
	        		mZhuBoList.addAll(list);
	        }
	    }

	public void cleanList() {
		log("cleanList ...");
		mZhuBoList.clear();
	}
	
	@Override
	public int getCount() {
		return mZhuBoList == null ? 0 : mZhuBoList.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	static class ViewHolder {
		ImageView imgAlbum;
		TextView tvTitle;
		TextView tvIntro;
		TextView tvTrackCount;
		TextView tvPlayCount;
		ImageView imgMore;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row caches its views in a ViewHolder tag, and a recycled row reads them back
		// instead of searching again.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_album, null);
			mHolder = new ViewHolder();
			mHolder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
			mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			mHolder.tvTrackCount = (TextView) convertView.findViewById(R.id.tv_track_count);
			mHolder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_play_count);
			mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
        // The large avatar URL is loaded into imgAlbum with the list options, and the count lines
        // are formatted from string templates with the entity's counts as arguments.
        ZhuboEntity zBoItem = mZhuBoList.get(position);
		//set thumb
		 imageLoader.displayImage(zBoItem.getAvatar_url_large(), mHolder.imgAlbum, options);
		mHolder.tvTitle.setText(zBoItem.getNickname());
		mHolder.tvIntro.setText(zBoItem.getPerson_describe());
		mHolder.tvTrackCount.setText(activity.getString(R.string.cloud_album_count,zBoItem.getAlbums_count()));
		mHolder.tvPlayCount.setText(activity.getString(R.string.cloud_track_count,zBoItem.getTracks_count()));
		return convertView;
	}
	
	/**
	 * Every message is logged at error level under the ZhuBoAdapter tag.
	 */
	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
