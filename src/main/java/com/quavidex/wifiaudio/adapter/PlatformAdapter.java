/*
 * Shows platform entries as rows of a name and an icon resource id. Unlike InstallAdapter, setDate
 * keeps the caller's list object itself and notifies the list view at once. Later changes to that
 * list appear on the next redraw. getView recycles rows through the shared Holder, filling only
 * its title and icon.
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
 * 入页面平台适配器
 * 
 *
 */
@SuppressLint("InflateParams")
public class PlatformAdapter extends BaseAdapter {
	private ArrayList<PackageInfo> listInstall = new ArrayList<PackageInfo>();
	private Context mContext;

	public PlatformAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The list must be non-null, since getCount calls size on it; the reference is shared, not
	 * copied.
	 */
	public void setDate(ArrayList<PackageInfo> listInstall) {
		this.listInstall = listInstall;
		this.notifyDataSetChanged();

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

    @SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	
        View view = convertView;
        Holder mHolder;
        // Inflates and caches children only when no recycled row is offered; otherwise the Holder
        // comes from the view tag.
        if (view == null) {
        	
	        view = LayoutInflater.from(mContext).inflate(R.layout.item_platform, null);
	        mHolder = new Holder();
			mHolder.title = (TextView) view.findViewById(R.id.package_name);
			mHolder.packageIcon = (ImageView) view.findViewById(R.id.package_icon);
	        view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        PackageInfo packageInfo = listInstall.get(position);
        String packageName = packageInfo.getPackageName();
        // The row text is the package name, not a display label.
        mHolder.title.setText(packageName);
        int icon = packageInfo.getIcon();
        // getIcon returns a drawable resource id, set as the image source rather than the
        // background.
        mHolder.packageIcon.setImageResource(icon);
        return view;
	}

}
