/*
 * Keeps the app's shared, static view of DLNA renderers, and adds time-formatting and album-art
 * helpers. Each collection field starts null and is created on first use by whichever method
 * touches it, so the getters need no setup. Devices are found in DLNAContainer. Chosen renderers
 * go into playDevices, their controllers into playDevicesState and their event parameters into
 * DevicesManager, all keyed by UDN. SyncDevices holds the sync group with its main entry first,
 * and mSidMap links event subscription ids to a UDN so getUdnBySid can map an id back to its
 * device.
 */
package com.quavidex.wifiaudio.playcontrol;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAUtil;
import com.quavidex.wifiaudio.dlna.DeviceParam;
import com.quavidex.wifiaudio.utils.LogUtils;
import com.quavidex.wifiaudio.utils.MediaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;

public class RenderUtils {

	/**
	 * Event-parameter holders keyed by device UDN; entries are rebuilt by devicesManagerAddDevice
	 * and refreshed by updateDevicesParam.
	 */
	public static ConcurrentHashMap<String, DeviceParam> DevicesManager;

	public static boolean isMyPlay = false;

	/**
	 * Ordered sync group; index 0 is treated as the main device by isSyncMainDevice and
	 * getMainDeviceStatus.
	 */
	public static ArrayList<String> SyncDevices;
	public static int localPlayMode = 0;
	/**
	 * Controllers keyed by device UDN, or by "localPlayer" when no device is given.
	 */
	public static HashMap<String, RenderController> playDevicesState;
	public static ArrayList<Device> playDevices;
	/**
	 * Maps a device UDN to its event subscription ids, with no duplicate id per device.
	 */
	public static HashMap<String, ArrayList<String>> mSidMap;

	/**
	 * Scans a copy of the container's device list and matches the UDN case-insensitively; if
	 * several devices match, the last one wins, and null is returned when none does.
	 */
	public static Device getDevice(String UDN) {
		Device device = null;

		List<Device> mDevices = new ArrayList<Device>();
		mDevices.clear();
		mDevices.addAll(DLNAContainer.getDevices());

		for (Device dv : mDevices) {
			if (dv.getUDN().equalsIgnoreCase(UDN)) {
				device = dv;
			}
		}

		return device;
	}

	/**
	 * Same scan as getDevice but on the exact IP string; returns the last match or null.
	 */
	public static Device getDeviceByIp(String ip) {
		Device device = null;
		for (Device dv : DLNAContainer.getDevices()) {
			if (dv.getDeviceIPAddress().equals(ip)) {
				device = dv;
			}
		}
		return device;
	}

	public static ArrayList<Device> getPlayDevices() {
		if (playDevices == null) {
			playDevices = new ArrayList<Device>();
		}
		return playDevices;
	}

	/**
	 * Keeps at most one entry per UDN, compared case-insensitively. A new device gives true. A
	 * known one has its old entry dropped and the new object appended, which moves it to the end
	 * of the list, and gives false.
	 */
	public static boolean addPlayDevice(Device device) {
		if (playDevices == null) {
			playDevices = new ArrayList<Device>();
		}

		String udnString = device.getUDN();
		Device sameDV = null;
		for (Device dv : playDevices) {
			if (dv.getUDN().equalsIgnoreCase(udnString)) {

				sameDV = dv;
			}
		}

		if (sameDV == null) {
			playDevices.add(device);
			return true;
		} else {
			playDevices.remove(sameDV);
			playDevices.add(device);
			return false;
		}

	}

	/**
	 * Swaps in the new Device object at its existing position. A device not yet listed is not
	 * added here; instead the handler gets MSG_ADD_NEW_PLAY_DEVICE, or only a log line is written
	 * if the handler is null. A known device also has its controller refreshed. The result is
	 * always true.
	 */
	public static boolean updatePlayDevice(Device device, Handler handler) {
		if (playDevices == null) {
			playDevices = new ArrayList<Device>();
		}

		String udnString = device.getUDN();

		boolean newPlayDevice = true;

		ArrayList<Device> tempArray = new ArrayList<Device>();
		for (Device dv : playDevices) {
			if (dv.getUDN().equalsIgnoreCase(udnString)) {
				tempArray.add(device);

				newPlayDevice = false;
			} else {
				tempArray.add(dv);
			}

		}

		// Rebuilt from a temporary list so entries are replaced without modifying playDevices
		// while it is being iterated.
		playDevices.clear();
		playDevices.addAll(tempArray);

		if (newPlayDevice) {
			if (handler != null) {
				MManager.sendMessage(handler,
						MManager.MessageType.MSG_ADD_NEW_PLAY_DEVICE, device);
			} else {
				LogUtils.logDlnaWch("newPlayDevice", " null handler");
			}

		} else {
			boolean state = updatePlayedDevicesState(device);
			LogUtils.logDlnaWch("newPlayDevice", " updatePlayedDevicesState: "
					+ state);
		}
		return true;
	}

