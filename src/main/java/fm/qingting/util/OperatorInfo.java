/*
 * Maps the SIM's MCC+MNC string to one of three Chinese operators or UNKNOWN, and turns that code
 * into a fixed English name.
 */
package fm.qingting.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile operator of the SIM, read from its MCC+MNC.
 */
public class OperatorInfo {
	public static final int UNKNOWN = 0;
	public static final int CHINA_MOBILE = 1;
	public static final int CHINA_UNICOM = 2;
	public static final int CHINA_TELECOM = 3;

	public static int getOperator(Context context) {
		if (context == null)
			return UNKNOWN;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		// An empty or unlisted code, as from a foreign SIM, falls through to UNKNOWN at the end.
		if (op == null)
			return UNKNOWN;
		if (op.equals("46000") || op.equals("46002") || op.equals("46007"))
			return CHINA_MOBILE;
		if (op.equals("46001") || op.equals("46006"))
			return CHINA_UNICOM;
		if (op.equals("46003") || op.equals("46005") || op.equals("46011"))
			return CHINA_TELECOM;
		return UNKNOWN;
	}

	public static String OperatorToStr(int operator) {
		switch (operator) {
		case CHINA_MOBILE:
			return "ChinaMobile";
		case CHINA_UNICOM:
			return "ChinaUnicom";
		case CHINA_TELECOM:
			return "ChinaTelecom";
		// UNKNOWN and any int outside the three operator codes.
		default:
			return "Unknown";
		}
	}
}
