/*
 * Builds a scrolling instruction list: seven text headings first, then step images. Images come
 * from Chinese or English drawable resources, picked once in the constructor from the default
 * locale's language. The draw array sets the row count (37). The list view passed in is kept so
 * scollToItem can jump to a given row.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavidex.wifiaudio.R;

import java.util.Locale;

public class InstructAdapter extends BaseAdapter {

	/**
	 * The first eight entries are padding so that each index equals its list position; positions 0
	 * to 6 show text, so those entries are never loaded, and position 7 loads instruct_null.
	 */
	private int[] draw;
	/**
	 * Holds exactly seven headings, matching the position<7 test in getView.
	 */
	private int[] title;
	private Context mContext;
	private ListView textInstruct;

	public InstructAdapter(Context mContext, ListView textInstruct) {
		this.mContext = mContext;
		this.textInstruct = textInstruct;
		// Read only here, so a locale change takes effect on images only when a new adapter is
		// built.
		String language =  Locale.getDefault().getLanguage();
		title = new int[]{R.string.instruct_one,R.string.instruct_two,R.string.instruct_three,R.string.instruct_four,R.string.instruct_five,
				R.string.instruct_six,R.string.instruct_seven};
		Log.e("instruct",language);
		// Only the language code "zh" selects the Chinese images; every other language, including
		// an empty code, gets the _en set.
		if(language.equals("zh")){
			draw = new int[] {R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,
					R.drawable.instruct_null,R.drawable.instruct_first_one,R.drawable.instruct_first_two,R.drawable.instruct_first_three,R.drawable.instruct_first_four,R.drawable.instruct_first_five,
					R.drawable.instruct_first_six,R.drawable.instruct_first_seven,R.drawable.instruct_first_eight,R.drawable.instruct_first_nine,R.drawable.instruct_first_ten,R.drawable.instruct_second_one,
					R.drawable.instruct_second_two,R.drawable.instruct_second_three,R.drawable.instruct_third_one,R.drawable.instruct_third_two,
					R.drawable.instruct_third_three,R.drawable.instruct_third_four,R.drawable.instruct_fouth_one,R.drawable.instruct_fourth_two,R.drawable.instruct_fourth_three
					,R.drawable.instruct_fourth_four,R.drawable.instruct_fifth_one,R.drawable.instruct_fifth_two,
					R.drawable.instruct_sixth_one,R.drawable.instruct_sixth_two,
					R.drawable.instruct_seventh_one,R.drawable.instruct_seventh_two,R.drawable.instruct_seventh_three
					,R.drawable.instruct_seventh_four};
		}else{
			draw = new int[] {R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,R.drawable.instruct_null,
					R.drawable.instruct_null,R.drawable.instruct_first_one_en,R.drawable.instruct_first_two_en,R.drawable.instruct_first_three_en,R.drawable.instruct_first_four_en,R.drawable.instruct_first_five_en,
					R.drawable.instruct_first_six_en,R.drawable.instruct_first_seven_en,R.drawable.instruct_first_eight_en,R.drawable.instruct_first_nine_en,R.drawable.instruct_first_ten_en,R.drawable.instruct_second_one_en,
					R.drawable.instruct_second_two_en,R.drawable.instruct_second_three_en,R.drawable.instruct_third_one_en,R.drawable.instruct_third_two_en,
					R.drawable.instruct_third_three_en,R.drawable.instruct_third_four_en,R.drawable.instruct_fouth_one_en,R.drawable.instruct_fourth_two_en,R.drawable.instruct_fourth_three_en
					,R.drawable.instruct_fourth_four_en,R.drawable.instruct_fifth_one_en,R.drawable.instruct_fifth_two_en,
					R.drawable.instruct_sixth_one_en,R.drawable.instruct_sixth_two_en,
					R.drawable.instruct_seventh_one_en,R.drawable.instruct_seventh_two_en,R.drawable.instruct_seventh_three_en
					,R.drawable.instruct_seventh_four_en};
		}
	}

	@Override
	public int getCount() {
		return draw.length;
	}
	
	/**
	 * setSelection jumps the list straight to the row, without a smooth scroll; callers pass a
	 * list position, for example 8 for the first image after the headings.
	 */
	public void scollToItem(int position){
		Log.e("devlog","position:"+position);
		textInstruct.setSelection(position);
		// Rebinds the visible rows after the jump.
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no row is reused; the lint
		// suppressions cover this and the null parent.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_instruct, null);
		TextView tv = (TextView) view.findViewById(R.id.tvInstruct);
		RelativeLayout layText = (RelativeLayout) view.findViewById(R.id.layText);
		RelativeLayout layImg = (RelativeLayout) view.findViewById(R.id.layImage);
		ImageView img = (ImageView) view.findViewById(R.id.imageInstruct);
		
		// Position 3 shows title[3] with the image area hidden, and position 8 hides the text and
		// loads draw[8], the first step image.
		if(position<7){
			tv.setText(title[position]);
			layImg.setVisibility(View.GONE);
			layText.setVisibility(View.VISIBLE);
		}else{
			layText.setVisibility(View.GONE);
			layImg.setVisibility(View.VISIBLE);
			// Glide loads the resource asynchronously with no placeholder and fades it in once
			// ready.
			Glide.with(mContext).load(draw[position]).placeholder(null).crossFade().into(img);
		}
		
		return view;
	}

}
