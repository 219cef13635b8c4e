// Stand-in for the Xiami music api server (can't be had here): answers the api methods the app
// sends (GET /api?method=...&api_sig=...) from a small catalog of artists, albums, songs,
// collections and charts, paging and searching by the request's parameters. Listens on
// 127.0.0.40:80; the test run's hosts file points api.xiami.com at it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvanix.core.api.ApiClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves every answer from the fixed in-memory tables below instead of a live catalog, so two runs
 * give the same results, apart from the daily recommendation order, which follows the local clock.
 * Each request is checked against the md5 of its sorted parameters before any method is looked up.
 * Any method not matched in answer() comes back with state 1 and null data.
 */
public class XiamiStandIn extends NanoHTTPD {
    public static final String ADDRESS = "127.0.0.40";

    // id, name, english name, word-book type, fans
    private static final Object[][] ARTISTS = {
            {1, "Zhou Lan", "Lan Zhou", "chinese_M", 5200},
            {2, "Wang Fei", "Faye Wang", "chinese_F", 8000},
            {3, "Five Moons", "Five Moons", "chinese_B", 3100},
            {4, "Anna Grey", "Anna Grey", "western", 4100},
            {5, "Li Ming", "Ming Li", "chinese_M", 2300},
    };
    // id, name, artist id, description
    private static final Object[][] ALBUMS = {
            {11, "Blue River", 1, "First album"}, {12, "Night Train", 1, "Live songs"},
            {13, "Paper Moon", 2, "Ballads"}, {14, "Echoes", 3, "Band album"},
            {15, "Silver Lines", 4, "Debut"}, {16, "Morning Road", 5, "Folk songs"},
    };
    // id, name, album id, length (s), plays, release day
    private static final Object[][] SONGS = {
            {101, "Blue River", 11, 215, 900, 20150101}, {102, "Rain on Stone", 11, 187, 450, 20150101},
            {103, "Night Train", 12, 240, 1200, 20150601}, {104, "Last Station", 12, 201, 300, 20150601},
            {105, "Paper Moon", 13, 230, 2000, 20160301}, {106, "Quiet Light", 13, 198, 700, 20160301},
            {107, "Echoes", 14, 260, 1500, 20160901}, {108, "Drum Heart", 14, 175, 200, 20160901},
            {109, "Silver Lines", 15, 222, 1100, 20170201}, {110, "Open Sky", 15, 205, 650, 20170201},
            {111, "Morning Road", 16, 233, 800, 20170501}, {112, "River Song", 16, 190, 350, 20170501},
    };
    // id, name, description, song ids
    private static final Object[][] COLLECTS = {
            {201, "Rainy Day", "Songs for rain", new int[]{102, 105, 106, 112}},
            {202, "Road Trip", "Songs for the road", new int[]{103, 104, 110, 111}},
            {203, "Evening Calm", "Quiet songs", new int[]{101, 106, 109}},
    };

    /** The methods asked for, in order. */

    public XiamiStandIn() {
        super(ADDRESS, 80);
    }

