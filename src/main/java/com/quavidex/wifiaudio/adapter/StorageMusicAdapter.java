package com.quavidex.wifiaudio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.MusicInfo;

import java.util.ArrayList;

/**
 * Songs on the speaker's TF card or USB disk: title and artist a row. Row ids are positions,
 * which the screens send back to the speaker as the song's index.
 */
public class StorageMusicAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty so the list can be shown before the first setDate.
	 */
	private ArrayList<MusicInfo> mMusics = new ArrayList<MusicInfo>();

	public StorageMusicAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Takes a copy of the songs and refreshes the list.
	 */
	public void setDate(ArrayList<MusicInfo> musics) {
		// Later changes to the caller's list stay out of the rows until the next setDate; a null
		// argument throws.
		mMusics = new ArrayList<MusicInfo>(musics);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMusics.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_storage_music, null);
		}
		// Both texts are set on every call, so a reused row shows no title or artist from before.
		MusicInfo music = mMusics.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(music.getTitle());
		((TextView) convertView.findViewById(R.id.tv_artist)).setText(music.getArtist());
		return convertView;
	}
}
