/*
 * Turns config bytes plus a CRC byte into a list of SSID strings. On each send call it registers
 * the next SSID as a hidden open network and starts a scan, so the SSIDs go out in turn. The
 * constructor builds the list, then removes every saved network whose SSID starts with OMNI,
 * including entries left from earlier runs. send cycles through the list with probingIndex and
 * wraps back to the first SSID after the last.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.seltalin.omnicfgprivatelib.system.DebugMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SmrtCfgProber {
    private static final int OMNICFG_CMD52_BLOCK_SIZE = 15;
    private static final int MAX_BLOCK_NUM = 8;


    private WifiManager wifiManager;
    private ArrayList<String> listCfgData;
    private int probingIndex;

    public SmrtCfgProber(WifiManager wifiManager, byte[] cfgData, int crc) {
        this.wifiManager = wifiManager;
        this.probingIndex = 0;

        initPackets(cfgData, crc);
        this.clearNetworkId();
    }

    private void initPackets(byte[] cfgData, int crc) {
        this.listCfgData = new ArrayList<String>();

        byte[] bs = this.mergeDataWithCrc(cfgData, crc);
        int dataLen = bs.length;
        // Rounds up to whole 15-byte blocks: 31 bytes give (31 + 14) / 15 = 3 blocks.
        int blockNum = (dataLen + OMNICFG_CMD52_BLOCK_SIZE - 1) / OMNICFG_CMD52_BLOCK_SIZE;

        // Only logs when eight or more blocks are needed; every block is still turned into an
        // SSID.
        if (blockNum >= MAX_BLOCK_NUM) {
            DebugMessage.getInstance().debug("Data over 120 bytes...", 1);
        }

        for (int i = 0; i < blockNum; i++) {
           // Each SSID is OMNI, the block index as two hex digits, then 52, then 20 Base64
           // characters from the 15-byte block. That is 28 characters in all, within the 32-byte
           // SSID limit.
           StringBuilder networkSSID = new StringBuilder("OMNI");
           networkSSID.append(String.format("%02x", i));
           networkSSID.append(String.format("%02x", 0x52)); // 'R'

            byte[] appendData = new byte[OMNICFG_CMD52_BLOCK_SIZE];
            for (int j = 0; j < OMNICFG_CMD52_BLOCK_SIZE; j++) {
               if (i*OMNICFG_CMD52_BLOCK_SIZE + j < bs.length) {
                  appendData[j] = bs[i*OMNICFG_CMD52_BLOCK_SIZE + j];
               }
               else {
                  // Short final blocks are padded with the character '0', not a zero byte, so
                  // every block encodes to exactly 20 Base64 characters.
                  appendData[j] = '0';
               }
           }

            byte[] encodeData = Base64.encodeToString(appendData, Base64.NO_WRAP).getBytes();
            for (byte data : encodeData) {
               networkSSID.append((char) data);
            }

           this.listCfgData.add(networkSSID.toString());
        }
    }

    private byte[] mergeDataWithCrc(byte[] cfgData, int crc) {
        byte[] retData = new byte[cfgData.length + 1];
        System.arraycopy(cfgData, 0, retData, 0, cfgData.length);
        // Only the low eight bits of crc are kept, stored as the last byte.
        retData[retData.length - 1] = (byte)(crc & 0x000000FF);

        return retData;
    }

    public void send() {
        if (this.wifiManager == null) {
            DebugMessage.getInstance().debug("WifiManager is null in smartconfig method",
                    1);
            return;
        }
        // probingIndex advances on every call and the modulo wraps it, so with three SSIDs the
        // calls use blocks 0, 1, 2, 0 and so on.
        String cfgData = this.listCfgData.get(this.probingIndex++ %
                this.listCfgData.size());

        DebugMessage.getInstance().debug("Probe SSID = " + cfgData,
                1);

        WifiConfiguration conf = null;
        try {
            conf = new WifiConfiguration();
            conf.allowedAuthAlgorithms.clear();
            conf.allowedGroupCiphers.clear();
            conf.allowedKeyManagement.clear();
            conf.allowedPairwiseCiphers.clear();
            conf.allowedProtocols.clear();

            // WifiConfiguration takes the SSID in quotes. hiddenSSID makes scans probe for the
            // network by name, and KeyMgmt NONE makes it an open network with no password.
            conf.SSID = "\"" + cfgData + "\"";
            conf.hiddenSSID = true;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            // Any saved entry with the same SSID is removed first, so repeated cycles do not pile
            // up duplicate configurations.
            WifiConfiguration tempConfig = isExsits(cfgData);
            if (tempConfig != null) {
                this.wifiManager.removeNetwork(tempConfig.networkId);
            }
            int netId = this.wifiManager.addNetwork(conf);

            // addNetwork returns -1 on failure, and then no enable or scan happens. Passing false
            // to enableNetwork leaves other networks enabled.
            if(netId != -1){
                this.wifiManager.enableNetwork(netId, false);
                this.wifiManager.startScan();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first saved configuration whose quoted SSID matches, or null when none matches
     * or the list is unavailable.
     */
    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = this.wifiManager.
                getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        Iterator<WifiConfiguration> iterator = existingConfigs.iterator();
        while (iterator.hasNext()) {
            WifiConfiguration existingConfig = iterator.next();
            if (existingConfig.SSID.equals("\""+SSID+"\"")){
                return existingConfig;
            }
        }
        return null;
    }

    public void clearNetworkId() {
        DebugMessage.getInstance().debug("clearNetworkId()",
                1);
        List<WifiConfiguration> listConfig = this.wifiManager.getConfiguredNetworks();
        if (listConfig != null) {
            for (WifiConfiguration config : listConfig) {
                // Quotes are stripped before the prefix test because saved SSIDs are stored
                // quoted.
                if(config.SSID.replace("\"","").startsWith("OMNI")) {
                    this.wifiManager.removeNetwork(config.networkId);
                }
            }
        }
        DebugMessage.getInstance().debug("clearNetworkId() finished",
                1);
    }
}
