/*
 * Guides the user through moving a speaker onto a home router: it scans nearby networks, sends the
 * chosen SSID and password to the device through DirectConnect, then moves the phone onto that
 * same router and waits for the device to show up there. All asynchronous steps report back
 * through the single mHandler, whose message codes drive the flow. On a connect error the handler
 * code 10103 moves on to the next saved network id, and 10104 ends the attempt. A UDP-discovery
 * broadcast ends the flow in success. If that broadcast does not arrive within 90 seconds,
 * SWITCHAP_TAG reconnects the phone to the network it started on. The flags APConnect and
 * SwitchAP, plus the netId and netWorkIds fields, are shared state between the UI thread, the
 * connect thread and the receivers.
 */
package com.quavidex.wifiaudio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.adapter.DirectWifiAdapter;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.http.DirectConnect;
import com.quavidex.wifiaudio.utils.PasswordDialogView;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.quavidex.wifiaudio.utils.WifiUtils;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;

/**
 * 配网Activity.
 */
public class ConfigWifiActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ConfigWifiActivity.class.getSimpleName();
	/**
	 * Handler code for the SSID, password and auth values that come back from the password dialog;
	 * it starts the send to the device.
	 */
	private static final int MSG_SEND_WIFISSID = 10000;
	private static final String SWITCHAP_PWD = "SWITCHAP_PWD";
	private static final String UPDATE_UI = "UPDATE_UI";
	/**
	 * MSG_UPDATE_UI and CURCONNECT_TAG are offsets from SWITCHAP_TAG, giving 20003 and 20004.
	 */
	private static final int STARTACTIVITYTAG =40000,SWITCHAP_TAG =20002,MSG_UPDATE_UI = SWITCHAP_TAG+1,CURCONNECT_TAG = SWITCHAP_TAG +2,CONNECT_TAG = 20000;
	/**
	 * Public, unlike the other handler codes, so it can be named outside this class.
	 */
	public static final int ERRORSEND_TAG =20005;
	/**
	 * Times in milliseconds: 90 s to wait for the device after the phone joins the router, and 20
	 * s before the send to the device is treated as failed.
	 */
	private static final int DLNATIME_DELAY = 90000,SENDAP_DELAY = 20000,CYCLETIME_DELAY = DLNATIME_DELAY;
	private List<ScanResult> wifiResultList;
	/**
	 * Holds scan results with a non-empty SSID. wifiRes holds one result per SSID, sorted by
	 * signal, and is what the list adapter shows.
	 */
	private List<ScanResult> wifiResActual = new ArrayList<ScanResult>();
	private ArrayList<ScanResult> wifiRes = new ArrayList<ScanResult>();
	private ArrayList<String> listWifiString = new ArrayList<String>();

	ConfigWifiActivity mContext;
	private TextView tv_wifiname;
	private PullToRefreshListView lv_wifilist;
	private LinearLayout single_title;
	ImageView imgLeft;
	WifiReceiver receiver;
	private WifiUdpReceiver udpReceiver;
	private WifiManager wifiManager;
	private DirectWifiAdapter adapter;
	private ProgressDialog mProgressDialog;
	private ConnectivityManager mManager;
	/**
	 * APConnect lets WifiReceiver update the SSID label until a connect thread starts. SwitchAP is
	 * true once the flow has fallen back to the starting network.
	 */
	boolean APConnect = true,SwitchAP = false;
	Thread td;
	WifiUtils wifiUtils;
	private String deviceUdn;
	String pwd,sendssid;
	int auth;

	public static String audiopwd = "";
	public static String audioconpwd = "";
	
	/**
	 * Saved network ids whose SSID matches the target. They are tried in queue order, one per
	 * failed connect.
	 */
	Queue<Integer> netWorkIds = new LinkedList<Integer>();
	
	private String mSsid = "";
	DirectConnect dc;
	private Thread mThConnect;
	
	/**
	 * The filter has no actions added.
	 */
	private void regReceiver() {
		receiver = new WifiReceiver();
		IntentFilter filter = new IntentFilter();
		super.registerReceiver(receiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_configwifi);
		super.onCreate(savedInstanceState);
		mContext = this;
		mManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) WifiAudioAplication.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		initUI();
		Log.e("WifiAdapter", "onCreateView");
		initData();
		regReceiver();

	}

	private void initData() {
		wifiUtils = new WifiUtils(this);
		dc = new DirectConnect(mContext, mHandler);

		initWifi();
	}

	private void dismissDialog() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Progress dialog for the connect phases. It cancels the 20 s send timeout (10001) and
	 * schedules a 90 s dismiss (10105) instead.
	 */
	private void showProDialog(int messageId, String ssid) {
		mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(messageId, ssid), true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				ToastUI.showShort(getString(R.string.please_wait));
				return false;
			}
		});
		mHandler.removeMessages(10001);
		mHandler.sendEmptyMessageDelayed(10105, CYCLETIME_DELAY);
	}

	/**
	 * Builds the connectAp request for the device. A JSONException from it is turned into the
	 * 21064 failure message.
	 */
	private void sendWifiSSID(String ssid, String pwd, int auth) {
		try {
			// Example: auth 0 (open network) sends encry 0; any other auth value sends 2.
			int encry = 2;
			if (auth == 0) {
				encry = 0;
			}
			logshow("auth:" + auth + " encry:" + encry);
			// The device address comes from the launching intent. Without that extra, deviceUdn
			// keeps whatever value it had before.
			if (this.getIntent().getStringExtra("bundle_direct_ip") != null) {
				deviceUdn = this.getIntent().getStringExtra("bundle_direct_ip");
			}
			try {
				// URL-encoded as UTF-8, so "My Home" is sent as "My+Home".
				ssid = URLEncoder.encode(ssid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// An empty password is replaced by the literal text "pwd", so the request never
			// carries an empty password field.
			if (pwd.equals("")) {
				pwd = "pwd";
			}
			dc.connectAp(deviceUdn, ssid, auth, encry, pwd);

		} catch (JSONException e) {
			// direct connect command failed
			mHandler.sendEmptyMessage(21064);
			e.printStackTrace();
		}
	}

	/**
	 * Chooses a network id for the SSID. It reuses the first saved configuration that matches, or
	 * else adds a new one, open when auth is 0. It then starts connectWiFi. If the id is -1, it
	 * ends with the connect-timeout message.
	 */
	private void startConnectWifi(String ssid) {
		if (pwd != null && ssid != null) {
			logshow("startConnectWifi " + ssid);

			// Saved configurations store SSIDs wrapped in double quotes, so the lookup key is
			// quoted too.
			netWorkIds = wifiUtils.IsConfigurationList("\"" + ssid + "\"");
			logshow("netWorkIds.size():" + netWorkIds.size());
			if(netWorkIds.size() == 0){
				if (auth == 0) {
					netId = wifiUtils.AddWifiConfig(wifiRes, ssid, null, 0);
				} else {
					netId = wifiUtils.AddWifiConfig(wifiRes, ssid, pwd, 10);
				}
			} else {
				netId = netWorkIds.poll();
				if(Integer.valueOf(netId) == null){
					netId = -1;
				}
			}
			logshow("netId:"+netId);
			if(netId != -1){
				connectWiFi(ssid);
			}else{
				// connect timeout
				mHandler.sendEmptyMessage(10104);
			}
		}
	}
	
	/**
	 * Connects on a background thread. It makes up to three ConnectWifi calls on netId, each
	 * followed by a 6 s wait and a check of the Wi-Fi NetworkInfo. At most that is about 18 s
	 * before the handler is told to try the next id (10103). The first connected check goes on to
	 * wifiStatus.
	 */
	private void connectWiFi(String ssid) {
		mSsid = ssid;
		// Only one connect thread is meant to be active. Interrupting the old one wakes it from
		// sleep into the catch block, which ends it without posting anything.
		if(mThConnect != null){
			mThConnect.interrupt();
		}
		mThConnect = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// From here on, WifiReceiver no longer overwrites the SSID label.
				APConnect = false;
				wifiUtils.getConfiguration();
				if (wifiUtils.ConnectWifi(netId)) {
					try {
						Thread.sleep(6000);
						NetworkInfo mWifiInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (!mWifiInfo.isConnected()) {
							logshow("connectWiFi fail, netId is" + netId);
							boolean wifiState = wifiUtils.ConnectWifi(netId);
							logshow("connectWiFi try again, netId is"
									+ netId + "; wifiState:" + wifiState);
							Thread.sleep(6000);
							NetworkInfo mRecWifiInfo = mManager
									.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							if (!mRecWifiInfo.isConnected()) {
								logshow("connectWiFi fail again, netId is"
										+ netId);
								boolean wifiStateAgain = wifiUtils
										.ConnectWifi(netId);
								logshow("connectWiFi try again, netId is" + netId
										+ "; wifiStateAgain:" + wifiStateAgain);

								Thread.sleep(6000);
								NetworkInfo mAgainWifiInfo = mManager
										.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								if (!mAgainWifiInfo.isConnected()) {
									logshow("connectWiFi try again2, netId is"
											+ netId);
									// try the next configured network id
									mHandler.sendEmptyMessage(10103);
								} else {
									wifiStatus(ssid);
								}

							} else {
								wifiStatus(ssid);
							}

						} else {
							wifiStatus(ssid);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// No handler message is sent here. Only the pending dialog timeout can still
					// close the dialog.
					logshow("ConnectWifi false");
				}
			}
		});
		mThConnect.start();
	}

	/**
	 * Closes the dialog and cancels every pending timeout plus the scheduled switch back to the
	 * starting network.
	 */
	private void removeHandlerMessage() {
		dismissDialog();
		mHandler.removeMessages(10105);
		mHandler.removeMessages(10001);
		mHandler.removeMessages(SWITCHAP_TAG);
	}

	@Override
	protected void onDestroy() {
		// Cleared first, because mHandler ignores every message while mContext is null. Messages
		// still queued after destroy then do nothing.
		mContext = null;
		if (receiver != null)
			unregisterReceiver(receiver);
		unregistReceiver();
		super.onDestroy();
	}

	/**
	 * The scan runs through handler message 10102, so it starts after onCreate has finished.
	 */
	private void initWifi() {
		showSearchDialog();
		mHandler.sendEmptyMessage(10102);
	}

	/**
	 * Scans and rebuilds the list data, then posts 10101 so the adapter is updated on the main
	 * thread. ptrScanWifi calls this from a background thread.
	 */
	public void scanWifi() {
		listWifiString.clear();
		wifiRes.clear();
		wifiResActual.clear();

		wifiUtils.WifiOpen();
		wifiUtils.WifiStartScan();
		HashMap<String, ScanResult> hm = new HashMap<String, ScanResult>();
		wifiResultList = wifiUtils.getScanResults();
		for (int i = 0; i < wifiResultList.size(); i++) {
			// Entries with an empty SSID are skipped. In the map, a later result with the same
			// SSID replaces an earlier one.
			if (!wifiResultList.get(i).SSID.equals("")) {
				hm.put(wifiResultList.get(i).SSID, wifiResultList.get(i));
				wifiResActual.add(wifiResultList.get(i));
			}
		}
		String ssid;
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < wifiResActual.size(); i++) {
			ssid = wifiResActual.get(i).SSID;
			set.add(ssid);
		}
		// The set removes duplicate SSIDs. Each SSID adds the one result the map kept for it.
		String[] result = set.toArray(new String[] {});
		for (String string : result) {
			wifiRes.add(hm.get(string));
		}

		// Example: levels -70 and -50 give compare(-70, -50) = 1, so the -50 network is listed
		// first.
		Collections.sort(wifiRes, new Comparator<ScanResult>() {

			@Override
			public int compare(ScanResult lhs, ScanResult rhs) {
				// Sorts by signal strength, strongest first. Equal levels compare as 0.
				return lhs.level < rhs.level ? 1 : (lhs.level == rhs.level ? 0 : (-1));
			}
		});

		wifiUtils.getConfiguration();
		// refresh the wifi list
		mHandler.sendEmptyMessage(10101);
	}

	public void initUI() {
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgLeft.setOnClickListener(this);
		single_title = (LinearLayout) findViewById(R.id.single_title);
		single_title.setVisibility(View.VISIBLE);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.select_the_network_toconnect));
		tv_wifiname = (TextView) findViewById(R.id.tv_wifiname);
		// The SSID the phone is on when the screen opens, with quotes stripped, is stored in
		// WifiUtils.apSSID. SWITCHAP_TAG reconnects to it later.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String newap = wifiInfo.getSSID().replace("\"", "");
		tv_wifiname.setText(newap);
		WifiUtils.apSSID = newap;

		lv_wifilist = (PullToRefreshListView) findViewById(R.id.lv_wifilist);
		adapter = new DirectWifiAdapter(mContext, wifiUtils);
		lv_wifilist.setAdapter(adapter);
		// Pull-to-refresh shows the search dialog and rescans after a one-second delay.
		lv_wifilist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				showSearchDialog();
				new ptrScanWifi().execute();
			}
		});
		lv_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				wifiUtils.getWifiName();
				SwitchAP = false;
				// The row id is passed as the index into wifiRes. The dialog receives mHandler and
				// MSG_SEND_WIFISSID.
				new PasswordDialogView(mContext, (int) id, wifiUtils, wifiRes, mHandler, MSG_SEND_WIFISSID, true)
						.showDialog();
			}
		});
	}
