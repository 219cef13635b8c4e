/*
 * Listens for UDP datagrams on port 5354 on a background thread. Each datagram is decoded as a
 * string and passed, with its sender address, to the current callback. reset stores the callback
 * and starts the thread; stopUdpServer clears the running flag and the callback and interrupts the
 * thread. The receive loop rebuilds the socket after socket or I/O errors and after a run of
 * timeouts, pausing 100 ms between attempts until serverRunning is false.
 */
package com.seltalin.omnicfgprivatelib.utils;

import com.seltalin.omnicfgprivatelib.system.DebugMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpServer {
    public static final int SERVER_PORT = 5354;
    private static final int SOCKET_RETRY_COUNT = 15;

    private static UdpServer udpServer = null;
    private IUdpServerCallback callback;
    private Thread thread;
    /**
     * volatile so that the false written by stopUdpServer on another thread is seen by the receive
     * loop.
     */
    private volatile boolean serverRunning;
    private DatagramSocket datagramSocket;
    /**
     * Counts consecutive receive timeouts and is reset for every new socket and every received
     * packet.
     */
    private long socketTimeoutCount;

    /**
     * The callback argument is not stored here; a callback only takes effect through reset.
     */
    public static synchronized UdpServer getInstance(IUdpServerCallback callback) {
        if (UdpServer.udpServer == null) {
            UdpServer.udpServer = new UdpServer();
        }

        return UdpServer.udpServer;
    }

    private UdpServer() {
    }

    public void reset(IUdpServerCallback callback) {
        this.callback = callback;
        UdpServer.udpServer.runUdpServer(callback);
    }

    /**
     * Each call starts a new thread that uses this object's socket field and flags.
     */
    private void runUdpServer(IUdpServerCallback callback) {
        this.serverRunning = true;
        this.callback = callback;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveUdpBroadcast();
            }
        });

        this.thread.start();
    }

    //obtain broadcast's information
    private void receiveUdpBroadcast() {
        //buffer set as 4KB length
        byte[] message = new byte[4096];

        // One buffer and packet are reused for every datagram, and bytes beyond 4096 in a datagram
        // are cut off.
        DatagramPacket datagramPacket = new DatagramPacket(message,
                message.length);
        try {
            while (serverRunning) {
                try {
                    datagramSocket = new DatagramSocket(SERVER_PORT);
                    // The 200 ms timeout lets the loop recheck serverRunning instead of blocking
                    // in receive, and it also counts idle periods.
                    datagramSocket.setSoTimeout(200);
                    resetSocketTimeoutCount();

                    while (serverRunning) {
                        try {
                            datagramSocket.receive(datagramPacket);
                            resetSocketTimeoutCount();
                            // Only the received length is decoded, using the platform default
                            // charset, so bytes left from a longer earlier packet are ignored.
                            String data = new String(message, 0,
                                    datagramPacket.getLength());

                            // With no callback set, as after stopUdpServer, packets are read and
                            // dropped.
                            if (callback != null) {
                                DebugMessage.getInstance().debug("data = " + data,
                                        1);
                                DebugMessage.getInstance().debug(
                                        "address = " + datagramPacket.getAddress(), 1);
                                callback
                                        .onReceiveBroadcastInfo(data,
                                                datagramPacket.getAddress());
                            }

                        } catch (SocketTimeoutException e) {
                            socketTimeoutCount++;
                            // Fifteen timeouts in a row, about three seconds without data, throw
                            // to the outer handler so the socket is closed and recreated.
                            if (socketTimeoutCount == SOCKET_RETRY_COUNT) {
                                throw new RuntimeException();
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    DebugMessage.getInstance().debug("outer error: "
                            + e.toString(), 1);
                    DebugMessage.getInstance().debug("Recreate Socket !!", 1);
                } catch (SocketException e) {
                    DebugMessage.getInstance().debug("got socket exception", 1);
                    DebugMessage.getInstance().debug("Recreate Socket !!", 1);
                } catch (IOException e) {
                    DebugMessage.getInstance().debug("got IO exception", 1);
                    DebugMessage.getInstance().debug("Recreate Socket !!", 1);
                }

                // Closing before the retry frees port 5354 so the next DatagramSocket can bind to
                // it.
                if (datagramSocket != null) {
                    datagramSocket.close();
                    datagramSocket = null;
                }

                // The pause stops a failing bind from spinning, and an interrupt during it ends
                // the thread through InterruptedException.
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void stopUdpServer() {
        this.serverRunning = false;
        this.callback = null;
        if (this.thread != null) {
            // The interrupt breaks the pause between socket attempts. A blocked receive instead
            // returns at its 200 ms timeout, after which the loop sees the cleared flag and exits.
            this.thread.interrupt();
        }

    }

    private void resetSocketTimeoutCount() {
        this.socketTimeoutCount = 0;
    }

    public interface IUdpServerCallback {
        void onReceiveBroadcastInfo(final String message, final InetAddress senderAddress);
    }
}
