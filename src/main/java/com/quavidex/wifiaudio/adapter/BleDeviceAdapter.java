/*
 * Lists scanned devices in the Wi-Fi row layout, showing each device's name and a signal-strength
 * icon; the lock icon is always hidden. setDataChange copies the new scan results and refreshes
 * the list at once. getItem returns the device's MAC address rather than the bean.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.bean.DeviceScanBean;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceAdapter extends BaseAdapter {

    private List<DeviceScanBean> lists = new ArrayList<>();
    private static final String TAG = "WifiAdapter";
    private Context mContext;

    public BleDeviceAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDataChange(ArrayList<DeviceScanBean> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_direct_wifi, null);
            mHolder.title = (TextView) convertView.findViewById(R.id.tv_wifi_name);
            mHolder.imgWifiRssi = (ImageView) convertView.findViewById(R.id.img_wifi_rssi);
            mHolder.imgWifiLock = (ImageView) convertView.findViewById(R.id.img_wifi_lock);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        DeviceScanBean scanResult = lists.get(position);
        mHolder.imgWifiLock.setVisibility(View.GONE);
        mHolder.title.setText(scanResult.getDeviceName());
        // RSSI from -30 (exclusive) to 0 shows the strong icon, from -70 (exclusive) to -30 the
        // middle icon, and all else the weak icon, including positive values. For example, -50
        // gets the middle icon and -80 the weak one.
        if (scanResult.getRssi() <= 0 && scanResult.getRssi() > -30) {
            mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_strong);
        } else if (scanResult.getRssi() <= -30 && scanResult.getRssi() > -70) {
            mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_generally);
        } else {
            mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_week);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get the MAC address string, not the DeviceScanBean.
        return lists.get(position).getMacAddress();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        private TextView title;
        private ImageView imgWifiLock, imgWifiRssi;
    }
}
