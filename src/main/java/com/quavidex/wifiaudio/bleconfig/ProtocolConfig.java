/*
 * Turns Wi-Fi SSID and password strings into checksummed frames for one BLE characteristic, sends
 * raw color bytes, starts reads, and turns config replies into broadcasts. Each send looks up the
 * MAC's characteristic in mBleApi.mCommunciation, so getCommunication must have registered that
 * device first. The library's boolean result becomes CMD_SEND_SUCCESS or CMD_SEND_FAIL. A frame is
 * head 0xA5, field code, total length, at most 16 payload bytes and a checksum; values of 17 to 32
 * bytes go out in two frames.
 */
package com.quavidex.wifiaudio.bleconfig;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 与灯的通信协议，根据灯的通信规则进行具体通信控制
 *
 */
public class ProtocolConfig {

    private final static String TAG = "Protocol";

    public final static UUID CONFIG_SERVICE = UUID
            .fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public final static UUID CONFIG_CHARATERISTIC_WRITE = UUID
            .fromString("0000fff8-0000-1000-8000-00805f9b34fb");

    public static final byte HEAD_ALARM_SET = 0x01;

    public static final byte HEAD_ALARM_READ = 0x02;

    public static final byte HEAD_ALARM_CANCEL = 0x03;

    public static final byte HEAD_UNKNOW = 0x00;

    /**
     * First byte of every SSID and password frame, and the byte prasedata checks to recognise a
     * config reply. As a signed Java byte it adds -91 into the checksum sums.
     */
    public static final byte HEAD_CONFIG_SET = (byte) 0xA5;

    public static final byte ALARM_ON = 0x01;

    public static final byte ALARM_OFF = 0x00;

    /**
     * Status codes returned by the send methods. The over-length checks in setSsid and setPwd
     * return the literal 1, which is the same value as CMD_SEND_FAIL.
     */
    public static final int CMD_SEND_SUCCESS = 0;

    public static final int CMD_SEND_FAIL = 1;

    public static final int CMD_SEND_PAREMETER_ERROR = 2;

    public static final byte WRITE_FIELD_SSID = 0x01;

    public static final byte WRITE_FIELD_PASSWORD = 0x02;

    public static final byte READ_FIELD_SSID = 0x11;

    public static final byte READ_FIELD_PASSWORD = 0x12;

    BleApiConfig mBleApi;

    private boolean readColorFlag = false;

    private boolean readAlarmFlag = false;

    public ProtocolConfig(BleApiConfig mBlelightApi) {
        super();
        this.mBleApi = mBlelightApi;
    }


    /**
     * 连接成功后发送配置
     */
    void sendCmdAfterConnected(String macAddr) {

    }

    void sendBroadcast(Intent intent) {
        mBleApi.sendBroadcast(intent);
    }

