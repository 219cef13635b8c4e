/*
 * Shows the Bluetooth audio devices reported by the speaker whose IP arrives in the "deviceIP"
 * extra, and lets the user scan, connect or disconnect. updateSyncState asks BtAudioOpt for the
 * device list and reschedules itself every 5 seconds. Every BtAudioOpt reply arrives as a message
 * on mHandler, which rebuilds mDevices, refreshes the adapter, toggles the scan button, stores the
 * devices through SqlUtil and decides whether the progress dialog may close. A tapped device is
 * kept in btDeviceMac, so the dialog stays open until a later list shows that device's connect
 * value changed, or until the 10-second close message fires. onDestroy drops queued messages and
 * nulls mContext, which ends the polling chain.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.BtDevicesAdapter;
import com.quavidex.wifiaudio.entity.BtDeviceEntity;
import com.quavidex.wifiaudio.http.BtAudioOpt;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BtDevicesActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = BtDevicesActivity.class.getSimpleName();
	/**
	 * Kept apart from the 211xx reply codes handled below, so the dialog timeout cannot be
	 * mistaken for a BtAudioOpt reply.
	 */
	private static final int MSG_CLOSE_DIALOG = 1003;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private ListView lvBleList;
	private LinearLayout laySinggle, layDouble;
	private TextView tvTitle, tvScan;
	private BtDevicesAdapter mAdapter;
	private List<BtDeviceEntity> mDevices = new ArrayList<BtDeviceEntity>();
	private String ipAddress;
	/**
	 * The device the user last tapped; while non-null, list refreshes keep the progress dialog
	 * open until its connect value changes.
	 */
	private BtDeviceEntity btDeviceMac = null;
	/**
	 * Limits the automatic search to the first reply that carries no device list.
	 */
	private boolean isFirst = true;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 21114: // MSG_GET_BT_DEVICE_LIST_SUCC
				logshow("MSG_GET_BT_DEVICE_LIST_SUCC");
				// Cleared before rebuilding, so a reply without "deviceInfo" leaves the adapter
				// with an empty list.
				mDevices.clear();
				int status = bundle.getInt("state", 0);
				logshow("status: " + status);
				if (status == 3) { // searching
					showDialog(getString(R.string.bt_status_searching));
				}
				List<BtDeviceEntity> devices = (List<BtDeviceEntity>) bundle
						.getSerializable("deviceInfo");
				// No list: close the dialog, and only the first time start a search and reopen the
				// dialog for it.
				if (devices == null) {
					dismissDialog();
					if (isFirst) {
						search();
						showDialog(getString(R.string.bt_status_searching));
						isFirst = false;
					}
				} else {
					for (BtDeviceEntity btDeviceEntity : devices) {
						// Dropping entries with null or empty addresses keeps the equals call
						// below from failing on a null address.
						if (!TextUtils.isEmpty(btDeviceEntity.getAddress())) {
							mDevices.add(btDeviceEntity);
						}
					}
					logshow("mDevices: " + mDevices.toString());
					if (btDeviceMac != null) {
						logshow("btDeviceMac: " + btDeviceMac.getAddress());
						logshow("btDeviceMac: " + btDeviceMac.getConnect());
					} else {
						dismissDialog();
					}
					// Example: the user taps a device whose connect is 0; replies that still show
					// 0 keep the dialog, and the first reply where that address shows another
					// value closes it and clears btDeviceMac.
					for (BtDeviceEntity mEntity : mDevices) {
						if (btDeviceMac != null) {
							if (mEntity.getAddress().equals(btDeviceMac.getAddress())) {
								if (mEntity.getConnect() != btDeviceMac.getConnect()) {
									dismissDialog();
									btDeviceMac = null;
								}
							}
						}
					}

					// Scan is disabled as soon as any device has connect 1 or 3; with an empty
					// list the button keeps its previous state.
					for (BtDeviceEntity entity : mDevices) {
						// 连接中disable
						if (entity.getConnect() == 1
								|| entity.getConnect() == 3) {
							tvScan.setEnabled(false);
							break;
						} else {
							tvScan.setEnabled(true);
						}
					}
					insertSql(mDevices);
				}
				mAdapter.setDataChange(mDevices);
				mAdapter.notifyDataSetChanged();
				break;
			case 21115: // MSG_GET_BT_DEVICE_LIST_FAIL
				logshow("MSG_GET_BT_DEVICE_LIST_FAIL");
				dismissDialog();
				break;
			// Success replies only trigger a fresh poll; the list reply that follows decides when
			// the dialog closes.
			case 21108: // MSG_START_BT_SEARCH_SUCC
				logshow("MSG_START_BT_SEARCH_SUCC");
				updateSyncState();
				break;
			case 21109: // MSG_START_BT_SEARCH_FAIL
				logshow("MSG_START_BT_SEARCH_FAIL");
				dismissDialog();
				ToastUI.showShort(R.string.scan_fail);
				break;
			case 21110: // MSG_CONENCT_BT_AUDIO_SUCC
				logshow("MSG_CONENCT_BT_AUDIO_SUCC");
				updateSyncState();
				break;
			case 21111: // MSG_CONENCT_BT_AUDIO_FAIL
				logshow("MSG_CONENCT_BT_AUDIO_FAIL");
				updateSyncState();
				dismissDialog();
				ToastUI.showShort(R.string.connect_fail);
				break;
			case 21112: // MSG_DISCONENCT_BT_AUDIO_SUCC
				logshow("MSG_DISCONENCT_BT_AUDIO_SUCC");
				updateSyncState();
				break;
			case 21113: // MSG_DISCONENCT_BT_AUDIO_FAIL
				logshow("MSG_DISCONENCT_BT_AUDIO_FAIL");
				updateSyncState();
				dismissDialog();
				ToastUI.showShort(R.string.disconnect_fail);
				break;
			case MSG_CLOSE_DIALOG:
				dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Before each insert, SqlUtil.deleteBtDevices runs if SqlUtil.queryCaseNum() reports more than
	 * 7. Every device is inserted again on every list reply.
	 */
	private void insertSql(List<BtDeviceEntity> mDevices) {
		for (BtDeviceEntity mEntity : mDevices) {
			if (SqlUtil.queryCaseNum() > 7)
				SqlUtil.deleteBtDevices();
			SqlUtil.insertBtDevice(mEntity);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bt_devices);
		super.onCreate(savedInstanceState);
		mContext = this;
		initTitle();
		initUI();
		initData();
	}

	private void initData() {
		ipAddress = getIntent().getStringExtra("deviceIP");
		logshow("ipAddress: " + ipAddress);
		// With no IP there is no dialog and no polling, so the list stays empty.
		if (!TextUtils.isEmpty(ipAddress)) {
			showDialog(getString(R.string.please_wait));
			updateSyncState();
		}
	}

	private void initTitle() {
		laySinggle = (LinearLayout) findViewById(R.id.single_title);
		laySinggle.setVisibility(View.VISIBLE);
		layDouble = (LinearLayout) findViewById(R.id.double_title);
		layDouble.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.title_ble));

		ImageView imgSearch = (ImageView) findViewById(R.id.img_search);
		imgSearch.setVisibility(View.GONE);

		ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
		imgLeft.setOnClickListener(this);
	}

	private void initUI() {
		tvScan = (TextView) findViewById(R.id.tv_scan);
		tvScan.setOnClickListener(this);
		lvBleList = (ListView) findViewById(R.id.lv_wifilist);
		mAdapter = new BtDevicesAdapter(mContext);
		lvBleList.setAdapter(mAdapter);

		lvBleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mDevices == null || mDevices.size() == 0)
					return;
				// The row id is used as an index into mDevices, which the latest list reply has
				// rebuilt.
				BtDeviceEntity btDevice = mDevices.get((int) id);
				if (btDevice != null) {
					logshow("onItemClick>>>btDevice: " + btDevice.getAddress());
					logshow("onItemClick>>>btDevice: " + btDevice.getConnect());
				}
				// 2: connecting, 0: disconnected, 1: connected
				if (btDevice.getConnect() == 2) {
					ToastUI.showShort(R.string.bt_status_connecting);
					return;
				}
				if (btDevice.getConnect() == 0) {
					connect((int) id);
				} else if (btDevice.getConnect() == 1) {
					disConnect();
				}
				showDialog(getString(R.string.please_wait));
				// Recorded after the request, so the next list replies are compared against this
				// device's current connect value.
				btDeviceMac = btDevice;
			}
		});
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			updateSyncState();
		}
	};

	/**
	 * Removing the pending runnable first keeps a single poll scheduled, even though the handler
	 * calls this after most replies. After onDestroy nulls mContext, the chain stops.
	 */
	private void updateSyncState() {
		mHandler.removeCallbacks(runnable);
		if (mContext == null)
			return;
		getBtStatus();
		mHandler.postDelayed(runnable, 5 * 1000);
	}

	private void getBtStatus() {
		logshow("getBtStatus>>>ipAddress: " + ipAddress);
		try {
			// Each request uses a new BtAudioOpt bound to mHandler, so its reply comes back as one
			// of the messages above.
			BtAudioOpt mBtAudioOpt = new BtAudioOpt(mContext, mHandler);
			mBtAudioOpt.getDevices(ipAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void search() {
		try {
			BtAudioOpt mBtAudioOpt = new BtAudioOpt(mContext, mHandler);
			mBtAudioOpt.startSearch(ipAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void connect(int position) {
		try {
			BtAudioOpt mBtAudioOpt = new BtAudioOpt(mContext, mHandler);
			// The address is read from mDevices again by index, so the index must still be valid
			// when this runs.
			mBtAudioOpt.connectBt(ipAddress, mDevices.get(position).getAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void disConnect() {
		BtAudioOpt mBtAudioOpt = new BtAudioOpt(mContext, mHandler);
		try {
			// Only the speaker IP is sent; no device address is passed for disconnect.
			mBtAudioOpt.disconnectBt(ipAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_scan:
			showDialog(getString(R.string.scan));
			search();
			break;
		case R.id.img_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void showDialog(String msg) {
		// Only one dialog exists at a time; if one is already showing, its message stays
		// unchanged.
		if (mProgressDialog == null && mContext != null) {
			mProgressDialog = ProgressDialog.show(mContext, "", msg, true);
		}
		// Every call queues another close message 10 s later, without removing earlier ones.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10 * 1000);
	}

	/** dismiss ProgressDialog */
	public void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Nulling lets the next showDialog create a fresh dialog.
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every queued reply, the dialog timeout and the poll runnable. mContext is nulled
		// so a reply already in flight cannot restart polling or open a dialog.
		mHandler.removeMessages(21114);
		mHandler.removeMessages(21115);
		mHandler.removeMessages(21108);
		mHandler.removeMessages(21109);
		mHandler.removeMessages(21110);
		mHandler.removeMessages(21111);
		mHandler.removeMessages(21112);
		mHandler.removeMessages(21113);
		mHandler.removeMessages(MSG_CLOSE_DIALOG);
		mHandler.removeCallbacks(runnable);
		mContext = null;
	}

	private void logshow(String msg) {
		// Every trace in this activity is logged at error level under the class name.
		Log.e(TAG, msg);
	}
}
