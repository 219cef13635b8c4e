/*
 * Stands for the Ximalaya open API (the host 3rd.ximalaya.com), which can't be had here: a small HTTP server
 * answering the requests the app's ximalaya/http classes send (categories, tags, hot albums, an album's tracks,
 * presenter categories, hot presenters, a presenter's albums, and the album, track and presenter searches)
 * from a small catalog it builds, filtering and paging by the request. The run points the host name at it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves replies from a catalog built once in the constructor rather than from live data, so the
 * categories, albums, tracks and presenters are the same on every run. It listens until stop() is
 * called. Every request is recorded before it is answered, so a caller can read back what was
 * asked through requests(); that log is something this class offers on top of answering.
 */
public class XimalayaStandIn {

    public static final String HOST = "127.0.0.20";

    // The catalog: categories with their tags, presenter categories with their presenters, albums, tracks.
    static final String[] CATEGORIES = {"Audiobooks", "Music", "Entertainment", "Crosstalk", "Children", "History",
            "Technology"};
    static final String[] TAGS = {"Classics", "Popular", "New"};
    static final String[] ZHUBO_CATEGORIES = {"Storytellers", "Musicians"};
    static final int ZHUBOS_PER_CATEGORY = 12;

    private final HttpServer server;
    private final List<Album> albums = new ArrayList<>();
    private final List<Zhubo> zhubos = new ArrayList<>();
    /**
     * Guarded by this object's lock, both where handle() appends to it and in requests(), because
     * the HTTP server may call handle() on several threads.
     */
    private final List<String> requests = new ArrayList<>();

    static class Zhubo {
        int uid, categoryId;
        String nickname;
    }

    static class Album {
        int id, categoryId, plays;
        String tag, title;
        Zhubo zhubo;
        List<String> tracks = new ArrayList<>();
    }

    public XimalayaStandIn(String host, int port) throws IOException {
        buildCatalog();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
    }

