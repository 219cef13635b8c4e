/*
 * Listens for UDP datagrams on local port 5354 and hands each one's text and sender address to a
 * registered callback. A single shared instance comes from getInstance, and reset installs the
 * callback and starts a background thread running receiveLoop. That loop binds a socket with a 200
 * ms receive timeout and rebinds it after a failure or after fifteen consecutive timeouts.
 * stopUdpServer clears the running flag and the callback and interrupts the thread, which ends the
 * loop.
 */
package com.quavidex.wifiaudio;

import com.seltalin.omnicfgprivatelib.system.DebugMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class DeviceUdpServer {

    private static DeviceUdpServer mServer;
    private volatile boolean serverRunning = false;    //设备搜索开关标志
    private IUdpServerCallback mCallback;    //设备搜索结果回调接口
    private static final int SERVER_PORT = 5354;        //设备搜索本地端口
    private long timeoutCount;
    private Thread mThread;

    private DeviceUdpServer() {}

    /**
     * Lazily creates the single instance but does not start receiving; the callback is installed
     * and the thread started only by reset.
     */
    public static synchronized DeviceUdpServer getInstance(IUdpServerCallback cb) {
        if (mServer == null) {
            mServer = new DeviceUdpServer();
        }
        return mServer;
    }

    public void reset(IUdpServerCallback cb){
        mCallback = cb;
        mServer.initServer(cb); //重新启动接收线程
    }

    /**
     * Each call starts a new receive thread and keeps only the latest one in mThread, so
     * stopUdpServer interrupts only that thread.
     */
    private void initServer(IUdpServerCallback cb) {
        serverRunning = true;
        mCallback = cb;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        });
        mThread.start();
    }

    private void receiveLoop() {
        // The buffer and packet are reused for every datagram, so data must be read out before the
        // next receive.
        final byte[] message = new byte[4096];    //存放接收到udp数据
        final DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
        try {
            while (serverRunning) {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket(SERVER_PORT);
                    socket.setSoTimeout(200);        //设置服务器所接收的超时时间
                    resetTimeoutCount();
                    // This loop ends when the server is stopped or through an exception,
                    // including the timeout escape below.
                    while (serverRunning) {
                        try {
                            socket.receive(datagramPacket);    //阻塞等待UDP数据
                            resetTimeoutCount();
                            // Bytes are decoded with the platform default charset, up to the
                            // received length.
                            String data = new String(message, 0, datagramPacket.getLength());
                            if (mCallback != null) {
                                DebugMessage.getInstance().debug("data = " + data, 1);
                                DebugMessage.getInstance().debug("address = " + datagramPacket.getAddress(), 1);
                                mCallback.onReceiveBroadcastInfo(data, datagramPacket.getAddress());    //回调收数据
                            }
                        } catch (SocketTimeoutException e) {
                            // The counter is cleared on every received packet, so only consecutive
                            // timeouts add up to 15.
                            timeoutCount++;    //接收超时
                            //连续15次超时后跳出，重建socket
                            if (timeoutCount == 15) {
                                // Fifteen consecutive 200 ms timeouts (about 3 s without data)
                                // throw here, which leaves the inner loop so the socket is
                                // closed and rebound.
                                throw new RuntimeException();
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    DebugMessage.getInstance().debug("outer error: " + e.toString(), 1);
                    DebugMessage.getInstance().debug("Recreate Socket !!", 1);
                } catch (SocketException e) {
                    DebugMessage.getInstance().debug("got socket exception", 1);
                    DebugMessage.getInstance().debug("Recreate Socket !!", 1);
                } catch (IOException e) {
                    DebugMessage.getInstance().debug("got IO exception", 1);
                    DebugMessage.getInstance().debug("Recreate Socket !!", 1);
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                // An interrupt during this sleep throws InterruptedException, which exits the
                // outer loop through the catch below.
                Thread.sleep(100);    //100ms稍事休息
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the flag ends the loop once the running receive returns or times out; while
     * sleeping, the interrupt ends it.
     */
    public void stopUdpServer() {
        serverRunning = false;    //关闭服务器
        // With the callback cleared, any packet received before the loop notices the flag is
        // dropped by the null check.
        mCallback = null;        //去掉回调函数
        if (mThread != null) {
            mThread.interrupt();    //中断接收线程
        }
    }

    private void resetTimeoutCount() {
        timeoutCount = 0;
    }

    public interface IUdpServerCallback {
        void onReceiveBroadcastInfo(String data, InetAddress address);    //回调接收的数据
    }
}
