/*
 * Fills a grid with one category per cell, showing its cover and title. getView reuses a recycled
 * cell through its ViewHolder tag or inflates a new one, then loads the cover through the shared
 * ImageLoader. It uses options built once in the constructor. The list is held by reference and
 * must be non-null at construction, since its size is logged there.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.entity.CategoriesEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CategoryGridViewAdapter extends BaseAdapter {

	private static final String TAG = "CategoryGridViewAdapter";

	private Context mContext;
	private List<CategoriesEntity> mCategoryList;
	LayoutInflater inflater = null;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CategoryGridViewAdapter(Context context, List<CategoriesEntity> catList) {
		this.mContext = context;
		this.mCategoryList = catList;
		
		log("mCategoryList sizeof  :" + mCategoryList.size());
		// Covers are cached in memory, stretched to the view's exact size and decoded as RGB_565,
		// which takes two bytes per pixel instead of four. The default cover shows while loading
		// and on failure, and the view is reset before each load so a reused cell does not keep
		// its old cover. The loaded bitmap then fades in over 100 ms.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.considerExifParams(true)
		.showStubImage(R.drawable.cover_default)          // 设置图片下载期间显示的图片
        .showImageOnLoading(R.drawable.cover_default)
		.showImageOnFail(R.drawable.cover_default) // 设置图片Uri为空或是错误的时候显示的图片
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)  
        .bitmapConfig(Bitmap.Config.RGB_565) 
		.considerExifParams(true)
		.resetViewBeforeLoading(true) 
		.displayer(new FadeInBitmapDisplayer(100))// 淡入
		.build();

	}

	@Override
	public int getCount() {
		if (mCategoryList == null) {
			return 0;
		}
		return mCategoryList.size();
	}

	/**
	 * Returns null, so click handlers must look the category up in the same list by position.
	 */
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
	public View getView(int position, View contentView, ViewGroup parent) {
		View view = contentView;
		ViewHolder mHolder;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_gview_category, null);
			mHolder = new ViewHolder();
			mHolder.imgCover = (ImageView) view.findViewById(R.id.img_cover);
			mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);

			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// Each cell reads the entry at its own position, so the list must not shrink below
		// getCount between notifications.
		CategoriesEntity category = mCategoryList.get(position);
		imageLoader.displayImage(category.getCover_url(), mHolder.imgCover, options);
		mHolder.tvTitle.setText(category.getTitle());

		return view;
	}

	static class ViewHolder {
		ImageView imgCover;
		TextView tvTitle;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
