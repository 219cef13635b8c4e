/*
 * Binds a list of playlists to rows of item_collect_album, one row per entry in playlistName. Each
 * row view is recycled through ViewHolder and then gets an icon, a title and a track-count label.
 * The MusicInfo for the same position in musics picks the artwork painted behind the icon. The
 * lists are read in parallel by position, so listTotal and musics must be at least as long as
 * playlistName.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.utils.MediaUtil;

import java.util.ArrayList;

public class CollectPlaylistAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    Activity activity;
    /**
     * Parallel lists indexed by row position; the constructor replaces these empty defaults with
     * the caller's own list objects rather than copies.
     */
    private ArrayList<String> playlistName = new ArrayList<>();
    private ArrayList<Integer> listTotal = new ArrayList<>();
    private ArrayList<MusicInfo> musicPlaylist = new ArrayList<>();
    private ArrayList<MusicInfo> musics = new ArrayList<>();

    private static final String TAG = "CloudAlbumsAdapter";

    public CollectPlaylistAdapter(Activity activity, ArrayList<String> playlistName, ArrayList<Integer> listTotal,
                                  ArrayList<MusicInfo> musicPlaylist, ArrayList<MusicInfo> musics) {
        super();
        this.activity = activity;
        this.playlistName = playlistName;
        this.listTotal = listTotal;
        this.musicPlaylist = musicPlaylist;
        this.musics = musics;
    }


    @Override
    public int getCount() {
        // Only playlistName sets the row count, so a shorter listTotal or musics makes getView
        // throw IndexOutOfBoundsException.
        return playlistName == null ? 0 : playlistName.size();
    }

    @Override
    public Object getItem(int arg0) {
        // No item object is exposed; callers must read row data from the lists by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_collect_album, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView)
                    convertView.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            mHolder.tvTrackCount = (TextView) convertView
                    .findViewById(R.id.tv_track_count);
            mHolder.imgMore = (ImageView) convertView
                    .findViewById(R.id.img_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Row 0 shows the add icon and every other row the clear icon; these are set as the image,
        // while asygetBmp paints artwork as the background, so the icon is drawn on top of the
        // artwork.
        if (position == 0) {
            mHolder.imgAlbum.setImageResource(R.drawable.ic_add_playlist);
        } else {
            mHolder.imgAlbum.setImageResource(R.drawable.ic_clear_playlist);
        }
        // A null entry in musics is allowed and yields the default artwork.
        asygetBmp(mHolder.imgAlbum, musics.get(position));
        mHolder.tvTitle.setText(playlistName.get(position));
        // The Integer count is passed as the format argument of the playlist_track_count string.
        mHolder.tvTrackCount.setText(activity.getString(
                R.string.playlist_track_count, listTotal.get(position)));
        return convertView;
    }

    // Local tracks use the media store artwork, cloud tracks load their cover asynchronously
    @SuppressLint("NewApi")
    private void asygetBmp(ImageView albumart, MusicInfo musicInfo) {
        Bitmap bitmap = null;
        if (musicInfo == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.album_default);
            Drawable drawable = new BitmapDrawable(bitmap);
            albumart.setBackground(drawable);
        } else {
            // The local branch needs all three fields non-empty; Integer.valueOf throws
            // NumberFormatException if the id or album id is not numeric.
            if (!isEmpty(musicInfo.getSDUrl()) && !isEmpty(musicInfo.getAlbumId())
                    && !isEmpty(musicInfo.get_id())) {
                bitmap = MediaUtil.getArtwork(activity, Integer.valueOf(musicInfo.get_id()),
                        Integer.valueOf(musicInfo.getAlbumId()), true, false);
                Drawable drawable = new BitmapDrawable(bitmap);
                albumart.setBackground(drawable);
            } else if (!isEmpty(musicInfo.getCloudUrl()) && (!isEmpty(musicInfo.getCoverUrl())
                    || !isEmpty(musicInfo.getAlbumUrl()))) {
                // The cover URL wins over the album URL when both are present.
                if (!isEmpty(musicInfo.getCoverUrl())) {
                    MediaUtil.asyncLoadCloudFile(activity, albumart,
                            musicInfo.getCoverUrl());
                } else {
                    MediaUtil.asyncLoadCloudFile(activity, albumart,
                            musicInfo.getAlbumUrl());
                }
            }
            // Covers the cloud branch, where bitmap is never assigned, a local lookup that
            // returned null, and a MusicInfo matching neither branch; all of these get the default
            // background.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.album_default);
                Drawable drawable = new BitmapDrawable(bitmap);
                albumart.setBackground(drawable);
            }
        }
    }


    /**
     * Only null and the zero-length string count as empty; a string of spaces does not.
     */
    public boolean isEmpty(String s) {
        if (s == null || s.equals("")) {
            return true;
        } else {
            return false;
        }
    }


    static class ViewHolder {
        ImageView imgAlbum;
        TextView tvTitle;
        TextView tvTrackCount;
        ImageView imgMore;
    }
}
