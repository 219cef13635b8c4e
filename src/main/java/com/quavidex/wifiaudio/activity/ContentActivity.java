/*
 * Shows the browsable contents of one media server, picked from DLNAContainer's server list by
 * matching its UDN against the "deviceIP" extra. Each level is fetched on a worker thread through
 * MultiPointController.getItems, and the result comes back to the UI thread as an
 * MSG_SHOW_MEDIA_SERVER_CONTENT message that the handler hands to the adapter. The controller's id
 * stack and per-level item stack hold the navigation state, while this activity keeps its own
 * stack of list scroll positions, pushed through putScrollStack and popped on back. A broadcast
 * receiver keeps the play-state animation in step with playback, and volume keys are rebroadcast
 * instead of changing the volume here.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.adapter.ServerContentAdapter;
import com.quavidex.wifiaudio.base.Item;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.MultiPointController;
import com.quavidex.wifiaudio.playcontrol.MManager;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.cybergarage.upnp.Device;

/**
 * 主页下的歌曲列表
 * 
 */
public class ContentActivity extends ListActivity {
	private ListView lv;
	private ServerContentAdapter mAdapter;
	private Device mDevice;
	private WindowManager mWindowManager;
	private MultiPointController mPC;
	/**
	 * Set in onResume when no device matched, so no controller exists to load from.
	 */
	private boolean delayedGetList = false;
	private ImageView playerShortcut;
	private AnimationDrawable animation;
	private boolean playState;
	private PlaylistReceiver receiver;
	private RelativeLayout layPlaystate;

	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries a MessageType ordinal, so values()[what] maps it back, and a number
			// outside the enum's range would throw.
			MManager.MessageType mt = MManager.MessageType.values()[msg.what];
			switch (mt) {
			case MSG_SHOW_MEDIA_SERVER_CONTENT:
				// The sender passes the List returned by getItems, which is cast back here.
				ArrayList<Item> items = (ArrayList<Item>) msg.obj;
				mAdapter.setSongDate(items);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Precondition: mPC is non-null. It shows a cancellable progress dialog, fetches the items of
	 * container id off the UI thread and posts them to mHandler. A null result leaves the current
	 * list unchanged, and the dialog is dismissed in both cases.
	 */
	public void getList(final String id) {
		final ProgressDialog proDlg = ProgressDialog.show(this, null,
				getString(R.string.update_waiting));
        proDlg.setCancelable(true);
        proDlg.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Item> items = mPC.getItems(mDevice, id);
				if (items != null)
					MManager.sendMessage(mHandler,
							MManager.MessageType.MSG_SHOW_MEDIA_SERVER_CONTENT, items);
				proDlg.dismiss();
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// With no controller, or nothing browsed yet, back behaves normally and leaves the
		// activity.
		if (mPC == null || mPC.getStack().isEmpty()) {
			super.onBackPressed();
		} else if (mPC.getStack().size() > 1) {
			// After moveUp the new top of the id stack is the level to show: its cached items are
			// reused if the item stack holds them, otherwise they are fetched again.
			if (mPC.getStack().peek() != "0") {
				mPC.moveUp();
				String newLevel = mPC.getStack().peek();
				ArrayList<Item> items = null;
				items = mPC.getLevelItemsStack().peek();
				if (items != null) {
					mAdapter.setSongDate(items);
				} else {
					getList(newLevel);
				}
				// Expects one saved position for each level entered, so an empty scrollStack would
				// make pop throw EmptyStackException.
				Integer pop = scrollStack.pop();
				lv.setSelection(pop);
			}
		} else {
			// Exactly one level on the stack, the root, means back leaves the activity.
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		// On API 20 and above the status bar is made translucent; on older versions the lay_state
		// view is hidden instead.
		if (Build.VERSION.SDK_INT > 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			RelativeLayout layState = (RelativeLayout) findViewById(R.id.lay_state);
			layState.setVisibility(View.GONE);
		}
		// Registered with the application's activity list here and removed again in onDestroy.
		WifiAudioAplication.getInstance().addActivity(this);

		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");

		// Paired with unregisterReceiver in onDestroy, so play-state updates arrive for the
		// activity's whole lifetime.
		registerReceiver(receiver, filter);

		LinearLayout singleLayout = (LinearLayout) findViewById(R.id.single_title);
		singleLayout.setVisibility(View.VISIBLE);
		LinearLayout doubleLayout = (LinearLayout) findViewById(R.id.double_title);
		doubleLayout.setVisibility(View.GONE);

		ImageView left = (ImageView) findViewById(R.id.img_left);

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is reset before going back so that the previous level is shown from
				// a fresh state.
				mAdapter.reset();
				onBackPressed();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.img_right);
		right.setBackgroundResource(R.drawable.anim_playstate);

		layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

		animation = (AnimationDrawable) right.getBackground();

		// The initial state comes from the shared flag, and PlaylistReceiver updates it
		// afterwards.
		playState = Constants.IS_PLAYING;
		if (playState) {
			animation.start();
		} else {
			animation.stop();
		}
		layPlaystate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContentActivity.this,
						PlayActivity.class);
				startActivity(intent);
			}
		});

		String dvIp = getIntent().getStringExtra("deviceIP");

		// If no server's UDN matches, mDevice stays null: no controller is created, the title is
		// not set, and onResume only sets delayedGetList.
		ArrayList<Device> devices = (ArrayList<Device>) DLNAContainer
				.getServerDevices();
		for (Device dv : devices) {
			if (dv.getUDN().equals(dvIp)) {
				mDevice = dv;
				break;
			}
		}
		Log.e("DeviceManager", "dvIp = " + dvIp + "name  = "
				+ (mDevice != null ? mDevice.getFriendlyName() : null));

		if (mDevice != null) {
			mPC = new MultiPointController();
			TextView title=(TextView) findViewById(R.id.tv_title);
			title.setText(mDevice.getFriendlyName());
		}
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		lv = (ListView) findViewById(android.R.id.list);
		// Starts with no data; items arrive later through setSongDate.
		mAdapter = new ServerContentAdapter(null, this,lv);
		lv.setAdapter(mAdapter);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Display display = mWindowManager.getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						width - 20, height - 20,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty id stack means nothing has been browsed yet, so the stale scroll positions are
		// cleared and the root container "0" is loaded. Otherwise the current level is shown
		// again, from cache or by refetching.
		if (mPC != null) {
			if (mPC.getStack().isEmpty()) {
				scrollStack.clear();
				getList("0");
			} else {
				ArrayList<Item> items = null;
				items = mPC.getLevelItemsStack().peek();
				if (items != null) {
					mAdapter.setSongDate(items);
				} else {
					getList(mPC.getStack().peek());
				}
			}
		} else {
			delayedGetList = true;
		}
	}

	/**
	 * Holds one list position for each level descended into, restored in LIFO order by
	 * onBackPressed.
	 */
	private Stack<Integer> scrollStack = new Stack<Integer>();

	public void putScrollStack(int posi) {
		scrollStack.push(posi);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		WifiAudioAplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = null;
		switch (keyCode) {
		// Both volume keys are turned into app broadcasts and consumed by returning true, so the
		// system volume is not changed from this screen.
		case KeyEvent.KEYCODE_VOLUME_UP:
			intent = new Intent("com.quavidex.wifiaudio.volumeUp");
			sendBroadcast(intent);
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			intent = new Intent("com.quavidex.wifiaudio.volumeDown");
			sendBroadcast(intent);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	class PlaylistReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				// A missing SHARE_PLAYING extra reads as false and stops the animation.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING,
						false);
				if (playState) {
					animation.start();
				} else {
					animation.stop();
				}
			}
		}
	}
}
