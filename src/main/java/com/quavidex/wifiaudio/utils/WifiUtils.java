package com.quavidex.wifiaudio.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The phone's Wi-Fi: scan, saved networks, join and leave.
 */
public class WifiUtils {
    /** The network the user tapped last. */
    public static String clickSSID;
    /** The speaker's own access point the phone was on when setup began. */
    public static String apSSID;
    /** The UDN of the speaker being set up. */
    public static String apUDN = "";

    // security types of a scan result
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private WifiManager localWifiManager;
    private List<WifiConfiguration> wifiConfigList;
    private WifiInfo wifiConnectedInfo;

    public WifiUtils(Context context) {
        // The application context keeps the manager from holding on to an activity.
        localWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getLocalWifiManager() {
        return localWifiManager;
    }

    public int WifiCheckState() {
        return localWifiManager.getWifiState();
    }

    public void WifiOpen() {
        if (!localWifiManager.isWifiEnabled()) {
            localWifiManager.setWifiEnabled(true);
        }
    }

    public void WifiStartScan() {
        localWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return localWifiManager.getScanResults();
    }

    // 读取已保存的网络
    public void getConfiguration() {
        wifiConfigList = localWifiManager.getConfiguredNetworks();
    }

    public void getConnectedInfo() {
        wifiConnectedInfo = localWifiManager.getConnectionInfo();
    }

    public WifiInfo getWifiConnectedInfo() {
        return wifiConnectedInfo;
    }

    public String getWifiName() {
        getConnectedInfo();
        // The system reports the SSID in double quotes, so "\"Home\"" becomes Home.
        return wifiConnectedInfo.getSSID().replace("\"", "");
    }

    /**
     * The id of the saved network of that SSID (given in quotes), or -1.
     */
    public int IsConfiguration(String SSID) {
        // The list is reloaded on each call, so networks saved since the last call are seen.
        getConfiguration();
        // No list counts as not saved.
        if (wifiConfigList == null) {
            return -1;
        }
        for (WifiConfiguration config : wifiConfigList) {
            // Saved SSIDs keep their quotes, so an unquoted name never matches.
            if (SSID.equals(config.SSID)) {
                return config.networkId;
            }
        }
        return -1;
    }

    /**
     * The ids of every saved network of that SSID (given in quotes).
     */
    public Queue<Integer> IsConfigurationList(String SSID) {
        Queue<Integer> ids = new LinkedList<Integer>();
        getConfiguration();
        if (wifiConfigList == null) {
            return ids;
        }
        for (WifiConfiguration config : wifiConfigList) {
            if (SSID.equals(config.SSID)) {
                ids.add(config.networkId);
            }
        }
        return ids;
    }

    /**
     * Saves the network SSID of the scan list; type 0 joins it open, any other type with the
     * password, as the network's security asks. Returns the new id or -1.
     */
    public int AddWifiConfig(List<ScanResult> wifiList, String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The framework expects a WifiConfiguration's SSID in double quotes.
        config.SSID = "\"" + ssid + "\"";
        // A network missing from the scan list is treated as WPA-PSK.
        int security = SECURITY_PSK;
        for (ScanResult result : wifiList) {
            // Only the first scan result of that name decides the security.
            if (result.SSID.equals(ssid)) {
                security = getSecurity(result);
                break;
            }
        }
        // type 0 saves the network as open, whatever the scan says.
        if (type == 0 || security == SECURITY_NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security == SECURITY_WEP) {
            // The WEP key goes in slot 0, quoted, with shared-key authentication.
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // PSK, EAP and networks missing from the scan all land here and are saved with a
            // quoted pre-shared key.
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return localWifiManager.addNetwork(config);
    }

    public boolean ConnectWifi(int netId) {
        // true disables the other saved networks, so the phone tries this one.
        return localWifiManager.enableNetwork(netId, true);
    }

    public void removeWifi(int netId) {
        // The network is disabled first so the phone stops using it, then it is deleted.
        localWifiManager.disableNetwork(netId);
        localWifiManager.removeNetwork(netId);
    }

    public static int getSecurity(ScanResult result) {
        // WEP is tested first because one capabilities string may name several schemes.
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     * The auth code the speaker's wlanConnectAp command takes: 0 open, 1 WEP, 2 WPA, 3 WPA2.
     */
    public static int getWifiAuth(ScanResult result) {
        // WPA2 is tested before WPA because "WPA2" contains "WPA". [WPA-PSK-CCMP][WPA2-PSK-CCMP]
        // gives 3.
        if (result.capabilities.contains("WPA2")) {
            return 3;
        } else if (result.capabilities.contains("WPA")) {
            return 2;
        } else if (result.capabilities.contains("WEP")) {
            return 1;
        }
        return 0;
    }
}