/**
 * Dialog shown while scanning. It is dismissed by 10101 once the list is filled, or after 10 s
 * through 10105.
 */
private void showSearchDialog(){
	mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_search_wifi), true);
	mProgressDialog.setCancelable(false);
	mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			ToastUI.showShort(getString(R.string.please_wait));
			return false;
		}
	});
	// dismiss the search dialog after a timeout
	mHandler.sendEmptyMessageDelayed(10105, 10000);
}

	/**
	 * Runs on the connect thread after a connect attempt succeeds. The label update is posted to
	 * the handler because this thread cannot touch views.
	 */
	private void wifiStatus(String ssid) {
		logshow("wifiStatus");
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String newap = wifiInfo.getSSID().replace("\"", "");
		logshow("newap:" + newap);
		Bundle bundle = new Bundle();
		bundle.putString(UPDATE_UI, newap);
		Message msgUI = new Message();
		msgUI.setData(bundle);
		msgUI.what = MSG_UPDATE_UI;
		mHandler.sendMessage(msgUI);
		// Connected, but to a different SSID: that network is disabled and dropped, and the next
		// saved id is tried.
		if (!newap.equals(ssid)) {
			wifiUtils.getConnectedInfo();
			if (wifiUtils.getWifiConnectedInfo() != null) {
				int networkid = wifiUtils.getWifiConnectedInfo().getNetworkId();
				wifiUtils.getLocalWifiManager().disableNetwork(networkid);
				wifiUtils.getLocalWifiManager().disconnect();
			}
			
			mHandler.sendEmptyMessage(10103);
		} else {
			// First arrival on the router: drop the device's old entry, restart the service,
			// listen for the device to announce itself over UDP, and schedule the fallback.
			if (!SwitchAP) {
				mHandler.removeMessages(10105);
				DLNAContainer.getInstance().deleteDevice(WifiUtils.apUDN);
				logshow("regDLNAReceiver");
				sendBroadcast(new Intent("restartService"));
				// Receiver registration is posted to the main thread. The mContext check skips it
				// if the activity was destroyed in the meantime.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != mContext) {
							registReceiver();
						}
					}
				});

				Bundle b = new Bundle();
				b.putString(SWITCHAP_PWD, audiopwd);
				Message msg = new Message();

				msg.setData(b);
				msg.what = SWITCHAP_TAG;
				// If no UDP announcement calls success within 90 s, SWITCHAP_TAG runs and sends
				// the phone back to the starting network.
				mHandler.sendMessageDelayed(msg, CYCLETIME_DELAY);
			} else {
				// During the fallback, an SSID of the literal "0x" is treated as a timeout and
				// closes the screen.
				if (newap.equals("0x")) {
					ToastUI.showShort(R.string.connect_timeout);
					finish();
				}
			}
		}
	}

		/**
		 * Central state machine for the flow. Dialog timeouts, scan results, connect retries and
		 * the device's replies all arrive here on the main thread.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (null != mContext) {
					switch (msg.what) {
					case MSG_SEND_WIFISSID:
						sendssid = msg.getData().getString("bundle_ssid_tag");
						pwd = msg.getData().getString("bundle_pwd_tag");
						auth = msg.getData().getInt("bundle_auth_tag");
							// The send dialog schedules 10001, so the send fails after 20 s unless
							// 21063 or 21064 arrives first.
							showWifiDialog(R.string.configuring_a_router_please);
							logshow("sendssid:" + sendssid + "auth:" + auth);
							sendWifiSSID(sendssid, pwd, auth);
						break;
					case 10001: // sending the router config timed out
						ToastUI.showShort(R.string.configure_router_failed);
						dismissDialog();
						break;
					case 10105: // dialog timeout
						dismissDialog();
						break;
					case 10101: // wifi list updated
						adapter.setDataChange(wifiRes);
						adapter.notifyDataSetChanged();
						removeMessages(10105);
						dismissDialog();

						break;
					case 10102: // start wifi scan
						scanWifi();
						break;
					case 10103: // connect with the next configured network id
						logshow("MSG_WIFI_CONNECT");
						// Each 10103 uses up one queued id. When the queue is empty, the flow ends
						// with 10104.
						if(netWorkIds.size()!= 0){
							netId = netWorkIds.poll();
							if(Integer.valueOf(netId) != null){
								logshow("netId:"+netId);
								connectWiFi(mSsid);
							}else{
								mHandler.sendEmptyMessage(10104);
							}
						}else{
							mHandler.sendEmptyMessage(10104);
						}
						break;
					case 10104: // connect timeout
						dismissDialog();
						ToastUI.showShort(R.string.connect_timeout);
						// In the fallback phase a failed connect closes the screen; otherwise the
						// user stays on the list.
						if (SwitchAP)
							finish();
						removeHandlerMessage();
						break;
					case MSG_UPDATE_UI:

						String apName = msg.getData().getString(UPDATE_UI);
						tv_wifiname.setText(apName);
						break;
					case SWITCHAP_TAG:
						// Set before reconnecting, so wifiStatus skips the UDP wait and
						// WifiReceiver clears the timeouts when the connection comes up.
						SwitchAP = true;
						dismissDialog();
						pwd = msg.getData().getString(SWITCHAP_PWD);
						pwd ="";
						wifiUtils.getConnectedInfo();
						if (wifiUtils.getWifiConnectedInfo() != null) {
							int networkid = wifiUtils.getWifiConnectedInfo().getNetworkId();
							wifiUtils.getLocalWifiManager().disableNetwork(networkid);
							wifiUtils.getLocalWifiManager().disconnect();
							showProDialog(R.string.switch_to_ap, WifiUtils.apSSID);
							
							// Uses the auth value from the router the user chose, because
							// startConnectWifi reads the auth field.
							startConnectWifi(WifiUtils.apSSID);
							logshow("apSSID:" + WifiUtils.apSSID);
						}
						// The UDP announcement no longer counts once the phone has left the
						// router.
						unregistReceiver();
						logshow("SWITCHAP_TAG:showDialog");
						break;
					case CURCONNECT_TAG:
						try {
							dc.getCurConnect(ipaddress);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case ERRORSEND_TAG:
						ToastUI.showShort(R.string.fail_in_send);
						removeHandlerMessage();
						break;

					case 21063:{ // direct connect command sent
						logshow("MSG_SEND_DIRECT_CONNECT_CMD_SUCC");
						DLNAContainer.getInstance().deleteDevice(deviceUdn);
						dismissDialog();
						// The dialog is posted to run after this message, while the connect thread
						// is started right away.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								showProDialog(R.string.switch_to_wifi, WifiUtils.clickSSID);
							}
						}, 1);
						
						// WifiUtils.clickSSID is the network the device was just told to join, so
						// the phone now joins the same one.
						startConnectWifi(WifiUtils.clickSSID);
						break;
					}
					case 21064: // direct connect command failed
						logshow("MSG_SEND_DIRECT_CONNECT_CMD_FAIL");
						ToastUI.showShort(R.string.fail_in_send);
						removeHandlerMessage();
						break;
					case STARTACTIVITYTAG:
						logshow("STARTACTIVITYTAG");
						WifiUtils.apUDN = "";
					   // Clears the stored device UDN before opening the music menu.
					   startActivity(new Intent(mContext,MenuMusicActivity.class));
						break;
					}
				}
			}
		};
		String ipaddress = "";
		/**
		 * Target network id for connectWiFi; -1 means no usable configuration.
		 */
		int netId = -1;

		/**
		 * Dialog for the send to the device. 10001 after 20 s reports the send as failed unless a
		 * later step cancels it first.
		 */
		private void showWifiDialog(int str) {
			mProgressDialog = ProgressDialog.show(this, "", getString(str), true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					ToastUI.showShort(getString(R.string.please_wait));
					return false;
				}
			});
			mHandler.sendEmptyMessageDelayed(10001, SENDAP_DELAY);
		}

		@Override
		public void onBackPressed() {
			finish();
		};

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_left:
				this.finish();
				break;
			}
		}

		/**
		 * Reacts to Wi-Fi connection changes. Before a connect thread runs, it shows the connected
		 * SSID. During the fallback, it stops the timeouts and the dialog once connected.
		 */
		public class WifiReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("android.net.wifi.RSSI_CHANGED")) {
				} else if (action.equals("android.net.wifi.STATE_CHANGE")) {
					NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
						logshow("wifi disconnect");
					} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
						logshow("wifi connected");
						
						if (APConnect) {
							WifiInfo wifiInfo = wifiManager.getConnectionInfo();
							String newap = wifiInfo.getSSID().replace("\"", "");
							tv_wifiname.setText(newap);
							logshow(newap + " 网络连接上");
						}
						// Reaching any network during the fallback ends the flow's timers and
						// leaves the screen open.
						if(SwitchAP){
							removeHandlerMessage();
						}
					}
				} else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
					intent.getIntExtra("wifi_state", 1);
				}
			}

		}

		private void logshow(String msg) {
			Log.e(TAG, msg);
		}

		/**
		 * Registered only once; later calls do nothing while udpReceiver is set.
		 */
		private void registReceiver() {
			if (udpReceiver == null) {
				udpReceiver = new WifiUdpReceiver();
				IntentFilter iFilter = new IntentFilter();
				iFilter.addAction("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
				registerReceiver(udpReceiver, iFilter);
			}
		}

		/**
		 * Clearing the field lets registReceiver register again and makes repeat calls do nothing.
		 */
		private void unregistReceiver() {
			if (udpReceiver != null) {
				unregisterReceiver(udpReceiver);
				udpReceiver = null;
			}
		}

		/**
		 * Final step when the device is found on the router. It stops every timer first, so the
		 * scheduled fallback cannot fire after this screen closes.
		 */
		private void success(String ip) {
			removeHandlerMessage();
			unregistReceiver();
			Intent i = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_RESET");
			i.putExtra("deviceIP", ip);
			sendBroadcast(i);
			sendBroadcast(new Intent("action.finish.searchactivity"));
			Intent intent1 = new Intent(mContext, DialogActivity.class);
			intent1.putExtra("type", "success");
			intent1.putExtra("ipaddress", ip);
			startActivity(intent1);
			setResult(1);
			finish();
		}

		/**
		 * Fires when a device announces itself over UDP on the new network, and passes its IP to
		 * success.
		 */
		class WifiUdpReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP")) {
					String ip = intent.getStringExtra("deviceIP");
					success(ip);
				}
			}
		}
	/**
	 * Pull-to-refresh worker. It scans off the main thread, and the list itself is refilled
	 * through the 10101 message.
	 */
	private class ptrScanWifi extends AsyncTask<Void,Void,String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The one-second pause comes before the scan starts.
				Thread.sleep(1000);
				scanWifi();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Ends the pull-to-refresh indicator. The data may already have been swapped in by
			// 10101.
			lv_wifilist.onRefreshComplete();
			adapter.notifyDataSetChanged();
		}
	}
}
