/*
 * Shared view holder for list rows: adapters cache looked-up views here through setTag and read
 * them back when a row is recycled. The fields cover several row layouts, and an adapter sets only
 * the ones its layout has, leaving the rest null. WifiAdapter, for example, fills only title,
 * wifiConnect, imgWifiRssi and imgWifiLock.
 */
package com.quavidex.wifiaudio.base;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Holder {

	public ImageView imgAlbum;
	public TextView title;
	public TextView artist;

	public TextView packageName;
	public TextView packageState;
	public ImageView packageIcon;
	public RadioButton rbDevice;

	public TextView wifiConnect;
	public ImageView imgWifiRssi;
	public ImageView imgWifiLock;

	public ImageView imgLeft;
	public TextView direction;
	public ImageView imgRight;
	
	public TextView albumName;
	public TextView songNumber;
	
	public LinearLayout llFirstLetter;
	public TextView tvFirstLetter;
	public TextView tvLetter;
	
	public ImageView imgMenuType;
	public RelativeLayout layHotKey;

	public ImageView speakerSetting;
}
