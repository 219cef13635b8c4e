/*
 * Shows which storage media, a TF card and a USB drive, the speaker at the IP given in the
 * "deviceIP" extra reports as online, and opens the matching music screen when one is tapped.
 * onCreate shows a loading dialog with a 10-second auto-close and asks DevicesInfo for the online
 * state. The handler passed to DevicesInfo fills the list on what 21104 and shows an error on
 * 21105. A registered receiver keeps the title-bar play animation in step with playstatus
 * broadcasts, and onDestroy unregisters it and drops pending handler messages.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.StorageDeviceAdapter;
import com.quavidex.wifiaudio.http.DevicesInfo;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 设备在线状态
 */
public class DeviceOnlineStateActivity extends BaseActivity implements View.OnClickListener
{
	private Context mContext;
	private ListView lvStorage;
	private StorageDeviceAdapter mAdapter;
	/**
	 * Labels of the online storages, in display order; list positions match item click positions
	 * one to one.
	 */
	private ArrayList<String> mStorages = new ArrayList<String>();
	private ProgressDialog mProgressDialog;
	private TextView tvTitle;
	private RelativeLayout layLeft,layPlaystate;
	private WiFiAudioReceiver receiver;
	private boolean playState;
	private AnimationDrawable animation;
	private String ipAddress;
	
	/**
	 * Posted by showDialog so the spinner closes after 10 seconds even if no reply arrives.
	 */
	private static final int MSG_CLOSE_DIALOG = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_amazon_main);
		super.onCreate(savedInstanceState);
		mContext = this;
		showDialog();
		// Kept so it can be forwarded to whichever music screen is opened.
		ipAddress = getIntent().getStringExtra("deviceIP");
		DevicesInfo mInfo = new DevicesInfo(mContext,mHandler);
		try {
			// A JSONException here is only logged, and the dialog is then left to the 10-second
			// timeout.
			mInfo.getDevicesOnlineState(ipAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initViews();
		initUI();
		initReceiver();
	}
	
	private void initUI()
	{
		lvStorage = (ListView) findViewById(R.id.lv_devices);
		mAdapter = new StorageDeviceAdapter(this);
		lvStorage.setAdapter(mAdapter);
		lvStorage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mStorages, the same list handed to the adapter through setDate,
				// so the tapped row and the label stay aligned.
				startActivity(mStorages.get(position));
			}
			
		});
	}
	
	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.quavidex.wifiaudio.deviceUpdate");
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		receiver = new WiFiAudioReceiver();
		registerReceiver(receiver, filter);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@SuppressLint("NewApi")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 存储设备在线状态返回
				case 21104:
					// A key equal to "1" marks that medium online; any other value or a missing
					// key leaves it out. For example, tf="1" and usb="0" yield a single TF entry.
					Bundle bundle = msg.getData();
					mStorages.clear();
					if("1".equals(bundle.getString("tf"))){
						mStorages.add(getString(R.string.storage_tf));
					}
					if("1".equals(bundle.getString("usb"))){
						mStorages.add(getString(R.string.storage_use));
					}
					mAdapter.setDate(mStorages);
					dismissDialog();
					break;
				
				// 获取数据失败
				case 21105:
					showNetworkErrorToast();
					dismissDialog();
					break;
				case MSG_CLOSE_DIALOG:
					dismissDialog();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 按存储类型跳转界面
	 * @param storageType
	 */
	private void startActivity(String storageType){
		Intent intent;
		// The target is chosen by comparing the displayed label: the USB label opens
		// USBMusicActivity, and any other label, in practice the TF one, opens TFMusicActivity.
		if(storageType.equals(getString(R.string.storage_use))){
			intent = new Intent(this, USBMusicActivity.class);
		}else{
			intent = new Intent(this, TFMusicActivity.class);
		}
		
		intent.putExtra("deviceIP", ipAddress);
		startActivity(intent);
	}
	
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_bar_title);
		tvTitle.setText(R.string.storage_device);
		layLeft = (RelativeLayout) findViewById(R.id.lay_bar_left);
		layLeft.setOnClickListener(this);
		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setBackgroundResource(R.drawable.anim_playstate);
		layPlaystate = (RelativeLayout) findViewById(R.id.lay_bar_right);
		layPlaystate.setOnClickListener(this);
		animation = (AnimationDrawable)imgRight.getBackground();
		// The starting animation state comes from the shared Constants.IS_PLAYING flag, and later
		// changes arrive through WiFiAudioReceiver.
		playState = Constants.IS_PLAYING;
		if(playState){
			animation.start();
		}else{
			animation.stop();
		}
	}

	@Override 
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Removes the pending MSG_CLOSE_DIALOG and any late result, so none of them is handled
		// after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		dismissDialog();
	}
	
	/**
	 * 展开加载Dialog
	 */
	private void showDialog()
	{
		mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
	}

	/**
	 * 关闭Dialog
	 */
	private void dismissDialog()
	{
		if (null != mProgressDialog)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showNetworkErrorToast()
	{
		ToastUI.showShort(R.string.network_error);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_bar_left:
			finish();
			break;
		case R.id.lay_bar_right:
			startActivity(new Intent(mContext, PlayActivity.class));
			break;
		default:
			break;
		}
	}
	
	class WiFiAudioReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only playstatus is acted on here; connectivity and deviceUpdate broadcasts reach
			// this receiver but change nothing.
			if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus"))
			{
				playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
				if (playState)
				{
					animation.start();
				}
				else
				{
					animation.stop();
				}
			}
		}
	}
}
