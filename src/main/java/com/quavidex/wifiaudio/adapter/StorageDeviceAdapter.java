package com.quavidex.wifiaudio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

import java.util.ArrayList;

/**
 * The speaker's storage devices that are online (TF card, USB disk), one label a row.
 */
public class StorageDeviceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty so the list can be shown before the first setDate.
	 */
	private ArrayList<String> mStorages = new ArrayList<String>();

	public StorageDeviceAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Takes a copy of the labels and refreshes the list.
	 */
	public void setDate(ArrayList<String> storages) {
		// Later changes to the caller's list stay out of the rows until the next setDate; a null
		// argument throws.
		mStorages = new ArrayList<String>(storages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStorages.size();
	}

	@Override
	public Object getItem(int position) {
		return mStorages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout root's size attributes are ignored.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_storage_device, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(mStorages.get(position));
		return convertView;
	}
}
