// Stands in for a speaker in setup mode, before it is on the user's Wi-Fi: it hears the phone's
// one-key probes (the hidden "OMNI..52" networks the phone's radio probes for), answers the
// direct-connect command on its own access point (the address the phone gets as gateway there,
// 10.10.10.254 on the real speaker, 127.0.0.70 here), and is the BLE peripheral of the
// ProtocolConfig/CrcBean protocol. Once it has a network and password it joins that network if it
// knows it and the password is right: it leaves its access point, comes up on the network as a
// SpeakerStandIn on its LAN address (127.0.0.71 ...) and announces itself by UDP to the phone's
// port 5354, as DeviceUdpServer expects.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SetupSpeakerStandIn extends SpeakerStandIn {
    public static final UUID CONFIG_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CONFIG_CHARACTERISTIC = UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte HEAD = (byte) 0xA5;

    private final String lanIp;
    private final Map<String, String> knownNetworks;
    private volatile String heardSsid;
    private volatile String password;

    private volatile SpeakerStandIn onNetwork;
    private volatile boolean stopped;
    private static final String PHONE = "127.0.0.1";
    private Thread sniffer;
    private final Map<Integer, byte[]> probeBlocks = new HashMap<Integer, byte[]>();
    private final Map<Byte, ByteArrayOutputStream> bleFields = new HashMap<Byte, ByteArrayOutputStream>();
    private final Map<Byte, String> bleValues = new HashMap<Byte, String>();

    /**
     * apIp: the speaker's address on its own access point; lanIp: its address once on the network;
     * knownNetworks: the networks in its reach, SSID to password ("" for an open one).
     */
    public SetupSpeakerStandIn(String name, String apIp, String lanIp, Map<String, String> knownNetworks) {
        super(name, apIp);
        this.lanIp = lanIp;
        this.knownNetworks = knownNetworks;
        setupCommands();
    }

    /**
     * The access point's command: wlanConnectAp:ssid:1:auth:encry:password:1 (auth 0: open).
     */
    private void setupCommands() {
        commands.put("wlanConnectAp", new Command() {
            @Override
            public String answer(String args) {
                String[] a = args.split(":", 5);
                if (a.length < 5) {
                    return "{\"ret\":\"failed\"}";
                }
                boolean ok = configured(a[0], a[4].substring(0, a[4].length() - 2), a[2].equals("0"));
                return ok ? "{\"ret\":\"OK\"}" : "{\"ret\":\"failed\"}";
            }
        });
    }

    public String getSsid() {
        return heardSsid;
    }

    public String getPassword() {
        return password;
    }

    private synchronized boolean configured(String ssid, String password, boolean open) {
        heardSsid = ssid;
        this.password = password;
        String known = knownNetworks.get(ssid);
        boolean joined = known != null && (open || known.isEmpty() || known.equals(password));
        if (joined) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    join();
                }
            }).start();
        }
        return joined;
    }

    /**
     * After a moment (the answer is on its way) leaves the access point, comes up on the network
     * and tells the phone it is there, once a second while it stays.
     */
    private void join() {
        try {
            Thread.sleep(2000);
            if (stopped) {
                return;
            }
            SetupSpeakerStandIn.super.stop();
            onNetwork = new SpeakerStandIn(name, lanIp);
            onNetwork.start();
            byte[] hello = ("{\"name\":\"" + name + "\",\"ip\":\"" + lanIp + "\"}").getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(lanIp), 0))) {
                while (!stopped) {
                    socket.send(new DatagramPacket(hello, hello.length, InetAddress.getByName(PHONE), 5354));
                    Thread.sleep(1000);
                }
            }
        } catch (Exception e) {
            // stopped
        }
    }

    @Override
    public void stop() {
        stopped = true;
        super.stop();
        if (onNetwork != null) {
            onNetwork.stop();
        }
        if (sniffer != null) {
            sniffer.interrupt();
        }
    }

    // ---- one-key: the probes the phone's radio sends for hidden "OMNI" networks ----

    /**
     * Listens to what the phone's Wi-Fi radio probes for until the network and password are heard.
     */
    public void listenForProbes(Context phone) {
        final WifiManager wifi = (WifiManager) phone.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        sniffer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (heardSsid == null && !Thread.currentThread().isInterrupted()) {
                    try {
                        List<WifiConfiguration> probes = wifi.getConfiguredNetworks();
                        for (WifiConfiguration conf : probes) {
                            hearProbe(conf.SSID.replace("\"", ""));
                        }
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        // the list changed while it was read: read it again
                    }
                }
            }
        });
        sniffer.start();
    }

    /**
     * One probe SSID: "OMNI", block index (2 hex), "52", Base64 of 15 bytes of
     * [total length, mode, ssid length, ssid, password length, password, crc].
     */
    void hearProbe(String probe) {
        if (!probe.startsWith("OMNI") || probe.length() < 9 || !probe.substring(6, 8).equals("52")) {
            return;
        }
        probeBlocks.put(Integer.parseInt(probe.substring(4, 6), 16), Base64.getDecoder().decode(probe.substring(8)));
        byte[] first = probeBlocks.get(0);
        if (first == null) {
            return;
        }
        int total = first[0] & 0xFF;
        int blocks = (total + 1 + 14) / 15;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < blocks; i++) {
            byte[] block = probeBlocks.get(i);
            if (block == null) {
                return;
            }
            data.write(block, 0, block.length);
        }
        byte[] bs = data.toByteArray();
        if (crc8(bs, total) != (bs[total] & 0xFF)) {
            probeBlocks.clear();
            return;
        }
        int ssidLength = bs[2];
        int passLength = bs[3 + ssidLength];
        configured(new String(bs, 3, ssidLength, StandardCharsets.UTF_8),
                new String(bs, 4 + ssidLength, passLength, StandardCharsets.UTF_8), false);
    }

    private static int crc8(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] << 8) & 0xFFFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0) {
                    crc ^= (0x1070 << 3);
                }
                crc <<= 1;
            }
        }
        return (crc >> 8) & 0xFF;
    }

    // ---- BLE: service 0xFFF0, characteristic 0xFFF8 (write, notify) ----

    /**
     * The advertising record: flags, the 16-bit service 0xFFF0 and the complete name.
     */
    public byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A name over 22 UTF-8 bytes makes this record longer than the 31 bytes a legacy
        // advertisement holds: 7 bytes for the flags and service, then 2 for the name's length and
        // type. Nothing here checks the length.
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 7);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    public BluetoothGattService gattService() {
        BluetoothGattService service = new BluetoothGattService(CONFIG_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic chr = new BluetoothGattCharacteristic(CONFIG_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // This descriptor is write-only here, but Bluetooth makes a client characteristic
        // configuration descriptor readable as well.
        chr.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(chr);
        return service;
    }

    /**
     * The link between the phone's GATT client and this speaker: each write reaches the speaker,
     * and its answer comes back to the phone as a notification of the same characteristic.
     */
    public BluetoothGattCallback link(final BluetoothGattCallback phone) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic chr, int status) {
                // Every write is answered with a notification whether or not the phone enabled
                // notifications through descriptor 0x2902. A Bluetooth GATT server sends none
                // until the client has enabled them.
                byte[] answer = receiveFrame(chr.getValue().clone());
                phone.onCharacteristicWrite(gatt, chr, status);
                if (answer != null) {
                    chr.setValue(answer);
                    phone.onCharacteristicChanged(gatt, chr);
                }
            }
        };
    }

    /**
     * One written frame [0xA5, field, total length, payload (at most 16), checksum]. A value over
     * 16 bytes comes in two frames. Returns the answer [0xA5, 0x10 | field, length, result, checksum]
     * once the value is complete (result 0x20 | field) or at once for a bad frame (result 0).
     */
    synchronized byte[] receiveFrame(byte[] frame) {
        if (frame.length < 5 || frame[0] != HEAD) {
            return null;
        }
        byte field = frame[1];
        int total = frame[2] & 0xFF;
        int count = frame.length - 4;
        int sum = 0;
        for (int i = 3; i < 3 + count; i++) {
            sum += frame[i];
        }
        byte check = (byte) (256 - (sum + HEAD + field + count) % 256);
        if (check != frame[frame.length - 1]) {
            bleFields.remove(field);
            return answer(field, total, (byte) 0);
        }
        ByteArrayOutputStream value = bleFields.get(field);
        if (value == null) {
            value = new ByteArrayOutputStream();
            bleFields.put(field, value);
        }
        value.write(frame, 3, count);
        if (value.size() < total) {
            return null;
        }
        bleFields.remove(field);
        bleValues.put(field, new String(value.toByteArray(), StandardCharsets.UTF_8));
        if (bleValues.containsKey((byte) 1) && bleValues.containsKey((byte) 2)) {
            try {
                String pass = bleValues.get((byte) 2);
                configured(URLDecoder.decode(bleValues.get((byte) 1), "UTF-8"), pass.equals("NULL") ? "" : pass, false);
            } catch (java.io.UnsupportedEncodingException e) {
                // UTF-8 is always there
            }
        }
        return answer(field, total, (byte) (0x20 | field));
    }

    private static byte[] answer(byte field, int length, byte result) {
        byte type = (byte) (0x10 | field);
        byte check = (byte) (256 - (result + HEAD + type + 1) % 256);
        return new byte[]{HEAD, type, (byte) length, result, check};
    }
}
