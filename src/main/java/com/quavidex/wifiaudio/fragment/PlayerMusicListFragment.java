/*
 * Shows the play queue for one page of PlayerMusicListActivity, using the list, RenderController
 * and page index passed to the constructor. A receiver registered in onCreate turns the
 * player-switch broadcast into an MSG_FRAGMENT_UPDATE message on mHandler, which refreshes the
 * adapter. onResume tells the adapter whether this fragment is the activity's current page, and
 * onDestroy unregisters the receiver.
 */
package com.quavidex.wifiaudio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.PlayerMusicListActivity;
import com.quavidex.wifiaudio.adapter.PlayerMusicListAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.playcontrol.MManager;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;

public class PlayerMusicListFragment extends Fragment {
	private ListView listViewSong;
	private RelativeLayout layMusic;
	private TextView tvEmpty;
	private PlayerMusicListAdapter adapter;
	private ArrayList<MusicInfo> music;
	private RenderController mdvDao;
	private Receiver mReceiver;
	private int mIndex;

	/**
	 * Keeps the queue by reference, so the adapter sees later changes to the caller's list.
	 */
	public PlayerMusicListFragment(ArrayList<MusicInfo> musicInfo, RenderController renderController, int index) {
		music = musicInfo;
		mdvDao = renderController;
		mIndex = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = null;
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_playlist, container,
					false);
		}

		LinearLayout control = (LinearLayout) layout
				.findViewById(R.id.control_panel);
		// The control panel and title line of the shared layout are hidden for this embedded use.
		control.setVisibility(View.GONE);
		TextView tileLine = (TextView) layout.findViewById(R.id.textView1);
		tileLine.setVisibility(View.GONE);
		listViewSong = (ListView) layout.findViewById(R.id.list_music);

		adapter = new PlayerMusicListAdapter(music, getActivity(), mHandler,
				listViewSong, Constants.MUSICLIST_PLAYER, mdvDao);
		listViewSong.setAdapter(adapter);
		// Scrolls to the track the controller reports as current.
		listViewSong.setSelection(mdvDao.getCurIndex());
		

		// A null or empty queue replaces the list area with the empty-playlist text.
		if (music == null || music != null && music.size() <= 0) {
			layMusic = (RelativeLayout) layout.findViewById(R.id.lay_music);
			tvEmpty = (TextView) layout.findViewById(R.id.tvEmpty);
			layMusic.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setText(R.string.empty_collect_playlist);
		}
		return layout;
	}

	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// msg.what is read as an ordinal of MManager.MessageType, and a value outside that
			// enum throws; only MSG_FRAGMENT_UPDATE is acted on.
			MManager.MessageType mt = MManager.MessageType.values()[msg.what];
			switch (mt) {
			case MSG_FRAGMENT_UPDATE:
				Log.e("PlayerMusicListFragment", "receive music switch!");
				adapter.notifyDataSetChanged();
				break;
			default:
			}
		}
	};


	@Override
	public void onResume() {
		super.onResume();
		boolean curPage = false;
		// This page counts as current only when its index equals the activity's getIndex.
		if (mIndex == ((PlayerMusicListActivity) getActivity()).getIndex()) {
			curPage = true;
		}
		adapter.updatePlayList(curPage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter("com.quavidex.wifiaudio.playerSwicthMusic");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		// The adapter is flagged as destroyed before the view hierarchy is torn down.
		adapter.setDestory(true);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the same action the filter in onCreate registered for.
			if (intent.getAction().equals("com.quavidex.wifiaudio.playerSwicthMusic")) {
				MManager.sendMessage(mHandler,
						MManager.MessageType.MSG_FRAGMENT_UPDATE, "");
			}
		}
	}
}
