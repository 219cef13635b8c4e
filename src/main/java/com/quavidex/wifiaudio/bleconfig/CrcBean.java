/*
 * Holds the four bytes that follow the 0xA5 head in a device's config reply.
 * ProtocolConfig.praseConfigData builds it from bytes 1 to 4 in field order and places it in an
 * "ACTION_CONFIG" broadcast. It is Serializable so it can travel as an Intent extra. Values are
 * kept exactly as received, with no checking.
 */
package com.quavidex.wifiaudio.bleconfig;

import java.io.Serializable;

/**
 * 配置终端时候，返回状态 Bean
 *
 */
public class CrcBean implements Serializable {

    private byte ssidOrPwd;// ssid or pwd

    private byte length;// 长度

    private byte isSussessed;// 是否成功

    private byte crc;// 校验位

    public CrcBean(byte ssidOrPwd, byte length, byte isSussessed, byte crc) {
        super();
        this.ssidOrPwd = ssidOrPwd;
        this.length = length;
        this.isSussessed = isSussessed;
        this.crc = crc;
    }

    public byte getSsidOrPwd() {
        return ssidOrPwd;
    }

    public void setSsidOrPwd(byte ssidOrPwd) {
        this.ssidOrPwd = ssidOrPwd;
    }

    public byte getLength() {
        return length;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public byte getIsSussessed() {
        return isSussessed;
    }

    public void setIsSussessed(byte isSussessed) {
        this.isSussessed = isSussessed;
    }

    public byte getCrc() {
        return crc;
    }

    public void setCrc(byte crc) {
        this.crc = crc;
    }

    @Override
    public String toString() {
        return "CrcBean [ssidOrPwd=" + ssidOrPwd + ", length=" + length
                + ", isSussessed=" + isSussessed + ", crc=" + crc + "]";
    }

}
