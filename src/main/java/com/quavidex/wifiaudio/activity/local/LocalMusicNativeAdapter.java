/*
 * Backs the fixed list of three local-music categories, pairing each label with its icon by index.
 * stringId, iconId and classificationName must keep the same length and order, because getView
 * reads all three at the same position. The labels are turned into text once, in the constructor,
 * using the given context.
 */
package com.quavidex.wifiaudio.activity.local;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

public class LocalMusicNativeAdapter extends BaseAdapter {
	Context context;
	/**
	 * Order matters: the click handler in LocalMusicNativeFragment uses 0 for songs, 1 for singers
	 * and 2 for albums.
	 */
	int[] stringId=new int[]{R.string.local_music_first_level_classification_song,R.string.local_music_first_level_classification_singer,R.string.local_music_first_level_classification_albums};
	String[] classificationName=new String[stringId.length];
	int[] iconId = new int[] { R.drawable.ic_local_music_song,R.drawable.ic_local_music_artist, R.drawable.ic_local_music_albums};

	public LocalMusicNativeAdapter(Context context) {
		this.context = context;
		initClassificationName(context);
	}
	
	private void initClassificationName(Context context){
		for(int i=0;i<stringId.length;i++){
			classificationName[i]=context.getString(stringId[i]);
		}
	}
	
	@Override
	public int getCount() {
		return classificationName.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id, not the label text.
		return stringId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to reuse; recycled rows get their child
		// views back from the ViewHolder tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_local_music_native_adapter, parent,false);
			viewHolder.imIcon=(ImageView) convertView.findViewById(R.id.im_icon);
			viewHolder.tvClassificationName=(TextView) convertView.findViewById(R.id.tv_classification_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.imIcon.setImageResource(iconId[position]);
		viewHolder.tvClassificationName.setText(classificationName[position]);
		// Even positions (0 and 2) get the ligblack colour and odd positions are transparent. Both
		// branches set the colour, so a recycled row never keeps its old background.
		if(position%2==0){		
			convertView.setBackgroundColor(context.getResources().getColor(R.color.ligblack));
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}


private static class ViewHolder {
	ImageView imIcon;
	TextView tvClassificationName;
}

}
