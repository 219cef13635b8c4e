/*
 * Shows and edits the settings of one networked audio device, picked by matching the "deviceIP"
 * extra against the UDNs in the DLNA device list. On creation it finds the device, builds the
 * screen and sends asynchronous requests for the output channel and the device info. The request
 * helpers are given mHandler, and the codes they post back drive every later UI update, dialog
 * dismissal and firmware-update poll. User actions either send a request and show a progress
 * dialog, or start another activity and react in onActivityResult. A broadcast receiver keeps the
 * volume bar in step with the shared device manager.
 */
package com.quavidex.wifiaudio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DeviceParam;
import com.quavidex.wifiaudio.entity.DeviceInfoEntity;
import com.quavidex.wifiaudio.http.ChannelOpt;
import com.quavidex.wifiaudio.http.DevicesInfo;
import com.quavidex.wifiaudio.http.DevicesName;
import com.quavidex.wifiaudio.http.RemoteUpdate;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class SettingAudioActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = SettingAudioActivity.class.getSimpleName();
	private TextView tvIp, tvMac, tvDelete, tvTitle, tvSync, tvFirmware, tvSsid,tvUpdataPath;
	private TextView tvRelease,tvBtVer;
	private LinearLayout laySingleTitle, layDoubleTitle;
	private ImageView imgBack, imgRight, imgL, imgLR, imgR, imgRssi;
	private EditText etRename;
	private RelativeLayout settingHotKey;
	private RelativeLayout settingAlarm;
	private RelativeLayout settingRouter;
	/**
	 * Shared device list from DLNAContainer; onCreate searches it once to set mDevice, so a device
	 * added later is not seen by this screen.
	 */
	private ArrayList<Device> mDevices = (ArrayList<Device>) DLNAContainer.getDevices();
	/**
	 * Shared per-UDN parameters; the volume bar reads from and writes to the entry keyed by udn.
	 */
	private ConcurrentHashMap<String, DeviceParam> mDVsManager = RenderUtils.getDevicesManager();
	private SeekBar sbVolume;
	private Device mDevice;
	private TextView hotkeyCount;
	private ProgressDialog mProgressDialog;
	/**
	 * Channel last confirmed by the device: 0 drives the LR image, 1 the L image, and any other
	 * value the R image (see setChannel()).
	 */
	private int mChannal = 0;
	private Context mContext;
	/**
	 * MSG_CLOSE_DIALOG is also posted on a delay by the show*Dialog methods, so a dialog closes
	 * even if no reply arrives.
	 */
	private final int MSG_CLOSE_DIALOG = 1;
	private final int MSG_REFRESH_FOCUSE = 2;
	private Receiver mReceiver;
	private SharedPreferences sp, share;
	private String url;
	/**
	 * Created lazily and reused by the update button and by the status polling, so both share one
	 * instance bound to mHandler.
	 */
	private RemoteUpdate remoteUpdate=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_audio);
		super.onCreate(savedInstanceState);
		mContext = this;
		// Despite the extra's name, the value is compared with device UDNs, not IP addresses.
		String deviceIP = getIntent().getStringExtra("deviceIP");
		sp = getSharedPreferences("wifiAudio", Context.MODE_PRIVATE);
		share = getSharedPreferences("URL", Context.MODE_PRIVATE);
		// Stops at the first UDN match; if nothing matches, mDevice stays null and udn and ip keep
		// their empty defaults.
		for (Device device : mDevices) {
			if (device.getUDN().equals(deviceIP)) {
				mDevice = device;
				break;
			}
		}
		// Records the device's UDN in the local database, and caches its UDN and IP for the
		// requests below.
		if (mDevice != null) {
			udn=mDevice.getUDN();
			ip=mDevice.getDeviceIPAddress();
			SqlUtil.addDevice(udn);
		}
		// The choice is made on the "url" key in the "wifiAudio" preferences: when that is empty
		// the built-in string resource is used, otherwise "url" is read from the separate "URL"
		// preferences.
		if (sp.getString("url", "").equals("")) {
			url = getString(R.string.c_chip_config);
		} else {
			url = share.getString("url", "");
		}
		// initUI must run first, because initListener, and the replies to getChannel and getRssi,
		// use the views it looks up.
		initUI();
		initListener();
		getChannel();
		getRssi();
		// Registered here and unregistered in onDestroy, so it only listens while the activity
		// exists.
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.dlna.updateDevice");
		registerReceiver(mReceiver, filter);
	}

	int index = 0;
	private String udn = "";
	private String ip = "";

	/**
	 * Created on the UI thread, so every branch below may touch views directly.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including dialog closing, is ignored when no device matched.
			if(mDevice!=null){
				switch (msg.what) {
				case MSG_CLOSE_DIALOG:
					dismissDialog();
					break;
				case MSG_REFRESH_FOCUSE:
					Log.e(TAG, "MSG_REFRESH_FOCUSE");
					break;
				case 21003:
					Log.e(TAG, "MSG_SET_CHANNEL_FAIL");
					ToastUI.showShort(R.string.toast_cannel_fail);
					// The request failed, so the images are reset from mChannal, the last
					// confirmed value, undoing the optimistic selection made in onClick.
					setChannel();
					dismissDialog();
					break;
				case 21002:
					Log.e(TAG, "MSG_SET_CHANNEL_SUCC");
					// The requested value kept in channel becomes the confirmed one only here.
					mChannal = channel;
					setChannel();
					dismissDialog();
					break;
				case 21001:
					// reading the channel failed
					setChannel();
					break;
				case 21000:
					// channel read from the device
					Bundle bundle = msg.getData();
					mChannal = bundle.getInt("channel");
					setChannel();
					dismissDialog();
					break;
				case 21020:
					DeviceInfoEntity info = (DeviceInfoEntity) msg.getData().getSerializable("deviceInfo");
					tvFirmware.setText(info.getFirmware()!=null?info.getFirmware():"");
					tvSsid.setText(info.getSsid()!=null?info.getSsid():"");
					tvMac.setText(info.getMAC()!=null?info.getMAC():"");
					tvRelease.setText(info.getRelease()!=null?info.getRelease():"");
					tvBtVer.setText(info.getBt_ver()!=null?info.getBt_ver():"");
					// Signal level buckets: 85 gives the strong icon, 50 the general icon, and 30,
					// 0 or anything above 100 the weak icon.
					int levelRssi = Integer.valueOf(info.getRssi());
					Log.e(TAG, "levelRssi：" + levelRssi);
					if (levelRssi <= 100 && levelRssi > 70) {
						imgRssi.setImageResource(R.drawable.wifi_strong);
						Log.e(TAG, "wifi_strong");
					} else if (levelRssi <= 70 && levelRssi > 30) {
						imgRssi.setImageResource(R.drawable.wifi_generally);
						Log.e(TAG, "wifi_generally");
					} else {
						imgRssi.setImageResource(R.drawable.wifi_week);
						Log.e(TAG, "wifi_week");
					}
					break;
				case 21021:
					Log.e(TAG, "MSG_GET_DEVICES_INFO_FAIL");
					break;
				case 21022:
					Log.e(TAG, "MSG_SET_DEVICES_NAME_SUCC");
					// Title and edit box are refilled from the Device object's friendly name, not
					// from the text the user typed.
					tvTitle.setText(mDevice.getFriendlyName());
					etRename.setText(mDevice.getFriendlyName());
					etRename.setSelection(etRename.getText().length());
					// The device is removed from the shared list and an update broadcast is sent,
					// presumably so a fresh entry under the new name can appear; this screen then
					// closes.
					DLNAContainer.getInstance().deleteDevice(udn);
					Intent intent = new Intent();
					intent.setAction("com.quavidex.dlna.updateDevice");
					sendBroadcast(intent);
					dismissDialog();
					ToastUI.showShort(R.string.rename_success);
					finish();
					break;
				case 21023:
					Log.e(TAG, "MSG_SET_DEVICES_NAME_FAIL");
					tvTitle.setText(mDevice.getFriendlyName());
					etRename.setText(mDevice.getFriendlyName());
					// Moves the cursor to the end of the restored name.
					etRename.setSelection(etRename.getText().length());
					dismissDialog();
					ToastUI.showShort(R.string.rename_failed);
					break;
				case 21026:
					Log.e(TAG, "MSG_SET_DEVICES_SYNC_SUCC");
					ToastUI.showShort(R.string.toast_sync_succ);
					dismissDialog();
					break;
				case 21027:
					Log.e(TAG, "MSG_SET_DEVICES_SYNC_FAIL");
					ToastUI.showShort(R.string.toast_sync_fail);
					dismissDialog();
					break;
				case 21010:
					// remote update status
					int check=msg.getData().getInt("remoteUpdate");
					// Status 1 shows the updating toast and starts polling every 3 seconds; 0 and
					// 2 only show a toast.
					switch (check) {
					case 0:
						ToastUI.showShort(R.string.toast_update_wait);
						break;
					case 1:
						ToastUI.showShort(R.string.dialog_updata);
						checkStateLater();
						break;
					case 2:
						ToastUI.showShort(R.string.toast_no_network);
						break;
					default:
						break;
					}
					break;
				case 21011:
					ToastUI.showShort(R.string.toast_no_network);
					break;
				case 21012:
					// device update progress, keep polling while it is running
					int state=msg.getData().getInt("remoteUpdate");
					// Polling continues while the reported progress is 0 through 99; any other
					// value, such as 100 or a negative code, stops it.
					if (state>=0 &&state<=99) {
						checkStateLater();
					}
					break;
				case 21013:
					ToastUI.showShort(R.string.toast_no_network);
					// Restores the update label and makes it focusable again after a failed check.
					tvUpdataPath.setText(getString(R.string.updata_path));
					tvUpdataPath.setFocusable(true);
					break;
				}
			}
		}
	};
	

	/**
	 * Syncs the three channel images with mChannal, so exactly one of them is selected.
	 */
	private void setChannel() {
		if (mChannal == 0) {
			imgLR.setSelected(true);
			imgL.setSelected(false);
			imgR.setSelected(false);
		} else if (mChannal == 1) {
			imgL.setSelected(true);
			imgR.setSelected(false);
			imgLR.setSelected(false);
		} else {
			imgR.setSelected(true);
			imgL.setSelected(false);
			imgLR.setSelected(false);
		}
	}

	/**
	 * Asks for the firmware update status; the reply arrives in mHandler, where 21012 may schedule
	 * the next call.
	 */
	private void getState() {
		try {
			Log.e("isEmtpy","getState()");
			if (remoteUpdate==null) {
				remoteUpdate =new RemoteUpdate(mContext, mHandler);
			}
			remoteUpdate.getRemoteUpdateStatus(mDevice.getDeviceIPAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queues getState on mHandler after 3000 ms; each reply decides whether to queue another,
	 * forming the polling loop.
	 */
	private void checkStateLater(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getState();
			}
		}, 3000);
	}
	
	private void initUI() {
		etRename = (EditText) findViewById(R.id.et_rename);
		laySingleTitle = (LinearLayout) findViewById(R.id.single_title);
		layDoubleTitle = (LinearLayout) findViewById(R.id.double_title);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imgBack = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setVisibility(View.GONE);
		sbVolume = (SeekBar) findViewById(R.id.sb_volume);
		imgL = (ImageView) findViewById(R.id.img_L);
		imgLR = (ImageView) findViewById(R.id.img_LR);
		imgR = (ImageView) findViewById(R.id.img_R);
		tvUpdataPath= (TextView) findViewById(R.id.tv_updata_path);
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvSync = (TextView) findViewById(R.id.tv_sync);
		settingHotKey = (RelativeLayout) findViewById(R.id.lay_setting_hotkey);
		settingAlarm = (RelativeLayout) findViewById(R.id.lay_setting_alarm);
		settingRouter = (RelativeLayout) findViewById(R.id.lay_setting_router);
		hotkeyCount = (TextView) findViewById(R.id.tv_hotkey_count);
		// Shows 9 when there is no device or no stored value (see getHotKeyNum).
		hotkeyCount.setText(getHotKeyNum() + "");

		tvSsid=(TextView) findViewById(R.id.tvSsid);
		tvIp = (TextView) findViewById(R.id.tvIp);
		if (mDevice==null) {
			tvIp.setText("");
		}else {
			tvIp.setText(ip);
		}
		tvMac = (TextView) findViewById(R.id.tvMac);
		tvFirmware = (TextView) findViewById(R.id.tv_firmware);
		imgRssi = (ImageView) findViewById(R.id.imgRssi);
		tvRelease= (TextView) findViewById(R.id.tv_release);
		tvBtVer= (TextView) findViewById(R.id.tv_btver);
		
		initDEL();
	}
	
	/**删除设备**/
	private void initDEL(){
		TextView tvDel=(TextView) findViewById(R.id.tvDel);
		tvDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DelDialogActivity.class);
				// Request code 100; onActivityResult takes a new update URL from it when the
				// result is 101.
				startActivityForResult(intent, 100);
			}
		});
	}

	private void initListener() {
		tvSync.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		imgL.setOnClickListener(this);
		imgLR.setOnClickListener(this);
		imgR.setOnClickListener(this);
		tvUpdataPath.setOnClickListener(this);
		
		laySingleTitle.setVisibility(View.VISIBLE);
		layDoubleTitle.setVisibility(View.GONE);

		imgBack.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		imgRight.setImageResource(R.drawable.icon_playinterface);
		settingHotKey.setOnClickListener(this);
		settingAlarm.setOnClickListener(this);
		settingRouter.setOnClickListener(this);
		etRename.setCursorVisible(true);
		// The cursor is hidden when the volume bar is touched and after a rename, and shown again
		// when the field is tapped.
		etRename.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etRename.setCursorVisible(true);
			}
		});
		etRename.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done key sends the rename.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					finishRename();
				}
				// Returning false leaves the editor's default handling in place.
				return false;
			}
		});
		// The bar starts at 0 unless the device has an entry in the manager with a stored volume.
		int lastProgress = 0;
		if (mDevice != null) {
			if (mDVsManager.get(udn) != null) {
				lastProgress = mDVsManager.get(udn).getVolume();
			}
		}

		sbVolume.setMax(100);
		sbVolume.setEnabled(true);
		sbVolume.setProgress(lastProgress);
		sbVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Holds the last value set by the user's drag; programmatic setProgress calls do not
			// change it, so only a user's drag is sent.
			private int progres;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mDevice != null) {
					if (mDVsManager.get(udn) != null) {
						// The volume goes to the device once, when the drag ends, not on every
						// step.
						mDVsManager.get(udn).setVoice(progres);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				etRename.setCursorVisible(false);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					progres = progress;
				}
			}
		});
		if (mDevice != null) {
			tvTitle.setText(mDevice.getFriendlyName());
			etRename.setText(mDevice.getFriendlyName());
		} else {
			tvTitle.setText("");
			etRename.setText("");
		}
		etRename.setSelection(etRename.getText().length());
	}

	/**
	 * Falls back to 9 both when no device matched and when the database query returns 0.
	 */
	private int getHotKeyNum() {
		int hotkeyNum = 0;
		if (mDevice == null) {
			hotkeyNum = 9;
		} else {
			hotkeyNum = SqlUtil.queryHotKey(this, mDevice.getUDN());
			if (hotkeyNum == 0) {
				hotkeyNum = 9;
			}
		}
		return hotkeyNum;
	}

	private void finishRename() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etRename.getWindowToken(), 0);
		etRename.setCursorVisible(false);
		String name = etRename.getText().toString();
		// An empty or unchanged name sends no request; the edit box is reset to the title text.
		if (name.equals("") || name.equals(mDevice.getFriendlyName())) {
			etRename.setText(tvTitle.getText().toString());
		} else {
			DevicesName devicesName = new DevicesName(mContext, mHandler);
			try {
				// The name is URL-encoded as UTF-8 before sending, e.g. a space becomes "+".
				name = URLEncoder.encode(name, "UTF-8");
				devicesName.setDevicesName(mDevice.getDeviceIPAddress(), name);
				showDialog();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			etRename.setCursorVisible(false);
		}
	}

	@Override
	public void onClick(View v) {
		// All buttons, including Back, do nothing when no device matched.
		if (mDevice != null) {
			switch (v.getId()) {

			// Selection is changed at once, before the device answers; code 21002 or 21003 later
			// sets the final state through setChannel().
			case R.id.img_L:
				imgL.setSelected(true);
				imgL.setFocusable(true);
				imgR.setSelected(false);
				imgR.setFocusable(false);
				imgLR.setSelected(false);
				imgLR.setFocusable(false);
				setChannel(1);
				break;
			case R.id.img_LR:
				imgLR.setSelected(true);
				imgLR.setFocusable(true);
				imgL.setSelected(false);
				imgL.setFocusable(false);
				imgR.setSelected(false);
				imgR.setFocusable(false);
				setChannel(0);
				break;
			case R.id.img_R:
				imgR.setSelected(true);
				imgR.setFocusable(true);
				imgL.setSelected(false);
				imgL.setFocusable(false);
				imgLR.setSelected(false);
				imgLR.setFocusable(false);
				setChannel(2);
				break;
			case R.id.tv_delete:
				etRename.setCursorVisible(false);
				Intent iDelete = new Intent(getApplicationContext(), DialogActivity.class);
				iDelete.putExtra("deviceUdn", udn);
				iDelete.putExtra("ipaddress", ip);
				iDelete.putExtra("type", "delete");
				// Request code 6; result 21008 removes the device and closes this screen, 21009
				// only shows a failure toast.
				startActivityForResult(iDelete, 6);
				break;
			case R.id.tv_updata_path:
				ToastUI.showShort(R.string.firmware_toast);
				try {
					if (remoteUpdate == null) {
						remoteUpdate = new RemoteUpdate(mContext, mHandler);
					}
					// Uses url as chosen in onCreate, or as replaced by the result of request 100.
					remoteUpdate.checkRemoteUpdate(ip, url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.lay_setting_alarm:
				Intent iAlarm = new Intent(mContext, SettingAlarmActivity.class);
				iAlarm.putExtra("deviceIP", ip);
				startActivity(iAlarm);
				break;
			case R.id.lay_setting_router:
				Intent iRouter = new Intent();
				iRouter.setAction("android.intent.action.VIEW");
				// Opens the device's own web page at its IP over plain HTTP in any app that
				// handles VIEW.
				Uri uri = Uri.parse("http://" + ip);
				iRouter.setData(uri);
				startActivity(iRouter);
				break;
			case R.id.lay_setting_hotkey:
				Intent iHotKey = new Intent(mContext, SettingHotKeyActivity.class);
				iHotKey.putExtra("deviceUdn", mDevice.getUDN());
				startActivity(iHotKey);
				break;
			case R.id.img_left:
				finish();
				break;
			case R.id.img_right:
				startActivity(new Intent(mContext, PlayActivity.class));
				finish();
				break;
			}
		}
	}

	/**
	 * Channel most recently requested; copied into mChannal only when code 21002 confirms it.
	 */
	private int channel;

	/**
	 * Sends the request with a new ChannelOpt each time and shows the progress dialog, which is
	 * closed by the reply or after 20 seconds.
	 */
	private void setChannel(int channel) {
		this.channel = channel;
		ChannelOpt channelOpt = new ChannelOpt(this, mHandler);
		try {
			channelOpt.setChannel(ip, channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCannelDialog();
	}

	/**
	 * Also called from onResume, so on first start the channel is requested twice; replies 21000
	 * and 21001 refresh the images.
	 */
	private void getChannel() {
		ChannelOpt channelOpt = new ChannelOpt(this, mHandler);
		try {
			channelOpt.getChannel(ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests device info; reply 21020 fills in firmware, SSID, MAC, release, Bluetooth version
	 * and the signal icon.
	 */
	private void getRssi() {
		DevicesInfo channelOpt = new DevicesInfo(this, mHandler);
		try {
			channelOpt.getDevicesInfo(ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 21008 and 21009 are compared as resultCode values returned by the started
		// dialog.
		if (requestCode == 6) {
			if (resultCode == 21008) {
				ToastUI.showShort(R.string.toast_recovery_succ);
				if (mDevice != null) {
					DLNAContainer.getInstance().deleteDevice(udn);
				}
				finish();
			} else if (resultCode == 21009) {
				ToastUI.showShort(R.string.toast_recovery_fail);
			}
		} else if (requestCode==100 && resultCode==101) {
			// A new update URL is used for the rest of this screen's life; it is not written back
			// to preferences here.
			url = data.getStringExtra("URL");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Shows only if no dialog is open, and closes it after 10 seconds at the latest.
	 */
	private void showSearchDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.dialog_sync_device), true);
			mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
		}
	}

	/**
	 * Skips showing when a dialog is already open, so rapid channel taps share one dialog and one
	 * 20-second timeout.
	 */
	private void showCannelDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.dialog_cannel), true);
			mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 20000);
		}
	}

	/**
	 * Unlike the others, this always creates a new dialog and overwrites mProgressDialog without
	 * checking for an open one.
	 */
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.please_wait), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
	}

	/**
	 * Clearing the field lets the guarded show methods open a new dialog; a delayed close message
	 * with nothing open does nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Also receives the broadcast this activity sends after a rename.
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("com.quavidex.dlna.updateDevice")) {
				if (mDevice != null) {
					DeviceParam param = mDVsManager.get(udn);
					if (param != null) {
						int progress = param.getVolume();
						sbVolume.setProgress(progress);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count each time the screen returns to the front.
		if (hotkeyCount != null) {
			hotkeyCount.setText(getHotKeyNum() + "");
		}
		// Asks for the channel again each time the screen returns to the front.
		getChannel();
	}

}
