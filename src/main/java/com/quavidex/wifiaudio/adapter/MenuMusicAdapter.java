/*
 * Builds the main menu rows from two parallel arrays: the label at each index and the drawable
 * resource at the same index. The row count comes from the label array alone, so the icon array
 * must be at least as long, or getView throws an out-of-bounds error. Each row's title and icon
 * views are cached in a Holder stored in the row's tag and looked up only when the row is first
 * inflated.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.Holder;

/**
 * 主菜单适配器: one row per menu_music entry, with the icon at the same index.
 */
@SuppressLint("InflateParams")
public class MenuMusicAdapter extends BaseAdapter {
	private Context mContext;
	private String[] menuMusics;
	/**
	 * Drawable resource IDs, matched to menuMusics by index; for example row 2 shows menuMusics[2]
	 * with menuImgType[2].
	 */
	private int[] menuImgType;

	public MenuMusicAdapter(Context mContext, String[] menuMusics, int[] menuImgType) {
		this.mContext = mContext;
		this.menuMusics = menuMusics;
		this.menuImgType = menuImgType;
	}

	@Override
	public int getCount() {
		return menuMusics.length;
	}

	@Override
	public Object getItem(int position) {
		return menuMusics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder mHolder;
		if (view == null) {
			// With a null parent the row XML's root layout params are dropped; the class-wide
			// SuppressLint silences the warning about it.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_music, null);
			mHolder = new Holder();
			mHolder.title = (TextView) view.findViewById(R.id.tv_menu_type);
			mHolder.imgMenuType = (ImageView) view.findViewById(R.id.img_menu_type);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		mHolder.title.setText(menuMusics[position]);
		mHolder.imgMenuType.setImageResource(menuImgType[position]);
		return view;
	}
}
