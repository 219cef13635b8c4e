/*
 * Binds the albums of one artist, built by LocalMusicAnArtistsAlbnumsFragment, to rows of the same
 * item layout the all-albums adapter uses. Each row shows the cover loaded asynchronously from the
 * album id, the album name and its song count. Views are recycled through a ViewHolder kept in the
 * row's tag. A null list shows as no rows, and the list is fixed at construction because the class
 * has no setter.
 */
package com.quavidex.wifiaudio.activity.local;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.utils.AsygetBmp;
import com.quavidex.wifiaudio.utils.MediaUtil;

import java.util.ArrayList;

/**
 * 本地音乐某一歌手的专辑列表Adapter
 */
public class LocalMusicAnArtistsAlbnumsAdapter extends BaseAdapter {

	Context context;
	ArrayList<LocalMusicAnArtistsAlbnumsFragment.AlbnumsBean> musicList;

	public LocalMusicAnArtistsAlbnumsAdapter(Context context,
											ArrayList<LocalMusicAnArtistsAlbnumsFragment.AlbnumsBean> musicList) {
		this.context = context;
		this.musicList = musicList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView, which index the list directly,
		// are not reached.
		return musicList == null ? 0 : musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_local_music_secondlevel_adapter,
							parent, false);
			viewHolder.imPhoto = (ImageView) convertView.findViewById(R.id.im_left);
			viewHolder.tvAlbnums = (TextView) convertView.findViewById(R.id.tv_top);
			viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_bottom);
			viewHolder.imIn = (ImageView) convertView.findViewById(R.id.im_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Resetting to the default cover before the async load keeps a recycled row from showing
		// another album's art.
		viewHolder.imPhoto.setBackgroundResource(R.drawable.ic_album_default);
		long albums = Long.valueOf(musicList.get(position).getAlbumsId());
		// Logs each album id, under an empty tag, as the row is bound.
		Log.e("", "albums id="+albums);
        String url = MediaUtil.getLocalMusicAlbumURL(context,albums);
		viewHolder.imPhoto.setTag(url);	
		AsygetBmp.setBmpAsync(viewHolder.imPhoto,-1,albums,url);
		
		String artist = musicList.get(position).getAlbnums();
		viewHolder.tvAlbnums.setText(artist);

		int size = musicList.get(position).getSize();
		// The int is turned into text because setText(int) would look the number up as a string
		// resource id.
		viewHolder.tvSize.setText(size + "");

		viewHolder.imIn.setImageResource(R.drawable.ic_in);

		return convertView;
	}

	private static class ViewHolder {
		ImageView imPhoto;
		TextView tvAlbnums;
		TextView tvSize;
		ImageView imIn;
	}
}
