/*
 * Fills a list in which each row shows two categories side by side: entries 2n and 2n+1 of the
 * list go into row n. getView takes a recycled row or inflates a new one, and reads its views from
 * a ViewHolder kept in the row's tag. It sets each title and passes each cover URL to the shared
 * ImageLoader with the app's list options. The caller's list is held by reference and is not
 * copied.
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
import com.quavidex.wifiaudio.entity.CategoriesEntity;
import com.quavidex.wifiaudio.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter {

	private static final String TAG = "CategoriesAdapter";

	Activity activity;
	private ArrayList<CategoriesEntity> mDynaCategoryList;
	LayoutInflater inflater = null;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CategoriesAdapter(Activity activity, ArrayList<CategoriesEntity> dynaCategoryList) {
		this.activity = activity;
		this.mDynaCategoryList = dynaCategoryList;
		
		// The list must be non-null when passed in, because its size is read here straight away.
		log("mDynaCategoryList sizeof  :" + mDynaCategoryList.size());
		options = ImageOptions.getListOptions();
	}

	// Each row shows two categories side by side
	@Override
	public int getCount() {
		if (mDynaCategoryList == null) {
			return 0;
		}
		// Rounds up so that an odd count still gets a last, half-filled row: 5 categories give
		// (5+1)/2 = 3 rows, and 4 give (4+1)/2 = 2.
		return (mDynaCategoryList.size() + 1) / 2;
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
		View view = convertView;

		CategoriesEntity categories;
		ViewHolder mHolder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_categories, null);
			mHolder = new ViewHolder();

			mHolder.imgCategoriesItem1 = (ImageView) view.findViewById(R.id.img_categories_sub_item1);
			mHolder.tvCategoriesItem1 = (TextView) view.findViewById(R.id.tv_categories_sub_item1);
			mHolder.imgCategoriesItem2 = (ImageView) view.findViewById(R.id.img_categories_sub_item2);
			mHolder.tvCategoriesItem2 = (TextView) view.findViewById(R.id.tv_categories_sub_item2);

			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// The left cell always has an entry, because a row below getCount has 2n below the size:
		// with 5 entries, rows 0 to 2 read indexes 0, 2 and 4.
		categories = mDynaCategoryList.get(position * 2);
		mHolder.tvCategoriesItem1.setText(categories.getTitle());
		imageLoader.displayImage(categories.getCover_url(), mHolder.imgCategoriesItem1, options);

		// With 5 categories, row 2 puts index 4 on the left, and 2*2+1 = 5 is not below 5, so that
		// row takes the else branch.
		if (position * 2 + 1 < mDynaCategoryList.size()) {
			mHolder.imgCategoriesItem2.setVisibility(View.VISIBLE);
			categories = mDynaCategoryList.get(position * 2 + 1);
			mHolder.tvCategoriesItem2.setText(categories.getTitle());
			imageLoader.displayImage(categories.getCover_url(), mHolder.imgCategoriesItem2, options);
		} else {
			// A recycled row may still hold an earlier title, so the title is cleared. INVISIBLE
			// keeps the image's space in the layout.
			mHolder.tvCategoriesItem2.setText(null);
			mHolder.imgCategoriesItem2.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Keeps the four child views in the row's tag, so a reused row skips findViewById.
	 */
	static class ViewHolder {
		ImageView imgCategoriesItem1;
		TextView tvCategoriesItem1;
		ImageView imgCategoriesItem2;
		TextView tvCategoriesItem2;
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