	/**
	 * Finds the last case-insensitive UDN match; when there is none, device stays null and the
	 * contains check skips removal.
	 */
	public static void removePlayDevice(String udnString) {
		if (playDevices != null) {
			Device device = null;
			for (Device dv : playDevices) {
				if (dv.getUDN().equalsIgnoreCase(udnString)) {

					device = dv;
				}
			}
			if (playDevices.contains(device)) {
				playDevices.remove(device);
			}
		}
	}

	public static HashMap<String, RenderController> getPlayDevicesState() {
		if (playDevicesState == null) {
			playDevicesState = new HashMap<String, RenderController>();
		}

		return playDevicesState;
	}

	/**
	 * 
	 * @param device
	 * @return 返回true 添加成功 否则添加失败
	 */
	public static boolean addPlayDevicesState(Device device,
			RenderController dvStatus) {
		// Never overwrites: if a controller already exists for the same key, it stays and the
		// method returns false. A null device stands for the local player under the fixed key
		// "localPlayer". Unlike the play-device list, keys here must match UDNs exactly, including
		// case.
		boolean added;
		if (playDevicesState == null) {
			playDevicesState = new HashMap<String, RenderController>();
		}

		if (device == null) {
			if (playDevicesState.get("localPlayer") == null) {
				playDevicesState.put("localPlayer", dvStatus);
				added = true;
			} else {
				added = false;
			}
		} else {
			if (playDevicesState.get(device.getUDN()) == null) {
				playDevicesState.put(device.getUDN(), dvStatus);
				added = true;
			} else {
				added = false;
			}
		}

		return added;
	}

	/**
	 * 
	 * @param device
	 * @return 返回true 更新成功 否则更新不成功
	 */
	public static boolean updatePlayedDevicesState(Device device) {
		// Only refreshes an existing controller; a device with no controller under its exact UDN
		// gives false, and nothing is added.
		boolean updated;
		if (playDevicesState == null) {
			playDevicesState = new HashMap<String, RenderController>();
		}

		if (playDevicesState.get(device.getUDN()) != null) {
			RenderController renderCP = playDevicesState.get(device.getUDN());
			renderCP.updateDevice(device);
			updated = true;
		} else {
			updated = false;
		}
		return updated;
	}

	/**
	 * Tells the controller that playback stopped and shuts its NanoHTTPD server before dropping
	 * the entry; unknown UDNs are ignored.
	 */
	public static void removePlayedDevicesState(String udnString) {
		if (playDevicesState != null) {
			RenderController cp = playDevicesState.get(udnString);
			if (cp != null) {
				cp.notifyPlayStatus(false);
				cp.closeNanoHTTPD();
				playDevicesState.remove(udnString);
			}
		}
	}

	public static ConcurrentHashMap<String, DeviceParam> getDevicesManager() {
		if (DevicesManager == null) {
			DevicesManager = new ConcurrentHashMap<String, DeviceParam>();
		}
		return DevicesManager;
	}

	/**
	 * Always replaces any existing entry with a fresh DeviceParam built from the device, so
	 * earlier state for that UDN is discarded; the result is always true.
	 */
	public static boolean devicesManagerAddDevice(Device device) {
		if (DevicesManager == null) {
			DevicesManager = new ConcurrentHashMap<String, DeviceParam>();
		}
		if (DevicesManager.get(device.getUDN()) != null) {
			DevicesManager.remove(device.getUDN());
		}
		DevicesManager.put(device.getUDN(), new DeviceParam(device));
		return true;
	}

	public static boolean devicesManagerRemoveDevice(Device device) {
		if (DevicesManager == null) {
			DevicesManager = new ConcurrentHashMap<String, DeviceParam>();
		}
		if (DevicesManager.get(device.getUDN()) != null)

			DevicesManager.remove(device.getUDN());

		return true;
	}

