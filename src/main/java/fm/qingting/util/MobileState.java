/*
 * Sorts the active connection into one of the int codes below: wifi, a mobile generation taken
 * from the radio subtype, other transports, or NONE when there is no context, no service or no
 * connected network.
 */
package fm.qingting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Kind of the active network, as QTLogBuilder codes it into the log line.
 */
public class MobileState {
	public static final int NONE = 0;
	public static final int MOBILE_2G = 1;
	public static final int WIFI = 2;
	public static final int MOBILE_3G = 3;
	public static final int MOBILE_OTHER = 4;
	/**
	 * The numbers are not in generation order (WIFI sits between 2G and 3G), so compare with the
	 * constants, not by size.
	 */
	public static final int MOBILE_4G = 5;

	public static int getNetWorkType(Context context) {
		if (context == null)
			return NONE;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NONE;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return WIFI;
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
			return MOBILE_OTHER;
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return MOBILE_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return MOBILE_4G;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return MOBILE_OTHER;
		// Every mobile subtype not listed above, such as UMTS, HSPA or EVDO, counts as 3G.
		default:
			return MOBILE_3G;
		}
	}
}