    /**
     * 写SSID
     */
    public int setSsid(String macAddr, String Ssid) {
        int result = CMD_SEND_FAIL;
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();

        String str = "";
        try {
            // The 32-byte limit applies to the URL-encoded form. "my wifi" becomes "my+wifi" (7
            // bytes), but each non-ASCII byte turns into a three-character %XX escape, so a short
            // non-Latin name can exceed 32.
            str = URLEncoder.encode(new String(Ssid.toString().getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        byte[] strArray = str.getBytes();

        int length = strArray.length;
        // 注这里的SSID最大长度由协议规定为32
        if (length > 32) {
            return 1;
        }
        // Up to 16 bytes fit in one frame. For 17 to 32 bytes, a 20-byte first frame carries
        // payload bytes 0 to 15 and a second frame carries the rest. A 20-byte SSID therefore
        // gives frames of 20 and 8 bytes, both sent in one writeData list.
        if (length <= 16) {
            cmd.add(getByteBuffer(strArray, WRITE_FIELD_SSID));
        } else if (length > 16 && length <= 32) {
            cmd.add(getByteBufferIn(strArray, WRITE_FIELD_SSID));
            cmd.add(getByteBufferOut(strArray, WRITE_FIELD_SSID));
        }

        BluetoothGattCharacteristic btLightCmdWriteCharacteristic = null;
        // With no registered channel, the characteristic stays null and is still passed to
        // writeData.
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation
                .getCommunicationChannel(macAddr);
        if (communicationChannel != null) {
            btLightCmdWriteCharacteristic = communicationChannel.getConfigWriteCharacteristic();
        }
        boolean issendsuccess = mBleApi.writeData(macAddr, btLightCmdWriteCharacteristic, cmd);
        if (issendsuccess) {
            result = CMD_SEND_SUCCESS;
        }
        return result;
    }

    /**
     * 写密码
     */
    public int setPwd(String macAddr, String pwd) {
        int result = CMD_SEND_FAIL;
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();
        String str = "";
        ArrayList<byte[]> cmdSec = new ArrayList<byte[]>();

        // A null or empty password is sent as the four characters NULL.
        if (TextUtils.isEmpty(pwd))
            pwd = "NULL";
        Log.e("devlog", "pwd length:" + pwd.length());
        try {
            str = URLEncoder.encode(new String(pwd.toString().getBytes("UTF-8")), "UTF-8");
            str = pwd;
            Log.e("devlog", "str length:" + str.length());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        byte[] strArray = str.getBytes();

        int length = strArray.length;
        // 注这里的密码最大长度由协议规定为32
        if (length > 32) {
            return 1;
        }
        if (length <= 16) {
            cmd.add(getByteBuffer(strArray, WRITE_FIELD_PASSWORD));
        } else if (length > 16 && length <= 32) {
            cmd.add(getByteBufferIn(strArray, WRITE_FIELD_PASSWORD));
            cmdSec.add(getByteBufferOut(strArray, WRITE_FIELD_PASSWORD));
        }

        BluetoothGattCharacteristic btLightCmdWriteCharacteristic = null;
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation
                .getCommunicationChannel(macAddr);
        if (communicationChannel != null) {

            btLightCmdWriteCharacteristic = communicationChannel.getConfigWriteCharacteristic();
        }

        // The second frame goes in its own writeData call, and only the first call's result sets
        // the returned status. For 16 bytes or fewer, cmdSec is empty.
        boolean issendsuccess = mBleApi.writeData(macAddr, btLightCmdWriteCharacteristic, cmd);
        mBleApi.writeData(macAddr, btLightCmdWriteCharacteristic, cmdSec);
        if (issendsuccess) {
            result = CMD_SEND_SUCCESS;
        }
        return result;
    }

    /**
     * First frame of a 17 to 32 byte value: 3 header bytes, payload bytes 0 to 15 and a checksum,
     * 20 bytes in all. Byte 2 holds the full length, but the checksum adds 16, the count carried
     * in this frame.
     */
    private static byte[] getByteBufferIn(byte[] strArray, byte field) {
        ByteBuffer mBuffer = ByteBuffer.allocate(20);
        mBuffer.put(new byte[]{HEAD_CONFIG_SET});
        mBuffer.put(new byte[]{field});
        mBuffer.put(new byte[]{(byte) strArray.length});
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            mBuffer.put(strArray[i]);
            sum += strArray[i];
        }
        int position = 16;
        int checkout = (sum + HEAD_CONFIG_SET + field + position) % 256;
        mBuffer.put((byte) (256 - checkout));
        return mBuffer.array();
    }

    /**
     * Second frame, length minus 12 bytes: 3 header bytes, payload from index 16 onward and a
     * checksum. For a 20-byte value that is 8 bytes with 4 payload bytes, and 4 is the count added
     * into the checksum.
     */
    private static byte[] getByteBufferOut(byte[] strArray, byte field) {
        ByteBuffer mBuffer = ByteBuffer.allocate(strArray.length - 12);
        mBuffer.put(new byte[]{HEAD_CONFIG_SET});
        mBuffer.put(new byte[]{field});
        mBuffer.put(new byte[]{(byte) strArray.length});
        int sum = 0;

        for (int i = 16; i < strArray.length; i++) {
            mBuffer.put(strArray[i]);
            sum += strArray[i];
        }
        int position = strArray.length - 16;
        int checkout = (sum + HEAD_CONFIG_SET + field
                + position) % 256;
        mBuffer.put((byte) (256 - checkout));

        return mBuffer.array();
    }

    private static byte[] getByteBuffer(byte[] strArray, byte field) {
        ByteBuffer mBuffer = ByteBuffer.allocate(strArray.length + 4);
        mBuffer.put(new byte[]{HEAD_CONFIG_SET});
        mBuffer.put(new byte[]{field});
        mBuffer.put(new byte[]{(byte) strArray.length});
        mBuffer.put(strArray);
        int sum = 0;
        for (int i = 0; i < strArray.length; i++) {
            sum += strArray[i];
        }
        int position = strArray.length;
        // The checksum makes the whole frame sum to a multiple of 256. This holds because signed
        // bytes equal their unsigned values mod 256, and a negative remainder still wraps
        // correctly when cast. For SSID "ab": 97 + 98 - 91 + 1 + 2 = 107, 256 - 107 = 149 (0x95),
        // and 0xA5 + 1 + 2 + 97 + 98 + 149 = 512.
        int checkout = (sum + HEAD_CONFIG_SET + field
                + position) % 256;
        mBuffer.put((byte) (256 - checkout));
        return mBuffer.array();
    }


    /**
     * 读取SSID and PASSWORD
     */
    public int readConfig(String macAddr) {
        int result = CMD_SEND_FAIL;
        BluetoothGattCharacteristic btLightCmdWriteCharacteristic = null;
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation
                .getCommunicationChannel(macAddr);
        if (communicationChannel != null) {

            btLightCmdWriteCharacteristic = communicationChannel.getConfigWriteCharacteristic();
        }
        readColorFlag = true;

        // The read uses the same characteristic that config frames are written to.
        boolean issendsuccess = mBleApi.readData(macAddr, btLightCmdWriteCharacteristic);

        if (issendsuccess) {
            result = CMD_SEND_SUCCESS;
        }
        return result;
    }

    /**
     * 设置颜色和亮度
     */
    public int setColor(String macAddr, byte red, byte green, byte blue, byte white) {
        int result = CMD_SEND_FAIL;
        ArrayList<byte[]> cmd = new ArrayList<byte[]>();

        // Color goes out as four raw bytes in blue, green, red, white order, with no head or
        // checksum.
        cmd.add(new byte[]{blue, green, red, white});
        BluetoothGattCharacteristic btLightCmdWriteCharacteristic = null;
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation
                .getCommunicationChannel(macAddr);
        if (communicationChannel != null) {

            btLightCmdWriteCharacteristic = communicationChannel.getConfigWriteCharacteristic();
        }
        boolean issendsuccess = mBleApi.writeData(macAddr, btLightCmdWriteCharacteristic, cmd);
        if (issendsuccess) {
            result = CMD_SEND_SUCCESS;
        }
        return result;
    }

    /**
     * 读取颜色
     */
    public int readColor(String macAddr) {
        int result = CMD_SEND_FAIL;
        BluetoothGattCharacteristic btLightCmdWriteCharacteristic = null;
        CommunicationChannelBean communicationChannel = mBleApi.mCommunciation
                .getCommunicationChannel(macAddr);
        if (communicationChannel != null) {

            btLightCmdWriteCharacteristic = communicationChannel.getConfigWriteCharacteristic();
        }
        readColorFlag = true;

        boolean issendsuccess = mBleApi.readData(macAddr, btLightCmdWriteCharacteristic);

        if (issendsuccess) {
            result = CMD_SEND_SUCCESS;
        }
        return result;
    }


    /**
     * 解析读取的数据
     */
    public void prasedata(String macAddr, byte[] data) {
        Log.i(TAG, "prasedata:" + byteArrayToString(data));

        // Only replies whose first byte is HEAD_CONFIG_SET are decoded; any other reply is only
        // logged. An empty array throws on data[0].
        if (data[0] == HEAD_CONFIG_SET) {
            praseConfigData(macAddr, data);
        }
    }

    public void reliableWriteDataCallback(String macAddr, byte[] data, int status) {
        Log.i(TAG, "reliableWriteDataCallback =" + status);
        Log.i(TAG, "reliableWriteDataCallback:" + data[0]);
    }

    private void praseConfigData(String macAddr, byte[] data) {

        // The reply needs at least five bytes. Bytes 1 to 4 fill the CrcBean, which is sent in the
        // "EXTRAC_CONFIG" extra of an "ACTION_CONFIG" broadcast through mBleApi.
        Intent intent = new Intent();
        intent.setAction("ACTION_CONFIG");
        byte ssidOrPwd = data[1];
        byte length = data[2];
        byte isSussessed = data[3];
        byte crc = data[4];
        CrcBean crcBean = new CrcBean(ssidOrPwd, length, isSussessed, crc);
        intent.putExtra("EXTRAC_CONFIG", crcBean);
        sendBroadcast(intent);

    }


    /**
     * Hex dump for logging, with no zero padding: {0x05, 0xA5} becomes "5  a5  ".
     */
    private String byteArrayToString(byte[] bytes) {
        String str = "";
        for (int i = 0; i < bytes.length; i++) {
            int data = bytes[i] & 0xFF;
            String tmp = Integer.toHexString(data);
            str = str + tmp + "  ";
        }
        return str;
    }

}
