/*
 * Holds the state of one configurable device, filled from one of three sources: a Wi-Fi scan
 * result whose SSID starts with OMNI and whose BSSID octets encode status bits, a discovered
 * network service, or a JSON UDP broadcast. The BSSID octets are kept in arrayBssid and decoded on
 * demand, nibble by nibble and bit by bit, into the sequence number, command result, Wi-Fi status,
 * nonce, IP address or vendor and product ids. Boolean flags record progress through
 * authentication, apply, configuration and connection. Two CountDownTimers restore bPermitApply
 * and count configTimeout down. Two receivers are equal when their device MACs match.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.os.CountDownTimer;

import com.seltalin.omnicfgprivatelib.contants.Constants;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.library.jmdns.ServiceInfo;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class OmniCfgReceiver {
	private String wifiName;
	private String wifiData;
	private String ssidMac;
	private String deviceMac;
	/**
	 * Kept in the range 1..63 by plusSeqNum. Every constructor starts it at 1.
	 */
	private int seqNum;
	private long timeStamp;
	private int scanNonce = 0;
	/**
	 * The hex octets of wifiData, split on ':'. Only the scan-result constructor sets this, so the
	 * BSSID decoders below depend on that constructor having been used.
	 */
	private String[] arrayBssid;
	private boolean bCmdSuccess = true;
	private String sIp;
	private String sPort;
	private boolean bConfig = false;
	private boolean bConnect = false;
	private boolean bPermitApply = true;
	private boolean bNoResponse = false;
	private boolean bHaveApply = false;
	private boolean bControlValid = true;
	private boolean bNeedScanAgain = false;
	private ServiceInfo serviceInfo;

	private boolean bFindByProbe = false;
	private boolean bFindByService = false;
	private boolean bHaveGetStatus = false;
	private boolean bCurrentConfig;
	private boolean bValidBroadcast;
	private boolean bNeedAuthPass = false;
	private boolean bHavePassAuth = false;
	private boolean bPureStaMode = false;
	private boolean bConnectBeforeApply = false;
	private boolean bPreNotApMode = false;
	private boolean bSupportTimeout = false;
	private int configTimeout = 0;
	private CountDownTimer omniTimer;
	/**
	 * Stays -1 until set, and setStatusAfterApplySuccess puts it back to -1.
	 */
	private long startGetStatusTime = -1;
	private String sVid = "";
	private String sPid = "";
	private String version = "";
	private String deviceApSsid;
	/**
	 * Stays -1 (WIFI_SECURITY_NONE) until setDeviceApInfo finds WEP or WPA in the capabilities.
	 */
	private int deviceApType = -1;
	private JSONObject jUdpData;
	private InetAddress udpAddress;

	public static final int WIFI_SECURITY_NONE = -1;
	public static final int WIFI_SECURITY_WEP = 0;
	public static final int WIFI_SECURITY_WPA_TKIP = 1;
	public static final int WIFI_SECURITY_WPA_AES = 2;
	public static final int WIFI_SECURITY_WPA_TKIP_AES = 3;

	/**
	 * Both stay -1 until hex sw_vid and sw_pid values, or the BSSID octets, are parsed.
	 */
	private int vendorId = -1;
	private int productId = -1;

	public OmniCfgReceiver() {
		seqNum = 1;
	}

	public OmniCfgReceiver(ServiceInfo serviceInfo) {
		seqNum = 1;
		this.serviceInfo = serviceInfo;
		parseServiceInfo(serviceInfo);
	}

	public OmniCfgReceiver(String wifiName, String wifiData) {
		seqNum = 1;

		boolean valid = false;
		// A name without the OMNI prefix leaves valid false. The object then keeps only seqNum 1,
		// with a null name, MAC and arrayBssid.
		if(wifiName.startsWith("OMNI")){

			valid = true;
			arrayBssid = wifiData.split(":");
			// An octet 1 of 00 rejects the scan result in the same way, after arrayBssid has
			// already been stored.
			if(arrayBssid[1].equals("00")) {
				valid = false;
			}
			if (valid == false) {
				return;
			}
		}
		if (valid) {
			this.wifiName = wifiName;
			this.wifiData = wifiData;
			// ssidMac is the text after the prefix, read as hex pairs. For example,
			// OMNI001122334455 gives deviceMac 00:11:22:33:44:55, and the pair at index 10 gets no
			// trailing colon.
			ssidMac = wifiName.substring("OMNI".length());

			deviceMac = "";
			for(int i = 0; i < ssidMac.length(); i = i + 2) {
				deviceMac = deviceMac + ssidMac.substring(i, i + 2);
				if (i == 10) {
					continue;
				} else {
					deviceMac = deviceMac + ":";
				}
			}

			String substring = arrayBssid[1].substring(0, 1);
			String substring1 = arrayBssid[1].substring(1, 2);
			// Octet 1 packs a 6-bit sequence number above a 2-bit response code. For A7, the
			// sequence number is 10*4 + 7/4 = 41, while getResponseCmd gives 7 % 4 = 3.
			seqNum = Byte.parseByte("0" + substring, 16) * 4 +
					Byte.parseByte("0" + substring1, 16) / 4;
			substring = arrayBssid[0].substring(1, 2);
			// Bit 2 of octet 0's low nibble marks a failed command. Bit 3 of the same nibble is
			// read by checkIsConfiged.
			int cmdExeError = Byte.parseByte("0" + substring, 16);
			if (((cmdExeError >> 2) & 0x1) == 1) {
				bCmdSuccess = false;
			}

			substring = arrayBssid[0].substring(0, 1);
			// Bit 0 of octet 0's high nibble requests password authentication. The three bits
			// above it make up getDetailWifiStatus.
			int config = Byte.parseByte("0" + substring, 16);
			if ((config & 1) == 1) {
				bNeedAuthPass = true;
			}

			bFindByProbe = true;
			bPureStaMode = false;
		}
	}

	public OmniCfgReceiver(JSONObject jUdpData, InetAddress udpAddress) throws JSONException {
		seqNum = 1;
		this.jUdpData = jUdpData;
		this.udpAddress = udpAddress;
		parseBroadcastInfo(jUdpData, udpAddress);
	}

	/**
	 * Copies identity and the auth requirement from a receiver found by probe. This object's
	 * arrayBssid, seqNum and remaining flags stay as they were.
	 */
	protected void parseProbeInfo(OmniCfgReceiver receiver) {
		wifiName = receiver.getWifiName();
		wifiData = receiver.getWifiData();
		ssidMac = receiver.getSsidMac();
		deviceMac = receiver.getDeviceMac();
		bNeedAuthPass = receiver.isNeedAuthPass();
		bFindByProbe = true;
		bPureStaMode = false;
	}

	/**
	 * get device parameters from service info
	 * @param serviceInfo
	 */
	protected void parseServiceInfo(ServiceInfo serviceInfo) {
		wifiName = serviceInfo.getName();
		// Drops the first eight characters of the service name and formats the rest into
		// deviceMac, the same way the scan constructor does.
		ssidMac = wifiName.substring(8);

		deviceMac = "";
		for(int i = 0; i < ssidMac.length(); i = i + 2) {
			deviceMac = deviceMac + ssidMac.substring(i, i + 2);
			if (i == 10) {
				continue;
			} else {
				deviceMac = deviceMac + ":";
			}
		}
		// Only the first host address is used.
		sIp = serviceInfo.getHostAddresses()[0];
		sPort = String.valueOf(serviceInfo.getPort());
		String lanIp = serviceInfo.getPropertyString("lan_ip");
		version = serviceInfo.getPropertyString("ver");

		sVid = serviceInfo.getPropertyString("sw_vid");
		if (sVid != null && !sVid.isEmpty()) {
			// Ids are hex strings. For example, sw_vid 1a2b gives vendorId 6699.
			vendorId = Integer.parseInt(sVid, 16);
		}

		sPid = serviceInfo.getPropertyString("sw_pid");
		if (sPid != null && !sPid.isEmpty()) {
			productId = Integer.parseInt(sPid, 16);
		}

		// If the advertised lan_ip differs from the resolved address, or the app is in direct
		// mode, the device counts as configured, connected and in station mode. Otherwise those
		// flags keep their defaults.
		if (!lanIp.equals(sIp) || OmniSetting.isInDirectMode()) {

			bConfig = true;
			bHaveGetStatus = true;
			bConnect = true;
			bPureStaMode = true;
			bFindByService = true;
		}
	}

	/**
	 * get device parameters from UDP data and address
	 * @param jUdpData
	 * @param udpAddress
	 * @throws JSONException
	 */
	protected void parseBroadcastInfo(JSONObject jUdpData, InetAddress udpAddress) throws JSONException {
		// getString throws JSONException when any of name, version, sw_vid, sw_pid, new_conf or
		// ver is absent, so all of these keys must be present.
		wifiName = jUdpData.getString("name");
		ssidMac = wifiName.substring(8);

		deviceMac = "";
		for(int i = 0; i < ssidMac.length(); i = i + 2) {
			deviceMac = deviceMac + ssidMac.substring(i, i + 2);
			if (i == 10) {
				continue;
			} else {
				deviceMac = deviceMac + ":";
			}
		}
		sIp = udpAddress.getHostAddress();
		version = jUdpData.getString("version");

		sVid = jUdpData.getString("sw_vid");
		if (sVid != null && !sVid.isEmpty()) {
			vendorId = Integer.parseInt(sVid, 16);
		}

		sPid = jUdpData.getString("sw_pid");
		if (sPid != null && !sPid.isEmpty()) {
			productId = Integer.parseInt(sPid, 16);
		}

		// A broadcast always marks the device as configured, connected and in station mode,
		// without the lan_ip check used on the service path.
		bConfig = true;
		bConnect = true;
		bHaveGetStatus = true;
		bPureStaMode = true;
		bFindByService = true;
		// Once new_conf has read 1, bCurrentConfig stays true, and a repeated call cannot clear
		// it.
		if (!bCurrentConfig) {
			bCurrentConfig = jUdpData.getString("new_conf").equals("1");
		}
		// This flag comes from the ver key, which is separate from the version string stored
		// above.
		bValidBroadcast = jUdpData.getString("ver").equals("1");
	}

	/**
	 * Wraps from 63 back to 1, so this method never produces 0.
	 */
	protected void plusSeqNum() {
		seqNum++;
		if (seqNum > 63) {
			seqNum = 1;
		}
	}

	protected int getSeqNum() {
		return seqNum;
	}

	protected void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}

	protected long getTimeStamp() {
		return timeStamp;
	}

	protected void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	protected int getScanNonce() {
		return scanNonce;
	}

	protected void setScanNonce(int scanNonce) {
		this.scanNonce = scanNonce;
	}

	protected int getDeviceNonce() {
		// Octets 2 to 5 are read as one 8-digit hex number, so 12 34 56 78 gives 0x12345678. From
		// 80000000 upward the value does not fit in an int, and parseInt throws.
		return Integer.parseInt(arrayBssid[2] + arrayBssid[3] + arrayBssid[4] + arrayBssid[5], 16);
	}

	protected String getWifiName() {
		return wifiName;
	}

	public String getSsidMac() {
		return ssidMac;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	protected int getWifiStatus() {
		// The low nibble of octet 5, giving a value from 0 to 15.
		String s = arrayBssid[5].substring(1, 2);
		return Byte.parseByte("0"+s, 16);
	}

	protected int getDetailWifiStatus() {
		String highWifiStatusData = arrayBssid[0].substring(0, 1);
		int value = Byte.parseByte("0"+ highWifiStatusData, 16);
		// Shifting drops the auth bit, leaving a value from 0 to 7.
		return (value >> 1);
	}

	public void setHaveWifiStatus(boolean bHaveGetStatus) {
		this.bHaveGetStatus = bHaveGetStatus;
	}

	public boolean isHaveWifiStatus() {
		return bHaveGetStatus;
	}

	@SuppressWarnings("SpellCheckingInspection")
	public String getAddress() {
		int i;
		// For a device found by probe, the IP is rebuilt from octets 2 to 5 on every call and
		// overwrites sIp; for example, c0 a8 00 01 gives 192.168.0.1. Devices found by service or
		// broadcast return the stored address.
		if (!bFindByService) {
			String str = arrayBssid[2] + arrayBssid[3] + arrayBssid[4] + arrayBssid[5];
			sIp = "";
			for (i = 0; i < str.length(); i = i + 2) {
				int num = Integer.parseInt(str.substring(i, i + 2), 16);
				sIp = sIp + num;
				if (i == 6) {
					continue;
				} else {
					sIp = sIp + ".";
				}
			}
		}
		return sIp;
	}

	protected boolean isCmdSuccess() {
		return bCmdSuccess;
	}

	protected void resetCmdSuccess() {
		bCmdSuccess = true;
	}

	public void setConfig(boolean bConfig) {
		this.bConfig = bConfig;
	}

	public boolean isConfig() {
		return bConfig;
	}

	public void setConnect(boolean bConnect) {
		this.bConnect = bConnect;
	}

	public boolean isConnect() {
		return bConnect;
	}

	protected int getResponseCmd() {
		String s = arrayBssid[1].substring(1, 2);
		// The low two bits of octet 1's low nibble.
		return Byte.parseByte("0" + s, 16) % 4;
	}

	public void checkIsConfiged() {
		String substring = arrayBssid[0].substring(1, 2);
		int config = Byte.parseByte("0" + substring, 16);
		// Only ever sets bConfig to true. A clear bit leaves an earlier true in place.
		if (((config >> 3) & 0x1) == 1) {
			bConfig = true;
		}
	}

	public void setStartGetStatusTime(long startGetStatusTime) {
		this.startGetStatusTime = startGetStatusTime;
	}

	protected long getStartGetStatusTime() {
		return startGetStatusTime;
	}

	/**
	 * Blocks apply for APPLY_MIN_INTERVAL_TIME ms. The tick interval equals the total time, so
	 * only onFinish matters, and it restores the permit.
	 */
	public void applyPermitCountDown() {
		bPermitApply = false;
		int time = Constants.Threshold.APPLY_MIN_INTERVAL_TIME;
		new CountDownTimer(time, time) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				bPermitApply = true;
			}
		}.start();
	}

	public boolean isPermitApply() {
		return bPermitApply;
	}

	protected String getWifiData() {
		return wifiData;
	}

	protected boolean isNeedAuthPass() {
		return bNeedAuthPass;
	}

	public void setHavePassAuth(boolean bHavePassAuth) {
		this.bHavePassAuth = bHavePassAuth;
	}

	public boolean isHavePassAuth() {
		return bHavePassAuth;
	}

	public void setFindByProbe(boolean bFindByProbe) {
		this.bFindByProbe = bFindByProbe;
	}

	protected boolean isFindByProbe() {
		return bFindByProbe;
	}

	public boolean isFindByService() {
		return bFindByService;
	}

	public boolean isPureStaMode() {
		return bPureStaMode;
	}

	public void setPureStaMode(boolean bPureStaMode) {
		this.bPureStaMode = bPureStaMode;
	}

	protected ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public String getServiceAddress() {
		return sIp;
	}

	protected String getVersion() {
		return version;
	}

	protected void initVendorAndProduct() {
		// Octets 2 and 3 form the vendor id, and octets 4 and 5 the product id. For example, 12 34
		// gives 4660.
		sVid = arrayBssid[2] + arrayBssid[3];
		sPid = arrayBssid[4] + arrayBssid[5];

		vendorId = Integer.parseInt(sVid, 16);
		productId = Integer.parseInt(sPid, 16);
	}

	protected String getStrVid() {
		return sVid;
	}

	protected String getStrPid() {
		return sPid;
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getProductId() {
		return productId;
	}

	public void setIsConnectBeforeApply() {
		// Captures the current bConnect. It must run before bConnect is cleared.
		this.bConnectBeforeApply = bConnect;
	}

	protected boolean isConnectBeforeApply() {
		return bConnectBeforeApply;
	}

	protected String[] getArrayBssid() {
		return arrayBssid;
	}

	/**
	 * Reads the BSSID split passed in, not arrayBssid. The mode flag and the support flag are only
	 * ever set to true here.
	 */
	protected void checkIsSupportConfigTimeout(String[] bssidData) {
		String substring = bssidData[0].substring(1, 2);
		int moduleMode = Byte.parseByte("0" + substring, 16);
		if (((moduleMode >> 3) & 0x1) == 1) {
			bPreNotApMode = true;
		}

		substring = bssidData[2].substring(0, 1);
		int config = Byte.parseByte("0" + substring, 16);
		// Bit 3 of octet 2's high nibble signals timeout support. The timeout is then the
		// remaining 12 bits; for example, octets 85 0a give 0x50a = 1290 seconds.
		if (((config >> 3) & 0x1) == 1) {
			bSupportTimeout = true;
		}

		// The previous countdown is cancelled before a new one may start.
		if (omniTimer != null) {
			omniTimer.cancel();
		}
		if (bSupportTimeout) {
			String sTimeout = bssidData[2].substring(1, 2) + bssidData[3];

			configTimeout = Integer.parseInt(sTimeout, 16);
			// A timeout from 0 to 2 marks control as invalid.
			if (configTimeout <= 2) {
				bControlValid = false;
			}
			// Runs one second longer than the timeout with one-second ticks. It decrements
			// configTimeout on each tick and cancels itself at 0, and onFinish also forces 0.
			omniTimer = new CountDownTimer((configTimeout+1) * 1000, 1000) {
				@Override
				public void onTick(long l) {
					if (configTimeout > 0) {
						configTimeout--;
					}

					if (configTimeout == 0) {
						cancel();
					}
				}

				@Override
				public void onFinish() {
					configTimeout = 0;
				}
			};
			omniTimer.start();
		}
	}

	public void stopTimer() {
		if (omniTimer != null) {
			omniTimer.cancel();
		}
	}

	public boolean isSupportConfigTimeout() {
		return bSupportTimeout;
	}

	public int getConfigTimeout() {
		return configTimeout;
	}

	public boolean isControlValid() {
		return bControlValid;
	}

	public void setControlValid(boolean bControlValid) {
		this.bControlValid = bControlValid;
	}

	public boolean isNeedScanAgain() {
		return bNeedScanAgain;
	}

	public void setNeedScanAgain(boolean bNeedScanAgain) {
		this.bNeedScanAgain = bNeedScanAgain;
	}

	public boolean isPreNotApMode() {
		return bPreNotApMode;
	}

	public boolean isHaveApply() {
		return bHaveApply;
	}

	public void setHaveApply(boolean bSendApply) {
		this.bHaveApply = bSendApply;
	}

	protected void setDeviceApInfo(String ssid, String bssid, String capabilities) {
		deviceApSsid = ssid;
		deviceMac = bssid;
		ssidMac = deviceMac.replace(":", "");
		// WEP is checked first. Within WPA, CCMP+TKIP maps to mixed, TKIP alone maps to TKIP, and
		// anything else maps to AES. Capabilities containing neither WEP nor WPA leave
		// deviceApType unchanged.
		if (capabilities.contains("WEP")) {
			deviceApType = WIFI_SECURITY_WEP;
		} else if (capabilities.contains("WPA")) {
			if (capabilities.contains("CCMP+TKIP")) {
				deviceApType = WIFI_SECURITY_WPA_TKIP_AES;
			} else if (capabilities.contains("TKIP")) {
				deviceApType = WIFI_SECURITY_WPA_TKIP;
			} else {
				deviceApType = WIFI_SECURITY_WPA_AES;
			}
		}
	}

	public String getDeviceApInfo() {
		return deviceApSsid;
	}

	public int getDeviceApType() {
		return deviceApType;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares only deviceMac. Objects of any other type fall back to the inherited
		// equals.
		if (obj instanceof OmniCfgReceiver) {
			OmniCfgReceiver receiver = (OmniCfgReceiver) obj;
			return deviceMac.equals(receiver.getDeviceMac());
		} else {
			return super.equals(obj);
		}
	}

	public void setNoResponse(boolean bNoResponse) {
		this.bNoResponse = bNoResponse;
		// Setting true also invalidates control and requests a rescan. Setting false clears only
		// bNoResponse.
		if (this.bNoResponse) {
			bControlValid = false;
			bNeedScanAgain = true;
		}
	}

	public boolean isNoResponse() {
		return bNoResponse;
	}

	public void setStatusAfterApplySuccess() {
		setHaveApply(true);
		// Runs before setConnect(false), so it keeps the connection state from before the apply.
		setIsConnectBeforeApply();
		setConfig(true);
		setConnect(false);
		setStartGetStatusTime(-1);
		stopTimer();
		// In device mode 9, the device is from then on tracked as a station-mode device rather
		// than by probe.
		if (OmniSetting.getDeviceMode() == 9) {
			setFindByProbe(false);
			setPureStaMode(true);
		}
	}

	public boolean isSupportSpotify() {
		return sPid != null && sPid.startsWith("01");
	}

	public JSONObject getJsonUdpData() {
		return jUdpData;
	}

	protected InetAddress getUdpAddress() {
		return udpAddress;
	}

	protected boolean isCurrentConfig() {
		return bCurrentConfig;
	}

	protected boolean isValidBroadcast() {
		return bValidBroadcast;
	}
}