	/**
	 * Asks each registered DeviceParam to refresh itself; the ConcurrentHashMap iterator tolerates
	 * entries being added or removed during the loop.
	 */
	public static boolean updateDevicesParam() {
		if (DevicesManager == null) {
			DevicesManager = new ConcurrentHashMap<String, DeviceParam>();
		}

		Iterator<Map.Entry<String, DeviceParam>> iter = DevicesManager.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, DeviceParam> entry = iter
					.next();
			DeviceParam param = entry.getValue();
			param.updateParam();

		}
		return false;
	}

	public static ArrayList<String> getSyncDevices() {
		if (SyncDevices == null) {
			SyncDevices = new ArrayList<String>();
		}
		return SyncDevices;
	}

	/**
	 * Replaces the whole group with the given list and keeps its order, so the first element
	 * becomes the main device.
	 */
	public static void addSyncDevice(ArrayList<String> deviceIPS) {
		if (SyncDevices == null) {
			SyncDevices = new ArrayList<String>();
		}
		SyncDevices.clear();
		SyncDevices.addAll(deviceIPS);
	}

	public static void removeSyncDevice(String deviceIP) {
		if (SyncDevices != null) {
			if (SyncDevices.contains(deviceIP)) {
				SyncDevices.remove(deviceIP);
			}
		}
	}

	/**
	 * True only when the list exists, is non-empty and contains the address.
	 */
	public static boolean isSyncDevices(String deviceIP) {
		if (SyncDevices == null) {
			return false;
		} else {
			if (SyncDevices.size() == 0) {
				return false;
			} else {
				if (SyncDevices.contains(deviceIP)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Only the first entry counts as the main device; any other member, or an empty or missing
	 * list, gives false.
	 */
	public static boolean isSyncMainDevice(String deviceIP) {
		if (SyncDevices == null) {
			return false;
		}

		if (SyncDevices.size() == 0) {
			return false;
		}

		return SyncDevices.get(0).equals(deviceIP);

	}

	/**
	 * Uses the main sync entry as the key into playDevicesState; returns null when either
	 * collection is missing, the group is empty or no controller is stored under that key.
	 */
	public static RenderController getMainDeviceStatus() {

		if (SyncDevices != null && playDevicesState != null) {
			if (SyncDevices.size() == 0) {
				return null;
			} else {
				return playDevicesState.get(SyncDevices.get(0));
			}
		} else {
			return null;
		}
	}

	/**
	 * Takes milliseconds and drops the remainder; minutes are neither padded nor capped, so 65000
	 * gives "1:05" and 3725000 gives "62:05".
	 */
	public static String getTimeFromInt(int time) {
		String s;

		if (time <= 0) {
			s = "0:00";
		} else {
			int minutes = time / 1000 / 60;
			int seconds = time / 1000 % 60;
			String minutesText = String.valueOf(minutes);
			String secondsText;
			if (seconds >= 10) {
				secondsText = String.valueOf(seconds);
			} else {
				secondsText = "0" + String.valueOf(seconds);
			}
			s = minutesText + ":" + secondsText;
		}
		return s;
	}

	/**
	 * Takes milliseconds and pads minutes to two digits; e.g. 125000 gives minutes 2 and seconds
	 * 5, so "00:02:05".
	 */
	public static String getFullTimeFromInt(int time) {
		String s;

		if (time <= 0) {
			s = "00:00:00";
		} else {
			int minutes = time / 1000 / 60;
			int seconds = time / 1000 % 60;
			String minutesText = String.valueOf(minutes);
			String secondsText;
			if (seconds >= 10) {
				secondsText = String.valueOf(seconds);
			} else {
				secondsText = "0" + String.valueOf(seconds);
			}
			if (minutes < 10) {
				s = "00" + ":" + "0" + minutesText + ":" + secondsText;
			} else {
				s = "00" + ":" + minutesText + ":" + secondsText;
			}
		}

		return s;
	}

	public static String getSyTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = sdf.format(new Date());
		return date;
	}

	/**
	 * Parses the text with the same pattern as getSyTime and returns epoch seconds as a string by
	 * keeping the first ten digits of the millisecond value, which equals whole seconds while that
	 * value has 13 digits. A parse failure is printed and null is returned.
	 */
	public static String getTime(String user_time) {

		String re_time = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		Date d;

		try {

			d = sdf.parse(user_time);

			long l = d.getTime();

			String str = String.valueOf(l);

			re_time = str.substring(0, 10);

		}

		catch (ParseException e)

		{

			e.printStackTrace();

		}
		return re_time;
	}

	public static String getStrTime(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// 例如：cc_time=1291778220

		long lcc_time = Long.valueOf(cc_time);
		// The input is whole seconds, so it is scaled to milliseconds for Date; Long.valueOf
		// throws NumberFormatException on non-numeric text.
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	public static void logshow(String log) {
	}



	/**
	 * 获取总共的秒数
	 * 
	 * @param length
	 *            小时:分钟:秒钟
	 */
	public static int getIntLength(String length) {
		// "1:02:03" gives 3600 + 120 + 3 = 3723 and "2:30" gives 150; empty input or any other
		// number of parts gives 0.
		int count = 0;
		if(TextUtils.isEmpty(length)) return count;
		String[] split = length.split(":");
		try {
			if (split.length == 3) {
				count += Integer.parseInt(split[0]) * 60 * 60;
				count += Integer.parseInt(split[1]) * 60;
				count += Integer.parseInt(split[2]);
			}
			// 分钟:秒钟
			else if (split.length == 2) {
				count += Integer.parseInt(split[0]) * 60;
				count += Integer.parseInt(split[1]);
			}
		} catch (NumberFormatException e) {
			// Handles a seconds part with extra characters. Hours and minutes were already added
			// before split[2] failed, so "0:03:25.5" gives 180 plus the first two characters "25",
			// 205. A failure of any other shape resets the total to 0.
			if (split.length == 3 && split[2].length() > 2) {
				String second = split[2].substring(0, 2);
				count += Integer.parseInt(second);
			} else {
				count = 0;
			}
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 转换时间的函数
	 * 
	 * @param time
	 */
	public static String secToTime(int time) {
		String timeStr;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (time <= 0)
			return "00:00:00";
		else {
			// Under one hour only minutes and seconds are split. Otherwise, 3725 seconds gives
			// minute 62, then hour 1, minute 2 and second 3725 - 3600 - 120 = 5, "01:02:05".
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				// More than 99 hours is clamped to the largest two-digit value.
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
						+ unitFormat(second);
			}
		}
		return timeStr;
	}

	/**
	 * 转换时间的函数（配合secToTime）
	 * 
	 * @param i
	 */
	public static String unitFormat(int i) {
		// Pads single digits, so 5 becomes "05"; negative values and values above 60 become "00".
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else if (i >= 10 && i <= 60)
			retStr = "" + i;
		else
			retStr = "00";
		return retStr;
	}

	/**
	 * Loads the album art of the given music into the image views.
	 * 
	 * @param music
	 * @param smallAlbum
	 * @param bigAlbum
	 * @param context
	 * @param dvUDN
	 */
	public static void asyGetAlbumBmp(MusicInfo music, ImageView smallAlbum,
			ImageView bigAlbum, Context context, String dvUDN) {
		// Fills the small and large image views from the best source available. It uses local
		// artwork when _id, album id and SD path are known, then a remote cover or album URL, then
		// the bundled default. When a controller exists for dvUDN, it also gets the bitmap shown
		// in the small view.
		Bitmap bitmap;
		String cloudUrl = music.getCloudUrl();
		RenderController renderCP = getPlayDevicesState().get(dvUDN);

		// 判断是否是本地歌曲，如果是本地歌曲，并且MusicInfo表没有表id，或者是AlbumId，
		// 则进一步查询id，albumId，并刷新MusicInfo
		// 否则，本地歌曲按原流程处理
		if (isLocalMusic(cloudUrl) && TextUtils.isEmpty(music.get_id())
				&& TextUtils.isEmpty(music.getAlbumId())) {
			logshow("asyGetAlbumBmp cloudUrl=" + cloudUrl);
			try {
				// For a local URL ending in "/123.mp3" the id is "123", taken between the last
				// slash and the last dot. A URL with no dot after the slash throws
				// IndexOutOfBoundsException, which is caught and leaves the music unchanged.
				String id = cloudUrl.substring(cloudUrl.lastIndexOf("/") + 1,
						cloudUrl.lastIndexOf("."));
				ContentResolver resolver = context.getContentResolver();
				String selection = "_id=?";
				Cursor cursor = resolver.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						selection, new String[] { id }, null);
				// When MediaStore has the row, its file path and album id are written back into
				// the MusicInfo so the next branch can load local artwork.
				if (cursor.moveToFirst()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					long albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
					// 更新_id,SDUrl,albumId
					music.set_id(id);
					music.setSDUrl(path);
					music.setAlbumId("" + albumId);
				}
				cursor.close();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(music.getSDUrl())
				&& !TextUtils.isEmpty(music.getAlbumId())
				&& !TextUtils.isEmpty(music.get_id())) {
			
			// If no artwork is found, the default drawable is used before either view is set, and
			// the chosen bitmap is also passed to MediaUtil.blur.
			bitmap = MediaUtil.getArtwork(context,
					Integer.valueOf(music.get_id()),
					Integer.valueOf(music.getAlbumId()), true, false);
			if (smallAlbum != null) {
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.album_default);
				}
				smallAlbum.setImageBitmap(bitmap);
				if (renderCP != null)
					renderCP.setAlbumBitmap(bitmap);
			}
			if (bigAlbum != null) {
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.album_default);
				}
				bigAlbum.setImageBitmap(bitmap);
			}
			MediaUtil.blur(context, bitmap, null);

		} else if (!TextUtils.isEmpty(music.getCloudUrl())
				&& (!TextUtils.isEmpty(music.getCoverUrl()) || !TextUtils
						.isEmpty(music.getAlbumUrl()))) {
			// The cover URL takes precedence over the album URL; MediaUtil.asyncLoadCloudFile does
			// the loading and also receives dvUDN.
			if (!TextUtils.isEmpty(music.getCoverUrl())) {
				MediaUtil.asyncLoadCloudFile(context, smallAlbum, bigAlbum,
						null, music.getCoverUrl(), dvUDN);
			} else {
				MediaUtil.asyncLoadCloudFile(context, smallAlbum, bigAlbum,
						null, music.getAlbumUrl(), dvUDN);
			}
		} else {
			// With no source available, both views show the default album drawable.
			if (smallAlbum != null) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.album_default);
				smallAlbum.setImageBitmap(bitmap);
				if (renderCP != null)
					renderCP.setAlbumBitmap(bitmap);
			}
			if (bigAlbum != null) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.album_default);
				bigAlbum.setImageBitmap(bitmap);
			}
		}

	}

	private static boolean isLocalMusic(String url) {
		String localIP = "http://" + DLNAUtil.getLocalIpAddress();
		if (!TextUtils.isEmpty(url) && url.startsWith(localIP)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the id to the UDN's list only if it is not already there, creating the list on first
	 * use; the result is always true.
	 */
	public static boolean addSid(String udn, String sid) {
		if (mSidMap == null) {
			mSidMap = new HashMap<String, ArrayList<String>>();
		}
		if (mSidMap.containsKey(udn)) {
			ArrayList<String> sids = mSidMap.get(udn);

			boolean exist = false;
			for (String tempsid : sids) {
				if (tempsid.equals(sid)) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				sids.add(sid);
			}

			return true;
		} else {
			ArrayList<String> sids = new ArrayList<String>();
			sids.add(sid);

			mSidMap.put(udn, sids);
			return true;
		}

	}

	/**
	 * Expects a DeviceParam registered under udn in DevicesManager. It unsubscribes that device's
	 * events, then forgets all its stored ids. Returns false only when no ids were ever stored.
	 */
	public static boolean removeSids(String udn) {
		boolean removed;
		if (mSidMap == null) {
			removed = false;
		} else {
			DeviceParam dp = getDevicesManager().get(udn);
			dp.unsubScribeEvent();
			mSidMap.remove(udn);
			removed = true;
		}

		return removed;
	}

	/**
	 * Reverse lookup from a subscription id to its UDN; returns the first match in HashMap
	 * iteration order, or null.
	 */
	public static String getUdnBySid(String sid) {
		String s = null;
		if (mSidMap != null) {

			Iterator<Map.Entry<String, ArrayList<String>>> iter = mSidMap
					.entrySet().iterator(); // 获得map的Iterator
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = iter
						.next();
				ArrayList<String> sids = entry.getValue();

				if (sids.contains(sid)) {

					s = entry.getKey();
					break;
				}
			}

		}

		return s;

	}

	private static boolean removeSid(String udn, String sid) {
		boolean removed = false;

		if (mSidMap != null) {
			if (mSidMap.containsKey(udn)) {
				ArrayList<String> sids = mSidMap.get(udn);
				sids.remove(sid);
				removed = true;
			}
		}

		return removed;
	}

	/**
	 * Clears every stored id first, then asks each registered DeviceParam to subscribe again.
	 */
	public static void subscritAll() {
		LogUtils.logDlnaWch("RenderUtils", "subscritAll");
		if (mSidMap != null) {
			mSidMap.clear();
		}
		if (DevicesManager != null) {
			for (DeviceParam dp : DevicesManager.values()) {
				dp.subScribeEvent();
			}
		}
	}

}
