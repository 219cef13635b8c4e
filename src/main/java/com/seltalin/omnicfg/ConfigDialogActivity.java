/*
 * Collects a Wi-Fi password for a given SSID, then runs a provisioning session that sends the
 * network credentials to a nearby device through a sender object, while a one-second ticker counts
 * toward a 120-tick timeout. The dialog swaps between a password panel and a connecting panel. The
 * Done listener switches to the connecting panel and starts the session. The Cancel listener, the
 * back key, timeout, success and onDestroy all tear it down through removeConfig. Success is
 * detected only by a broadcast carrying the device IP: it opens a success dialog, stores the SSID
 * and password in shared preferences, and finishes with result 1 after two seconds.
 */
package com.seltalin.omnicfg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.DialogActivity;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.http.OneKeyConfig;
import com.quavidex.wifiaudio.utils.Constants;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgSender;
import com.seltalin.omnicfgprivatelib.utils.OmniCrypt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

import org.cybergarage.upnp.Device;

public class ConfigDialogActivity extends Activity implements
		IWifiSenderCallback {
	private static final String TAG = "ConfigDialogActivity";
	/**
	 * Tick at which a "restartService" broadcast is sent; ticks are one second apart, so this
	 * fires about one second after the session starts.
	 */
	private static final int TIME_RESTART = 2;
	/**
	 * Tick at which the session is declared failed: 120 ticks of 1000 ms, the same span as the
	 * 120000 ms total apply time set in initThreshold.
	 */
	private static final int TIME_CONFIG = 120;
	private ConfigDialogActivity mContext;
	private TextView switchPsw, tvTitle, wifiName;
	private TextView tvBack, tvPwdDone, tvPwdBack;
	private EditText pswEdit;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private boolean visible = false;
	private OneKeyConfig keyConfig;
	private LinearLayout layPwd, layCon;
	/**
	 * isCon tells the back key handler whether to return to the password panel or to finish the
	 * activity.
	 */
	private boolean isCon = false, isReceiver = false;
	/**
	 * Captured when the activity is constructed; only its size is used, taken once in onCreate.
	 */
	private ArrayList<Device> mDevices = (ArrayList<Device>) DLNAContainer
			.getDevices();
	private Queue<String> deviceUdns = new LinkedList<String>();
	private WifiUdpReceiver receiver;
	private String mSsid = "example-test";
	/**
	 * Fallback value passed to sp.getString when no password is stored under the SSID key;
	 * otherwise replaced by the text field's contents when Done is tapped.
	 */
	private String mPassword = "00000000000";
	private OmniCfgSender omniCfgSender = null;
	private int deviceSize;
	private String udn = "";
	private int onekeyCount = 0;
	/**
	 * Number of ticks run by task in the current session; removeConfig resets it to 0, so each new
	 * session gets a fresh 120-tick window.
	 */
	private int configTime = 0;
	/**
	 * Built while the activity is constructed on the main thread, so task and the delayed finish
	 * in success run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_dialog);
		mContext = this;
		// Runs before any view exists: it applies the library thresholds and settings, then starts
		// the sender's thread, so the sender is ready before Done can be tapped.
		initOmniCfg();
		// Read only once, so devices found later do not change which failure dialog unSuccessed
		// opens.
		deviceSize = mDevices.size();
		sp = getSharedPreferences(Constants.SHARE_NAME, 0);
		edit = sp.edit();
		// initUI must run before initData, because initData writes into views that initUI looks
		// up.
		initUI();
		initData();
	}

	private void initData() {
		// Quote characters are stripped, so an extra of "\"Home\"" yields Home. If the extra is
		// missing, getStringExtra returns null and this call throws.
		mSsid = getIntent().getStringExtra("wifiName").replaceAll("\"", "");
		wifiName.setText(mSsid);
		// Only the "audio" type sets the title and chooses the panel; any other type keeps the
		// layout defaults.
		if (getIntent().getStringExtra("type").equals("audio")) {
			tvTitle.setText(getResources().getString(R.string.connect_wifi_name));
			// Both branches show the password panel. When the SSID equals the last one configured
			// successfully, the saved password is prefilled and isCon is set, so the first back
			// press only clears isCon and a second press finishes.
			if (!sp.getString(Constants.SHARE_WIFI, "").equals(mSsid)) {
				isCon = false;
				layCon.setVisibility(View.GONE);
				layPwd.setVisibility(View.VISIBLE);
			} else {
				isCon = true;
				layCon.setVisibility(View.GONE);
				layPwd.setVisibility(View.VISIBLE);
				// success stores each password under its SSID as the key, e.g. "Home" ->
				// "pass1234".
				mPassword = sp.getString(mSsid, mPassword);
				pswEdit.setText(mPassword);
				pswEdit.setSelection(mPassword.length());
			}
		}
	}

	private void initUI() {
		initPwd();
		initCon();
	}

	private void initCon() {
		layCon = (LinearLayout) findViewById(R.id.lay_con);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(tvBackListener);
	}

	private void initPwd() {
		layPwd = (LinearLayout) findViewById(R.id.lay_pwd);
		switchPsw = (TextView) findViewById(R.id.switch_password);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		wifiName = (TextView) findViewById(R.id.wifi_name);
		pswEdit = (EditText) findViewById(R.id.wifiDialogPsw);
		initPassWord();
		tvPwdDone = (TextView) findViewById(R.id.tv_pwd_done);
		tvPwdDone.setOnClickListener(tvDoneAudioListener);
		tvPwdBack = (TextView) findViewById(R.id.tv_pwd_back);
		tvPwdBack.setOnClickListener(tvBackAudioListener);
	}

	private void initPassWord() {
		// The field starts masked, matching visible = false.
		pswEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		switchPsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (visible) {
					visible = false;
					pswEdit.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					switchPsw.setBackgroundResource(R.drawable.ic_password_off);
				} else {
					pswEdit.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					visible = true;
					switchPsw.setBackgroundResource(R.drawable.ic_password_on);
				}
				// After the switch, the caret is moved to the end of the text, e.g. position 8 for
				// an 8-character password.
				CharSequence text = pswEdit.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}

	/**
	 * Cancel on the connecting panel returns to the password panel and stops the session, with a
	 * 1500 ms debounce.
	 */
	private View.OnClickListener tvBackListener = new NoDoubleClickCancelListener() {

		@Override
		protected void onNoDoubleClick(View v) {
			layPwd.setVisibility(View.VISIBLE);
			layCon.setVisibility(View.GONE);
			isCon = false;
			removeConfig();
		}
	};

	private View.OnClickListener tvDoneAudioListener = new NoDoubleClickDoneListener() {

		@Override
		protected void onNoDoubleClick(View v) {
			isReceiver = true;
			// The password may be empty; it is sent as entered.
			mPassword = pswEdit.getText().toString();
			layPwd.setVisibility(View.GONE);
			layCon.setVisibility(View.VISIBLE);
			isCon = true;
			configuration();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pswEdit.getWindowToken(), 0);
		}
	};

	private void configuration() {
		configOneKeyConfig();
		// Runs task on the next loop pass. That first run sets configTime to 1 and reschedules
		// every 1000 ms from then on.
		mHandler.post(task);

	}

	/**
	 * Can be called more than once: the receiver is checked for null, stopOmniConfig checks the
	 * sender for null, and removeCallbacks does nothing when no tick is queued.
	 */
	private void removeConfig() {
		isReceiver = false;
		configTime = 0;
		closeOneKeyConfig();
		unregistReceiver();
		mHandler.removeCallbacks(task);
	}

	private View.OnClickListener tvBackAudioListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Drops clicks that come within 1500 ms of the last accepted one. If a click is accepted at
	 * t=10000, one at 11200 gives 1200 <= 1500 and is ignored, while one at 11600 passes. Because
	 * lastClickTime starts at 0, the first click always passes.
	 */
	public abstract class NoDoubleClickCancelListener implements
			View.OnClickListener {
		public static final int MIN_CLICK_DELAY_TIME = 1500;
		private long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			}
		}

		protected abstract void onNoDoubleClick(View v);
	}

	/**
	 * Same debounce rule, but each listener instance keeps its own lastClickTime, so a Cancel
	 * click does not block a Done click.
	 */
	public abstract class NoDoubleClickDoneListener implements
			View.OnClickListener {
		public static final int MIN_CLICK_DELAY_TIME = 1500;
		private long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			}
		}

		protected abstract void onNoDoubleClick(View v);
	}

	// 每秒计时一次，到时未配网成功则提示失败
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			configTime++;
			// Trace: the first run sets configTime to 1, the second run about 1 s later sets it to
			// 2 and sends the broadcast once, and run 120 at about 119 s calls unSuccessed without
			// rescheduling.
			if (configTime == TIME_RESTART) {
				sendBroadcast(new Intent("restartService"));
			}
			if (configTime == TIME_CONFIG) {
				unSuccessed();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}

	};

	/**
	 * Calls removeConfig first so the ticker, probing and receiver are stopped before the failure
	 * dialog opens. The dialog type is "unsuccess" when no devices were known at creation and
	 * "none" otherwise, and its result comes back under request code 0.
	 */
	private void unSuccessed() {
		logshow("unSuccessed");
		removeConfig();
		Intent intent = new Intent(this, DialogActivity.class);
		if (deviceSize == 0) {
			intent.putExtra("type", "unsuccess");
		} else {
			intent.putExtra("type", "none");
		}
		intent.putExtra("wifiName", mSsid);
		this.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Result code 1 from the failure dialog shows the password panel again for a retry;
			// isCon is left unchanged.
			if (resultCode == 1) {
				layCon.setVisibility(View.GONE);
				layPwd.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeConfig stops probing and unregisters the receiver; closeOmniCfg then stops the
		// sender thread, unregisters this callback and drops the sender.
		removeConfig();
		mContext = null;
		closeOneKeyConfig();
		closeOmniCfg();
	}

	private void configOneKeyConfig() {
		logshow("configOneKeyConfig mSsid:" + mSsid);
		// With an empty SSID nothing is sent and no receiver is registered, but the ticker still
		// runs until the timeout dialog.
		if (!mSsid.isEmpty()) {
			configOmni();
		}
	}

	private void closeOneKeyConfig() {
		stopOmniConfig();
	}

	private void stopOmniConfig() {
		if (omniCfgSender != null) {
			omniCfgSender.stopProbing(false);
		}
	}

	/**
	 * The thresholds and settings go to static holders in the library and are applied before
	 * startThread. The sender gets this activity as both its context and its callback.
	 */
	private void initOmniCfg() {
		if (omniCfgSender == null) {
			omniCfgSender = new OmniCfgSender(this, this);
		}
		this.initThreshold();
		this.setOmniConfig();
		if (omniCfgSender != null) {
			omniCfgSender.startThread();
			omniCfgSender.clearNetworkId();
		}
	}

	private void configOmni() {
		if (omniCfgSender != null) {
			omniCfgSender.clearNetworkId();
		}
		// The receiver is registered whatever the result; the result is only logged.
		boolean result = omniCfgSender.oneKeyConfiguration(mSsid, mPassword);
		registReceiver();
		Log.e("devlog", "oneKeyConfiguration result:" + result);
	}

	private void closeOmniCfg() {
		if (omniCfgSender != null) {
			omniCfgSender.stopThread();
			omniCfgSender.clearNetworkId();
			omniCfgSender.unRegister(this);
			omniCfgSender = null;
		}
	}

	private void registReceiver() {
		// The null check prevents a second registration across sessions. unregistReceiver sets the
		// field back to null, so the next session registers again.
		if (receiver == null) {
			receiver = new WifiUdpReceiver();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.quavidex.wifiaudio." + "ACTION_DEVICE_ADDED_BYUDP");
			registerReceiver(receiver, iFilter);
		}
	}

	private void unregistReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * This receiver is the only success path; the sender callbacks below only log.
	 */
	class WifiUdpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.quavidex.wifiaudio." + "ACTION_DEVICE_ADDED_BYUDP")) {
				String ip = intent.getStringExtra("deviceIP");
				// Tears down first, so the timeout cannot fire after success. This also
				// unregisters this receiver from inside its own onReceive.
				removeConfig();
				success(ip);
			}
		}
	}

	private void success(String ip) {
		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("type", "success");
		intent.putExtra("ipaddress", ip);
		startActivity(intent);
		// Tells other components which device IP was just configured, using the same IP shown in
		// the success dialog.
		Intent i = new Intent("com.quavidex.wifiaudio." + "ACTION_DEVICE_RESET");
		i.putExtra("deviceIP", ip);
		sendBroadcast(i);
		// Records this SSID as the last one configured and stores its password under the SSID key;
		// initData reads both on the next open. commit writes synchronously.
		edit.putString(Constants.SHARE_WIFI, mSsid).commit();
		edit.putString(mSsid, mPassword).commit();
		// The 2000 ms delay keeps this activity alive while the success dialog appears; result 1
		// is then returned to the caller.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed. Other keys return false and get default handling. Back
		// always tears down the session before choosing a panel or finishing.
		boolean r = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeConfig();
			if (isCon) {
				layCon.setVisibility(View.GONE);
				layPwd.setVisibility(View.VISIBLE);
				isCon = false;
			} else {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		} else {
			r = false;
		}
		return r;
	}

	/**
	 * 设置阈值。
	 */
	private void initThreshold() {
		// 一次搜索设备的时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setSearchDeviceTime(20000);
		// 查询设备IP地址的时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setGetDeviceIpTime(30000);
		// 整个配网的时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setTotalApplyTime(120000);
		// 配网时屏幕的常亮时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setScreenOffTimeout(180000);
		// 加密的数据长度
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setCmdDataLength(18);
		// 发送配置命令出错时的重试次数
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setApplyRetryCount(2);
		// 探测设备的最小间隔时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setProbeMinIntervalTime(1000);
		// 发送配置命令的最小间隔时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setApplyMinIntervalTime(10000);
		// 探测配置结果的间隔时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setProbeDevicePeriod(2000);
		// 查询服务的间隔时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setServiceDiscoverPeriod(1000);
		// 服务更新的最小间隔时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setUpdateTimeoutPeriod(1000);
		// 等待设备配置结果的最大时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold.setWaitDeviceResponse(120000);

		// 连接AP的有效时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold
				.setConnectOnlyApModeTime(40000);
		// 设备获取IP地址的时间
		com.seltalin.omnicfgprivatelib.contants.Constants.Threshold
				.setObtainIpWaitTime(12000);
	}

	/**
	 * Sets process-wide options in the library's static holders for the sender to use. It is
	 * called from initOmniCfg before the sender thread starts.
	 */
	private void setOmniConfig() {
		// 产品的Vendor ID
		OmniSetting.setVendorId(1);
		// 设备兼容的模式
		OmniSetting.setDeviceMode(3);
		// 显示调试信息。
		OmniSetting.setbShowDebugInfo(true);
		// 设置通讯加密口令
		OmniCrypt.getInstance().setPhase("YOUR_ENCRYPT_PHRASE".getBytes());
		// 设置与设备通讯所需的登录名
		OmniSetting.setLoginName("admin");
		// 设置与设备通讯所需的默认登录密码
		OmniSetting.setDefaultPass("admin");
		// 设备是否需要认证登录
		OmniSetting.setbDeviceNeedAuth(false);
		// 设备是否支持更改密码
		OmniSetting.setbSupportPassChange(false);
		// 配网时保持屏幕常亮
		OmniSetting.setbKeepScreenOn(true);
		// 启用数据加密
		OmniSetting.setIsDataEncrypt(true);
		// 是否可以使用Wisp方式给设备配网
		OmniSetting.setbWispCanApply(true);
		// 设置选用的解决方案
		OmniSetting
				.setSelectedSolution(1);
	}

	@Override
	public void onApplyWifiConfigFailed() {
		logshow("onApplyWifiConfigFailed");
	}

	@Override
	public void onApplyWifiConfigSuccess() {
		logshow("onApplyWifiConfigSuccess");
	}

	@Override
	public void onAuthDevicePassFailed(boolean result) {
		logshow("onAuthDevicePassFailed");
	}

	@Override
	public void onAuthDevicePassSuccess() {
		logshow("onAuthDevicePassSuccess");
	}

	@Override
	public void onChangeDevicePassFailed() {
		logshow("onChangeDevicePassFailed");
	}

	@Override
	public void onChangeDevicePassSuccess() {
		logshow("onChangeDevicePassSuccess");
	}

	@Override
	public void onConfigAllDevicesSuccess() {
		logshow("onConfigAllDevicesSuccess");
	}

	@Override
	public void onConfigDeviceSuccess(OmniCfgReceiver cfgReceiver) {
		// Logs every field of the configured device in one newline-separated entry.
		logshow("Mac:" + cfgReceiver.getDeviceMac() + "\nIP:"
				+ cfgReceiver.getAddress() + "\nAPInfo:"
				+ cfgReceiver.getDeviceApInfo() + "\nProductId:"
				+ cfgReceiver.getProductId() + "\nConfigTimeout:"
				+ cfgReceiver.getConfigTimeout() + "\nApType:"
				+ cfgReceiver.getDeviceApType() + "\nServiceAddress:"
				+ cfgReceiver.getServiceAddress() + "\nSsidMac:"
				+ cfgReceiver.getSsidMac() + "\nVendorId:"
				+ cfgReceiver.getVendorId() + "\nJson:"
				+ cfgReceiver.getJsonUdpData());
	}

	@Override
	public void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> receivers) {
		// Logs one line per probed receiver's address, or a bare tag when the list is empty.
		if (receivers.size() != 0)
			for (int j = 0; j < receivers.size(); j++) {
				logshow("onUpdateProbeInfo:" + receivers.get(j).getAddress());
			}
		else
			logshow("onUpdateProbeInfo");
	}

	@Override
	public void onGetDeviceAddressFailed() {
		logshow("onGetDeviceAddressFailed");
	}

	@Override
	public void onGetDeviceAddressSuccess(String address) {
		logshow("onGetDeviceAddressSuccess");
	}

	@Override
	public void onGetDeviceStatusFailed() {
		logshow("onGetDeviceStatusFailed");
	}

	@Override
	public void onGetDeviceStatusSuccess(String status) {
		logshow("onGetDeviceStatusFailed");
	}

	@Override
	public void onGetProbeInfoFailed() {
		logshow("onGetProbeInfoFailed");
	}

	@Override
	public void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> receivers) {
		logshow("onGetProbeInfoSuccess");
	}

	@Override
	public void onSetChangePassSuccess() {
		logshow("onSetChangePassSuccess");
	}

	@Override
	public void onSetDevicePassSuccess() {
		logshow("onSetDevicePassSuccess");
	}

	@Override
	public void onSetNonceSuccess(int nonce, boolean success) {
		logshow("onSetNonceSuccess");
	}

	@Override
	public void onSetWifiInfoSuccess() {
		logshow("onSetWifiInfoSuccess");
	}

	@Override
	public void onShowApplyFailMessage(int code, String message) {
		logshow("onShowApplyFailMessage");
	}

	@Override
	public void onConfigAllDevicesFailed(String errorMsg) {
		logshow("onConfigAllDevicesFailed");

	}

	@Override
	public void onConfigInDirectModeFailed(String errorMsg) {
		logshow("onConfigInDirectModeFailed");
	}

	@Override
	public void onConfigInDirectModeSuccess() {
		logshow("onConfigInDirectModeSuccess");
	}

	private void logshow(String string) {
		// All logging goes through Log.e at error level under TAG.
		Log.e(TAG, string);
	}

}
