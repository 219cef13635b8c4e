/*
 * Shows language names as one text row each, and getItem returns the name itself, so a click
 * handler can read the chosen language directly. Recycled rows are reused, but the text view is
 * looked up again on every getView call.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

import java.util.List;

/**
 * Lists Alexa's languages by display name; getItem gives the name back.
 */
public class AlexaLanguageAdapter extends BaseAdapter {
	private List<String> mLanguages;
	private Context mContext;

	public AlexaLanguageAdapter(Context context, List<String> languages) {
		mContext = context;
		mLanguages = languages;
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read without a check.
		return mLanguages.size();
	}

	@Override
	public String getItem(int position) {
		return mLanguages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent, which the SuppressLint covers, the layout params on the row
			// XML's root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_alexa_language, null);
		}
		TextView tvLanguage = (TextView) convertView.findViewById(R.id.tv_language);
		tvLanguage.setText(mLanguages.get(position));
		return convertView;
	}
}
