/*
 * Shows a full-screen bottom popup that lets the user add a chosen list of songs to a playlist.
 * querySql first loads from the database the songs in playlist 0, the playlists' names from
 * SqlUtil in id order, their track counts and one cover song each. The list adapter then shows a
 * create row, a row for playlist 0 and one row per named playlist. Tapping a row opens
 * CreatePlaylistActivity, or adds the chosen songs to the picked playlist through SqlUtil and
 * shows a toast; either way the popup is dismissed. Dismissal clears the shared instance, notifies
 * the caller's handler and restores window alpha.
 */
package com.quavidex.wifiaudio.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.CreatePlaylistActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "InflateParams" })
public class DialogView {
	private View anchorView;
	private PopupWindow pw;
	private Context mContext;
	private DatabaseHelper mySql;
	private Handler mHandler;
	// Songs to add, taken from the caller's list; the constructor replaces this initial empty
	// list.
	private ArrayList<MusicInfo> chosedMusic = new ArrayList<MusicInfo>();
	// Songs of playlist 0; its first song supplies the second row's cover.
	private ArrayList<MusicInfo> musicInfo = new ArrayList<MusicInfo>();
	// One cover song per entry of playlistName, in the same order, so index position-2 serves
	// both.
	private ArrayList<MusicInfo> musics = new ArrayList<MusicInfo>();
	private ArrayList<MusicInfo> musicPlaylist = new ArrayList<MusicInfo>();
	// Playlist name to database id, used both for sorting and for resolving a tapped row to its
	// id.
	private HashMap<String, Integer> hmPlaylist = new HashMap<String, Integer>();
	private ArrayList<String> playlistName = new ArrayList<String>();
	private ArrayList<Integer> listTotal = new ArrayList<Integer>();
	private MusicInfo mInfo;
	// Shared instance for getInstance; onDismiss sets it back to null so the next call builds a
	// fresh popup.
	private static DialogView mInstance = null;
	
	public DialogView(Context context, View layRoot, Handler handler,ArrayList<MusicInfo> musiclists) {
		
		mContext = context;
		mHandler = handler;
		chosedMusic = musiclists;
		anchorView = layRoot;
		showPopup();
	}

	// Until the current popup is dismissed, later calls return the existing instance and ignore
	// their arguments.
	public synchronized static DialogView getInstance(Context context, View layRoot, Handler handler,
			ArrayList<MusicInfo> chosedMusic) {
		if (mInstance == null)
			mInstance = new DialogView(context, layRoot, handler, chosedMusic);
		return mInstance;
	}
	public void showPopup() {
		// Data must be loaded before the adapter is attached, because getCount and getView read
		// the lists filled here.
		querySql();
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_popupwindow, null);

		pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		// The context is cast to Activity here, so the caller must pass an Activity context.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mInstance = null;
				// Message 10001 is sent on every dismissal, whichever row or button caused it.
				mHandler.sendEmptyMessage(10001);
				WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
				lp.alpha = 1f;
				((Activity) mContext).getWindow().setAttributes(lp);
			}
		});
		pw.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.setFocusable(true);
		tv.requestFocus();
		tv.setFocusableInTouchMode(true);
		RelativeLayout layDismiss = (RelativeLayout) view.findViewById(R.id.layDismiss);
		layDismiss.setOnClickListener(mDismissListener);
		
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(mCancelListener);
		
		final ListView playlist = (ListView)view.findViewById(R.id.playlist);
		playlist.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View converView, ViewGroup parent) {
				ViewHolder mHolder;
				if(converView==null){
					converView = LayoutInflater.from(mContext).inflate(R.layout.item_playlist, null);
					mHolder = new ViewHolder();
					mHolder.tvTitle = (TextView) converView.findViewById(R.id.tv_title);
					mHolder.tvTrackCount = (TextView) converView.findViewById(R.id.tv_track_count);
					mHolder.imgAlbum = (ImageView) converView.findViewById(R.id.img_album);
					converView.setTag(mHolder);
				}else{
					mHolder = (ViewHolder) converView.getTag();
				}
				
				// Recycled rows may carry an earlier cover, so each bind first resets the
				// background to the default before asygetBmp may replace it.
				mHolder.imgAlbum.setBackground(mContext.getResources().getDrawable(R.drawable.album_default));
				// Row 0 is the create entry with no count, row 1 is playlist 0, and row n from 2
				// on shows entry n-2 of playlistName; with names A and B, getCount is 4 and row 3
				// shows B.
				if(position==0){
					mHolder.imgAlbum.setImageResource(R.drawable.ic_create_playlist);
					mHolder.tvTitle.setText(R.string.create_playlist);
					mHolder.tvTrackCount.setVisibility(View.INVISIBLE);
				}else if(position==1){
					mHolder.imgAlbum.setImageResource(R.drawable.ic_add_playlist);
					mHolder.tvTitle.setText(R.string.type_song);
					if(musicInfo.size()!=0){
						asygetBmp(mHolder.imgAlbum, musicInfo.get(0));
					}
					mHolder.tvTrackCount.setText(mContext.getResources().getString(R.string.playlist_track_count,musicInfo.size()));
				}else{
					mHolder.imgAlbum.setImageResource(R.drawable.ic_clear_playlist);
					asygetBmp(mHolder.imgAlbum, musics.get(position-2));
					mHolder.tvTitle.setText(playlistName.get(position-2));
					mHolder.tvTrackCount.setText(mContext.getResources().getString(R.string.playlist_track_count,listTotal.get(position-2)));
				}
				return converView;
			}
			
			@Override
			public long getItemId(int position) {
				// The click handler reads this id as the row index, so it must stay equal to the
				// position.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return playlistName.size()+2;
			}
		});
		playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int _position, long id) {
				boolean addSuc=true;
				// Message 10005 goes to the handler before any row is handled, the create row
				// included.
				mHandler.sendEmptyMessage(10005);
				int position = (int) id;
				if(position==0){
					Intent playlistintent = new Intent(mContext,CreatePlaylistActivity.class);
					playlistintent.putExtra("musicinfo", chosedMusic);
					mContext.startActivity(playlistintent);
					pw.dismiss();
				}else if(position==1){
					// Each song goes in by its SD path if it has one, else by its cloud URL; a
					// song with both empty is skipped. addSuc keeps only the last attempted song's
					// result, so the toast reflects that song.
					for(int i=0;i<chosedMusic.size();i++){
						mInfo = chosedMusic.get(i);
						if(!mInfo.SDUrl.equals("")){
							addSuc = SqlUtil.addLocalPlaylist(mContext,mInfo,mInfo.SDUrl,0);
						}else if(!mInfo.cloudUrl.equals("")){
							addSuc = SqlUtil.addPlaylist(mContext,mInfo,mInfo.cloudUrl,0);
						}
					}
					if(addSuc){
						ToastUI.showShort(R.string.toast_add_mornal);
					}else{
						ToastUI.showShort(R.string.toast_already_exist);
					}
					pw.dismiss();
				}else{
					for(int i=0;i<chosedMusic.size();i++){
						mInfo = chosedMusic.get(i);
						if(!mInfo.SDUrl.equals("")){
							// The tapped row's name is mapped back to its database id through
							// hmPlaylist.
							addSuc = SqlUtil.addLocalPlaylist(mContext,mInfo,mInfo.SDUrl,hmPlaylist.get(playlistName.get(position-2)));
						}else if(!mInfo.cloudUrl.equals("")){
							addSuc = SqlUtil.addPlaylist(mContext,mInfo,mInfo.cloudUrl,hmPlaylist.get(playlistName.get(position-2)));
						}
					}
					if(addSuc){
						ToastUI.showShort(mContext.getResources().getString(R.string.toast_add_playlist, playlistName.get(position-2)));
					}else{
						ToastUI.showShort(R.string.toast_already_exist);
					}
					pw.dismiss();
				}
			}
		});
	}
	// Caches a row's views on its tag so recycled rows skip findViewById.
	class ViewHolder{
		TextView tvTitle;
		TextView tvTrackCount;
		ImageView imgMore;
		ImageView imgAlbum;
	}
	
	View.OnClickListener mDismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pw.dismiss();
		}
	};
	
	View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pw.dismiss();
		}
	};
	
	// Same choice of local, cloud or default artwork as AsygetBmp.setBmp, but with album_default
	// as the fallback and this dialog's context. The cloud branch leaves bitmap null, so the
	// default background is set right away.
	private void asygetBmp(final ImageView albumart, MusicInfo mCurInfo){
		Bitmap bitmap = null;
		if(!isEmpty(mCurInfo.getSDUrl())&&!isEmpty(mCurInfo.getAlbumId())&&!isEmpty(mCurInfo.get_id())){
			bitmap=MediaUtil.getArtwork(mContext, Integer.valueOf(mCurInfo.get_id()),
					Integer.valueOf(mCurInfo.getAlbumId()), true, false);
			Drawable drawable= new BitmapDrawable(bitmap);
			albumart.setBackground(drawable);
		}else if(!isEmpty(mCurInfo.getCloudUrl())
				&&(!isEmpty(mCurInfo.getCoverUrl())
						||!isEmpty(mCurInfo.getAlbumUrl()))){
			if(!isEmpty(mCurInfo.getCoverUrl())){
				MediaUtil.asyncLoadCloudFile(mContext, albumart, mCurInfo.getCoverUrl());
			}else
				MediaUtil.asyncLoadCloudFile(mContext	, albumart,mCurInfo.getAlbumUrl());
		}
		if(bitmap==null){
			bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.album_default);
			Drawable drawable= new BitmapDrawable(bitmap);
			albumart.setBackground(drawable);
		}
	}
	// Null and the empty string count as empty; whitespace does not.
	public boolean isEmpty(String mString){
		return mString==null||mString.equals("");
	}
	
	// Appends to playlistName, listTotal and musics without clearing them, so it expects a single
	// run per instance, which the constructor provides.
	private void querySql(){
		mySql = DatabaseHelper.getInstance(mContext);
		musicInfo = (ArrayList<MusicInfo>) mySql.queryPlaylist(musicInfo, 0);
		hmPlaylist = SqlUtil.queryPlaylist(mContext);
		List<Map.Entry<String, Integer>> infoIds = new ArrayList<Map.Entry<String, Integer>>(hmPlaylist.entrySet());
		// Entries sort by ascending playlist id, so names appear in id order.
		Collections.sort(infoIds, new Comparator<Map.Entry<String, Integer>>() {
	            @Override
	            public int compare(Map.Entry<String, Integer> lhs,
	                    Map.Entry<String, Integer> rhs) {
	                return lhs.getValue() < rhs.getValue() ? -1:1;
	            }
	        });
		
		for(int i=0;i<infoIds.size();i++){
			Map.Entry<String, Integer> id = infoIds.get(i);
			playlistName.add(id.getKey());
		}
		// Each outer pass appends one count per name, in playlistName order; the adapter reads
		// only the first playlistName.size() entries, which the first pass fills.
		for(int i=0;i<hmPlaylist.size();i++){
			for(int j=0;j<playlistName.size();j++){
				int total = SqlUtil.queryTotal(mContext, hmPlaylist.get(playlistName.get(j)));
				listTotal.add(total);
			}
		}
		for(int i=0;i<playlistName.size();i++){
			musicPlaylist = (ArrayList<MusicInfo>) mySql.queryPlaylist(musicPlaylist,hmPlaylist.get(playlistName.get(i)));
			if(musicPlaylist.size()!=0){
				musics.add(musicPlaylist.get(0));
			}else{
				// A blank MusicInfo holds the slot for an empty playlist so musics stays aligned
				// with playlistName.
				musics.add(new MusicInfo("", "", "", "", 0, 0, "", "", "", 0, 0, "", "",0));
			}
		}
	}
}
