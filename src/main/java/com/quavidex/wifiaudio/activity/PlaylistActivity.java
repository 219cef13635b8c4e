/*
 * Shows the tracks of one saved playlist, whose id comes from the launching intent, and lets the
 * user play them, delete them, move them into other playlists, or bind the whole list to a device
 * hotkey. Tracks are loaded from the database into the shared music list, which
 * CollectTracksAdapter renders; UI changes are routed through mHandler message codes so the
 * adapter and dialogs can trigger them too. A browse mode plays tracks on tap, while an edit mode,
 * entered from the editor icon and left from the complete button or after a removal, toggles
 * per-row checkmarks kept in the adapter's isChose map. Play requests are broadcast with the track
 * list, and hotkeys are pushed to every DLNA device in deviceList.
 */
package com.quavidex.wifiaudio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.CollectTracksAdapter;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.http.HotKeyOpt;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.DeleteUtil;
import com.quavidex.wifiaudio.utils.DialogView;
import com.quavidex.wifiaudio.utils.HotKeyUtil;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

/**
 * 歌单管理
 */
public class PlaylistActivity extends BaseActivity implements View.OnClickListener {

	private SwipeMenuListView listViewSong;
	private TextView tvTitle, tvEmpty;
	private View layView;
	private CollectTracksAdapter adapterTrack;
	private ImageView imgEditor, imgChooseAll, imgSelectHotKey, imgLeft,
			imgRight;
	private RelativeLayout layChoose, layBar, layPlayall, layChooseall,
			layPlaystate, layMusic;
	private LinearLayout layComplete, layChooseAction, laySingleTitle,
			layDoubleTitle, lay;
	private TextView tvAddPlaylist, tvRemovePlaylist, tvChooseAll;
	private AnimationDrawable animation;
	private PlaylistReceiver receiver;

	private SQLiteDatabase mDB;
	/**
	 * True while the hotkey selector row (lay) is shown; the selector icon and message 10002 keep
	 * it in step with that row.
	 */
	private boolean isVisib = false;
	private int mScreenWidth = 0;
	/**
	 * Set to a tenth of the screen width in onCreate, then replaced by a fifth in initTabColumn
	 * before any item uses it.
	 */
	private int mItemWidth = 0;
	/**
	 * After any row tap in edit mode this points at the adapter's own isChose map, keyed by track
	 * index.
	 */
	private HashMap<Integer, Boolean> hmCheoseAll = new HashMap<Integer, Boolean>();
	/**
	 * Reused by the choose-all button: every index from 0 to music.size()-1 is written true or
	 * false, then handed to the adapter.
	 */
	private HashMap<Integer, Boolean> hmChosed = new HashMap<Integer, Boolean>();
	private ArrayList<MusicInfo> music = new ArrayList<MusicInfo>();
	/**
	 * playlist is the database id of the shown list; mHotKeyValue is its bound hotkey, where 0
	 * means none and 1 to 9 pick a key.
	 */
	private int playlist, mHotKeyValue = 0;
	private DatabaseHelper mySql;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;
	public ImageView shade_left;
	public ImageView shade_right;
	private List<Device> deviceList;
	private String Url = "";
	private HotKeyOpt mHotKeyOpt;
	/**
	 * isChosed marks edit mode; isAll true means the next choose-all tap selects everything;
	 * playState mirrors playback for the title animation.
	 */
	private boolean isChosed = false, isAll = true, playState = false;

	/**
	 * Indexed by mHotKeyValue or tab position, so entry 0 is the no-hotkey icon and entries 1 to 9
	 * match key numbers.
	 */
	int[] imageHotkeyId = { R.drawable.icon_hotkey_null,
			R.drawable.icon_hotkey_1, R.drawable.icon_hotkey_2,
			R.drawable.icon_hotkey_3, R.drawable.icon_hotkey_4,
			R.drawable.icon_hotkey_5, R.drawable.icon_hotkey_6,
			R.drawable.icon_hotkey_7, R.drawable.icon_hotkey_8,
			R.drawable.icon_hotkey_9 };// 热键选择图片

