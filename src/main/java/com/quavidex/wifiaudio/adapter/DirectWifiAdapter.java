/*
 * Feeds a list view with Wi-Fi scan results, one row per network, showing its SSID, a lock icon
 * unless WifiUtils reports security type 0, and one of three signal-strength icons picked from the
 * RSSI level. setDataChange replaces the adapter's own list. getCount and getView then read that
 * list by position. Row views are recycled through a ViewHolder kept in the view tag, so each row
 * view is inflated and searched for its children only once.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接设备WIFI适配器
 * 
 *
 */
public class DirectWifiAdapter extends BaseAdapter {

    private final String TAG = "WifiAdapter";
    private Context mContext;
    /**
     * Adapter-owned list: setDataChange copies entries in, so the caller's list can change later
     * without altering these rows.
     */
    private List<ScanResult> lists = new ArrayList<ScanResult>();
    private WifiUtils wifiUtils;

    public DirectWifiAdapter(Context mContext, WifiUtils wifiUtils) {
        super();
        this.mContext = mContext;
        this.wifiUtils = wifiUtils;
    }

    /**
     * Clears before adding, so repeated calls replace the rows instead of appending duplicates;
     * the list redraws only once notifyDataSetChanged is called, which this method does not do.
     */
    public void setDataChange(ArrayList<ScanResult> arrayList) {
        lists.clear();
        lists.addAll(arrayList);
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder;
        // A null convertView means the list has no recycled row to offer, so one is inflated and
        // its children are cached in a new holder.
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

        // The position must be below lists.size(), the count reported by getCount.
        ScanResult childInfo = lists.get(position);
        // security type 0: open network, no lock icon
        if (wifiUtils.getSecurity(childInfo) == 0) {
            mHolder.imgWifiLock.setVisibility(View.GONE);
        } else {
            mHolder.imgWifiLock.setVisibility(View.VISIBLE);
        }

        mHolder.title.setText(childInfo.SSID);

        // Level is in dBm: -25 gives the strong icon, -30 or -69 the middle icon, and -70 or lower
        // the weak icon; a positive level also falls through to the weak icon.
        if (childInfo.level <= 0 && childInfo.level > -30) {
            mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_strong);
        } else if (childInfo.level <= -30 && childInfo.level > -70) {
            mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_generally);
        } else {
            mHolder.imgWifiRssi.setImageResource(R.drawable.wifi_week);
        }
        return convertView;
    }

    /**
     * Caches the three child views of a row so rebinding a recycled row skips findViewById.
     */
    public class ViewHolder {
        private TextView title;
        private ImageView imgWifiRssi;
        private ImageView imgWifiLock;
    }

    /**
     * Row count equals the number of scan results last passed to setDataChange.
     */
    public int getCount() {
        for (int i = 0; i < lists.size(); i++) {
        }
        return lists.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

}