    public static XimalayaStandIn start() throws IOException {
        XimalayaStandIn standIn = new XimalayaStandIn(HOST, 80);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths and queries received, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void buildCatalog() {
        for (int c = 0; c < ZHUBO_CATEGORIES.length; c++) {
            for (int z = 1; z <= ZHUBOS_PER_CATEGORY; z++) {
                Zhubo zhubo = new Zhubo();
                zhubo.uid = (c + 1) * 100 + z;
                zhubo.categoryId = c + 1;
                zhubo.nickname = ZHUBO_CATEGORIES[c].substring(0, ZHUBO_CATEGORIES[c].length() - 1) + " " + z;
                zhubos.add(zhubo);
            }
        }
        // Every category has albums under each tag; the first tag of a category has more than two pages of ten.
        int n = 0;
        for (int c = 1; c <= CATEGORIES.length; c++) {
            for (int t = 0; t < TAGS.length; t++) {
                int count = t == 0 ? 25 : 4;
                for (int k = 1; k <= count; k++) {
                    Album album = new Album();
                    album.id = c * 1000 + t * 100 + k;
                    album.categoryId = c;
                    album.tag = TAGS[t];
                    album.title = CATEGORIES[c - 1] + " " + TAGS[t] + " " + k;
                    album.zhubo = zhubos.get(n++ % zhubos.size());
                    album.plays = 1000 * k;
                    int tracks = k == 1 ? 45 : 3;
                    for (int i = 1; i <= tracks; i++) {
                        album.tracks.add(album.title + " - part " + i);
                    }
                    albums.add(album);
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        Map<String, String> query = parseQuery(rawQuery);
        JsonObject reply;
        int status = 200;
        Matcher m;
        if (!query.containsKey("i_am") || query.get("i_am").isEmpty()) {
            reply = error(401, "missing i_am");
        } else if (path.equals("/categories")) {
            reply = categories();
        } else if ((m = match("/categories/(\\d+)/tags", path)) != null) {
            reply = tags(Integer.parseInt(m.group(1)));
        } else if ((m = match("/categories/(\\d+)/hot_albums", path)) != null) {
            int categoryId = Integer.parseInt(m.group(1));
            String tag = query.get("tag");
            List<Album> found = new ArrayList<>();
            for (Album album : albums) {
                if (album.categoryId == categoryId && (tag == null || tag.isEmpty() || album.tag.equals(tag))) {
                    found.add(album);
                }
            }
            reply = categoryExists(categoryId) ? albumPage(found, query) : error(404, "no such category");
            if (reply.get("ret").getAsInt() == 0) {
                reply.addProperty("category_id", categoryId);
                reply.addProperty("tag_name", tag);
            }
        } else if ((m = match("/albums/(\\d+)/tracks", path)) != null) {
            reply = tracks(findAlbum(Integer.parseInt(m.group(1))), query);
        } else if (path.equals("/zhubo_categories")) {
            reply = zhuboCategories();
        } else if ((m = match("/zhubo_categories/(\\d+)/hot_zhubos", path)) != null) {
            int categoryId = Integer.parseInt(m.group(1));
            List<Zhubo> found = new ArrayList<>();
            for (Zhubo zhubo : zhubos) {
                if (zhubo.categoryId == categoryId) {
                    found.add(zhubo);
                }
            }
            reply = categoryId >= 1 && categoryId <= ZHUBO_CATEGORIES.length ? zhuboPage(found, query)
                    : error(404, "no such presenter category");
            if (reply.get("ret").getAsInt() == 0) {
                reply.addProperty("category_id", categoryId);
            }
        } else if ((m = match("/zhubo/(\\d+)/albums", path)) != null) {
            int uid = Integer.parseInt(m.group(1));
            List<Album> found = new ArrayList<>();
            for (Album album : albums) {
                if (album.zhubo.uid == uid) {
                    found.add(album);
                }
            }
            reply = findZhubo(uid) != null ? albumPage(found, query) : error(404, "no such presenter");
        } else if (path.equals("/search/albums")) {
            String q = keyword(query);
            List<Album> found = new ArrayList<>();
            for (Album album : albums) {
                if (!q.isEmpty() && album.title.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(album);
                }
            }
            reply = albumPage(found, query);
        } else if (path.equals("/search/tracks")) {
            String q = keyword(query);
            JsonArray found = new JsonArray();
            for (Album album : albums) {
                for (int i = 0; i < album.tracks.size(); i++) {
                    if (!q.isEmpty() && album.tracks.get(i).toLowerCase(Locale.ROOT).contains(q)) {
                        found.add(track(album, i));
                    }
                }
            }
            reply = page(found, query, "tracks");
        } else if (path.equals("/search/zhubos")) {
            String q = keyword(query);
            List<Zhubo> found = new ArrayList<>();
            for (Zhubo zhubo : zhubos) {
                if (!q.isEmpty() && zhubo.nickname.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(zhubo);
                }
            }
            reply = zhuboPage(found, query);
        } else {
            status = 404;
            reply = error(404, "no such path");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject categories() {
        JsonArray list = new JsonArray();
        for (int c = 1; c <= CATEGORIES.length; c++) {
            JsonObject category = new JsonObject();
            category.addProperty("id", c);
            category.addProperty("title", CATEGORIES[c - 1]);
            category.addProperty("cover_url", coverUrl("category", c));
            list.add(category);
        }
        JsonObject reply = ok();
        reply.add("categories", list);
        return reply;
    }

    private JsonObject tags(int categoryId) {
        if (!categoryExists(categoryId)) {
            return error(404, "no such category");
        }
        JsonArray list = new JsonArray();
        for (int t = 0; t < TAGS.length; t++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("name", TAGS[t]);
            tag.addProperty("cover_url_small", coverUrl("tag", categoryId * 10 + t));
            tag.addProperty("cover_url_large", coverUrl("tag", categoryId * 10 + t));
            list.add(tag);
        }
        JsonObject reply = ok();
        reply.add("tags", list);
        return reply;
    }

    private JsonObject tracks(Album album, Map<String, String> query) {
        if (album == null) {
            return error(404, "no such album");
        }
        boolean ascending = !"false".equals(query.get("is_asc"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < album.tracks.size(); i++) {
            list.add(track(album, ascending ? i : album.tracks.size() - 1 - i));
        }
        JsonObject reply = page(list, query, null);
        JsonObject albumJson = albumJson(album);
        albumJson.add("tracks", reply.remove("items"));
        reply.add("album", albumJson);
        return reply;
    }

    private JsonObject zhuboCategories() {
        JsonArray list = new JsonArray();
        for (int c = 1; c <= ZHUBO_CATEGORIES.length; c++) {
            JsonObject category = new JsonObject();
            category.addProperty("id", c);
            category.addProperty("title", ZHUBO_CATEGORIES[c - 1]);
            list.add(category);
        }
        JsonObject reply = ok();
        reply.add("zhubo_categories", list);
        return reply;
    }

    private JsonObject albumPage(List<Album> found, Map<String, String> query) {
        JsonArray list = new JsonArray();
        for (Album album : found) {
            list.add(albumJson(album));
        }
        return page(list, query, "albums");
    }

    private JsonObject zhuboPage(List<Zhubo> found, Map<String, String> query) {
        JsonArray list = new JsonArray();
        for (Zhubo zhubo : found) {
            int albumCount = 0, trackCount = 0;
            for (Album album : albums) {
                if (album.zhubo == zhubo) {
                    albumCount++;
                    trackCount += album.tracks.size();
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("uid", zhubo.uid);
            json.addProperty("nickname", zhubo.nickname);
            json.addProperty("avatar_url_small", coverUrl("zhubo", zhubo.uid));
            json.addProperty("avatar_url_middle", coverUrl("zhubo", zhubo.uid));
            json.addProperty("avatar_url_large", coverUrl("zhubo", zhubo.uid));
            json.addProperty("albums_count", albumCount);
            json.addProperty("tracks_count", trackCount);
            json.addProperty("ptitle", ZHUBO_CATEGORIES[zhubo.categoryId - 1]);
            json.addProperty("person_describe", zhubo.nickname + " tells stories");
            json.addProperty("zhubo_category_id", zhubo.categoryId);
            json.addProperty("zhubo_category_title", ZHUBO_CATEGORIES[zhubo.categoryId - 1]);
            list.add(json);
        }
        return page(list, query, "zhubos");
    }

    /** The page the request asks for (page from 1, per_page items), with the total over all pages. */
    private JsonObject page(JsonArray all, Map<String, String> query, String key) {
        int page = intParam(query, "page", 1);
        int perPage = intParam(query, "per_page", 20);
        if (page < 1 || perPage < 0) {
            return error(400, "bad page");
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            items.add(all.get(i));
        }
        JsonObject reply = ok();
        reply.addProperty("total_count", all.size());
        reply.addProperty("page", page);
        reply.addProperty("per_page", perPage);
        reply.add(key == null ? "items" : key, items);
        return reply;
    }

    private JsonObject albumJson(Album album) {
        JsonObject json = new JsonObject();
        json.addProperty("id", album.id);
        json.addProperty("title", album.title);
        json.addProperty("intro", "Stories of " + album.title);
        json.addProperty("nickname", album.zhubo.nickname);
        json.addProperty("tracks_count", album.tracks.size());
        json.addProperty("plays_count", album.plays);
        json.addProperty("cover_url_middle", coverUrl("album", album.id));
        json.addProperty("cover_url_large", coverUrl("album", album.id));
        return json;
    }

    private JsonObject track(Album album, int index) {
        int id = album.id * 100 + index + 1;
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", album.tracks.get(index));
        json.addProperty("nickname", album.zhubo.nickname);
        json.addProperty("duration", 180 + index * 1.5);
        json.addProperty("play_url_64", "http://3rd.ximalaya.com/audio/" + id + ".m4a");
        json.addProperty("cover_url_large", coverUrl("album", album.id));
        return json;
    }

    private Album findAlbum(int id) {
        for (Album album : albums) {
            if (album.id == id) {
                return album;
            }
        }
        return null;
    }

    private Zhubo findZhubo(int uid) {
        for (Zhubo zhubo : zhubos) {
            if (zhubo.uid == uid) {
                return zhubo;
            }
        }
        return null;
    }

    private static boolean categoryExists(int categoryId) {
        return categoryId >= 1 && categoryId <= CATEGORIES.length;
    }

    private static String coverUrl(String kind, int id) {
        return "http://3rd.ximalaya.com/covers/" + kind + "/" + id + ".jpg";
    }

    private static String keyword(Map<String, String> query) {
        String q = query.get("q");
        return q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        return reply;
    }

    private static JsonObject error(int ret, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.addProperty("errmsg", message);
        return reply;
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
