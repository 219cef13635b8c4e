// Stand-in for the Dongting music api servers (can't be had here): answers the paths the app asks
// for (albums, singers, singer groups, charts, radio channels, song and album search) from a small
// catalog, paging and searching by the request's parameters. Listens on 127.0.0.41:80; the test
// run's hosts file points api.dongting.com, search.dongting.com, v1.ard.tj.itlily.com and
// fm.api.ttpod.com at it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class DongtingStandIn extends NanoHTTPD {
    public static final String ADDRESS = "127.0.0.41";
    private static final int GROUPS_LIST = 46, RANKS_LIST = 281;

    // id, title (singer groups of the word book)
    private static final Object[][] GROUPS = {{1001, "Chinese male"}, {1002, "Chinese female"}, {1003, "Western"}};
    // id, name, group id
    private static final Object[][] SINGERS = {{1, "Zhou Lan", 1001}, {2, "Wang Fei", 1002}, {3, "Anna Grey", 1003}, {4, "Li Ming", 1001}};
    // id, name, singer id, language, publish time
    private static final Object[][] ALBUMS = {{11, "Blue River", 1, "Chinese", "2015-01-01"},
            {12, "Paper Moon", 2, "Chinese", "2016-03-01"}, {13, "Silver Lines", 3, "English", "2017-02-01"},
            {14, "Morning Road", 4, "Chinese", "2017-05-01"}};
    // id, name, album id, playable (a song without files is listed but can't be played)
    private static final Object[][] SONGS = {{101, "Blue River", 11, true}, {102, "Rain on Stone", 11, false},
            {103, "Paper Moon", 12, true}, {104, "Quiet Light", 12, true}, {105, "Silver Lines", 13, true},
            {106, "Open Sky", 13, true}, {107, "Morning Road", 14, true}, {108, "River Song", 14, false}};
    // id, name, song ids
    private static final Object[][] CHANNELS = {{301, "Easy listening", new int[]{101, 104, 106}},
            {302, "Chinese pop", new int[]{102, 103, 107, 108}}};
    // id, title, song ids
    private static final Object[][] RANKS = {{401, "New songs", new int[]{107, 108, 105, 106}},
            {402, "Hot songs", new int[]{103, 101, 105}}};

    /** The paths asked for, in order. */

    public DongtingStandIn() {
        super(ADDRESS, 80);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Map<String, String> p = session.getParms();
        JsonObject out = answer(uri, p);
        if (out == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"code\":0}");
        }
        out.addProperty("code", 1);
        return newFixedLengthResponse(Response.Status.OK, "application/json", out.toString());
    }

    private JsonObject answer(String uri, Map<String, String> p) {
        int size = num(p.get("size"), 50), page = num(p.get("page"), 1);
        String q = p.get("q") == null ? "" : p.get("q").toLowerCase();
        Matcher m;
        JsonObject out = new JsonObject();
        List<Object[]> rows = new ArrayList<Object[]>();
        if ((m = Pattern.compile("/song/album/(\\d+)").matcher(uri)).matches()) {
            Object[] a = find(ALBUMS, num(m.group(1), 0));
            if (a == null) return null;
            for (Object[] s : SONGS) if (s[2].equals(a[0])) rows.add(s);
            JsonObject data = new JsonObject();
            data.addProperty("name", (String) a[1]);
            data.add("songList", songs(rows));
            out.add("data", data);
        } else if ((m = Pattern.compile("/song/singer/(\\d+)/(albums|songs)").matcher(uri)).matches()) {
            int singer = num(m.group(1), 0);
            for (Object[] a : ALBUMS) {
                if (!a[2].equals(singer)) continue;
                if (m.group(2).equals("albums")) rows.add(a);
                else for (Object[] s : SONGS) if (s[2].equals(a[0])) rows.add(s);
            }
            page(out, rows, size, page, m.group(2).equals("albums"));
            out.addProperty("page", page);
        } else if (uri.equals("/ttpod") && "getnewttpod".equals(p.get("a"))) {
            int id = num(p.get("id"), 0);
            JsonArray data = new JsonArray();
            if (id == GROUPS_LIST) {
                for (Object[] g : GROUPS) data.add(item((Integer) g[0], "title", (String) g[1]));
            } else if (id == RANKS_LIST) {
                for (Object[] r : RANKS) data.add(item((Integer) r[0], "title", (String) r[1]));
            } else {
                for (Object[] s : SINGERS) if (s[2].equals(id)) rows.add(s);
                for (Object[] s : slice(rows, size, page)) data.add(item((Integer) s[0], "name", (String) s[1]));
            }
            out.add("data", data);
        } else if (uri.equals("/channellist")) {
            JsonArray data = new JsonArray();
            for (Object[] c : CHANNELS) data.add(item((Integer) c[0], "name", (String) c[1]));
            out.add("data", data);
        } else if ((m = Pattern.compile("/channel/(channel|ranklist)/(\\d+)/songs").matcher(uri)).matches()) {
            Object[] list = find(m.group(1).equals("channel") ? CHANNELS : RANKS, num(m.group(2), 0));
            if (list == null) return null;
            for (int id : (int[]) list[2]) rows.add(find(SONGS, id));
            page(out, rows, size, page, false);
        } else if ((m = Pattern.compile("/(song|album)/search/old").matcher(uri)).matches()) {
            boolean albums = m.group(1).equals("album");
            for (Object[] r : albums ? ALBUMS : SONGS) {
                Object[] a = albums ? r : find(ALBUMS, (Integer) r[2]);
                if ((r[1] + " " + find(SINGERS, (Integer) a[2])[1]).toLowerCase().contains(q)) rows.add(r);
            }
            out.addProperty(albums ? "count" : "rows", rows.size());
            page(out, rows, size, page, albums);
        } else {
            return null;
        }
        return out;
    }

    private void page(JsonObject out, List<Object[]> rows, int size, int page, boolean albums) {
        JsonArray data = new JsonArray();
        for (Object[] r : slice(rows, size, page)) data.add(albums ? album(r) : song(r));
        out.addProperty("pageCount", (rows.size() + size - 1) / size);
        out.add("data", data);
    }

    private static List<Object[]> slice(List<Object[]> rows, int size, int page) {
        int from = Math.max(0, (page - 1) * size);
        return rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size));
    }

    private JsonObject item(int id, String nameKey, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty(nameKey, name);
        o.addProperty("pic_url", "http://api.dongting.com/img/" + id + ".jpg");
        return o;
    }

    private JsonArray songs(List<Object[]> rows) {
        JsonArray a = new JsonArray();
        for (Object[] s : rows) a.add(song(s));
        return a;
    }

    private JsonObject song(Object[] s) {
        Object[] album = find(ALBUMS, (Integer) s[2]);
        JsonObject o = new JsonObject();
        o.addProperty("songId", (Integer) s[0]);
        o.addProperty("name", (String) s[1]);
        o.addProperty("singerName", (String) find(SINGERS, (Integer) album[2])[1]);
        o.addProperty("albumName", (String) album[1]);
        JsonArray audition = new JsonArray(), urls = new JsonArray();
        if ((Boolean) s[3]) {
            audition.add(file(s[0], 32));
            urls.add(file(s[0], 128));
            urls.add(file(s[0], 320));
        }
        o.add("auditionList", audition);
        o.add("urlList", urls);
        return o;
    }

    private JsonObject file(Object songId, int bitRate) {
        JsonObject f = new JsonObject();
        f.addProperty("url", "http://api.dongting.com/media/" + songId + "_" + bitRate + ".mp3");
        f.addProperty("bitRate", bitRate);
        return f;
    }

    private JsonObject album(Object[] a) {
        StringBuilder ids = new StringBuilder();
        for (Object[] s : SONGS) if (s[2].equals(a[0])) ids.append(ids.length() == 0 ? "" : ",").append(s[0]);
        JsonObject o = new JsonObject();
        o.addProperty("_id", (Integer) a[0]);
        o.addProperty("name", (String) a[1]);
        o.addProperty("singer_name", (String) find(SINGERS, (Integer) a[2])[1]);
        o.addProperty("lang", (String) a[3]);
        o.addProperty("publish_time", (String) a[4]);
        o.addProperty("song_ids", ids.toString());
        o.addProperty("pic200", "http://api.dongting.com/img/album/" + a[0] + "_200.jpg");
        return o;
    }

    private static Object[] find(Object[][] rows, int id) {
        for (Object[] r : rows) if (r[0].equals(id)) return r;
        return null;
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public DongtingStandIn begin() throws IOException {
        start(SOCKET_READ_TIMEOUT, false);
        return this;
    }
}
