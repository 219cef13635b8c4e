/*
 * Lets the user name a new playlist and stores it through SqlUtil.insertPlaylist, using a counter
 * kept in shared preferences as the playlist number. The done, cancel and back paths each
 * broadcast a "playlist" intent that carries back the "musicinfo" extra this activity was started
 * with, and they close the screen. On done, the screen closes only after a successful insert.
 */
package com.quavidex.wifiaudio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.ToastUI;

/**
 * 创建内建播放列表
 * 
 */

public class CreatePlaylistActivity extends BaseActivity implements
		View.OnClickListener {
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private EditText playlistName;
	private boolean inserted;
	private InputMethodManager imm;
	private TextView tvDone;
	private TextView tvCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when BaseActivity's
		// onCreate runs.
		setContentView(R.layout.activity_create_playlist);
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences(Constants.SHARE_NAME,
				Context.MODE_PRIVATE);
		edit = sp.edit();

		playlistName = (EditText) findViewById(R.id.et_listname);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tvDone = (TextView) findViewById(R.id.tv_done);
		tvDone.setOnClickListener(this);

		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 完成
		case R.id.tv_done:
			String name = playlistName.getText().toString();
			// An empty name shows the playlist_null toast and keeps the screen open.
			if (!name.equals("") && name != null) {
				// The SHARE_NUM counter starts at 1 and is raised only after a successful insert,
				// giving playlists 1, 2, 3 and so on. A rejected insert (create_exist toast)
				// leaves it unchanged.
				final int i = sp.getInt(Constants.SHARE_NUM, 1);
				inserted = SqlUtil.insertPlaylist(this, i, name);
				if (inserted) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(playlistName.getWindowToken(), 0);
					// commit writes synchronously, so the next number is stored before the
					// activity finishes.
					edit.putInt(Constants.SHARE_NUM, i + 1).commit();

					Intent intent = new Intent("playlist");
					intent.putExtra("musicinfo",
							getIntent().getSerializableExtra("musicinfo"));
					sendBroadcast(intent);
					this.finish();
				} else {
					ToastUI.showShort( R.string.toast_create_exist);
				}
			} else {
				ToastUI.showShort( R.string.toast_playlist_null);
			}

			break;
		// 取消
		case R.id.tv_cancel:
			Intent intent = new Intent("playlist");
			intent.putExtra("musicinfo",
					getIntent().getSerializableExtra("musicinfo"));
			sendBroadcast(intent);
			// The keyboard is hidden before finishing so it does not stay open over the screen
			// underneath.
			imm.hideSoftInputFromWindow(playlistName.getWindowToken(), 0);
			this.finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent("playlist");
			intent.putExtra("musicinfo",
					getIntent().getSerializableExtra("musicinfo"));
			sendBroadcast(intent);
			imm.hideSoftInputFromWindow(playlistName.getWindowToken(), 0);
			this.finish();
			sendBroadcast(intent);
			// Returning the superclass result lets the default back handling run after the
			// broadcast.
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
