/*
 * Lists every artist in the device's media store with the number of playable tracks under each,
 * loading them on a worker thread while a progress dialog is shown. onCreateView runs its setup
 * once, because rootView is kept. It sets the header and attaches an adapter to a list that is
 * still empty, then loadArtist starts a thread. That thread calls searchLocation and posts the
 * result back to the UI thread to refresh the adapter. searchLocation counts consecutive rows with
 * the same artist, then re-sorts the groups with ArtistComparator. Tapping a row opens that
 * artist's albums through LocalMusicActivity.addAnArtistsAblnumsFragment.
 */
package com.quavidex.wifiaudio.activity.local;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.utils.ArtistComparator;

import java.util.ArrayList;
import java.util.Collections;

/** 歌手对应的fragment */
public class LocalMusicArtistsFragment extends LocalMusicBaseFragment {
	public static final String TAG = "LocalMusicArtistsFragment";
	ListView lvClassification;
	ArrayList<ArtistBean> musicList;// 存放歌手查询返回的结果
	LocalMusicArtistAdapter adapter;
	View rootView;
	/**
	 * One artist row with its name and number of counted tracks; searchLocation always builds it
	 * with a null photoUrl.
	 */
	public static class ArtistBean {
		String photoUrl;// 头像
		String artist;// 歌手名
		int size; // 歌手名下歌曲总数

		public ArtistBean(String photoUrl, String artist, int size) {
			this.photoUrl = photoUrl;
			this.artist = artist;
			this.size = size;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public String getArtist() {
			return artist;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		// Closes the dialog if the user leaves before loading ends; the superclass call then
		// unregisters the play-state receiver.
		Log.e(TAG, "onDestroyView");
		dismissDialog();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container,
					savedInstanceState);
			initTitle();

			initListView(rootView);
			// This runs after initListView because the worker thread delivers its result to the
			// adapter created there.
			loadArtist();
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

	private void initTitle() {
		String title = getString(R.string.local_music_first_level_classification_singer);
		super.setHead(title);
	}

	private void initListView(View rootView) {
		lvClassification = (ListView) rootView.findViewById(R.id.lv_classification);
		// musicList is still null at this point; the rows appear only when loadArtist's callback
		// calls setMusicList.
		adapter = new LocalMusicArtistAdapter(getActivity().getApplicationContext(), musicList);
		lvClassification.setAdapter(adapter);
		lvClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArtistBean ab = (ArtistBean) (parent.getAdapter())
								.getItem(position);
						((LocalMusicActivity) getActivity()).addAnArtistsAblnumsFragment(ab.getArtist());
					}
				});
	}

	/**
	 * Returns the sorted artist list. It returns null when the fragment has no activity, when the
	 * cursor is null, or when there are no rows.
	 */
	private ArrayList<ArtistBean> searchLocation() {
		ArrayList<ArtistBean> list = null;
		ArrayList<ArtistBean> tempList = new ArrayList<ArtistBean>();
		String artist = null; // 每一首的歌手
		String temp = null; // 后一首的歌手

		int size = 0;// 歌曲数目
		String url = null;
		Activity activity = getActivity();
		// This runs on the worker thread, so the fragment may already be detached; returning null
		// avoids calling into a missing activity.
		if (activity == null) {
			return null;
		}
		ContentResolver resolver = activity.getContentResolver();
		// No selection is given, so all audio rows are returned. They are sorted by artist with
		// localized collation so that each artist's rows come together.
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DATA }, null,
				null, MediaStore.Audio.Media.ARTIST
						+ " COLLATE LOCALIZED ASC");
		if (cursor != null) {
			boolean isFirst = cursor.moveToFirst();
			if (isFirst) {// 如果查询结果不为空

				artist = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 第一条歌曲的歌手名
				cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE)); // 第一条歌曲的歌曲名
				url = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				// Same track rule as elsewhere: the path must contain a dot and must not end in
				// ".mp4".
				if (!url.endsWith(".mp4") && url.contains(".")) // 通过是否有。符合判断是否为歌曲的方式
																// 暂时可行
					size = 1;
				isFirst = cursor.moveToNext();
				while (isFirst) {

					temp = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					url = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					//防止歌曲信息为空导致程序出现异常
					if (artist == null && temp == null) {
						// Rows with a null artist never add to a count. While no artist has been
						// seen, a row with a null name is skipped.
						isFirst = cursor.moveToNext();
						continue;
					} else if (artist == null && temp != null) {
						// The first named row after leading null rows becomes the current artist.
						// size is not changed here, so this row's own file is not added.
						artist = temp;
						isFirst = cursor.moveToNext();
						continue;
					} else if (temp == null) {
						// A null name between named rows is skipped and does not end the current
						// run.
						isFirst = cursor.moveToNext();
						continue;
					}
					// Both names are non-null here, so equals cannot throw.
					if (artist.equals(temp)) { // 若两者歌手名相同、则歌手的歌曲数目加1
						if (!url.endsWith(".mp4") && url.contains(".")) // 通过是否有。符合判断是否为歌曲的方式
							// 暂时可行
							size++;
					} else { // 否则、将歌手和歌手对应的歌曲数保存
						// A finished run is saved only if it counted at least one track.
						if(size>0){
						ArtistBean artistBean = new ArtistBean(null, artist, size);
						tempList.add(artistBean);
						}
						artist = temp;
						// The new artist's count starts from this row's own file, giving 1 or 0.
						if (!url.endsWith(".mp4") && url.contains(".")) {
							size = 1;
						} else {
							size = 0;
						}
					}
					isFirst = cursor.moveToNext();
				}
				// 将查询到的而最后一个歌手保存
				cursor.close();
				// The final run has no later row to trigger saving it, so it is saved here when
				// its count is above zero.
				if(size>0){
				ArtistBean artistBean = new ArtistBean(null, artist, size);
				tempList.add(artistBean);
				}
				// After counting, the groups are re-sorted with ArtistComparator, so the final
				// order is the comparator's and not the query's.
				Collections.sort(tempList, new ArtistComparator());
				list = tempList;
			} else {

				cursor.close();
				list = null;
			}
		}
		return list;
	}

	private void loadArtist() {
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// musicList is written on this worker thread and read afterwards inside the UI
				// runnable.
				musicList = searchLocation();
				Activity activity = getActivity();
				// 页面已离开时不再刷新
				if (activity == null) {
					// If the fragment has detached, the result is dropped; onDestroyView has
					// already closed the dialog.
					return;
				}
				// The adapter and the dialog must be changed on the UI thread, so the update is
				// posted there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						// This can pass null when searchLocation found nothing or had no activity.
						adapter.setMusicList(musicList);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private ProgressDialog mProgressDialog;

	private void showDialog() {
		// Shows a modal, indeterminate dialog with an empty title; the reference is kept so that
		// dismissDialog can close it.
		mProgressDialog = ProgressDialog.show(getActivity(), "",
				getResources().getString(R.string.cloud_data_loading), true);
	}

	private void dismissDialog() {
		// The null check and the reset make a second call do nothing; both the loader callback and
		// onDestroyView call this method.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
