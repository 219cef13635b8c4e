/*
 * Feeds a list view one row per artist: a fixed artist icon, the artist name, the bean's size
 * value and an arrow icon. Rows are recycled through a ViewHolder kept in each row's tag, so the
 * four child views are looked up only when a row is first inflated. setMusicList swaps the backing
 * list without notifying the view, so the caller calls notifyDataSetChanged for the rows to
 * change.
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

import java.util.ArrayList;

/**
 * 本地音乐一级分类列表的Adapter（歌手分类）
 */
public class LocalMusicArtistAdapter extends BaseAdapter {

    Context context;
    ArrayList<LocalMusicArtistsFragment.ArtistBean> musicList;

    public LocalMusicArtistAdapter(Context context, ArrayList<LocalMusicArtistsFragment.ArtistBean> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    @Override
    public int getCount() {
        // The list stays null until loading finishes or when no songs are found.
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, there is no null check here; with a null list getCount is zero, so no
        // row position reaches this.
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points at a different artist once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with false applies the row XML's layout params without adding the
            // row, which the list view does itself.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_local_music_secondlevel_adapter, parent, false);
            viewHolder.imPhoto = (ImageView) convertView.findViewById(R.id.im_left);
            viewHolder.tvArtist = (TextView) convertView.findViewById(R.id.tv_top);
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_bottom);
            viewHolder.imIn = (ImageView) convertView.findViewById(R.id.im_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every row gets the same icon, set as the background rather than as the image.
        viewHolder.imPhoto.setBackgroundResource(R.drawable.ic_local_music_artist);
        viewHolder.tvArtist.setText(musicList.get(position).getArtist());
        // The count is turned into a string, because an int would be read as a resource ID.
        viewHolder.tvSize.setText(musicList.get(position).getSize() + "");
        viewHolder.imIn.setImageResource(R.drawable.ic_in);
        return convertView;
    }

    private static class ViewHolder {
        ImageView imPhoto;
        TextView tvArtist;
        TextView tvSize;
        ImageView imIn;
    }

    /**
     * Null is accepted; getCount then treats the list as empty.
     */
    public void setMusicList(ArrayList<LocalMusicArtistsFragment.ArtistBean> musicList) {
        this.musicList = musicList;
    }

}
