/*
 * Shows a list of Wi-Fi scan results and handles taps on each row's connect control. setDataChange
 * copies results into the adapter's own list, and getView binds each row's name, lock icon and
 * signal icon from it and attaches a click listener. On a click, an id found by IsConfiguration is
 * connected directly; otherwise a result with security value 0 is added and connected, and any
 * other result opens DialogActivity with the network name and row position.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.DialogActivity;
import com.quavidex.wifiaudio.base.Holder;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.quavidex.wifiaudio.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiAdapter extends BaseAdapter {

	private Context context;
	private WifiUtils wifiUtils;
	/**
	 * Adapter-owned copy of the last results; rows and clicks read from it by position.
	 */
	private List<ScanResult> lists = new ArrayList<ScanResult>();
	/**
	 * Name of the most recently tapped network, written by each click before the lookup.
	 */
	private String wifiItemSSID = null;

	public WifiAdapter(Context context, WifiUtils wifiUtils) {
		super();
		this.context = context;
		this.wifiUtils = wifiUtils;
	}

	/**
	 * Replaces the contents rather than the reference; the caller must still call
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public void setDataChange(ArrayList<ScanResult> scanResults) {
		this.lists.clear();
		this.lists.addAll(scanResults);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// A new row caches its views in a Holder tag; a recycled row reuses it, so only the four
		// fields set here are filled.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wifi, null);
			mHolder.title = (TextView) convertView
					.findViewById(R.id.tv_wifi_name);
			mHolder.wifiConnect = (TextView) convertView
					.findViewById(R.id.tv_wifi_connect);
			mHolder.imgWifiRssi = (ImageView) convertView
					.findViewById(R.id.img_wifi_rssi);
			mHolder.imgWifiLock = (ImageView) convertView
					.findViewById(R.id.img_wifi_lock);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		final ScanResult scanResult = lists.get(position);
		if (WifiUtils.getSecurity(scanResult) == 0) {
			mHolder.imgWifiLock.setVisibility(View.GONE);
		} else {
			mHolder.imgWifiLock.setVisibility(View.VISIBLE);
		}
		mHolder.title.setText(scanResult.SSID);

		// The level in dBm picks the icon: -20 gives wifi_strong, -45 gives wifi_generally, and
		// -80 gives wifi_week.
		if (scanResult.level <= 0 && scanResult.level > -30) {
			mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_strong);
		} else if (scanResult.level <= -30 && scanResult.level > -70) {
			mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_generally);
		} else {
			mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_week);
		}

		// A fresh listener is set on every bind, so a recycled row acts on the result now at its
		// position.
		mHolder.wifiConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wifiItemSSID = scanResult.SSID;
				// The SSID is wrapped in double quotes before the lookup, and -1 is taken as no
				// saved entry.
				int wifiItemId = wifiUtils.IsConfiguration("\"" + scanResult.SSID + "\"");
				Log.e("WifiAdapter", "wifiItemId:" + wifiItemId);
				if (wifiItemId != -1) {
					if (wifiUtils.ConnectWifi(wifiItemId)) {
						ToastUI.showShort(R.string.dialog_connect_wifi);
					}
				} else {
					if (WifiUtils.getSecurity(scanResult) == 0) {
						int netId = wifiUtils.AddWifiConfig(lists,
								wifiItemSSID, null, 0);
						if (netId != -1) {
							wifiUtils.getConfiguration();
							wifiUtils.ConnectWifi(netId);
							ToastUI.showShort(R.string.dialog_connect_wifi);
						}
					}else{
						Intent intent = new Intent(context, DialogActivity.class);
						intent.putExtra("wifiName", wifiItemSSID);
						intent.putExtra("type", "phone");
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}

}
