package fm.qingting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device fields for the log lines and the DEVICEID of the stream urls.
 */
public class DeviceInfo {

	private static String mDeviceUuid = null;

	public static String getAndroidOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * The ANDROID_ID, or when the device has none a random id kept in the preferences, so the
	 * same device always sends the same id. Without a context it is "".
	 */
	public static synchronized String getDeviceUuid(Context context) {
		// Once an id is found it is kept for the life of the process.
		if (mDeviceUuid != null)
			return mDeviceUuid;
		// This "" is not cached, so a later call with a context still looks the id up.
		if (context == null)
			return "";
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences sp = context.getSharedPreferences("qtsdk_device", Context.MODE_PRIVATE);
			id = sp.getString("uuid", null);
			if (id == null) {
				// The id is 32 hex characters, with the dashes removed.
				id = UUID.randomUUID().toString().replace("-", "");
				// commit writes synchronously, so the id is stored before it is returned.
				sp.edit().putString("uuid", id).commit();
			}
		}
		mDeviceUuid = id;
		return mDeviceUuid;
	}

	public static String getUniqueId(Context context) {
		return getDeviceUuid(context);
	}
}
