/*
 * Binds the album list built by LocalMusicAlbnumsFragment to rows of one shared item layout. Each
 * row shows cover art loaded asynchronously from the album id, the album name and the count of
 * countable songs. Rows are recycled through a ViewHolder kept as the view's tag. The list may be
 * null, and then the adapter reports no rows. The fragment swaps in its query result with
 * setMusicList and then calls notifyDataSetChanged itself.
 */
package com.quavidex.wifiaudio.activity.local;

import android.content.Context;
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
 * 本地音乐一级分类列表的Adapter（专辑分类）
 */
public class LocalMusicAlbnumsAdapter extends BaseAdapter {

    Context context;
    ArrayList<LocalMusicAlbnumsFragment.AlbnumsBean> musicList;

    public LocalMusicAlbnumsAdapter(Context context, ArrayList<LocalMusicAlbnumsFragment.AlbnumsBean> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    @Override
    public int getCount() {
        // A null list, which the fragment's query returns when nothing is found, shows as an empty
        // list, so getItem and getView, which index the list directly, are not reached.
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
        // Views are inflated and looked up once per recycled row; later calls reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_local_music_secondlevel_adapter, parent, false);
            viewHolder.imPhoto = (ImageView) convertView.findViewById(R.id.im_left);
            viewHolder.tvAlbnums = (TextView) convertView.findViewById(R.id.tv_top);
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_bottom);
            viewHolder.imIn = (ImageView) convertView.findViewById(R.id.im_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Resetting to the default cover first keeps a recycled row from showing the previous
        // album's art while the new bitmap loads.
        viewHolder.imPhoto.setBackgroundResource(R.drawable.ic_album_default);
        long albums = Long.valueOf(musicList.get(position).getAlbumsId());
        String url = MediaUtil.getLocalMusicAlbumURL(context,albums);
		viewHolder.imPhoto.setTag(url);	
		AsygetBmp.setBmpAsync(viewHolder.imPhoto, -1, albums, url);

        String artist = musicList.get(position).getAlbnums();
        viewHolder.tvAlbnums.setText(artist);

        int size = musicList.get(position).getSize();
        // The count is concatenated into a String because TextView.setText(int) would treat the
        // number as a string resource id.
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

    /**
     * This only replaces the reference; the caller must call notifyDataSetChanged for the ListView
     * to redraw.
     */
    public void setMusicList(ArrayList<LocalMusicAlbnumsFragment.AlbnumsBean> musicList) {
        this.musicList = musicList;
    }

}