	/**
	 * Same indexing as imageHotkeyId, used while the selector row is open.
	 */
	int[] imageHotkeyEnableId = { R.drawable.icon_hotkey_enable_null,
			R.drawable.icon_hotkey_enable_1, R.drawable.icon_hotkey_enable_2,
			R.drawable.icon_hotkey_enable_3, R.drawable.icon_hotkey_enable_4,
			R.drawable.icon_hotkey_enable_5, R.drawable.icon_hotkey_enable_6,
			R.drawable.icon_hotkey_enable_7, R.drawable.icon_hotkey_enable_8,
			R.drawable.icon_hotkey_enable_9 };// 热键可点击图片

	/**
	 * Central UI dispatcher, so the adapter and DialogView, which receive this handler, can drive
	 * the same state changes as this activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10001:// 收藏列表
				adapterTrack.notifyDataSetChanged();
				break;
			case 10002:// 隐藏热键选择
				lay.setVisibility(View.GONE);
				imgSelectHotKey
						.setImageResource(imageHotkeyId[mHotKeyValue]);
				isVisib = false;
				break;
			case 10003:// 返回没有全选
				imgChooseAll.setImageResource(R.drawable.ic_playlist_choose);
				tvChooseAll.setText(getResources().getString(R.string.choose_all));
				break;
			case 10004:// 选择播放列表全部
				imgChooseAll.setImageResource(R.drawable.ic_playlist_chosed);
				tvChooseAll.setText(getResources().getString(R.string.choose_none));
				break;
			// Leaves edit mode: clears all checkmarks, resets choose-all to its select state and
			// swaps the selection bar back to the normal bar.
			case 10005:// 取消播放列表选择
				adapterTrack.reset();
				isAll = true;
				isChosed = false;
				imgChooseAll.setImageResource(R.drawable.ic_playlist_choose);
				tvChooseAll.setText(getResources().getString(R.string.choose_all));
				adapterTrack.unChosed();
				layChoose.setVisibility(View.GONE);
				layBar.setVisibility(View.VISIBLE);
				layChooseAction.setVisibility(View.GONE);
				break;
			// Results of HotKeyOpt requests; success and failure both delete the cached hotkey
			// file through DeleteUtil.
			case 21006:// 热键设置成功
				Log.e("isEmpty", "MSG_SET_TRACK_HOTKEY_SUCC");
				DeleteUtil.deleteFile(PlaylistActivity.this);
				break;
			case 21007:// 热键设置失败
				Log.e("isEmpty", "MSG_SET_TRACK_HOTKEY_FAIL");
				DeleteUtil.deleteFile(PlaylistActivity.this);
				break;
			}
		}

	};

	/**
	 * In edit mode a tap toggles that row's check; otherwise it starts playback at the tapped
	 * track, using the row id as the track index.
	 */
	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			adapterTrack.reset();
			if (isChosed) {
				// Only an existing key equal to id is flipped, so a row with no entry in isChose
				// stays unchecked.
				Iterator iter = adapterTrack.isChose.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Integer key = (Integer) entry.getKey();
					if (key == (int) id) {
						if (adapterTrack.isChose.get((int) id)) {
							adapterTrack.isChose.put((int) id, false);
						} else {
							adapterTrack.isChose.put((int) id, true);
						}
					}
				}
				adapterTrack.notifyDataSetChanged();
				// 检查选择
				int j = 0;
				hmCheoseAll = adapterTrack.isChose;
				// Counts checked indexes; a missing key counts as unchecked. With 3 tracks and 2
				// checked, j is 2, so 10003 shows the select-all label; with all 3 checked, 10004
				// shows select-none.
				for (int i = 0; i < music.size(); i++) {
					boolean checked;
					Boolean chosed = hmCheoseAll.get(i);
					if (chosed != null) {
						checked = chosed.booleanValue();
					} else {
						checked = false;
					}
					if (checked) {
						j++;
					}
				}
				if (j != music.size()) {
					mHandler.sendEmptyMessage(10003);
				} else if (j == music.size()) {
					mHandler.sendEmptyMessage(10004);
				}
			} else {
				mHandler.sendEmptyMessage(10002);
				showLoadDataToast();
				Intent intent = new Intent("com.quavidex.wifiaudio.play");
				intent.putExtra("musicInfoList", music);
				intent.putExtra("listIndex", (int) id);
				// With no DLNA device found the player service is told to play locally; otherwise
				// it reuses the last device.
				if (deviceList.size() == 0) {
					intent.putExtra("deviceIP", "localPlayer");
				} else {
					intent.putExtra("deviceIP", "lastDevice");
				}
				sendBroadcast(intent);
				Intent intentPlay = new Intent();
				intentPlay.setClass(PlaylistActivity.this, PlayActivity.class);
				intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
				startActivity(intentPlay);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_playlist);
		super.onCreate(savedInstanceState);
		mScreenWidth = getWindowsWidth(this);
		mItemWidth = mScreenWidth / 10;
		mySql = DatabaseHelper.getInstance(PlaylistActivity.this);
		mDB = mySql.getWritableDatabase();
		reReceiver();
		initUI();
		initTitle();
		initSwipeMenu();
		searchSql();
		initView();
	}

	/**
	 * Binds views, hides the selection bar and hotkey row, and wires the adapter to the shared
	 * music list, layView, mHandler and the list view.
	 */
	private void initUI() {
		layPlayall = (RelativeLayout) findViewById(R.id.lay_playall);
		lay = (LinearLayout) findViewById(R.id.lay_audio);
		imgSelectHotKey = (ImageView) findViewById(R.id.img_hotkey_select);
		layView = findViewById(R.id.lay_musiclist);
		listViewSong = (SwipeMenuListView) findViewById(R.id.list_music);
		imgEditor = (ImageView) findViewById(R.id.img_editor_playlist);
		layChoose = (RelativeLayout) findViewById(R.id.lay_choose);
		layChooseall = (RelativeLayout) findViewById(R.id.lay_chooseall);
		layComplete = (LinearLayout) findViewById(R.id.lay_complete);
		layChooseAction = (LinearLayout) findViewById(R.id.lay_choose_action);
		tvAddPlaylist = (TextView) findViewById(R.id.tvAddPlaylist);
		tvRemovePlaylist = (TextView) findViewById(R.id.tvRemovePlaylist);
		tvChooseAll = (TextView) findViewById(R.id.tvChooseAll);
		imgChooseAll = (ImageView) findViewById(R.id.imgChooseAll);
		layBar = (RelativeLayout) findViewById(R.id.lay_bar);
		layMusic = (RelativeLayout) findViewById(R.id.lay_music);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);

		layBar.setVisibility(View.VISIBLE);
		// 热键选择
		lay.setVisibility(View.GONE);
		// 设置监听
		layPlayall.setOnClickListener(this);
		imgSelectHotKey.setOnClickListener(this);
		imgEditor.setOnClickListener(this);
		layChoose.setVisibility(View.GONE);
		layChooseall.setOnClickListener(this);
		layComplete.setOnClickListener(this);
		layChooseAction.setVisibility(View.GONE);
		tvAddPlaylist.setOnClickListener(this);
		tvRemovePlaylist.setOnClickListener(this);

		// Adapter
		adapterTrack = new CollectTracksAdapter(PlaylistActivity.this, music,
				layView, mHandler, listViewSong);
		listViewSong.setAdapter(adapterTrack);

		// Listener
		listViewSong.setOnItemClickListener(mClickListener);

		listViewSong.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a drag calls adapterTrack.reset(), as do most taps in this activity.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					adapterTrack.reset();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Shows the single-title header, fills it with the playlistname extra, and starts or stops the
	 * playing animation from Constants.IS_PLAYING.
	 */
	private void initTitle() {
		laySingleTitle = (LinearLayout) findViewById(R.id.single_title);
		layDoubleTitle = (LinearLayout) findViewById(R.id.double_title);
		laySingleTitle.setVisibility(View.VISIBLE);
		layDoubleTitle.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		imgSelectHotKey = (ImageView) findViewById(R.id.img_hotkey_select);
		imgLeft.setOnClickListener(this);
		imgRight.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
		layPlaystate.setOnClickListener(this);
		animation = (AnimationDrawable) imgRight.getBackground();
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}
		tvTitle.setText(getIntent().getStringExtra("playlistname"));
	}

	private void initView() {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		setChangelView();
	}

	/**
	 * 初始化Column栏目数据
	 */
	private void setChangelView() {
		initColumnData();
		initTabColumn();
	}

	/**
	 * Takes the DLNA device list once; later device changes are not re-read on this screen.
	 */
	private void initColumnData() {
		DLNAContainer.getInstance();
		deviceList = DLNAContainer.getDevices();
	}

	/**
	 * 初始化Tab
	 */
	private void initTabColumn() {
		// Builds one image tab per hotkey slot plus the no-hotkey slot: with the default of 9
		// keys, count is 10, one per entry of imageHotkeyId.
		mRadioGroup_content.removeAllViews();
		int count = getHotKeyNum() + 1;
		mItemWidth = mScreenWidth / 5;
		float densityLight = this.getResources().getDisplayMetrics().density;
		// Vertical margin grows with density: at density 2 it is 10 * 2.5 = 25 px.
		float margin = 10 * (densityLight + 0.5f);
		mColumnHorizontalScrollView.setParam(PlaylistActivity.this, mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, ll_more_columns,
				rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView columnImageView = new ImageView(this);
			columnImageView.setImageResource(imageHotkeyId[i]);
			params.setMargins(0, (int) margin, 0, (int) margin);
			columnImageView.setPadding(
					(int) (3 * getResources().getDisplayMetrics().density),
					(int) (3 * getResources().getDisplayMetrics().density),
					(int) (3 * getResources().getDisplayMetrics().density),
					(int) (3 * getResources().getDisplayMetrics().density));
			columnImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The inner i shadows the loop index; here it is the position of the tapped
					// child, which doubles as the hotkey number.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
						} else {
							localView.setSelected(true);
							lay.setVisibility(View.GONE);
							// 发送热键
							if (i == 0) {
								if (mHotKeyValue != 0) {
									setHotKeyClear(mHotKeyValue);// 清除热键
								}
							} else {
								setHotKey(i);
							}
							mHotKeyValue = i;
							// The choice is stored in the database even when no device is present,
							// so searchSql reads it back on the next load.
							SqlUtil.updataTrackHotKey(PlaylistActivity.this,
									playlist, i);
							imgSelectHotKey
									.setImageResource(imageHotkeyId[i]);
							isVisib = false;
						}
					}
				}
			});
			mRadioGroup_content.addView(columnImageView, i, params);
		}
	}

	/**
	 * Number of hotkeys from the wifiAudio preferences, 9 when never stored.
	 */
	private int getHotKeyNum() {
		SharedPreferences sp = getSharedPreferences("wifiAudio", MODE_PRIVATE);
		int hotkeyNum = sp.getInt("hotkeyNumber", 9);
		return hotkeyNum;
	}

	/**
	 * 设置热键
	 */
	private void setHotKey(int numkey) {
		// Builds the hotkey file content from the cloud URLs, one per line, skipping tracks
		// without one.
		Url = "";
		// 转换地址存入文档
		for (int j = music.size() - 1; j >= 0; j--) {
			String playUrl = music.get(j).getCloudUrl();
			if (!playUrl.equals("")) {
				Url = playUrl + "\n" + Url;
			}
		}
		// 热键内容写入文档
		Log.e("isEmpty", "" + Url);
		HotKeyUtil.saveFile(Url);
		if (deviceList.size() > 0) {
			ToastUI.showShort(R.string.hotkey_setting);
		} else {
			ToastUI.showShort(R.string.audio_notfound);
		}
		// Created once with mHandler, so replies come back as messages 21006 and 21007.
		if (mHotKeyOpt == null) {
			mHotKeyOpt = HotKeyOpt.getInstance(PlaylistActivity.this, mHandler);
		}
		// Each device gets the same key number and cache file path; an exception on one device is
		// printed and the loop moves on.
		for (int index = 0; index < deviceList.size(); index++) {
			try {
				mHotKeyOpt.setTrackHotKey(deviceList.get(index).getDeviceIPAddress(), numkey, Constants.HOTKEY_CACHE_PATH);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 清除热键
	 */
	private void setHotKeyClear(int numkey) {
		if (deviceList.size() > 0) {
			ToastUI.showShort(R.string.hotkey_setting);
		} else {
			ToastUI.showShort(R.string.audio_notfound);
		}
		if (mHotKeyOpt == null) {
			mHotKeyOpt = HotKeyOpt.getInstance(PlaylistActivity.this, mHandler);
		}
		for (int index = 0; index < deviceList.size(); index++) {
			try {
				mHotKeyOpt.setHotKey(deviceList.get(index).getDeviceIPAddress(),
						numkey, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 4 is the removal dialog started from tvRemovePlaylist; result 3 from
		// DialogActivity triggers a reload, exit from edit mode and a list refresh.
		if (requestCode == 4 && resultCode == 3) {
			mySql.queryTrackMusic(music);
			adapterTrack.notifyDataSetChanged();
			mHandler.sendEmptyMessage(10005);
			mHandler.sendEmptyMessage(10001);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the hotkey row, switching the selector icon between its enabled and normal image
		// for the current key.
		case R.id.img_hotkey_select:
			adapterTrack.reset();
			if (!isVisib) {
				lay.setVisibility(View.VISIBLE);
				imgSelectHotKey
						.setImageResource(imageHotkeyEnableId[mHotKeyValue]);
				isVisib = true;
			} else {
				lay.setVisibility(View.GONE);
				imgSelectHotKey.setImageResource(imageHotkeyId[mHotKeyValue]);
				isVisib = false;
			}
			break;
		// Plays the whole list from its start: no listIndex is sent, and the loading toast shows
		// only when a device exists.
		case R.id.lay_playall:
			adapterTrack.reset();
			mHandler.sendEmptyMessage(10002);
			boolean isHasAudio = false;
			if (deviceList.size() > 0) {
				isHasAudio = true;
			}
			Intent intent = new Intent("com.quavidex.wifiaudio.play");
			intent.putExtra("musicInfoList", music);
			if (isHasAudio) {
				showLoadDataToast();
				intent.putExtra("deviceIP", "lastDevice");
			} else {
				intent.putExtra("deviceIP", "localPlayer");
			}
			Intent intentPlay = new Intent();
			intentPlay.setClass(PlaylistActivity.this, PlayActivity.class);
			intentPlay.putExtra("DEVICE_PLAYER_IP", "lastDevice");
			startActivity(intentPlay);
			sendBroadcast(intent);
			break;
		case R.id.img_left:
			finish();
			break;
		case R.id.lay_playstate:
			adapterTrack.reset();
			mHandler.sendEmptyMessage(10002);
			startActivity(new Intent(this, PlayActivity.class));
			break;
		// Enters edit mode: hides the hotkey row, switches the adapter to checkbox display and
		// swaps the normal bar for the selection bar.
		case R.id.img_editor_playlist:
			mHandler.sendEmptyMessage(10002);
			adapterTrack.reset();
			isChosed = true;
			adapterTrack.isChosed();
			layChoose.setVisibility(View.VISIBLE);
			layBar.setVisibility(View.GONE);
			layChooseAction.setVisibility(View.VISIBLE);
			break;
		case R.id.lay_chooseall:
			// isAll false means everything is currently selected, so this tap clears all checks;
			// otherwise it checks every index.
			if (!isAll) {
				isAll = true;
				imgChooseAll.setImageResource(R.drawable.ic_playlist_choose);
				tvChooseAll.setText(getResources().getString(R.string.choose_all));
				for (int i = 0; i < music.size(); i++) {
					hmChosed.put(i, false);
				}
				adapterTrack.choseAll(hmChosed);
			} else {
				isAll = false;
				imgChooseAll.setImageResource(R.drawable.ic_playlist_chosed);
				tvChooseAll.setText(getResources().getString(R.string.choose_none));
				for (int i = 0; i < music.size(); i++) {
					hmChosed.put(i, true);
				}
				adapterTrack.choseAll(hmChosed);
			}
			break;
		// Leaves edit mode the same way message 10005 does, minus the adapter reset.
		case R.id.lay_complete:
			isAll = true;
			isChosed = false;
			imgChooseAll.setImageResource(R.drawable.ic_playlist_choose);
			tvChooseAll.setText(getResources().getString(R.string.choose_all));
			adapterTrack.unChosed();
			layChoose.setVisibility(View.GONE);
			layBar.setVisibility(View.VISIBLE);
			layChooseAction.setVisibility(View.GONE);
			break;
		case R.id.tvAddPlaylist:
			ArrayList<MusicInfo> chosedMusic = new ArrayList<MusicInfo>();
			// Keys of isChose are track indexes into music; only entries set true are collected.
			Iterator iter = adapterTrack.isChose.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Integer key = (Integer) entry.getKey();
				if (adapterTrack.isChose.get(key)) {
					chosedMusic.add(music.get((int) key));
				}
			}
			if (chosedMusic.size() == 0) {
				ToastUI.showShort(R.string.toast_choose_music);
				break;
			}
			adapterTrack.reset();
			mHandler.sendEmptyMessage(10002);
			// The window is set to 1.0 and, once DialogView is shown, dimmed to 0.3 behind it.
			backgroundAlpha(1.0f);
			DialogView.getInstance(PlaylistActivity.this, layView, mHandler,
					chosedMusic);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			break;
		// Removal is confirmed in DialogActivity with the chosen tracks and playlist id; the list
		// is reloaded only when it returns to onActivityResult.
		case R.id.tvRemovePlaylist:
			isAll = true;
			ArrayList<MusicInfo> deleteMusic = new ArrayList<MusicInfo>();
			Iterator iteror = adapterTrack.isChose.entrySet().iterator();
			while (iteror.hasNext()) {
				Map.Entry entry = (Map.Entry) iteror.next();
				Integer key = (Integer) entry.getKey();
				if (adapterTrack.isChose.get(key)) {
					deleteMusic.add(music.get((int) key));
				}
			}
			if (deleteMusic.size() == 0) {
				ToastUI.showShort(R.string.toast_choose_music);
				break;
			}
			Intent i = new Intent(this, DialogActivity.class);
			i.putExtra("type", "uncollect");
			i.putExtra("music", deleteMusic);
			i.putExtra("playlist_id", playlist);
			startActivityForResult(i, 4);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		searchSql();
		adapterTrack.notifyDataSetChanged();
	}

	/**
	 * Clears music, reads the playlist id (0 when missing), shows its stored hotkey icon, then
	 * queries its tracks and toggles the empty message.
	 */
	public void searchSql() {
		music.clear();
		playlist = getIntent().getIntExtra("playlist", 0);
		DatabaseHelper mySql = DatabaseHelper.getInstance(PlaylistActivity.this);
		mHotKeyValue = SqlUtil.queryTrackHotKey(PlaylistActivity.this, playlist);
		imgSelectHotKey.setImageResource(imageHotkeyId[mHotKeyValue]);
		imgSelectHotKey.setVisibility(View.VISIBLE);
		music = (ArrayList<MusicInfo>) mySql.queryPlaylist(music, playlist);
		if (music.size() == 0) {
			layMusic.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setText(R.string.empty_collect_track);
		} else {
			layMusic.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
	 * as the activity.
	 */
	private void reReceiver() {
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("musicSize");
		filter.addAction("playlist");
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showLoadDataToast() {
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(PlaylistActivity.this,
				getResources().getString(R.string.cloud_data_loading), 1).show();
	}

	/**
	 * "musicSize" is accepted but ignored; "playlist" opens DialogView over a dimmed window with
	 * the sent tracks; the play status action starts or stops the title animation.
	 */
	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("musicSize")) {
			} else if (intent.getAction().equals("playlist")) {
				backgroundAlpha(1.0f);
				ArrayList<MusicInfo> musicInfos = (ArrayList<MusicInfo>) intent
						.getSerializableExtra("musicinfo");
				DialogView.getInstance(PlaylistActivity.this, layView, mHandler,
						musicInfos);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.3f;
				getWindow().setAttributes(lp);
			} else if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}

	/**
	 * 设置屏幕背景透明
	 * 
	 * @param bgAlpha
	 *            0.0透明，1.0不透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Width of the default display in pixels, used to size the hotkey tabs.
	 */
	private int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Gives every row one red swipe action, 80 dp wide, that deletes the track from this playlist.
	 */
	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(PlaylistActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#b4312a")));
				deleteItem.setWidth(dp2px(80));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listViewSong.setMenuCreator(creator);
		listViewSong.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// A track is matched in the database by its cloud URL, or by its SD card path when
				// the cloud URL is empty.
				String Url = music.get(position).cloudUrl;
				if (music.get(position).cloudUrl.equals("")) {
					Url = music.get(position).SDUrl;
				}
				// Only the musiclist row with that URL in this playlist is removed; the same track
				// in other playlists stays.
				mDB.delete("musiclist", "playurl=? and playlist = '"
						+ playlist + "'", new String[] { Url });
				// The list is updated directly instead of reloaded, so the empty message is set
				// here in the same way searchSql does.
				music.remove(position);
				
				if (music.size() == 0) {
					layMusic.setVisibility(View.GONE);
					tvEmpty.setVisibility(View.VISIBLE);
					tvEmpty.setText(R.string.empty_collect_track);
				} else {
					layMusic.setVisibility(View.VISIBLE);
					tvEmpty.setVisibility(View.GONE);
				}
				adapterTrack.notifyDataSetChanged();
				ToastUI.showShort(R.string.toast_recovery_succ);
				return false;
			}
		});
	}

	/**
	 * Converts dp to pixels for the screen density; 80 dp at density 2 gives 160 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				this.getResources().getDisplayMetrics());
	}
}
