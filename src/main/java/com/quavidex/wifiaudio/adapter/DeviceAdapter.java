/*
 * Backs a device-management list in which each row is one renderer, either a main device or a sub
 * device, plus one trailing play/pause-all row. updateDeviceAdapter replaces three collections:
 * the device list, play controllers keyed by UDN and per-device parameters keyed by UDN. getView
 * binds each row from the parameters: mute, volume, channel, battery, Bluetooth and now-playing.
 * User actions go back through DeviceParam setters or a ChannelOpt request, and sub devices are
 * addressed through their parent's IP, which getParentIP resolves from the controllers. The public
 * drag and sync helpers cast the context to DeviceManageActivity, so the adapter must be created
 * with that activity.
 */
package com.quavidex.wifiaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BtDevicesActivity;
import com.quavidex.wifiaudio.activity.DeviceManageActivity;
import com.quavidex.wifiaudio.activity.SettingAudioActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DeviceParam;
import com.quavidex.wifiaudio.dlna.MultiPointController;
import com.quavidex.wifiaudio.entity.DeviceSlaveEntity;
import com.quavidex.wifiaudio.http.ChannelOpt;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.quavidex.wifiaudio.widget.BatteryImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class DeviceAdapter extends BaseAdapter {

	/**
	 * Used by logshow, which writes every message at error level.
	 */
	protected String TAG = DeviceAdapter.class.getSimpleName();
	private Context mContext;

	/**
	 * Device rows in display order; an entry whose getUDNSub() is non-null is treated as a sub
	 * device.
	 */
	private ArrayList<Device> mDevices = new ArrayList<Device>();
	/**
	 * Play controllers keyed by UDN, or by UDNSub for sub devices; getParentIP also uses it to
	 * find a sub device's parent.
	 */
	private HashMap<String, RenderController> mDvPlayState = new HashMap<String, RenderController>();
	/**
	 * Used only by playPauseAllDevices, which sends play or pause to each main device.
	 */
	private MultiPointController mPC = new MultiPointController();
	/**
	 * Per-device parameters keyed the same way as mDvPlayState; every getter below returns a
	 * default when a device has no entry here.
	 */
	private HashMap<String, DeviceParam> mDVsManager = new HashMap<String, DeviceParam>();
	/**
	 * Indexed by the channel value stored in DeviceParam, so that value must be 0, 1 or 2; the
	 * channel button cycles through these indices in order.
	 */
	private final int[] trackBmp = new int[] { R.drawable.devicemanage_devicelist_stereo,
			R.drawable.devicemanage_devicelist_left_chanel,
			R.drawable.devicemanage_devicelist_right_channel };

	/**
	 * While true, rows with a titled track start an async album-art fetch; updateDeviceAdapter can
	 * only set it, and getView or remove clear it.
	 */
	private boolean mUpdateAll = true;

	public DeviceAdapter(Context cxt) {
		this.mContext = cxt;
	}

	/**
	 * Copies the given entries into the adapter's own collections, so later changes to the
	 * caller's list or maps stay hidden until the next call; the caller must still trigger a
	 * redraw.
	 */
	public void updateDeviceAdapter(ArrayList<Device> devices, HashMap<String, RenderController> playStatus,
			HashMap<String, DeviceParam> manager, boolean updateAll) {

		mDevices.clear();
		mDvPlayState.clear();
		mDVsManager.clear();

		mDevices.addAll(devices);
		mDvPlayState.putAll(playStatus);
		mDVsManager.putAll(manager);

		// A false argument leaves the flag as it was, so a pending album refresh is not cancelled.
		if (updateAll) {
			mUpdateAll = updateAll;
		}

	}

	/**
	 * 在最后一行添加“full play”按键
	 */
	@Override
	public int getCount() {
		// Example: 3 devices give 4 rows, the last being play-all; 0 devices give 0 rows, so no
		// play-all button is shown on an empty list.
		return mDevices == null ? 0 : (mDevices.size() > 0 ? mDevices.size() + 1 : mDevices.size());
	}

	@Override
	public Object getItem(int position) {
		// The footer row has no backing device, so it returns null.
		return position < mDevices.size() ? mDevices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "HandlerLeak" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeviceHolder holder;
		// The recycled view is discarded, so every call inflates a fresh row and builds a new
		// holder.
		convertView = null;
		boolean isSub;
		String udn;
		String ipAddress;

		// The footer label is chosen from the global playing flag at bind time and changes only on
		// the next rebind.
		if (mDevices.size() > 0 && position == mDevices.size()) {			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_list_play_all, null);
			TextView playPause = (TextView) convertView.findViewById(R.id.txt_play_all_pause);
			if (Constants.IS_RENDER_PLAYING) {
				playPause.setText(R.string.pause_all);
			} else {
				playPause.setText(R.string.play_all);
			}
			// A single shared listener instance, so taps on every rebound footer count against the
			// same 2-second window.
			playPause.setOnClickListener(noDoubleClickListener);	
		} else {
			holder = new DeviceHolder();

			// Sub rows are keyed by UDNSub in both maps and get an empty IP; main rows use their
			// UDN and own IP.
			if (mDevices.get(position).getUDNSub() != null) {
				isSub = true;
				udn = mDevices.get(position).getUDNSub();
				ipAddress = "";
			} else {
				isSub = false;
				udn = mDevices.get(position).getUDN();
				ipAddress = mDevices.get(position).getDeviceIPAddress();
			}
			RenderController renderCP = mDvPlayState.get(udn);
			// A controller marked as sync sub selects the compact layout; itemLayout is looked up
			// only in the full layout.
			if (renderCP != null && renderCP.isSyncSub()) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sync_sub_device, null);
			} else {		
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_manage, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_device_item_bg);
			}

			// findViewById returns null for ids the inflated layout lacks, which is why muteLayout
			// is null-checked below.
			holder.muteLayout = (RelativeLayout) convertView.findViewById(R.id.layout_mute);
			holder.muteImage = (ImageView) convertView.findViewById(R.id.image_mute);
			holder.deviceLayout = (LinearLayout) convertView.findViewById(R.id.layout_device);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_Name);
			holder.batteryPercent = (TextView) convertView.findViewById(R.id.battery_capacity);

			holder.batteryImage = (BatteryImage) convertView.findViewById(R.id.image_battery);
			holder.songTitle = (TextView) convertView.findViewById(R.id.title);
			holder.albumImage = (ImageView) convertView.findViewById(R.id.image_album);

			holder.artist = (TextView) convertView.findViewById(R.id.artist);

			holder.volume = (SeekBar) convertView.findViewById(R.id.seekBar_volume);
			holder.trackButton = (ImageView) convertView.findViewById(R.id.image_track);
			holder.settingIcon = (ImageView) convertView.findViewById(R.id.image_setting);
			holder.playState = (ImageView) convertView.findViewById(R.id.image_play_state);
			holder.trackLay = (RelativeLayout) convertView.findViewById(R.id.lay_track);
			holder.imgBle = (ImageView) convertView.findViewById(R.id.img_ble);
			holder.imgBtStatus = (ImageView) convertView.findViewById(R.id.img_bt_status);
			holder.laySetting = (RelativeLayout) convertView.findViewById(R.id.lay_setting);

			convertView.setTag(holder);

			// 静音
			if (!isSub) {
				if (getMute(position, false)) {
					holder.itemLayout.setBackgroundResource(R.drawable.devicemanage_item_bg_trans);
					holder.muteImage.setImageResource(R.drawable.devicemanage_devicelist_mute);
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.devicemanage_item_bg_light);
					holder.muteImage.setImageResource(R.drawable.devicemanage_devicelist_unmute);
				}
			}
			// The toggle reads the stored state at click time; the row is not redrawn here, so the
			// icon changes only when new data is pushed and bound.
			if (holder.muteLayout != null) {
				final boolean isSub2 = isSub;
				holder.muteLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getMute(position, isSub2)) {
							setMute(false, position, isSub2);
						} else {
							setMute(true, position, isSub2);
						}
					}
				});
			}
			// 歌名、专辑、播放状态
			if (renderCP != null && !isSub) {
				// The play-state image must hold an AnimationDrawable; it is started while playing
				// and stopped otherwise.
				AnimationDrawable aniPlay = (AnimationDrawable) holder.playState.getDrawable();
				MusicInfo music = renderCP.getCurMusicInfo();
				if (music != null) {
					// Empty title: if playing, show placeholders with the animation; if stopped,
					// show the no-music text and hide the indicator.
					if (TextUtils.isEmpty(music.getTitle())) {
						holder.albumImage.setImageResource(R.drawable.album_default);
						if (renderCP.getPlayStatus()) {
							holder.playState.setVisibility(View.VISIBLE);
							holder.songTitle.setText("<unknown>");
							holder.artist.setText("<unknown>");
							aniPlay.start();
						} else {
							holder.playState.setVisibility(View.GONE);
							holder.songTitle.setText(R.string.no_music);
							holder.artist.setText("");
							aniPlay.stop();
						}
					} else {
						holder.songTitle.setText(music.getTitle());
						holder.artist.setText(music.getArtist());
						// A cached bitmap is shown at once; the async fetch below may replace it.
						if (renderCP.getAlbumBitmap() != null) {
							holder.albumImage.setImageBitmap(renderCP.getAlbumBitmap());
						}
						if (mUpdateAll) {
							RenderUtils.asyGetAlbumBmp(music, holder.albumImage, null, mContext, udn);
							if (position == getCount() - 1) {
								mUpdateAll = false;
							}
						}

						// For titled tracks the indicator stays visible even when paused; only the
						// animation stops.
						holder.playState.setVisibility(View.VISIBLE);
						if (renderCP.getPlayStatus()) {
							aniPlay.start();
						} else {
							aniPlay.stop();
						}
					}
				} else {
					holder.albumImage.setImageResource(R.drawable.album_default);
					if (renderCP.getPlayStatus()) {
						holder.playState.setVisibility(View.VISIBLE);
						aniPlay.start();
						holder.songTitle.setText("<unknown>");
						holder.artist.setText("<unknown>");
					} else {
						holder.playState.setVisibility(View.GONE);
						aniPlay.stop();
						holder.songTitle.setText(R.string.no_music);
						holder.artist.setText("");
					}
				}
			}

			// Volume shows 0 when the device has no parameters; the bar is fixed to the range 0 to
			// 100.
			final int volume = getVoice(position, isSub);
			holder.volume.setMax(100);
			holder.volume.setEnabled(true);
			holder.volume.setProgress(volume);

			// 设置音量
			final boolean isSub3 = isSub;
			holder.volume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				// Holds the last value dragged by the user; programmatic progress changes are
				// ignored through the fromUser check.
				private int progres = volume;

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// If the user only taps the bar without dragging, progres still holds the
					// volume shown when the row was bound, so that volume is sent.
					setVoice(progres, position, isSub3);
					logshow("seekbar seek begin");
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Keeps the parent list, which supports item dragging, from taking over the
					// touch while the bar is being dragged.
					holder.volume.getParent().requestDisallowInterceptTouchEvent(true);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						progres = progress;
					}
				}
			});

			// 设备名
			if (isSub) {
				// A sub name is applied only if it is non-empty, otherwise the layout's default
				// text remains.
				String subName = mDevices.get(position).getFriendlyNameSub();
				if (!TextUtils.isEmpty(subName)) {
					holder.deviceName.setText(subName);
				}
			} else {
				holder.deviceName.setText(mDevices.get(position).getFriendlyName());
				String batteryPercent = getBatteryPercent(position, isSub);
				if (batteryPercent != null) {
					// DeviceParam drops a non-numeric battery value, so only numbers reach here.
					int percent = Integer.valueOf(batteryPercent);
					holder.batteryImage.setBatteryPercent(percent);
					holder.batteryPercent.setText(batteryPercent + "%");
				}
			}

			// 设置蓝牙状态
			if (!isSub) {
				// getBtStatus also returns false when the device has no parameters.
				boolean btStatus = getBtStatus(position, isSub);
				if (btStatus) {
					holder.imgBtStatus.setImageResource(R.drawable.ic_bt_status_yes);
				} else {
					holder.imgBtStatus.setImageResource(R.drawable.ic_bt_status_no);
				}			
			}

			// 点击"蓝牙连接状态"进入蓝牙连接界面
			if (!isSub) {
				holder.imgBtStatus.setVisibility(View.VISIBLE);

				// The IP captured at bind time is passed to BtDevicesActivity as the extra
				// "deviceIP".
				final String ip = ipAddress;
				holder.imgBtStatus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, BtDevicesActivity.class);
						intent.putExtra("deviceIP", ip);
						logshow("enter btdevices ipAddress = " + ip);
						mContext.startActivity(intent);
					}
				});
			}
			
			// The extra passed to SettingAudioActivity under the key "deviceIP" holds the UDN, not
			// an IP address.
			final String udnForSetting = udn;
			final boolean isSubForSetting = isSub;
			holder.laySetting.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sub rows get a listener here, but it does nothing for them.
					if (!isSubForSetting) {
						Intent intent = new Intent(mContext, SettingAudioActivity.class);
						intent.putExtra("deviceIP", udnForSetting);
						logshow("enter setting deviceUDN = " + udnForSetting);
						mContext.startActivity(intent);
					}
				}
			});

			int switchMode = getSwitchMode(position, isSub);
			if (switchMode == 1) {
			}

			// ---------设置“立体声/左声道/右声道”，点击依次切换
			holder.trackButton.setImageResource(trackBmp[getTrack(position, isSub)]);
			holder.trackLay.setOnClickListener(new OnClickListener() {
				final ImageView trackButton = holder.trackButton;

				@Override
				public void onClick(View v) {
					// Example: a stored 2 becomes 3 and wraps to 0. The icon and the stored value
					// change only after the device confirms, inside setTrack's handler.
					int channel = getTrack(position, isSubForSetting);
					channel++;
					if (channel >= trackBmp.length) {
						channel = 0;
					}
					setTrack(udnForSetting, channel, trackButton, isSubForSetting);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * 重写点击事件，规定时间只能点一次
	 */
	public abstract class NoDoubleClickListener implements View.OnClickListener {
		/**
		 * Time window in milliseconds; a tap is accepted only if more than this has passed since
		 * the last accepted tap.
		 */
		public static final int MIN_CLICK_DELAY_TIME = 2000;
		private long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			// The first tap always passes because lastClickTime starts at 0; a rejected tap shows
			// a toast and leaves lastClickTime unchanged.
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			} else {
				ToastUI.showShort(R.string.please_wait);
			}
		}

		protected abstract void onNoDoubleClick(View v);
	}

	NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

		@Override
		protected void onNoDoubleClick(View v) {
			// The choice comes from the global playing flag, which this listener does not change
			// itself.
			if (Constants.IS_RENDER_PLAYING) {
				playPauseAllDevices(false);
			} else {
				playPauseAllDevices(true);
			}
		}
	};

	/**
	 * 获取音量
	 */
	private int getVoice(int poi, boolean isSub) {
		int result = 0;
		// An out-of-range position, such as the footer, yields 0.
		if (poi >= mDevices.size()) {
			return 0;
		}
		DeviceParam dv = null;
		if (isSub) {
			dv = mDVsManager.get(mDevices.get(poi).getUDNSub());
		} else {
			dv = mDVsManager.get(mDevices.get(poi).getUDN());
		}
		if (dv != null) {
			result = dv.getVolume();
		} else {
			logshow("get Voice fail!");
		}
		return result;
	}

	/**
	 * 设置音量
	 */
	private void setVoice(int voice, int poi, boolean isSub) {
		String udn = null;
		if (isSub) {
			udn = mDevices.get(poi).getUDNSub();
		} else {
			udn = mDevices.get(poi).getUDN();
		}

		DeviceParam dv = mDVsManager.get(udn);
		// Volume is not sent while the device reports isAjustParam(); sub devices are addressed
		// through their parent's IP, and the change is dropped if that IP cannot be resolved.
		if (dv != null && !dv.isAjustParam()) {
			if (isSub) {
				String parentIP = getParentIP(udn);
				if (parentIP == null) {
					logshow("error, parentIP is null, can not set sub device's voice!");
				} else {
					dv.setSubVoice(parentIP, voice);
				}
			} else {
				dv.setVoice(voice);
			}
		}
	}

	/**
	 * 获取蓝牙连接状态
	 */
	private boolean getBtStatus(int poi, boolean isSub) {
		// Sub devices and out-of-range positions always report no Bluetooth connection.
		if (poi >= mDevices.size()) {
			return false;
		}
		if (isSub) {
			return false;
		}
		DeviceParam dv = mDVsManager.get(mDevices.get(poi).getUDN());
		boolean result = dv == null ? false : dv.getDeviceBtStatus();
		return result;
	}

	/**
	 * 获取静音信息
	 */
	private boolean getMute(int poi, boolean isSub) {
		boolean result = false;
		if (poi >= mDevices.size()) {
			return false;
		}
		DeviceParam dv = null;
		if (isSub) {
			dv = mDVsManager.get(mDevices.get(poi).getUDNSub());
		} else {
			dv = mDVsManager.get(mDevices.get(poi).getUDN());
		}
		if (dv != null) {
			result = dv.getMuteStatus();
		} else {
			logshow("get getMute fail!");
		}
		return result;
	}

	/**
	 * 设置静音信息
	 */
	private void setMute(boolean mute, int poi, boolean isSub) {
		String udn;
		if (isSub) {
			udn = mDevices.get(poi).getUDNSub();
		} else {
			udn = mDevices.get(poi).getUDN();
		}

		DeviceParam dv = mDVsManager.get(udn);
		if (dv != null) {
			String muteString;
			// Mute is sent as the string "1" for on and "0" for off.
			if (mute) {
				muteString = "1";
			} else {
				muteString = "0";
			}

			if (isSub) {
				String parentIP = getParentIP(udn);
				if (parentIP == null) {
					logshow("error, parentIP is null, can not set sub device's voice!");
				} else {
					dv.setSubMute(parentIP, muteString);
				}
			} else {
				dv.setMute(muteString);
			}
		}
	}

	/**
	 * 获取channel
	 */
	private int getTrack(int poi, boolean isSub) {
		// A default of 0 selects the first channel icon when the device has no parameters.
		int result = 0;
		if (poi >= mDevices.size()) {
			return 0;
		}
		DeviceParam dv = null;
		if (isSub) {
			dv = mDVsManager.get(mDevices.get(poi).getUDNSub());
		} else {
			dv = mDVsManager.get(mDevices.get(poi).getUDN());
		}
		if (dv != null) {
			result = dv.getTrack();
		} else {
			logshow("get Track fail!");
		}
		return result;
	}

	/**
	 * 获取切换模式
	 */
	private int getSwitchMode(int poi, boolean isSub) {
		// The result is read only by getView.
		int result = 0;
		if (poi >= mDevices.size()) {
			return 0;
		}
		DeviceParam dv = null;
		if (isSub) {
			dv = mDVsManager.get(mDevices.get(poi).getUDNSub());
		} else {
			dv = mDVsManager.get(mDevices.get(poi).getUDN());
		}
		if (dv != null) {
			result = dv.getSwitchMode();
		} else {
			logshow("getSwitchMode fail!");
		}
		return result;
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, which is the UI thread when
	 * called from the click, so icon updates run there. Code 21002 updates the icon and the stored
	 * channel, 21003 only logs, and nothing is sent if the device has no parameters. Sub devices
	 * are addressed by their sub IP.
	 */
	private void setTrack(final String udn, final int channel, final ImageView trackButton, final boolean isSub) {
		try {
			ChannelOpt channelOpt = new ChannelOpt(mContext, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// 设置声道成功
					case 21002:
						logshow("MSG_SET_CHANNEL_SUCC, new channel = " + channel);
						trackButton.setImageResource(trackBmp[channel]);
						DeviceParam dv = mDVsManager.get(udn);
						if (dv != null) {
							dv.setTrack(channel);
						} else {
							logshow("set Track fail!");
						}
						break;
					// 设置声道失败
					case 21003:
						logshow("MSG_SET_CHANNEL_FAIL");
						break;

					default:
						break;
					}
				}
			});
			DeviceParam dv = mDVsManager.get(udn);
			if (dv != null) {
				if (isSub) {
					channelOpt.setChannel(dv.getDevice().getDeviceIPAddressSub(), channel);
				} else {
					channelOpt.setChannel(dv.getDevice().getDeviceIPAddress(), channel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电量
	 */
	private String getBatteryPercent(int poi, boolean isSub) {
		// Returns null when the position is out of range or the device has no parameters; getView
		// then skips the battery display.
		String result = null;
		if (poi >= mDevices.size()) {
			return null;
		}
		DeviceParam dv = null;
		if (isSub) {
			dv = mDVsManager.get(mDevices.get(poi).getUDNSub());
		} else {
			dv = mDVsManager.get(mDevices.get(poi).getUDN());
		}
		if (dv != null) {
			result = dv.getBatteryPercent();
		} else {
			logshow("get Track fail!");
		}
		return result;
	}

	/**
	 * Returns the adapter's own map, not a copy, so a caller's changes affect lookups until the
	 * next update.
	 */
	public HashMap<String, RenderController> getDvPlayState() {
		return mDvPlayState;
	}

	/**
	 * Dropping a sub device reports its MAC through setRemoveDevice, and dropping a main device
	 * reports through setSyncDevice. The item is then removed locally, the album refetch is
	 * suppressed and the list is redrawn; the cast requires the context to be a
	 * DeviceManageActivity.
	 */
	public void remove(Device dragSrcItem) {
		DeviceManageActivity activity = (DeviceManageActivity) mContext;
		if (dragSrcItem.getUDNSub() != null) {
			String udn = dragSrcItem.getUDNSub();
			DeviceParam dv = mDVsManager.get(udn);
			if (dv != null) {
				activity.setRemoveDevice(dv.getDeviceMac());
				logshow("RemoveMac:" + dv.getDeviceMac());
			}
		} else {
			String udn = dragSrcItem.getUDN();
			DeviceParam dv = mDVsManager.get(udn);
			if (dv != null) {
				activity.setSyncDevice(dv.getDeviceMac());
				logshow("SyncMac:" + dv.getDeviceMac());
			}
		}

		mDevices.remove(dragSrcItem);
		mUpdateAll = false;
		notifyDataSetChanged();
	}

	/**
	 * Forwards the drag state to the hosting activity; any other context type throws
	 * ClassCastException.
	 */
	public void setListItemIsDragging(boolean isDragging) {
		DeviceManageActivity activity = (DeviceManageActivity) mContext;
		activity.setListItemIsDragging(isDragging);
	}

	public void showMaxToast() {
		ToastUI.showShort(R.string.sync_device_play_max);
	}

	private boolean isSubDevice(Device device) {
		boolean result = false;
		if (device.getUDNSub() != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Starts one thread per main device and skips sub devices; the threads are not joined, so
	 * their commands can finish in any order after this returns.
	 */
	private void playPauseAllDevices(final boolean play) {
		for (Device dv : mDevices) {
			if (play) {
				if (!isSubDevice(dv)) {
					final Device device = dv;
					new Thread(new Runnable() {
						@Override
						public void run() {
							mPC.play(device);
						}
					}).start();
				}
			} else {
				if (!isSubDevice(dv)) {					
					final Device device = dv;
					new Thread(new Runnable() {
						@Override
						public void run() {
							mPC.pause(device);
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Forwards to the hosting activity; it needs the same context type as remove.
	 */
	public void pushMainDeviceJson(String mainUDN, String subUDN) {
		DeviceManageActivity activity = (DeviceManageActivity) mContext;
		activity.pushMainDeviceJson(mainUDN, subUDN);
	}

	/**
	 * Forwards to the hosting activity; it needs the same context type as remove.
	 */
	public void removeSubDevice(String mainUDN, String deviceMac) {
		DeviceManageActivity activity = (DeviceManageActivity) mContext;
		activity.removeSubDevice(mainUDN, deviceMac);
	}

	/**
	 * 根据从机的UDN获取到设置该从机同步信息的主机的IP
	 */
	private String getParentIP(String subUDN) {
		// Returns null if the sub device's controller, its sync entry or the parent's controller
		// is missing, so the callers can skip the change.
		RenderController subCP = mDvPlayState.get(subUDN);
		if (subCP == null) {
			return null;
		}
		DeviceSlaveEntity syncSubDevice = subCP.getSyncSubDevice();
		if (syncSubDevice == null) {
			return null;
		}
		// The sub device's sync entry names its parent's UDN, and the IP of the parent
		// controller's device is returned.
		RenderController mainCP = mDvPlayState.get(syncSubDevice.getParentUDN());
		if (mainCP == null) {
			return null;
		}
		String parentIP = mainCP.getDevice().getDeviceIPAddress();
		return parentIP;
	}

	/**
	 * Holds the views of one bound row; any field stays null when the inflated layout lacks that
	 * view.
	 */
	private class DeviceHolder {

		public LinearLayout itemLayout;
		public ImageView muteImage;
		public RelativeLayout muteLayout;

		public LinearLayout deviceLayout;
		public TextView deviceName;
		public TextView batteryPercent;

		public TextView songTitle;
		public BatteryImage batteryImage;
		public ImageView albumImage;
		public TextView artist;

		public SeekBar volume;
		public ImageView trackButton;
		public ImageView settingIcon;
		public ImageView playState;
		public RelativeLayout trackLay;
		public ImageView imgBle;
		public ImageView imgBtStatus;
		public RelativeLayout laySetting;
	}

	private void logshow(String log) {
		Log.e(TAG, log);
	}
}
