/*
 * Lists Bluetooth devices with a name, a MAC address and a connection status. setDataChange
 * replaces the list without refreshing the view. updateUI changes one row's connect value and
 * refreshes. getItem returns a device's address.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.entity.BtDeviceEntity;
import com.quavidex.wifiaudio.utils.MacUtils;
import com.quavidex.wifiaudio.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

public class BtDevicesAdapter extends BaseAdapter {
    private List<BtDeviceEntity> lists = new ArrayList<>();
    private Context mContext;

    public BtDevicesAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDataChange(List<BtDeviceEntity> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bt_devices, null);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.tvMac = (TextView) convertView.findViewById(R.id.tv_mac);
            mHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        BtDeviceEntity info = lists.get(position);
        // With no name on the entity, the name stored for that address in SqlUtil is used, and
        // "Unnamed" when that is empty too.
        if(TextUtils.isEmpty(info.getName())){
            String name=SqlUtil.queryBtDevices(info.getAddress());
            if(TextUtils.isEmpty(name)){
                mHolder.tvName.setText("Unnamed");
            }else {
                mHolder.tvName.setText(name);
            }
        }else {
            mHolder.tvName.setText(info.getName());
        }
        // An address without colons is formatted by MacUtils.formatMac; one that has them is shown
        // as it is.
        if (!info.getAddress().contains(":")){
            mHolder.tvMac.setText("Mac: " + MacUtils.formatMac(info.getAddress()));
        }else {
            mHolder.tvMac.setText("Mac: " + info.getAddress());
        }
        // 0 shows not connected in white, 1 connected in green, and 2 connecting in white.
        if(info.getConnect()==0){
            mHolder.tvStatus.setText(R.string.bt_status_false);
            mHolder.tvStatus.setTextColor(Color.parseColor("#FFFFFF"));

        }else if(info.getConnect()==1){
            mHolder.tvStatus.setText(R.string.bt_status_true);
            mHolder.tvStatus.setTextColor(Color.parseColor("#9ADA2B"));
        }else if(info.getConnect()==2){
            mHolder.tvStatus.setText(R.string.bt_status_connecting);
            mHolder.tvStatus.setTextColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position).getAddress();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the entry at index position gets the new connect value. A position outside the list
     * changes nothing, but the list is still refreshed.
     */
    public void updateUI(int position,int connect){
        for (int i = 0; i < lists.size(); i++) {
            if (i == position) {
                BtDeviceEntity model = lists.get(i);
                model.setConnect(connect);
            }
        }
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private TextView tvName;
        private TextView tvMac;
        private TextView tvStatus;
    }
}
