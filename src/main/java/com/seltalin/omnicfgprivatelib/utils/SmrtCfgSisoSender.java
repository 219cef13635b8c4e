/*
 * Encodes the config bytes and CRC two bytes at a time into multicast destinations, with one IPv4
 * and one IPv6 DataPacketSender per pair. The pair's position is folded into each address.
 * initPackets fills both lists in index order. send then walks the IPv4 list forward and the IPv6
 * list backward, three pairs per call, and sendIndex carries over between calls so every index is
 * reached in turn.
 */
package com.seltalin.omnicfgprivatelib.utils;

import com.seltalin.omnicfgprivatelib.system.DebugMessage;

import java.util.ArrayList;

class SmrtCfgSisoSender {
    private static final int RATIO_TO_OMNICFG_CMD52 = 3;
    private static final int SHIFT_SISO2 = 10;

    private ArrayList<DataPacketSender> listIpv4Sender;
    private ArrayList<DataPacketSender> listIpv6Sender;
    private int sendIndex;
    private int totalSenderCount;
    
    public SmrtCfgSisoSender(byte[] cfgData, int crc) {
        this.listIpv4Sender = new ArrayList<DataPacketSender>();
        this.listIpv6Sender = new ArrayList<DataPacketSender>();
        
        this.initSettings();
        this.initPackets(cfgData, crc);
    }
    
    private void initSettings() {
        this.sendIndex = 0;
        this.listIpv4Sender.clear();
        this.listIpv6Sender.clear();
    }

    private void initPackets(byte[] cfgData, int crc) {
        DataPacketSender ipv4Sender;
        DataPacketSender ipv6Sender;
        // With the CRC appended there are cfgData.length + 1 bytes, and each sender takes two of
        // them. A 10-byte cfgData gives 11 bytes and six senders, the last pair being crc and 0.
        int infoLength = cfgData.length + 1;
        int arrayIndexStart = 0;
        int data1;
        int data2;

        for (int i = 0; i < infoLength; i += 2) {
            if ((i + 2) < infoLength) {
                data1 = cfgData[i];
                data2 = cfgData[i + 1];
            }
            else {
                // An odd count leaves the CRC alone in the last pair with 0 after it. An even
                // count pairs the final data byte with the CRC: 9 data bytes end with cfgData[8]
                // and crc at index 4.
                if (infoLength % 2 != 0) {
                    data1 = crc;
                    data2 = 0;
                }
                else {
                    data1 = cfgData[i];
                    data2 = crc;
                }
            }

            byte bData1 = (byte) (data1 & 0xFF);
            byte bData2 = (byte) (data2 & 0xFF);

            ipv4Sender = this.getIPv4SenderFromIndex(arrayIndexStart, bData1, bData2);
            // Each sender's data length is its index plus ten, so index 0 gets 10 and index 5 gets
            // 15.
            ipv4Sender.setDataLength(arrayIndexStart + 10);

            ipv6Sender = this.getIPv6SenderFromIndex(arrayIndexStart, bData1, bData2);
            ipv6Sender.setDataLength(arrayIndexStart + 10);

            arrayIndexStart++;
        }

        this.totalSenderCount = arrayIndexStart;
    }
    
    private DataPacketSender getIPv4SenderFromIndex(int index, byte data1, byte data2) {
        DataPacketSender ret = new DataPacketSender();
        
        // The lookup branch needs an existing index and two zero bytes, which is how send fetches
        // built senders. During initPackets the index always equals the list size, so every call
        // appends a new sender, even for a zero pair.
        if (index < this.listIpv4Sender.size() && data1 == 0 && data2 == 0) {
            ret = this.listIpv4Sender.get(index);
        } else {
            // From least to most significant byte the int holds 0xE0 (added below), the index,
            // data1 and data2; index 1 with bytes 0x0A and 0x03 gives 0x030A01E0.
            int addr = (index << 8) + ((data1&0x000000FF) << 16) + ((data2&0x000000FF) << 24);
            ret.initWithAddress((addr + 0xe0), 0);
            this.listIpv4Sender.add(ret);
        }
        
        return ret;
    }
    
    private DataPacketSender getIPv6SenderFromIndex(int index, byte data1, byte data2) {
        DataPacketSender ret = new DataPacketSender();

        if (index < this.listIpv6Sender.size() && data1 == 0 && data2 == 0) {
            ret = this.listIpv6Sender.get(index);
        } else {
            // Index 1 with bytes 0x0A and 0x03 gives FF02::6601:0a03. Negative bytes format as two
            // unsigned hex digits, so -1 shows as ff.
            String multicastAddr = String.format("FF02::66%02x:%02x%02x", index, data1, data2);

            ret.initWithIPv6Address(multicastAddr, 0);
            this.listIpv6Sender.add(ret);
        }
        
        return ret;
    }
    
    public void send() {
        DataPacketSender sender;
        for (int i = 0; i < RATIO_TO_OMNICFG_CMD52; i++) {
            // IPv4 goes up the list while IPv6 goes down. With six senders and sendIndex 0 the
            // pairs are 0 and 5, 1 and 4, then 2 and 3, and the next call resumes at 3 and 2.
            sender = this.getIPv4SenderFromIndex(sendIndex % totalSenderCount, (byte) 0, (byte) 0);

            // A failed send is only logged, and the loop goes on to the next packet.
            if (sender.send() == DataPacketSender.Result.SendFailed) {
                DebugMessage.getInstance().debug(
                        "Send IPv4 packet failed", 1);
            }

            sender = this.getIPv6SenderFromIndex(totalSenderCount - 1 - sendIndex % totalSenderCount, (byte) 0, (byte) 0);

            if (sender.sendIPv6() == DataPacketSender.Result.SendFailed) {
                DebugMessage.getInstance().debug(
                        "Send IPv6 packet failed", 1);
            }

            sendIndex++;
        }
    }

    public void stop() {
       for (DataPacketSender ipv4Sender : this.listIpv4Sender) {
            ipv4Sender.stop();
       }

       for (DataPacketSender ipv6Sender : this.listIpv6Sender) {
           ipv6Sender.stop();
       }
    }
}
