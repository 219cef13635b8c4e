package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Lists the speakers Alexa can be signed in on, by name. The row id is the position, which the
 * screen uses as the index of its own device list.
 */
public class AmazonDeviceAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount works before setDate is first called.
	 */
	private List<Device> mDevices = new ArrayList<Device>();
	private Context mContext;

	public AmazonDeviceAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Does not notify the view; the caller does.
	 */
	public void setDate(List<Device> devices) {
		// The caller's list is kept, not copied, so its later changes show on the next refresh. It
		// must not be null.
		mDevices = devices;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the name is rebound; a reused row needs nothing else reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_amazon_device, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_device_name);
		tvName.setText(mDevices.get(position).getFriendlyName());
		return convertView;
	}
}
