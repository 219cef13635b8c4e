/*
 * Lists the albums of one artist found in the device's media store, with a count of playable
 * tracks per album, and opens an album's screen when a row is tapped. onCreateView does all the
 * work once: it reads the artist name from the arguments, sets it as the header, runs the media
 * query on the calling thread and hands the grouped list to the adapter. The grouping depends on
 * the query returning rows sorted by album, so that each album's rows sit next to each other and
 * searchLocation can count them in one pass. A tap passes the album name and the artist to
 * LocalMusicActivity.addAnAblnumsFragment.
 */
package com.quavidex.wifiaudio.activity.local;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidex.wifiaudio.R;

import java.util.ArrayList;

/**按歌手名查找专辑 */
public class LocalMusicAnArtistsAlbnumsFragment extends LocalMusicBaseFragment {
	public static final String TAG = "LocalMusicAnArtistsAlbnumsFragment";
	String artists; // 歌手名
	ListView lvClassification;
	ArrayList<AlbnumsBean> musicList;	//存放查询返回的专辑
	View rootView;
	/**
	 * One album row with its id, name and number of counted tracks; searchLocation always leaves
	 * photoUrl null.
	 */
	public static class AlbnumsBean {
		String photoUrl;	//专辑图片
		String albnums;		//专辑
		int size;			//歌曲数目
		long albumsId;		//专辑id
		public AlbnumsBean(long albumsId, String photoUrl, String albnums,
				int size) {
			this.photoUrl = photoUrl;
			this.albnums = albnums;
			this.size = size;
			this.albumsId = albumsId;
		}
		public String getPhotoUrl() {
			return photoUrl;
		}
		public String getAlbnums() {
			return albnums;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
		public long getAlbumsId() {
			return albumsId;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept in the fragment, so later calls return the same view and the query is
		// not repeated.
		if(rootView == null) {
			// The fragment needs an arguments bundle; without one getArguments() returns null and
			// this line throws. A missing key leaves artists null, which is then used both as the
			// title and as the query argument.
			artists = getArguments().getString("key_artists_name");
			// The superclass inflates the layout and finds the header view, so initTitle can only
			// run after this call.
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			initTitle();
			// The query finishes before initListView, so the adapter gets the complete list, or
			// null when nothing was found.
			musicList = searchLocation();
			initListView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public String getBackStackTag() {
		return TAG;
	}

	private void initTitle(){
		super.setHead(artists);
	}
	
	private void initListView(View rootView) {
		lvClassification = (ListView) rootView.findViewById(R.id.lv_classification);
		LocalMusicAnArtistsAlbnumsAdapter adapter = new LocalMusicAnArtistsAlbnumsAdapter(getActivity().getApplicationContext(), musicList);
				lvClassification.setAdapter(adapter);
				lvClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						AlbnumsBean ab = (AlbnumsBean) (parent.getAdapter()).getItem(position);
						((LocalMusicActivity)getActivity()).addAnAblnumsFragment(ab.getAlbnums(),artists);
					}
				});
	}
	
	// 获取歌手的专辑及各专辑的歌曲数目
	private ArrayList<AlbnumsBean> searchLocation() {
		ArrayList<AlbnumsBean> tempList = new ArrayList<AlbnumsBean>();
		String albnum = null; // 每一首的专辑
		String temp = null; // 后一首的的专辑
		long albumId = 0;
		long tempalbumId = 0;
		int size = 0;// 歌曲数目
		String url = null;
		ContentResolver resolver = getActivity().getContentResolver();
		// The artist name is the only argument of a LIKE match, so % or _ in the name act as
		// wildcards. Rows are sorted by album with localized collation so that equal album names
		// come next to each other.
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[]{ MediaStore.Audio.Media.TITLE,	MediaStore.Audio.Media.ALBUM, 	MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.ARTIST + " like ? ", new String[] { artists }, MediaStore.Audio.Media.ALBUM + " COLLATE LOCALIZED ASC");
		// A null cursor and an empty result both give null rather than an empty list.
		if (cursor == null) {
			tempList = null;
		} else {
			boolean isFirst = cursor.moveToFirst();
			if (isFirst) {// 如果查询结果不为空
				// The first row starts the current album run.
				albnum = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)); // 专辑名
				albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); // 歌曲名
				url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				// A row counts as a track only if its path contains a dot and does not end in
				// ".mp4". For example, "/m/a.mp3" counts and "/m/clip.mp4" does not; if the first
				// row does not count, size stays 0.
				if (!url.endsWith(".mp4") && url.contains(".")) // 通过是否有。符合判断是否为歌曲的方式 暂时可行
					size = 1;
				isFirst = cursor.moveToNext();
				while (isFirst) {
					temp = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					tempalbumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					// This comparison also handles null: two null album names count as the same
					// album.
					if (albnum == null ? temp == null : albnum.equals(temp)) { // 如果两个的专辑相同 则专辑里面的歌曲数目加1
						if (!url.endsWith(".mp4") && url.contains(".")) // 通过是否有。符合判断是否为歌曲的方式
							// 暂时可行
							size++;
					}else{
						// 否则 将专辑的名字和歌曲总数保存起来
						if(size>0 && albnum != null){
							// When the album changes, the finished run is saved only if it has a
							// name and at least one counted track. Runs with a null name, or runs
							// made only of .mp4 files, are dropped.
							AlbnumsBean artistBean = new AlbnumsBean(albumId, null, albnum, size);
							tempList.add(artistBean);
						}
						// The new row starts the next run and its own file is counted at once. For
						// example, rows A/a.mp3, A/b.mp3, B/c.mp4 save A with size 2 when B
						// arrives; B starts at 0 and is not saved.
						albnum = temp;
						albumId = tempalbumId;
						if (!url.endsWith(".mp4") && url.contains("."))
							size = 1;
						else
							size = 0;
					}
					isFirst = cursor.moveToNext();
				}
				// 将查询的最后一个专辑保存
				cursor.close();
				// The last run has no later row to trigger saving it, so it is saved here after
				// the loop, under the same conditions.
				if(size>0 && albnum != null){
				AlbnumsBean artistBean = new AlbnumsBean(albumId, null, albnum, size);
				tempList.add(artistBean);
				}
			} else {
				cursor.close();
				tempList = null;
			}
		}
		return tempList;
	}
	
}
