/*
 * Lists installed-app entries, showing each entry's label, icon drawable and a status text. The
 * status reads the open string when the entry's isInstall flag is set and the download string
 * otherwise. setDate copies the given entries into the adapter's own list. getView binds rows by
 * position from that list, recycling row views through a shared Holder stored in the view tag.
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
import com.quavidex.wifiaudio.base.Holder;
import com.quavidex.wifiaudio.base.PackageInfo;

import java.util.ArrayList;

/**
 * 已安装应用列表适配器
 * 
 *
 */
@SuppressLint("InflateParams")
public class InstallAdapter extends BaseAdapter {
	private ArrayList<PackageInfo> listInstall = new ArrayList<PackageInfo>();
	private Context mContext;

	public InstallAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Clears then adds, so each call fully replaces the rows; the caller's list is not kept, only
	 * its entries.
	 */
	public void setDate(ArrayList<PackageInfo> listInstall) {

		this.listInstall.clear();
		this.listInstall.addAll(listInstall);
	}

	@Override
	public int getCount() {
		return listInstall.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * View.setBackground, used below, needs API level 16.
     */
    @SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder mHolder;
            // Only a freshly inflated row needs its children looked up; a recycled row reuses the
            // Holder from its tag.
            if (view == null) {

	            view = LayoutInflater.from(mContext).inflate(R.layout.item_install, null);
	            mHolder = new Holder();
	    		mHolder.title = (TextView) view.findViewById(R.id.package_name);
	    		mHolder.packageIcon = (ImageView) view.findViewById(R.id.package_icon);
	    		mHolder.packageState = (TextView) view.findViewById(R.id.packageState);
	            view.setTag(mHolder);
            } else {
                mHolder = (Holder) view.getTag();
            }

            mHolder.title.setText(listInstall.get(position).getPackageLabel());
            // The icon is set as the view's background, so it is stretched to the view's bounds.
            mHolder.packageIcon.setBackground(listInstall.get(position).getPackageIcon());
            // Every bind sets the state text, so a recycled row never keeps the previous entry's
            // status.
            if (listInstall.get(position).isInstall) {
            	mHolder.packageState.setText(mContext.getString(R.string.open));
            } else {
            	mHolder.packageState.setText(mContext.getString(R.string.download));
            }
            return view;
	}


}