    public static String logo(String kind, Object id) {
        return "http://" + ApiClient.HOST + "/img/" + kind + "/" + id + ".jpg";
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> p = session.getParms();
        TreeMap<String, String> signed = new TreeMap<String, String>(p);
        String sig = signed.remove("api_sig");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            plain.append(e.getKey()).append(e.getValue());
        }
        try {
            if (!session.getUri().equals("/api") || p.get("api_key") == null || !ApiClient.md5(plain.toString()).equals(sig)) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "bad request signature");
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
        String method = p.get("method");
        JsonElement data = answer(method, p);
        JsonObject out = new JsonObject();
        out.addProperty("state", data == null ? 1 : 0);
        out.addProperty("message", data == null ? "no such item or method" : "ok");
        out.add("data", data);
        return newFixedLengthResponse(Response.Status.OK, "application/json", out.toString());
    }

    private JsonElement answer(String method, Map<String, String> p) {
        int limit = num(p, "limit", 20), page = num(p, "page", 1);
        String key = p.get("key") == null ? "" : p.get("key").toLowerCase();
        List<Object[]> songs = new ArrayList<Object[]>();
        if ("recommend.daily-songs".equals(method)) {
            // a different order each day: the catalog turned by the day of the year
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            for (int i = 0; i < SONGS.length; i++) songs.add(SONGS[(i + day) % SONGS.length]);
            return recommend(songs, limit, "daily");
        } else if ("recommend.hot-songs".equals(method)) {
            songs = sorted(SONGS, 4);
            return recommend(songs, limit, "hot");
        } else if ("recommend.back-songs".equals(method)) {
            songs = sorted(SONGS, 5);
            java.util.Collections.reverse(songs);
            return recommend(songs, limit, "back");
        } else if ("song.detail".equals(method)) {
            Object[] s = find(SONGS, num(p, "song_id", 0));
            if (s == null) return null;
            JsonObject o = song(s);
            String url = "http://" + ApiClient.HOST + "/media/" + s[0] + ".mp3";
            o.addProperty("listen_file", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
            return o;
        } else if ("album.detail".equals(method)) {
            Object[] a = find(ALBUMS, num(p, "album_id", 0));
            if (a == null) return null;
            JsonObject o = album(a);
            for (Object[] s : SONGS) if (s[2].equals(a[0])) songs.add(s);
            o.add("songs", songList(songs));
            return o;
        } else if ("artist.albums".equals(method) || "search.albums".equals(method)) {
            List<Object[]> albums = new ArrayList<Object[]>();
            for (Object[] a : ALBUMS) {
                if (method.startsWith("artist") ? a[2].equals(num(p, "artist_id", 0))
                        : (a[1] + " " + find(ARTISTS, (Integer) a[2])[1]).toLowerCase().contains(key)) albums.add(a);
            }
            return page(albums, limit, page, "albums", this::album);
        } else if ("artist.hot-songs".equals(method) || "search.songs".equals(method)) {
            for (Object[] s : sorted(SONGS, 4)) {
                Object[] a = find(ALBUMS, (Integer) s[2]);
                if (method.startsWith("artist") ? a[2].equals(num(p, "artist_id", 0))
                        : (s[1] + " " + find(ARTISTS, (Integer) a[2])[1] + " " + a[1]).toLowerCase().contains(key)) songs.add(s);
            }
            return page(songs, limit, page, "songs", this::song);
        } else if ("artist.wordbook".equals(method)) {
            List<Object[]> artists = new ArrayList<Object[]>();
            for (Object[] a : ARTISTS) if (a[3].equals(p.get("type"))) artists.add(a);
            return page(artists, limit, page, "artists", a -> {
                JsonObject o = new JsonObject();
                o.addProperty("artist_id", (Integer) a[0]);
                o.addProperty("artist_name", (String) a[1]);
                o.addProperty("english_name", (String) a[2]);
                o.addProperty("artist_logo", logo("artist", a[0]));
                o.addProperty("count_likes", (Integer) a[4]);
                return o;
            });
        } else if ("collect.recommend".equals(method)) {
            List<Object[]> all = new ArrayList<Object[]>(java.util.Arrays.asList(COLLECTS));
            return page(all, limit, page, "collects", this::collect);
        } else if ("collect.detail".equals(method)) {
            Object[] c = find(COLLECTS, num(p, "list_id", 0));
            if (c == null) return null;
            JsonObject o = collect(c);
            for (int id : (int[]) c[3]) songs.add(find(SONGS, id));
            o.add("songs", songList(songs));
            return o;
        } else if ("rank.list".equals(method)) {
            JsonArray groups = new JsonArray();
            groups.add(rankGroup("Xiami charts", new String[]{"New songs", "Hot songs"},
                    sorted(SONGS, 5), sorted(SONGS, 4)));
            List<Object[]> chinese = new ArrayList<Object[]>(), western = new ArrayList<Object[]>();
            for (Object[] s : sorted(SONGS, 4)) {
                String type = (String) find(ARTISTS, (Integer) find(ALBUMS, (Integer) s[2])[2])[3];
                (type.startsWith("chinese") ? chinese : western).add(s);
            }
            groups.add(rankGroup("Region charts", new String[]{"Chinese", "Western"}, chinese, western));
            return groups;
        }
        return null;
    }

    private JsonObject rankGroup(String title, String[] names, List<Object[]>... lists) {
        JsonObject g = new JsonObject();
        g.addProperty("title", title);
        JsonArray items = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("title", names[i]);
            item.addProperty("logo", logo("rank", title.length() + i));
            // Every chart item carries the same hard-coded update date, whatever songs it lists,
            // and its logo id comes from the group title's length plus the item index.
            item.addProperty("update_date", "2017-06-01");
            item.add("songs", songList(lists[i]));
            items.add(item);
        }
        g.add("items", items);
        return g;
    }

    private JsonObject recommend(List<Object[]> songs, int limit, String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("logo", logo("recommend", kind));
        o.add("songs", songList(songs.subList(0, Math.min(limit, songs.size()))));
        return o;
    }

    private JsonObject page(List<Object[]> all, int limit, int page, String name, java.util.function.Function<Object[], JsonObject> f) {
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("more", page * limit < all.size());
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(all.size(), page * limit); i++) items.add(f.apply(all.get(i)));
        o.add(name, items);
        return o;
    }

    private JsonArray songList(List<Object[]> songs) {
        JsonArray a = new JsonArray();
        for (Object[] s : songs) a.add(song(s));
        return a;
    }

    private JsonObject song(Object[] s) {
        Object[] album = find(ALBUMS, (Integer) s[2]);
        JsonObject o = new JsonObject();
        o.addProperty("song_id", (Integer) s[0]);
        o.addProperty("song_name", (String) s[1]);
        o.addProperty("artist_name", (String) find(ARTISTS, (Integer) album[2])[1]);
        o.addProperty("album_id", (Integer) album[0]);
        o.addProperty("album_name", (String) album[1]);
        o.addProperty("album_logo", logo("album", album[0]));
        o.addProperty("length", (Integer) s[3]);
        return o;
    }

    private JsonObject album(Object[] a) {
        JsonObject o = new JsonObject();
        o.addProperty("album_id", (Integer) a[0]);
        o.addProperty("album_name", (String) a[1]);
        o.addProperty("album_logo", logo("album", a[0]));
        o.addProperty("artist_name", (String) find(ARTISTS, (Integer) a[2])[1]);
        o.addProperty("description", (String) a[3]);
        int count = 0;
        for (Object[] s : SONGS) if (s[2].equals(a[0])) count++;
        o.addProperty("song_count", count);
        return o;
    }

    private JsonObject collect(Object[] c) {
        JsonObject o = new JsonObject();
        o.addProperty("list_id", (Integer) c[0]);
        o.addProperty("collect_name", (String) c[1]);
        o.addProperty("collect_logo", logo("collect", c[0]));
        o.addProperty("description", (String) c[2]);
        o.addProperty("song_count", ((int[]) c[3]).length);
        return o;
    }

    /** The rows sorted by a number column, largest first. */
    private static List<Object[]> sorted(Object[][] rows, final int column) {
        List<Object[]> list = new ArrayList<Object[]>(java.util.Arrays.asList(rows));
        list.sort(Comparator.comparing((Object[] r) -> (Integer) r[column]).reversed());
        return list;
    }

    private static Object[] find(Object[][] rows, int id) {
        for (Object[] r : rows) if (r[0].equals(id)) return r;
        return null;
    }

    private static int num(Map<String, String> p, String name, int dflt) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public XiamiStandIn begin() throws IOException {
        start(SOCKET_READ_TIMEOUT, false);
        return this;
    }
}
