/*
 * Sends UDP datagrams of a caller-chosen size, with fixed content, to an IPv4 or IPv6 destination
 * using a chosen IP traffic class. Callers set the length and address first. The first send lazily
 * opens a MulticastSocket and builds one packet from those values, and later sends reuse that
 * socket and packet. IPv4 and IPv6 sends share the socket field, so whichever send runs first
 * decides which creation path builds it. stop closes the socket.
 */
package com.seltalin.omnicfgprivatelib.utils;

import com.seltalin.omnicfgprivatelib.system.DebugMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;

class DataPacketSender {
    private static final int DEST_PORT = 9;

    public static final int IPTOS_TID_0 = 0;
    public static final int MAC_ADDR_IPV4_SISO_START = 0xe0;

    private MulticastSocket socket;
    private InetAddress inetAddress;
    /**
     * Built once, when the socket is created. Later changes to dataLength or to the address do not
     * reach it while the socket exists.
     */
    private DatagramPacket packet;

    private int tos;
    /**
     * Number of payload bytes per datagram. It is read only at the moment the packet is built.
     */
    private int dataLength;

    public enum Result {
        Success,
        SocketCreateFailed,
        SendFailed
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void initWithAddress(int address, int tos) {
        this.tos = tos;
        try {
            // If this throws, the exception is only printed and inetAddress keeps its previous
            // value, which may be null.
            inetAddress = Inet4Address.getByAddress(int2Bytes(address));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * ByteBuffer writes big-endian, and the loop reverses the four bytes, so the int's lowest byte
     * becomes the first octet. For example, 0x0100A8C0 becomes C0 A8 00 01, which is 192.168.0.1.
     */
    private byte[] int2Bytes(int num) {
        byte[] byteNum = ByteBuffer.allocate(4).putInt(num).array();
        for(int i = 0; i <  byteNum.length / 2; i++) {
            byte temp = byteNum[i];
            byteNum[i] = byteNum[byteNum.length - i - 1];
            byteNum[byteNum.length - i - 1] = temp;
        }
        return byteNum;
    }

    public void initWithIPv6Address(String address, int tos) {
        this.tos = tos;
        try {
            inetAddress = Inet6Address.getByName(address);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public Result send() {
        return sendSpecifiedDataLength();
    }

    private Result sendSpecifiedDataLength() {
        Result result;

        // Creation runs only while socket is null. After that, every call reuses the existing
        // socket and packet.
        if (socket == null && !createSocket()) {
            DebugMessage.getInstance().debug("Create IPv4 socket failed", 1);
            result = Result.SocketCreateFailed;
        } else {

            try {
                // The traffic class is reapplied on every send, so a tos from a later init call
                // takes effect even though a new address does not.
                socket.setTrafficClass(tos);
                if (packet != null) {
                    socket.send(packet);
                }
            } catch (IOException e) {
                DebugMessage.getInstance().debug("Exception: " + e.toString(), 1);
                e.printStackTrace();
            }

            // This line is also reached after a send IOException, so Success only means that a
            // socket existed, not that the datagram left.
            result = Result.Success;
        }

        return result;
    }

    private boolean createSocket() {
        boolean result = true;
        try {
            socket = new MulticastSocket();
            // When the system property is set, outgoing multicast is bound to the interface of
            // that name. Otherwise the system default is used.
            if (System.getProperty("omnicfg.sender.interface") != null) {
                socket.setNetworkInterface(NetworkInterface.getByName(System.getProperty("omnicfg.sender.interface")));
            }
            // The payload is dataLength ASCII '1' characters, so only the length differs between
            // sends. A dataLength of 0 gives an empty datagram.
            StringBuilder str = new StringBuilder(dataLength);
            for (int i = 0; i < dataLength; i++) {
                str.append("1");
            }
            packet = new DatagramPacket(str.toString().getBytes(), dataLength, inetAddress, DEST_PORT);
        } catch (IOException e) {
            DebugMessage.getInstance().debug("Exception: " + e.toString(), 1);
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public Result sendIPv6() {
        return sendSpecifiedDataLengthIPv6();
    }

    private Result sendSpecifiedDataLengthIPv6() {
        Result result;

        // Same lazy creation as the IPv4 path. If the IPv4 path created the socket first, this
        // sends that packet.
        if (socket == null && !createIPv6Socket()) {
            DebugMessage.getInstance().debug("Create IPv6 socket failed", 1);
            result = Result.SocketCreateFailed;
        } else {

            try {
                socket.setTrafficClass(tos);
                if (packet != null) {
                    socket.send(packet);
                }
            } catch (IOException e) {
                DebugMessage.getInstance().debug("Exception: " + e.toString(), 1);
                e.printStackTrace();
            }

            result = Result.Success;
        }

        return result;
    }

    private boolean createIPv6Socket() {
        boolean result = true;
        try {
            socket = new MulticastSocket();

            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while(interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // Interfaces are matched by display name against the property, which defaults to
                // wlan0. With no match, the socket keeps the default interface.
                if (networkInterface.getDisplayName().equals(System.getProperty("omnicfg.sender.interface", "wlan0"))) {
                    socket.setNetworkInterface(networkInterface);
                    break;
                }
            }

            StringBuilder str = new StringBuilder(dataLength);
            for (int i = 0; i < dataLength; i++) {
                str.append("1");
            }
            packet = new DatagramPacket(str.toString().getBytes(), dataLength, inetAddress, DEST_PORT);
        } catch (IOException e) {
            DebugMessage.getInstance().debug("Exception: " + e.toString(), 1);
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public void stop() {
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }
}
