/*
 * Stand-in for a Wi-Fi speaker (a device, not rebuilt): it answers an SSDP M-SEARCH on its own
 * address, serves its UPnP description (a MediaRenderer with AVTransport and RenderingControl),
 * takes SOAP actions and GENA subscriptions, and answers the speaker's HTTP API
 * (/cgi-bin/httpapi.cgi?command=NAME:ARGS and the POST /cgi-bin/NAME.cgi commands). Every answer is
 * computed from its own state. Run each one on its own loopback address (127.0.0.11, 127.0.0.12 ...)
 * and point the app's search at them with the system property "upnp.ssdp.address".
 *
 * Each group's commands live in one method of their own below, called from the constructor.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

public class SpeakerStandIn {

    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    /** A GET /cgi-bin/httpapi.cgi?command=NAME:ARGS command: ARGS in, the answer's body out. */
    public interface Command {
        String answer(String args);
    }

    /** A SOAP action: its in arguments, its out arguments. */
    public interface SoapAction {
        Map<String, String> answer(Map<String, String> in);
    }

    public final String ip;
    public final String udn;
    public volatile String name;

    /** Every command line received, for tests to read: "httpapi NAME:ARGS", "post NAME", "soap ACTION". */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    protected final Map<String, Command> commands = new HashMap<String, Command>();
    /** POST /cgi-bin/NAME.cgi commands, keyed by NAME, given the request body. */
    protected final Map<String, Command> posts = new HashMap<String, Command>();
    /** SOAP actions keyed by "SERVICE_TYPE#ACTION". */
    protected final Map<String, SoapAction> actions = new HashMap<String, SoapAction>();
    /** GENA subscriptions: SID to {service type, callback URL}. */
    private final Map<String, String[]> subscriptions = new LinkedHashMap<String, String[]>();
    private final Map<String, Integer> eventSeq = new HashMap<String, Integer>();

    private HttpServer http;
    private DatagramSocket ssdp;

    public SpeakerStandIn(String name, String ip) {
        this.name = name;
        this.ip = ip;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes((name + ip).getBytes(StandardCharsets.UTF_8));
        alexaCommands();
        playControlCommands();
        deviceCommands();
        settingsCommands();
    }

    // Play control: the play list, the transport, volume, mute and play mode.
    /** The play list: title, artist, album, content_url, cover_url of each track. */
    public final List<Map<String, String>> playList = new CopyOnWriteArrayList<Map<String, String>>();
    /** The current track, counted from 1; 0 without media. */
    public volatile int playIndex = 0;
    public volatile String transportState = "NO_MEDIA_PRESENT";
    /** The current track's length, learnt by fetching it (0 for a stream of unknown length). */
    public volatile int trackSeconds = 0;
    public volatile int volume = 30;
    public volatile String mute = "0";
    public volatile String playMode = "REPEAT_ALL";
    /** 0 Wi-Fi, 1 Bluetooth, 3 USB disk, 4 TF card. */
    public volatile int switchMode = 0;
    private volatile long positionMs = 0;
    private volatile long playingSince = 0;

    private void playControlCommands() {
        final List<String> modes = java.util.Arrays.asList("REPEAT_ALL", "REPEAT_ONE", "SHUFFLE", "RANDOM", "NORMAL");
        final java.util.Random random = new java.util.Random();

        class Player {
            Map<String, String> track() {
                return playIndex > 0 && playIndex <= playList.size() ? playList.get(playIndex - 1) : null;
            }

            long positionMs() {
                return positionMs + ("PLAYING".equals(transportState) ? System.currentTimeMillis() - playingSince : 0);
            }

            String time(long seconds) {
                return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            }

            long seconds(String time) {
                long t = 0;
                for (String part : time.trim().split(":")) {
                    t = t * 60 + (long) Double.parseDouble(part);
                }
                return t;
            }

            /** Fetches the track's first byte to learn its length, at 128 kbit/s; 0 when it can't. */
            int fetchSeconds(String url) {
                try {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(2000);
                    c.setReadTimeout(2000);
                    c.setRequestProperty("Range", "bytes=0-0");
                    long total = -1;
                    String range = c.getHeaderField("Content-Range");
                    if (c.getResponseCode() == 206 && range != null && range.contains("/")) {
                        total = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
                    } else if (c.getResponseCode() == 200) {
                        total = c.getContentLengthLong();
                    }
                    c.disconnect();
                    // A renderer reads a track's length from the media, but this stub guesses it
                    // from the byte count at a fixed 128 kbit/s. For example, 4,800,000 bytes give
                    // 4,800,000 × 8 / 128,000 = 300 s, whatever the file's real bitrate. A server
                    // that answers neither 206 with a total nor 200 with a length gives 0, which
                    // stops automatic advance.
                    return total > 0 ? (int) (total * 8 / 128000) : 0;
                } catch (Exception e) {
                    return 0;
                }
            }

            /** Starts track index (from 1) from its beginning. */
            void start(int index) {
                playIndex = index;
                Map<String, String> t = track();
                trackSeconds = t == null ? 0 : fetchSeconds(t.get("content_url"));
                positionMs = 0;
                playingSince = System.currentTimeMillis();
                transportState = t == null ? "NO_MEDIA_PRESENT" : "PLAYING";
                avEvent();
            }

            void stop() {
                positionMs = 0;
                transportState = playList.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
                avEvent();
            }

            /** The track after (or before) the current one by the play mode; 0 past the end in NORMAL. */
            int step(int delta) {
                int n = playList.size();
                if (n == 0) {
                    return 0;
                }
                if (playMode.equals("SHUFFLE") || playMode.equals("RANDOM")) {
                    return 1 + random.nextInt(n);
                }
                int next = playIndex + delta;
                if (next > n || next < 1) {
                    return playMode.equals("NORMAL") ? 0 : (next > n ? 1 : n);
                }
                return next;
            }

            /** Plays on into the next tracks the time that has passed beyond the current one's end. */
            void tick() {
                // Playback moves on only when a request calls tick, so the step to the next track
                // and its LastChange event come with the next AVTransport request. A renderer that
                // really plays does this at the moment the track ends. For example, a 300 s track
                // started 310 s ago is still reported as PLAYING until a request reads it, and
                // then 10 s into the next one.
                while ("PLAYING".equals(transportState) && trackSeconds > 0 && positionMs() >= trackSeconds * 1000L) {
                    long over = positionMs() - trackSeconds * 1000L;
                    int next = playMode.equals("REPEAT_ONE") ? playIndex : step(1);
                    if (next == 0) {
                        stop();
                        return;
                    }
                    start(next);
                    playingSince -= over;
                }
            }

            void load(String body, boolean play) {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(body).getAsJsonObject();
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (com.google.gson.JsonElement e : json.getAsJsonArray("musiclist")) {
                    Map<String, String> t = new LinkedHashMap<String, String>();
                    for (String key : new String[]{"title", "artist", "album", "content_url", "cover_url"}) {
                        com.google.gson.JsonElement v = e.getAsJsonObject().get(key);
                        t.put(key, v == null || v.isJsonNull() ? "" : v.getAsString());
                    }
                    list.add(t);
                }
                playList.clear();
                playList.addAll(list);
                int index = json.has("index") ? json.get("index").getAsInt() : 1;
                if (index < 1 || index > list.size()) {
                    index = 1;
                }
                if (play) {
                    start(index);
                } else {
                    playIndex = list.isEmpty() ? 0 : index;
                    stop();
                }
            }

            String didl(Map<String, String> t) {
                if (t == null) {
                    return "";
                }
                return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/"
                        + "elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + playIndex
                        + "\" parentID=\"0\" restricted=\"1\"><dc:title>" + escape(t.get("title")) + "</dc:title>"
                        + "<upnp:artist>" + escape(t.get("artist")) + "</upnp:artist><upnp:album>" + escape(t.get("album"))
                        + "</upnp:album><upnp:albumArtURI>" + escape(t.get("cover_url")) + "</upnp:albumArtURI>"
                        + "<res duration=\"" + time(trackSeconds) + "\">" + escape(t.get("content_url")) + "</res>"
                        + "<upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>";
            }

            /** One track from DIDL-Lite metadata, at the given address. */
            Map<String, String> fromDidl(String uri, String meta) {
                Map<String, String> t = new LinkedHashMap<String, String>();
                String[][] tags = {{"title", "title"}, {"artist", "artist"}, {"album", "album"}, {"cover_url", "albumArtURI"}};
                Element root = null;
                try {
                    root = meta == null || meta.trim().isEmpty() ? null : parse(meta);
                } catch (Exception e) {
                    root = null;
                }
                for (String[] tag : tags) {
                    NodeList n = root == null ? null : root.getElementsByTagNameNS("*", tag[1]);
                    t.put(tag[0], n != null && n.getLength() > 0 ? n.item(0).getTextContent() : "");
                }
                t.put("content_url", uri);
                return t;
            }

            String attr(String s) {
                return escape(s).replace("\"", "&quot;");
            }

            void avEvent() {
                Map<String, String> t = track();
                final String change = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                        + "<TransportState val=\"" + transportState + "\"/><NumberOfTracks val=\"" + playList.size()
                        + "\"/><CurrentTrack val=\"" + playIndex + "\"/><CurrentTrackURI val=\""
                        + attr(t == null ? "" : t.get("content_url")) + "\"/><CurrentTrackMetaData val=\"" + attr(didl(t))
                        + "\"/><CurrentTrackDuration val=\"" + time(trackSeconds) + "\"/><CurrentPlayMode val=\""
                        + playMode + "\"/></InstanceID></Event>";
                // Each change sends its NOTIFY at once on a thread of its own. AVTransport
                // moderates LastChange to at most one event every 0.2 s, which folds quick changes
                // together. Here two quick changes give two events, and because the threads are
                // separate they may reach the subscriber in either order, though their SEQ values
                // were assigned in order.
                new Thread(() -> notifyEvent(AV_TRANSPORT, "LastChange", change)).start();
            }

            void rcEvent() {
                final String change = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">"
                        + "<Volume channel=\"Master\" val=\"" + volume + "\"/><Mute channel=\"Master\" val=\"" + mute
                        + "\"/></InstanceID></Event>";
                new Thread(() -> notifyEvent(RENDERING_CONTROL, "LastChange", change)).start();
            }

            Map<String, String> ok(String... kv) {
                Map<String, String> out = new LinkedHashMap<String, String>();
                for (int i = 0; i + 1 < kv.length; i += 2) {
                    out.put(kv[i], kv[i + 1]);
                }
                return out;
            }

            String enc(String s) {
                try {
                    return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final Player p = new Player();

        // AVTransport
        actions.put(AV_TRANSPORT + "#SetAVTransportURI", in -> {
            synchronized (p) {
                playList.clear();
                playList.add(p.fromDidl(in.get("CurrentURI"), in.get("CurrentURIMetaData")));
                playIndex = 1;
                Map<String, String> t = p.track();
                trackSeconds = p.fetchSeconds(t.get("content_url"));
                p.stop();
                return p.ok();
            }
        });
        actions.put(AV_TRANSPORT + "#Play", in -> {
            synchronized (p) {
                p.tick();
                if (p.track() == null) {
                    // The Speed argument is never read, so any value plays at normal speed, where
                    // AVTransport lets a renderer refuse speeds it does not support.
                    return null;
                }
                if (!"PLAYING".equals(transportState)) {
                    playingSince = System.currentTimeMillis();
                    transportState = "PLAYING";
                    p.avEvent();
                }
                return p.ok();
            }
        });
        actions.put(AV_TRANSPORT + "#Pause", in -> {
            synchronized (p) {
                p.tick();
                if (!"PLAYING".equals(transportState)) {
                    return null;
                }
                positionMs = p.positionMs();
                transportState = "PAUSED_PLAYBACK";
                p.avEvent();
                return p.ok();
            }
        });
        actions.put(AV_TRANSPORT + "#Stop", in -> {
            synchronized (p) {
                p.stop();
                return p.ok();
            }
        });
        actions.put(AV_TRANSPORT + "#Seek", in -> {
            synchronized (p) {
                p.tick();
                if (p.track() == null || !"REL_TIME".equals(in.get("Unit"))) {
                    return null;
                }
                long target = p.seconds(in.get("Target"));
                if (trackSeconds > 0 && target > trackSeconds) {
                    return null;
                }
                positionMs = target * 1000;
                playingSince = System.currentTimeMillis();
                return p.ok();
            }
        });
        for (final String name : new String[]{"Next", "Previous"}) {
            actions.put(AV_TRANSPORT + "#" + name, in -> {
                synchronized (p) {
                    p.tick();
                    int index = p.step(name.equals("Next") ? 1 : -1);
                    if (index == 0) {
                        return null;
                    }
                    p.start(index);
                    return p.ok();
                }
            });
        }
        actions.put(AV_TRANSPORT + "#GetMediaInfo", in -> {
            synchronized (p) {
                p.tick();
                Map<String, String> t = p.track();
                return p.ok("NrTracks", String.valueOf(playList.size()), "MediaDuration", p.time(trackSeconds),
                        "CurrentURI", t == null ? "" : t.get("content_url"), "CurrentURIMetaData", p.didl(t),
                        "NextURI", "", "NextURIMetaData", "", "PlayMedium", "NETWORK", "RecordMedium", "NOT_IMPLEMENTED",
                        "WriteStatus", "NOT_IMPLEMENTED");
            }
        });
        actions.put(AV_TRANSPORT + "#GetPositionInfo", in -> {
            synchronized (p) {
                p.tick();
                Map<String, String> t = p.track();
                String rel = p.time(p.positionMs() / 1000);
                return p.ok("Track", String.valueOf(playIndex), "TrackDuration", p.time(trackSeconds),
                        "TrackMetaData", p.didl(t), "TrackURI", t == null ? "" : t.get("content_url"),
                        "RelTime", rel, "AbsTime", rel, "RelCount", String.valueOf(p.positionMs() / 1000),
                        "AbsCount", String.valueOf(p.positionMs() / 1000));
            }
        });
        actions.put(AV_TRANSPORT + "#GetTransportInfo", in -> {
            synchronized (p) {
                p.tick();
                return p.ok("CurrentTransportState", transportState, "CurrentTransportStatus", "OK",
                        "CurrentSpeed", "1");
            }
        });
        actions.put(AV_TRANSPORT + "#GetTransportSettings", in -> p.ok("PlayMode", playMode,
                "RecQualityMode", "NOT_IMPLEMENTED"));
        actions.put(AV_TRANSPORT + "#SetPlayMode", in -> {
            if (!modes.contains(in.get("NewPlayMode"))) {
                return null;
            }
            playMode = in.get("NewPlayMode");
            p.avEvent();
            return p.ok();
        });

        // RenderingControl
        actions.put(RENDERING_CONTROL + "#GetVolume", in -> p.ok("CurrentVolume", String.valueOf(volume)));
        actions.put(RENDERING_CONTROL + "#SetVolume", in -> {
            int v;
            try {
                // The Channel argument is ignored, so a request for any channel sets the one
                // Master volume, unlike a RenderingControl service that keeps a volume per
                // channel.
                v = Integer.parseInt(in.get("DesiredVolume").trim());
            } catch (RuntimeException e) {
                return null;
            }
            if (v < 0 || v > 100) {
                return null;
            }
            mute = "0"; // a speaker unmutes when its volume is set
            volume = v;
            p.rcEvent();
            return p.ok();
        });
        actions.put(RENDERING_CONTROL + "#GetMute", in -> p.ok("CurrentMute", mute));
        actions.put(RENDERING_CONTROL + "#SetMute", in -> {
            String m = in.get("DesiredMute");
            // UPnP booleans also take "yes" and "no", which this stub refuses with a fault.
            if ("1".equals(m) || "true".equalsIgnoreCase(m)) {
                mute = "1";
            } else if ("0".equals(m) || "false".equalsIgnoreCase(m)) {
                mute = "0";
            } else {
                return null;
            }
            p.rcEvent();
            return p.ok();
        });

        // HTTP API: play lists posted by the app, the index to play, the loop and switch modes.
        posts.put("postmusiclistplay", body -> {
            synchronized (p) {
                try {
                    p.load(body, true);
                    return "{\"ret\":\"OK\"}";
                } catch (RuntimeException e) {
                    return "{\"ret\":\"FAIL\"}";
                }
            }
        });
        Command load = body -> {
            synchronized (p) {
                try {
                    p.load(body, false);
                    return "{\"ret\":\"OK\"}";
                } catch (RuntimeException e) {
                    return "{\"ret\":\"FAIL\"}";
                }
            }
        };
        posts.put("postmusiclistload", load);
        posts.put("postmusiclistloadex", load);
        commands.put("GetCurrentPlaylist", args -> {
            synchronized (p) {
                StringBuilder sb = new StringBuilder("{\"ret\":\"OK\",\"num\":" + playList.size() + ",\"musiclist\":[");
                for (int i = 0; i < playList.size(); i++) {
                    Map<String, String> t = playList.get(i);
                    sb.append(i > 0 ? "," : "").append("{\"title\":\"").append(p.enc(t.get("title")))
                            .append("\",\"artist\":\"").append(p.enc(t.get("artist"))).append("\",\"album\":\"")
                            .append(p.enc(t.get("album"))).append("\",\"content_url\":\"")
                            .append(p.enc(t.get("content_url"))).append("\",\"cover_url\":\"")
                            .append(p.enc(t.get("cover_url"))).append("\"}");
                }
                return sb.append("]}").toString();
            }
        });
        commands.put("DeletePlaylistMusic", args -> {
            synchronized (p) {
                int index;
                try {
                    index = Integer.parseInt(args.trim());
                } catch (NumberFormatException e) {
                    return "{\"ret\":\"FAIL\"}";
                }
                if (index < 1 || index > playList.size()) {
                    return "{\"ret\":\"FAIL\"}";
                }
                playList.remove(index - 1);
                if (index == playIndex) {
                    if (playIndex > playList.size()) {
                        playIndex = playList.size();
                    }
                    if ("PLAYING".equals(transportState) && playIndex > 0) {
                        p.start(playIndex);
                    } else {
                        p.stop();
                    }
                } else if (index < playIndex) {
                    playIndex--;
                }
                return "{\"ret\":\"OK\"}";
            }
        });
        final Command setPrev = commands.get("setPlayerCmd");
        commands.put("setPlayerCmd", args -> {
            String[] a = args.split(":", 2);
            try {
                synchronized (p) {
                    if (a[0].equals("playlist")) {
                        int index = Integer.parseInt(a[1].trim());
                        if (index < 1 || index > playList.size()) {
                            return "{\"ret\":\"FAIL\"}";
                        }
                        p.start(index);
                        return "{\"ret\":\"OK\"}";
                    } else if (a[0].equals("loopmode")) {
                        int mode = Integer.parseInt(a[1].trim());
                        if (mode < 0 || mode >= modes.size()) {
                            return "{\"ret\":\"FAIL\"}";
                        }
                        playMode = modes.get(mode);
                        p.avEvent();
                        return "{\"ret\":\"OK\"}";
                    } else if (a[0].equals("switchmode")) {
                        switchMode = Integer.parseInt(a[1].trim());
                        return "{\"ret\":\"OK\"}";
                    }
                }
            } catch (RuntimeException e) {
                return "{\"ret\":\"FAIL\"}";
            }
            return setPrev != null ? setPrev.answer(args) : "unknown command";
        });
        final Command getPrev = commands.get("getPlayerCmd");
        commands.put("getPlayerCmd", args -> {
            if (args.equals("switchmode")) {
                return "{\"ret\":\"OK\",\"switchmode\":" + switchMode + "}";
            }
            return getPrev != null ? getPrev.answer(args) : "unknown command";
        });
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), 80), 0);
        http.createContext("/", this::handle);
        http.start();
        // The stub never multicasts ssdp:alive on start or ssdp:byebye on stop, as a UPnP device
        // does, so a control point finds it only by searching.
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), 1900));
        // A slave plays in its master's group, not as a speaker of its own: it answers no search.
        Thread t = new Thread(() -> answerSearches(ssdp, "urn:schemas-upnp-org:device:MediaRenderer:1", udn,
                "http://" + ip + "/description.xml", () -> master != null ? null : description().hashCode() & 0xFFFFFF),
                "ssdp " + ip);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (ssdp != null) {
            ssdp.close();
        }
    }

    // Device management: device info, speaker groups, Bluetooth, TF card and USB disk.
    /** Every stand-in made, by IP: a master reaches its slaves through it, a slave finds its master by SSID. */
    private static final Map<String, SpeakerStandIn> SPEAKERS = new java.util.concurrent.ConcurrentHashMap<String, SpeakerStandIn>();
    /** Made from the IP: 127.0.0.11 has 02:00:7F:00:00:0B. */
    public volatile String mac;
    /** The network the speaker opens for its group: a slave is told the master's. */
    public volatile String ssid;
    /** The battery in tenths, as the speaker reports it. */
    public volatile int battery = 8;
    /** The master this speaker plays along with as a slave, or null. */
    public volatile SpeakerStandIn master;
    public final List<SpeakerStandIn> slaves = new CopyOnWriteArrayList<SpeakerStandIn>();
    /** The volume and mute (0/1) its master set on this speaker as a slave. */
    public volatile int groupVolume = 50;
    public volatile int groupMute = 0;
    /** Bluetooth devices in range, address to name: a search finds them. */
    public final Map<String, String> btInRange = new LinkedHashMap<String, String>();
    /** Found by the last search, address to connect state (0 no, 1 connected). */
    public final Map<String, Integer> btFound = new LinkedHashMap<String, Integer>();
    private volatile boolean btSearching;
    /** Songs on the TF card and on the USB disk as "title/artist/album"; null when none is in. */
    public volatile List<String> tfSongs = new ArrayList<String>(java.util.Arrays.asList(
            "Morning Rain/Lena Park/Weather", "Harbour Lights/The Tides/Coast", "Night Train/Lena Park/Weather"));
    public volatile List<String> usbSongs = new ArrayList<String>(java.util.Arrays.asList(
            "Blue Hour/Echo Room/Late", "Paper Boats/The Tides/Coast"));
    /** What the speaker plays from its own storage: "tf 2" is the TF card's second song. */
    public volatile String storagePlaying;

    private void deviceCommands() {
        String[] parts = ip.split("\\.");
        mac = String.format("02:00:%02X:%02X:%02X:%02X", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        ssid = "StandIn_" + mac.replace(":", "").substring(8);
        SPEAKERS.put(ip, this);
        final String ok = "{\"ret\":\"OK\"}";
        final String failed = "{\"ret\":\"Failed\"}";

        commands.put("GetDeviceInfo", args -> {
            try {
                return new org.json.JSONObject().put("ret", "OK")
                        .put("DeviceName", java.net.URLEncoder.encode(name, "UTF-8")).put("ssid", ssid)
                        .put("MAC", mac).put("uuid", udn).put("firmware", firmware).put("Release", release)
                        .put("rssi", "80").put("bt_ver", "4.2").put("battery_percent", String.valueOf(battery))
                        .put("language", "en_us").toString();
            } catch (Exception e) {
                return failed;
            }
        });
        commands.put("StorageDeviceOnlineState", args -> "{\"ret\":\"OK\",\"tf\":\"" + (tfSongs != null ? 1 : 0)
                + "\",\"usb\":\"" + (usbSongs != null ? 1 : 0) + "\"}");
        commands.put("GetTfCardPlaylistInfo", args -> songList(tfSongs));
        commands.put("GetUsbDiskPlaylistInfo", args -> songList(usbSongs));
        commands.put("PlayTfCard", args -> playStorage("tf", tfSongs, args) ? ok : failed);
        commands.put("PlayUsbDisk", args -> playStorage("usb", usbSongs, args) ? ok : failed);

        // Groups: "slave":0 makes the speaker a master, "slave":1 joins the master with that SSID.
        posts.put("postsynchronousinfoex", body -> {
            try {
                org.json.JSONObject o = new org.json.JSONObject(body);
                if (o.getInt("slave") == 0) {
                    leaveGroup();
                    return ok;
                }
                for (SpeakerStandIn m : SPEAKERS.values()) {
                    if (m != this && m.ssid.equals(o.optString("master_ssid")) && m.slaves.size() < 3) {
                        leaveGroup();
                        master = m;
                        m.slaves.add(this);
                        return ok;
                    }
                }
            } catch (Exception e) {
                // a body that is not the command: refused below
            }
            return failed;
        });
        commands.put("getSynchronousInfoEx", args -> {
            StringBuilder sb = new StringBuilder("{\"ret\":\"OK\",\"ConfigVersion\":1,\"Client\":[");
            for (SpeakerStandIn s : slaves) {
                sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"active_status\":true,"
                        + "\"connected\":true,\"host\":{\"ip\":\"").append(s.ip).append("\",\"name\":")
                        .append(org.json.JSONObject.quote(s.name)).append(",\"mac\":\"").append(s.mac)
                        .append("\",\"mvolume\":\"").append(s.groupVolume).append("\"}}");
            }
            return sb.append("]}").toString();
        });
        commands.put("removeSynchronousEx", args -> {
            SpeakerStandIn s = slave(args, true);
            if (s == null) {
                return failed;
            }
            s.leaveGroup();
            return ok;
        });
        // setSynchronousEx:vol:N:MAC and setSynchronous:vol|mute|slave_channel|setDeviceName:VALUE:IP set a slave.
        commands.put("setSynchronousEx", args -> setSlave(args, true) ? ok : failed);
        commands.put("setSynchronous", args -> setSlave(args, false) ? ok : failed);

        // Bluetooth: a search finds the devices in range; one at a time is connected.
        commands.put("Bluetooth", args -> {
            synchronized (btFound) {
                if (args.equals("Search")) {
                    for (String address : btInRange.keySet()) {
                        if (!btFound.containsKey(address)) {
                            btFound.put(address, 0);
                        }
                    }
                    btSearching = true;
                    return ok;
                } else if (args.equals("GetDeviceList")) {
                    int status = btSearching ? 3 : (btFound.containsValue(1) ? 1 : 0);
                    btSearching = false;
                    StringBuilder sb = new StringBuilder("{\"ret\":\"OK\",\"status\":" + status);
                    if (!btFound.isEmpty()) {
                        sb.append(",\"bdlist\":[");
                        for (Map.Entry<String, Integer> e : btFound.entrySet()) {
                            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"name\":")
                                    .append(org.json.JSONObject.quote(btInRange.get(e.getKey())))
                                    .append(",\"address\":\"").append(e.getKey()).append("\",\"connect\":")
                                    .append(e.getValue()).append('}');
                        }
                        sb.append(']');
                    }
                    return sb.append('}').toString();
                } else if (args.startsWith("Connect:")) {
                    String address = args.substring(8);
                    if (!btFound.containsKey(address) || !btInRange.containsKey(address)) {
                        return failed;
                    }
                    for (Map.Entry<String, Integer> e : btFound.entrySet()) {
                        e.setValue(e.getKey().equals(address) ? 1 : 0);
                    }
                    return ok;
                } else if (args.equals("Disconnect")) {
                    for (Map.Entry<String, Integer> e : btFound.entrySet()) {
                        e.setValue(0);
                    }
                    return ok;
                }
                return failed;
            }
        });
    }

    /** The slave whose MAC (any case, with or without ':') or IP this is. */
    private SpeakerStandIn slave(String key, boolean byMac) {
        for (SpeakerStandIn s : slaves) {
            if (byMac ? s.mac.replace(":", "").equalsIgnoreCase(key.replace(":", "")) : s.ip.equals(key)) {
                return s;
            }
        }
        return null;
    }

    private boolean setSlave(String args, boolean byMac) {
        String[] a = args.split(":", 2);
        int cut = a.length < 2 ? -1 : byMac ? a[1].indexOf(':') : a[1].lastIndexOf(':');
        if (cut < 0) {
            return false;
        }
        String value = a[1].substring(0, cut);
        SpeakerStandIn s = slave(a[1].substring(cut + 1), byMac);
        if (s == null) {
            return false;
        }
        try {
            if (a[0].equals("vol")) {
                s.groupVolume = Math.max(0, Math.min(100, Integer.parseInt(value)));
            } else if (a[0].equals("mute")) {
                s.groupMute = Integer.parseInt(value) == 0 ? 0 : 1;
            } else if (a[0].equals("slave_channel")) {
                s.channel = Integer.parseInt(value);
            } else if (a[0].equals("setDeviceName") && !value.isEmpty()) {
                s.name = value;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /** Leaves the master it plays along with, if any. */
    private void leaveGroup() {
        SpeakerStandIn m = master;
        if (m != null) {
            m.slaves.remove(this);
            master = null;
        }
    }

    /** The song list in the play list reply's form, its texts URL-encoded as the speaker sends them. */
    private static String songList(List<String> songs) {
        if (songs == null) {
            return "{\"ret\":\"Failed\"}";
        }
        StringBuilder sb = new StringBuilder("{\"ret\":\"OK\",\"num\":" + songs.size() + ",\"musiclist\":[");
        try {
            for (int i = 0; i < songs.size(); i++) {
                String[] t = songs.get(i).split("/", -1);
                sb.append(i > 0 ? "," : "").append("{\"title\":\"").append(java.net.URLEncoder.encode(t[0], "UTF-8"))
                        .append("\",\"artist\":\"").append(java.net.URLEncoder.encode(t[1], "UTF-8"))
                        .append("\",\"album\":\"").append(java.net.URLEncoder.encode(t[2], "UTF-8"))
                        .append("\",\"content_url\":\"\",\"cover_url\":\"\"}");
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.append("]}").toString();
    }

    /** Plays song N (from 1) of the storage's list. */
    private boolean playStorage(String storage, List<String> songs, String args) {
        try {
            int index = Integer.parseInt(args.trim());
            if (songs == null || index < 1 || index > songs.size()) {
                return false;
            }
            storagePlaying = storage + " " + index;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Speaker settings: name, channel, alarm clocks, hot keys, light, factory reset, firmware.
    private String factoryName;
    /** 0 stereo, 1 left, 2 right. */
    public volatile int channel = 0;
    /** Alarm clocks (play plans) by slot: {enable, week mask (bit d for day d, 1 Monday), hour, minute}. */
    public final Map<Integer, int[]> alarms = new java.util.TreeMap<Integer, int[]>();
    /** Hot keys 1 to 9: what each plays (the URLs of a posted play list, or a URL). */
    public final Map<Integer, String> hotKeys = new java.util.TreeMap<Integer, String>();
    /** The light: {on, brightness, red, green, blue}. */
    public volatile int[] light = {1, 100, 255, 255, 255};
    public volatile int resets = 0;
    public volatile String firmware = "1.0.0";
    public volatile String release = "20260101";
    /** A newer firmware its update server offers, or null. */
    public volatile String newFirmware;
    /** The update address the app sent last. */
    public volatile String updateUrl;
    /** The update's progress (0 to 100; -1 none). */
    public volatile int updateProgress = -1;

    private void settingsCommands() {
        factoryName = name;
        final String ok = "{\"ret\":\"OK\"}";
        final String failed = "{\"ret\":\"Failed\"}";

        commands.put("setDeviceName", args -> {
            if (args.trim().isEmpty()) {
                return failed;
            }
            name = args;
            return ok;
        });
        final Command setPrev = commands.get("setPlayerCmd");
        commands.put("setPlayerCmd", args -> {
            if (args.startsWith("slave_channel:")) {
                try {
                    int c = Integer.parseInt(args.substring(14).trim());
                    if (c >= 0 && c <= 2) {
                        channel = c;
                        return ok;
                    }
                } catch (NumberFormatException e) {
                    // refused below
                }
                return failed;
            }
            return setPrev != null ? setPrev.answer(args) : "unknown command";
        });
        final Command getPrev = commands.get("getPlayerCmd");
        commands.put("getPlayerCmd", args -> args.equals("slave_channel") ? String.valueOf(channel)
                : getPrev != null ? getPrev.answer(args) : "unknown command");

        commands.put("GetAlarmClockAndPlayPlan", args -> {
            StringBuilder sb = new StringBuilder("{\"ret\":\"OK\",\"music\":[");
            synchronized (alarms) {
                for (Map.Entry<Integer, int[]> e : alarms.entrySet()) {
                    int[] a = e.getValue();
                    sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"num\":").append(e.getKey())
                            .append(",\"state\":").append(a[0]).append(",\"weeks\":[");
                    for (int d = 1, n = 0; d <= 7; d++) {
                        if ((a[1] & (1 << d)) != 0) {
                            sb.append(n++ > 0 ? "," : "").append(d);
                        }
                    }
                    sb.append("],\"hour\":").append(a[2]).append(",\"minute\":").append(a[3]).append('}');
                }
            }
            return sb.append("]}").toString();
        });
        posts.put("PlayMixedListAsPlan", body -> {
            try {
                org.json.JSONObject o = new org.json.JSONObject(body);
                int hour = o.getInt("hour");
                int minute = o.getInt("minute");
                if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || !o.has("content")) {
                    return failed;
                }
                synchronized (alarms) {
                    alarms.put(o.getInt("num"), new int[]{o.getInt("enable") == 0 ? 0 : 1, o.getInt("week"), hour, minute});
                }
                return ok;
            } catch (Exception e) {
                return failed;
            }
        });
        commands.put("RemovePlayPlan", args -> {
            synchronized (alarms) {
                try {
                    return alarms.remove(Integer.parseInt(args.trim())) != null ? ok : failed;
                } catch (NumberFormatException e) {
                    return failed;
                }
            }
        });
        commands.put("EnablePlayMusicAsPlan", args -> {
            String[] a = args.split(":");
            synchronized (alarms) {
                try {
                    int[] alarm = alarms.get(Integer.parseInt(a[0]));
                    if (alarm == null || a.length != 2) {
                        return failed;
                    }
                    alarm[0] = a[1].equals("0") ? 0 : 1;
                    return ok;
                } catch (NumberFormatException e) {
                    return failed;
                }
            }
        });

        // Hot keys: ShortcutKeyMusicLists:N:URL (an empty URL clears the key), or a play list posted
        // to postmusiclistN.cgi, which the speaker answers with a plain OK.
        commands.put("ShortcutKeyMusicLists", args -> {
            String[] a = args.split(":", 2);
            try {
                int key = Integer.parseInt(a[0]);
                if (key < 1 || key > 9 || a.length < 2) {
                    return failed;
                }
                synchronized (hotKeys) {
                    if (a[1].isEmpty()) {
                        hotKeys.remove(key);
                    } else {
                        hotKeys.put(key, a[1]);
                    }
                }
                return ok;
            } catch (NumberFormatException e) {
                return failed;
            }
        });
        for (int i = 1; i <= 9; i++) {
            final int key = i;
            posts.put("postmusiclist" + key, body -> {
                if (body.trim().isEmpty()) {
                    return "Failed";
                }
                synchronized (hotKeys) {
                    hotKeys.put(key, body.trim());
                }
                return "OK";
            });
        }

        commands.put("SetSingleLight", args -> {
            String[] a = args.split(":");
            try {
                int[] l = new int[5];
                for (int i = 0; i < 5; i++) {
                    l[i] = Integer.parseInt(a[i]);
                    if (l[i] < 0 || l[i] > (i == 1 ? 100 : 255) || a.length != 5) {
                        return failed;
                    }
                }
                light = l;
                return ok;
            } catch (RuntimeException e) {
                return failed;
            }
        });

        commands.put("restoreToDefault", args -> {
            leaveGroup();
            for (SpeakerStandIn s : slaves) {
                s.leaveGroup();
            }
            name = factoryName;
            channel = 0;
            synchronized (alarms) {
                alarms.clear();
            }
            synchronized (hotKeys) {
                hotKeys.clear();
            }
            light = new int[]{1, 100, 255, 255, 255};
            resets++;
            return ok;
        });

        // Firmware: the check answers 0 up to date or 1 updating; each status query then moves the
        // update on by half, and at 100 the new firmware is in.
        commands.put("getMvRemoteUpdate", args -> {
            updateUrl = args;
            if (newFirmware == null) {
                return "0";
            }
            updateProgress = 0;
            return "1";
        });
        commands.put("getMvRemoteUpdateStatus", args -> {
            if (updateProgress >= 0 && updateProgress < 100) {
                updateProgress += 50;
                if (updateProgress == 100) {
                    firmware = newFirmware;
                    newFirmware = null;
                }
            }
            return String.valueOf(updateProgress < 0 ? 100 : updateProgress);
        });
    }

    /**
     * Answers the SSDP searches that reach the socket and ask for all devices, root devices, the device type
     * or the udn, with the description's location and its CONFIGID.UPNP.ORG (which changes with the
     * description); none while configId gives null. Until the socket is closed.
     */
    static void answerSearches(DatagramSocket ssdp, String deviceType, String udn, String location,
            Supplier<Integer> configId) {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String msg = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = header(msg, "ST");
                Integer config = configId.get();
                // A UPnP device answers ssdp:all with one reply per target (root device, UDN,
                // device type and each service type), each with that target as ST. This stub sends
                // a single reply that echoes ssdp:all, gives no reply to a search for the
                // AVTransport or RenderingControl service type, and sends at once without the
                // random delay the MX header allows.
                if (config == null || st == null || !(st.equals("ssdp:all") || st.equals("upnp:rootdevice")
                        || st.equals(deviceType) || st.equals(udn))) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location
                        + "\r\nCONFIGID.UPNP.ORG: " + config
                        + "\r\nSERVER: Linux UPnP/1.0 StandIn/1.0\r\nST: " + st + "\r\nUSN: " + udn
                        + "::" + st + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            } catch (IOException e) {
                // Closed, or one bad packet: the loop checks again.
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("/description.xml")) {
                reply(ex, 200, description(), "text/xml");
            } else if (path.equals("/cgi-bin/httpapi.cgi")) {
                String query = ex.getRequestURI().getRawQuery();
                String command = URLDecoder.decode(query == null ? "" : query.replaceFirst("^command=", ""), "UTF-8");
                received.add("httpapi " + command);
                int colon = command.indexOf(':');
                Command c = commands.get(colon < 0 ? command : command.substring(0, colon));
                if (c == null) {
                    reply(ex, 200, "unknown command", "text/plain");
                } else {
                    reply(ex, 200, c.answer(colon < 0 ? "" : command.substring(colon + 1)), "text/plain");
                }
            } else if (path.startsWith("/cgi-bin/") && path.endsWith(".cgi")) {
                String post = path.substring(9, path.length() - 4);
                received.add("post " + post);
                Command c = posts.get(post);
                reply(ex, c == null ? 404 : 200, c == null ? "" : c.answer(new String(body, StandardCharsets.UTF_8)),
                        "text/plain");
            } else if (path.startsWith("/upnp/control/")) {
                soap(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/upnp/event/") && method.equals("SUBSCRIBE")) {
                subscribe(ex, path.endsWith("AVTransport") ? AV_TRANSPORT : RENDERING_CONTROL);
            } else if (path.startsWith("/upnp/event/") && method.equals("UNSUBSCRIBE")) {
                boolean known;
                synchronized (subscriptions) {
                    known = subscriptions.remove(ex.getRequestHeaders().getFirst("SID")) != null;
                }
                reply(ex, known ? 200 : 412, "", "text/plain");
            } else {
                reply(ex, 404, "", "text/plain");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e), "text/plain");
        }
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                + "<minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + escape(name) + "</friendlyName><manufacturer>StandIn</manufacturer>"
                + "<modelName>Speaker</modelName><UDN>" + udn + "</UDN><serviceList>"
                + service(AV_TRANSPORT, "AVTransport") + service(RENDERING_CONTROL, "RenderingControl")
                + "</serviceList></device></root>";
    }

    private static String service(String type, String id) {
        // The SCPD paths named here are not served: a GET for /upnp/AVTransport.xml falls through
        // to the 404 in handle. A UPnP device serves these service descriptions, so a control
        // point that reads them before acting gets none.
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + id
                + "</serviceId><SCPDURL>/upnp/" + id + ".xml</SCPDURL><controlURL>/upnp/control/" + id
                + "</controlURL><eventSubURL>/upnp/event/" + id + "</eventSubURL></service>";
    }

    private void soap(HttpExchange ex, String body) throws IOException {
        String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION").replace("\"", "");
        received.add("soap " + soapAction.substring(soapAction.indexOf('#') + 1));
        SoapAction action = actions.get(soapAction);
        if (action == null) {
            reply(ex, 500, fault(401, "Invalid Action"), "text/xml");
            return;
        }
        Map<String, String> in = new LinkedHashMap<String, String>();
        try {
            Element root = parse(body);
            String name = soapAction.substring(soapAction.indexOf('#') + 1);
            NodeList args = root.getElementsByTagNameNS("*", name).item(0).getChildNodes();
            for (int i = 0; i < args.getLength(); i++) {
                Node n = args.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    in.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            reply(ex, 500, fault(402, "Invalid Args"), "text/xml");
            return;
        }
        Map<String, String> out = action.answer(in);
        if (out == null) {
            // Every refused action, whatever the reason, gets the generic 501. The AVTransport and
            // RenderingControl services define more specific codes for cases such as an illegal
            // transition, an unsupported seek mode or an illegal seek target, and this stub never
            // sends them.
            reply(ex, 500, fault(501, "Action Failed"), "text/xml");
            return;
        }
        String name = soapAction.substring(soapAction.indexOf('#') + 1);
        String type = soapAction.substring(0, soapAction.indexOf('#'));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/"
                + "soap/envelope/\"><s:Body><u:" + name + "Response xmlns:u=\"" + type + "\">");
        for (Map.Entry<String, String> e : out.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</")
                    .append(e.getKey()).append('>');
        }
        reply(ex, 200, sb.append("</u:").append(name).append("Response></s:Body></s:Envelope>").toString(), "text/xml");
    }

    static String fault(int code, String text) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + text + "</errorDescription></UPnPError></detail></s:Fault></s:Body>"
                + "</s:Envelope>";
    }

    private void subscribe(HttpExchange ex, String serviceType) throws IOException {
        String sid = ex.getRequestHeaders().getFirst("SID");
        if (sid != null) {
            boolean known;
            synchronized (subscriptions) {
                known = subscriptions.containsKey(sid);
            }
            if (!known) {
                reply(ex, 412, "", "text/plain");
                return;
            }
        } else {
            String callback = ex.getRequestHeaders().getFirst("CALLBACK");
            if (callback == null || !"upnp:event".equals(ex.getRequestHeaders().getFirst("NT"))) {
                reply(ex, 412, "", "text/plain");
                return;
            }
            sid = "uuid:" + UUID.randomUUID();
            synchronized (subscriptions) {
                subscriptions.put(sid, new String[]{serviceType, callback.replaceAll("[<>]", "")});
            }
        }
        ex.getResponseHeaders().add("SID", sid);
        // The timeout is always 1800 s, whatever the subscriber asked for, and no subscription
        // ever expires, so a renewal is never needed. UPnP sends an initial event with every
        // evented variable right after a new subscription. This stub sends none, so the first
        // NOTIFY comes only with the next change and carries SEQ 0.
        ex.getResponseHeaders().add("TIMEOUT", "Second-1800");
        reply(ex, 200, "", "text/plain");
    }

    /** Sends a NOTIFY with the variable to every subscriber of the service. */
    public void notifyEvent(String serviceType, String variable, String value) {
        List<String[]> targets = new ArrayList<String[]>();
        synchronized (subscriptions) {
            for (Map.Entry<String, String[]> e : subscriptions.entrySet()) {
                if (e.getValue()[0].equals(serviceType)) {
                    Integer seq = eventSeq.get(e.getKey());
                    seq = seq == null ? 0 : seq + 1;
                    eventSeq.put(e.getKey(), seq);
                    targets.add(new String[]{e.getKey(), e.getValue()[1], String.valueOf(seq)});
                }
            }
        }
        String body = "<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><"
                + variable + ">" + escape(value) + "</" + variable + "></e:property></e:propertyset>";
        for (String[] t : targets) {
            try {
                URL url = new URL(t[1]);
                try (Socket socket = new Socket(url.getHost(), url.getPort())) {
                    byte[] content = body.getBytes(StandardCharsets.UTF_8);
                    OutputStream os = socket.getOutputStream();
                    os.write(("NOTIFY " + url.getPath() + " HTTP/1.1\r\nHOST: " + url.getHost() + ":" + url.getPort()
                            + "\r\nCONTENT-TYPE: text/xml\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + t[0]
                            + "\r\nSEQ: " + t[2] + "\r\nConnection: close\r\nContent-Length: " + content.length
                            + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    os.write(content);
                    os.flush();
                    socket.getInputStream().readAllBytes();
                }
            } catch (IOException e) {
                // A subscriber that went away misses the event.
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    static String header(String msg, String name) {
        for (String line : msg.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Alexa on the speaker: its sign-in state (INIT, LOGGED) and its language. */
    public volatile String alexaStatus = "INIT";
    public volatile String alexaLanguage = "en-US";
    /** POST /provision/NAME commands of the HTTPS provisioning port (SpeakerProvisioningStandIn), given the JSON body. */
    protected final Map<String, Command> provisions = new HashMap<String, Command>();

    private void alexaCommands() {
        commands.put("GetAlexaLoginStatus", args -> "{\"ret\":\"OK\",\"status\":\"" + alexaStatus + "\"}");
        commands.put("AlexaLogout", args -> {
            alexaStatus = "INIT";
            return "{\"ret\":\"OK\"}";
        });
        commands.put("GetAlexaLanguage", args -> "{\"ret\":\"OK\",\"language\":\"" + alexaLanguage + "\"}");
        commands.put("SetAlexaLanguage", args -> {
            if (!args.matches("[a-z]{2}-[A-Z]{2}")) {
                return "{\"ret\":\"FAIL\"}";
            }
            alexaLanguage = args;
            return "{\"ret\":\"OK\"}";
        });
        // The code challenge of the speaker's own secret, which it would later prove it holds.
        provisions.put("deviceInfo", body -> {
            try {
                byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(udn.getBytes(StandardCharsets.UTF_8));
                return "{\"productId\":\"StandInSpeaker\",\"dsn\":\"" + udn.substring(5, 17) + "\",\"codeChallenge\":\""
                        + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(hash)
                        + "\",\"codeChallengeMethod\":\"S256\"}";
            } catch (java.security.NoSuchAlgorithmException e) {
                return null;
            }
        });
        // The speaker signs itself in with the authorization code it is handed.
        provisions.put("companionInfo", body -> {
            try {
                org.json.JSONObject info = new org.json.JSONObject(body);
                if (info.getString("authCode").isEmpty() || info.getString("clientId").isEmpty()) {
                    return null;
                }
            } catch (org.json.JSONException e) {
                return null;
            }
            alexaStatus = "LOGGED";
            return "{}";
        });
    }
}
