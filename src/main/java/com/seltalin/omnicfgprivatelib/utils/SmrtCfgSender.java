/*
 * Coordinates a provisioning broadcast. init packs an SSID and password into length-prefixed
 * bytes, computes a CRC over them and hands both to an SmrtCfgProber and an SmrtCfgSisoSender.
 * startSender launches a thread that, after each delay, sends one probe SSID and then one round of
 * multicast packets. stopSender waits for that thread, stops the multicast senders and clears the
 * singleton, so a later getInstance returns a fresh object that needs init again.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.net.wifi.WifiManager;

import com.seltalin.omnicfgprivatelib.contants.Constants;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.system.DebugMessage;

class SmrtCfgSender implements Runnable {
    /**
     * Shifted left by three in getCrc8 to give 0x8380, which is 0x107 shifted left by seven, so
     * the routine yields an 8-bit CRC with polynomial 0x07.
     */
    private static final int CRC_POLY = 0x1070;
    public static SmrtCfgSender smrtCfgSender;
    private SmrtCfgSisoSender sisoSender;
    private SmrtCfgProber prober;

    private boolean bSenderExecuting;
    private boolean bThreadSending;
    private Thread sendThread;

    private SmrtCfgSender() {}

    public static SmrtCfgSender getInstance() {
        if (smrtCfgSender == null) {
            smrtCfgSender = new SmrtCfgSender();
        }
        return smrtCfgSender;
    }

    public void init(final WifiManager wifiManager, final String applySsid, final String applyPass) {
        byte[] cfgData = createConfigData(applySsid, applyPass);
        int crc = this.getCrc8(cfgData, cfgData.length);


        this.prober = new SmrtCfgProber(wifiManager, cfgData, crc);
        this.sisoSender = new SmrtCfgSisoSender(cfgData, crc);
    }

    /**
     * Layout is total length, device mode, SSID length, SSID, password length, password. SSID ab
     * with password 1234 gives 10, mode, 2, a, b, 4, 1, 2, 3, 4. Each length takes one byte, so
     * values over 255 wrap.
     */
    private byte[] createConfigData(final String applySsid, final String applyPass) {
        byte[] byteSsid = applySsid.getBytes();
        byte[] bytePass = applyPass.getBytes();
        int ssidLength = byteSsid.length;
        int pwLength = bytePass.length;
        int totalLength = ssidLength + pwLength + 4;
        byte[] byteData = new byte[totalLength];

        int index = 0;
        // Total length of the config data
        byteData[index++] = (byte) totalLength;

        // Device mode
        byteData[index++] = (byte) OmniSetting.getDeviceMode();

        // SSID length and string
        byteData[index++] = (byte) ssidLength;
        for (byte aByteSsid : byteSsid) {
            byteData[index++] = aByteSsid;
        }

        // PW length and string
        byteData[index++] = (byte) pwLength;
        for (byte bytePas : bytePass) {
            byteData[index++] = bytePas;
        }

        return byteData;
    }

    /**
     * Runs a 16-bit window whose high byte holds the running CRC. Each input byte is XORed into
     * the high byte, then eight bits are shifted out, XORing in the polynomial whenever the top
     * bit is set. For the single byte 0x01 the window reaches 0x8000 after seven shifts, the XOR
     * gives 0x0380, the last shift gives 0x0700, and the result is 0x07.
     */
    private int getCrc8(byte[] byteData, int iDataLen) {
        int index, crc = 0;

        for (index = 0; index < iDataLen; index++) {
            // The mask drops the sign extension of negative bytes. Bits that grow above bit 15
            // never feed back into the lower 16 and are cut off by the final shift and mask.
            crc ^= (byteData[index] << 8) & 0xFFFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0)
                    crc ^= (CRC_POLY << 3);
                crc <<= 1;
            }
        }
        crc >>= 8;
        crc &= 0x00FF;

        DebugMessage.getInstance().debug("Crc = " + crc, 1);

        return crc;
    }

    public void startSender() {
        // A second call while the thread is running does nothing.
        if (!this.bSenderExecuting) {
            startThread();
            this.bSenderExecuting = true;
        }
    }

    public void stopSender() {
        if (this.bSenderExecuting) {
            // The thread is joined before the senders are released, so the loop is no longer using
            // them when sisoSender.stop runs.
            stopThread();
            if (this.prober != null) {
                this.prober = null;
            }
            if (this.sisoSender != null) {
                this.sisoSender.stop();
                this.sisoSender = null;
            }
            if (smrtCfgSender != null) {
                smrtCfgSender = null;
            }

            this.bSenderExecuting = false;
        }
    }

    private void startThread() {
        this.bThreadSending = true;
        this.sendThread = new Thread(this);

        this.sendThread.start();
    }

    private void stopThread() {
        this.bThreadSending = false;
        if (this.sendThread != null) {
            boolean retry = true;

            // join is retried after an interrupt, so this blocks until run returns, up to one
            // delay plus one send cycle after the flag is cleared.
            while (retry) {
                try {
                    this.sendThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void run() {
       // The delay is read once when the thread starts; zero sends back to back with no sleep.
       int delayTime = Constants.Threshold.getHybridDelayTime();
       while (this.bThreadSending) {
           try {
             if (delayTime != 0){
                 Thread.sleep(delayTime);
             }
             // Each pass sends one probe SSID, then three IPv4 and IPv6 multicast pairs. The null
             // checks skip either part when init was not called.
             this.sendNotifyProbe();
             this.sendSmartConfigPacket();

           } catch (InterruptedException e) {
              e.printStackTrace();
           }
        }

    }

    private void sendNotifyProbe() {
        if (this.prober != null) {
            this.prober.send();
        }
    }

    private void sendSmartConfigPacket() {
        if (this.sisoSender != null) {
            this.sisoSender.send();
        }
    }
}
