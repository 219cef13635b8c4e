/*
 * Presenter between BleConnectActivity and DeviceConnectModel. The constructor builds the model
 * with the application context and this presenter. The public methods either forward calls to the
 * model or pass model results back to the activity. Scan start and stop each run on a new
 * short-lived thread. Scan hits are kept in deviceScanList, one entry per MAC address, and the
 * same list object is handed to the activity whenever it changes.
 */
package com.quavidex.wifiaudio.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.quavidex.wifiaudio.activity.BleConnectActivity;
import com.quavidex.wifiaudio.bean.DeviceScanBean;
import com.quavidex.wifiaudio.bleconfig.BleApiConfig;
import com.quavidex.wifiaudio.model.DeviceConnectModel;

import java.util.ArrayList;

public class DeviceConnectPresenter {
	private static final String TAG = "DeviceConnectPresenter";
	BleConnectActivity mDeviceConnectFragment;
	Context mContext;
	DeviceConnectModel mDeviceConnectModel;
	private ArrayList<DeviceScanBean> deviceScanList = new ArrayList<DeviceScanBean>();

	public DeviceConnectPresenter(BleConnectActivity dcf, BleApiConfig bleApiBtLight) {
		mDeviceConnectFragment = dcf;
		// The model is given the application context, not the activity.
		mContext = mDeviceConnectFragment.getApplicationContext();
		mDeviceConnectModel = new DeviceConnectModel(mContext, bleApiBtLight, this);
	}

	public void unRegistBroadCastReceive() {
		mDeviceConnectModel.unRegistBroadCastReceive();
	}

	public boolean isDeviceConnected(String address) {
		return mDeviceConnectModel.isDeviceConnected(address);
	}

	public boolean isDeviceConnecting(String address) {
		return mDeviceConnectModel.isDeviceConnecting(address);
	}

	public void startScan() {
		//清除已扫描的设备列表，通知适配器更新
		deviceScanList.clear();
		// Passing the emptied list first blanks the shown results, so devices from an earlier scan
		// disappear as the new scan starts.
		mDeviceConnectFragment.notifyScanAdapterDataChange(deviceScanList);

		// The model call runs off the caller's thread; its boolean result is only logged and never
		// reported to the activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "startScan");
				boolean state = mDeviceConnectModel.startScan();
				Log.e(TAG, "startScan:state : " + state);
			}
		}).start();
	}

	public void stopScan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "stopScan");
				boolean success = mDeviceConnectModel.stopScan();
				Log.e(TAG, "stopScan : " + success);
			}
		}).start();
	}

	/**
	 * Devices with a null or empty name are ignored. A MAC already in the list only gets its RSSI
	 * refreshed, with no redraw: a second advert from the same MAC at -60 silently updates that
	 * entry. A new MAC is appended and the activity is notified.
	 */
	public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		boolean deviceFound = false;
		//过滤空名称设备
		if (!"".equals(device.getName()) && device.getName() != null) {
			synchronized (deviceScanList) {
				for (DeviceScanBean listDev : deviceScanList) {
					if (listDev.getMacAddress().equals(device.getAddress())) {
						deviceFound = true;
						listDev.setRssi(rssi);
						break;
					}
				}
			}
			if (!deviceFound) {
				Log.e(TAG, device.getAddress() + "  " + device.getName());
				DeviceScanBean dsb = new DeviceScanBean(device, rssi, scanRecord);
				deviceScanList.add(dsb);
				mDeviceConnectFragment.notifyScanAdapterDataChange(deviceScanList);
			}
		}
	}

	//连接蓝牙，参数是蓝牙对象的地址
	public void connectDevice(String address) {
		mDeviceConnectModel.connectDevice(address);
	}

	public void connectDeviceSuccess(String address) {
		mDeviceConnectFragment.notifyScanAdapterDataChange(deviceScanList);
	}

	public void connectDeviceFail(String address) {
		mDeviceConnectFragment.connectDeviceFail();
	}

	public void deviceConnected(String address) {
		mDeviceConnectFragment.connectDeviceSuccess(address);
	}

	public void deviceDisConnected(String address) {
	}

}
