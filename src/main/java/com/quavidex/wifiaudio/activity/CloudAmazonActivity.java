/*
 * Lists the DLNA devices known to DLNAContainer when the activity opens, and tapping one opens
 * AmazonDeviceActivity with that device's IP. The title bar's left button closes the screen and
 * its right button opens PlayActivity. The right button's animation runs while audio plays,
 * starting from Constants.IS_PLAYING and then following "playstatus" broadcasts. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.quavidex.wifiaudio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.AmazonDeviceAdapter;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;

public class CloudAmazonActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lvDevices;
	private AmazonDeviceAdapter mAdapter;
	/**
	 * A copy taken once in onCreate; later changes in DLNAContainer are not reflected here.
	 */
	private ArrayList<Device> mDevices = new ArrayList<Device>();
	private TextView tvTitle;
	private WiFiAudioReceiver receiver;
	/** 播放的状态 */
	private boolean playState;
	/** 播放状态动画 */
	private AnimationDrawable animation;
	private RelativeLayout layLeft, layPlaystate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_amazon_main);
		super.onCreate(savedInstanceState);
		initViews();
		initUI();
		initDate();
		// Registered after initViews, so animation already exists when the first broadcast
		// arrives.
		initReceiver();
	}

	private void initDate() {
		// Copied element by element, so the adapter holds this activity's own list, not the
		// container's.
		ArrayList<Device> devices = (ArrayList<Device>) DLNAContainer
				.getDevices();
		mDevices.clear();
		for (int i = 0; i < devices.size(); i++) {
			mDevices.add(devices.get(i));
		}
		mAdapter.setDate(mDevices);
		mAdapter.notifyDataSetChanged();
	}

	private void initUI() {
		lvDevices = (ListView) findViewById(R.id.lv_devices);
		mAdapter = new AmazonDeviceAdapter(this);
		lvDevices.setAdapter(mAdapter);
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used directly as an index into mDevices.
				startActivity((int) id);
			}
		});
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		// The receiver acts only on "playstatus"; connectivity and device-update broadcasts arrive
		// but are ignored.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.quavidex.wifiaudio.deviceUpdate");
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		receiver = new WiFiAudioReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * 跳转到Amazon设备页面
	 * 
	 * @param position
	 *            dlna设备的位置
	 */
	private void startActivity(int position) {
		Intent intent = new Intent(this, AmazonDeviceActivity.class);
		// A null entry still opens AmazonDeviceActivity, but without the "deviceIP" extra.
		if (mDevices.get(position) != null) {
			intent.putExtra("deviceIP", mDevices.get(position)
					.getDeviceIPAddress());
		}
		startActivity(intent);
	}

	class WiFiAudioReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
				// A broadcast without the extra reads as false and stops the animation.
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING,
						false);
				if (playState)
					animation.start();
				else
					animation.stop();
			}
		}
	}

	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_bar_title);
		tvTitle.setText(R.string.title_amazon_login);

		layLeft = (RelativeLayout) findViewById(R.id.lay_bar_left);
		layLeft.setOnClickListener(this);

		/** 播放状态随着播放切换动画 */
		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_bar_right);
		layPlaystate.setOnClickListener(this);
		// Works only because the background was just set to an animation drawable; another
		// resource would make this cast fail.
		animation = (AnimationDrawable) imgRight.getBackground();
		playState = Constants.IS_PLAYING;
		if (playState)
			animation.start();
		else
			animation.stop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initReceiver; the receiver must be registered before this runs, or
		// unregistering throws.
		unregisterReceiver(receiver);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回功能 */
		case R.id.lay_bar_left:
			finish();
			break;

		/** 跳转到播放界面 */
		case R.id.lay_bar_right:
			// Opens the play screen on top of this one; this activity stays in the back stack.
			startActivity(new Intent(CloudAmazonActivity.this,
					PlayActivity.class));
			break;

		default:
			break;
		}

	}

}
