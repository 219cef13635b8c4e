/*
 * Stands for the Qingting open API (the host api.open.qingting.fm, over HTTPS), which can't be had here: a
 * small HTTPS server answering the requests of the app's qingting/http classes and of the fm.qingting SDK:
 * the client-credentials token, the categories, a category's attributes, the live category (regions and
 * kinds of channel), the channels of an attribute, an album's programs and a program, from a small catalog
 * it builds. Data requests need a token it issued. It serves the stand-in certificate (StandInTls), which
 * the run trusts; the run points the host name at it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.net.ssl.SSLContext;

public class QingtingStandIn {

    public static final String HOST = "127.0.0.30";
    public static final String HOST_NAME = "api.open.qingting.fm";
    public static final int LIVE_CATEGORY = 5;
    static final int EXPIRES_IN = 7200;

    // The catalog: on-demand categories, each with one attribute group; regions and kinds of live channel.
    static final String[] CATEGORIES = {"Music", "News", "Talk", "History", "Women", "Comedy", "Children",
            "Technology"};
    static final String[] ATTRIBUTES = {"Classics", "Popular", "New"};
    static final String[] REGIONS = {"Beijing", "Shanghai", "Tianjin", "Chongqing", "Guangdong", "Zhejiang",
            "Jiangsu", "Sichuan", "Hubei", "Hunan", "Fujian", "Shandong"};
    static final String[] LIVE_KINDS = {"National", "Internet"};
    static final int ALBUMS_PER_ATTRIBUTE = 4;
    static final int PROGRAMS_PER_ALBUM = 12;

    private final HttpsServer server;
    private final String clientId, clientSecret;
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Channel> channels = new ArrayList<>();

    static class Channel {
        int id, categoryId, attributeId, programCount;
        String title;
        boolean live;
    }

    /** Answers on host:port; only the client clientId / clientSecret gets a token. */
    public QingtingStandIn(String host, int port, String clientId, String clientSecret) throws Exception {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        buildCatalog();
        SSLContext ssl = StandInTls.serverContext();
        StandInTls.trust();
        server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /** The stand-in on 127.0.0.30:443 for the client the app and the manifest name. */
    public static QingtingStandIn start() throws Exception {
        return start("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
    }

    public static QingtingStandIn start(String clientId, String clientSecret) throws Exception {
        QingtingStandIn standIn = new QingtingStandIn(HOST, 443, clientId, clientSecret);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The methods, paths and queries received, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void buildCatalog() {
        int id = 1000;
        for (int c = 0; c < CATEGORIES.length; c++) {
            for (int a = 0; a < ATTRIBUTES.length; a++) {
                for (int i = 1; i <= ALBUMS_PER_ATTRIBUTE; i++) {
                    Channel channel = new Channel();
                    channel.id = ++id;
                    channel.categoryId = categoryId(c);
                    channel.attributeId = attributeId(c, a);
                    channel.title = CATEGORIES[c] + " " + ATTRIBUTES[a] + " " + i;
                    channel.programCount = PROGRAMS_PER_ALBUM;
                    channels.add(channel);
                }
            }
        }
        id = 3000;
        for (int r = 0; r < REGIONS.length + LIVE_KINDS.length; r++) {
            String name = r < REGIONS.length ? REGIONS[r] : LIVE_KINDS[r - REGIONS.length];
            for (int i = 1; i <= 3; i++) {
                Channel channel = new Channel();
                channel.id = ++id;
                channel.categoryId = LIVE_CATEGORY;
                channel.attributeId = liveAttributeId(r);
                channel.title = name + " Radio " + i;
                channel.live = true;
                channels.add(channel);
            }
        }
    }

    static int categoryId(int index) {
        return 10 + index;
    }

    static int attributeId(int category, int attribute) {
        return categoryId(category) * 10 + attribute;
    }

    static int liveAttributeId(int index) {
        return 500 + index;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        byte[] requestBody = exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        Map<String, String> query = XimalayaStandIn.parseQuery(rawQuery);
        JsonObject reply;
        int status = 200;
        Matcher m;
        if (path.equals("/access")) {
            reply = access(exchange.getRequestHeaders().getFirst("Authorization"),
                    XimalayaStandIn.parseQuery(new String(requestBody, StandardCharsets.UTF_8)));
            if (reply.has("errorno")) {
                status = 401;
            }
        } else if (!validToken(query.get("access_token"))) {
            status = 401;
            reply = error(20001, "invalid access token");
        } else if (path.equals("/v6/media/categories")) {
            reply = categories();
        } else if ((m = XimalayaStandIn.match("/v6/media/categories/(\\d+)", path)) != null) {
            reply = attributes(Integer.parseInt(m.group(1)));
        } else if ((m = XimalayaStandIn.match("/v6/media/categories/(\\d+)/channels/order/0(?:/attr/(\\d+))?/curpage/(\\d+)/pagesize/(\\d+)",
                path)) != null) {
            reply = channels(Integer.parseInt(m.group(1)), m.group(2) == null ? -1 : Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
        } else if ((m = XimalayaStandIn.match("/v6/media/channelondemands/(\\d+)/programs/curpage/(\\d+)/pagesize/(\\d+)", path)) != null) {
            reply = programs(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } else if ((m = XimalayaStandIn.match("/v6/media/programs/(\\d+)", path)) != null) {
            reply = program(Integer.parseInt(m.group(1)));
        } else {
            status = 404;
            reply = error(404, "no such resource");
        }
        if (reply == null) {
            status = 404;
            reply = error(404, "no such resource");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The client's id and secret come as HTTP Basic or as form fields; a token lasts EXPIRES_IN seconds. */
    private JsonObject access(String authorization, Map<String, String> form) {
        String id = form.get("client_id"), secret = form.get("client_secret");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon > 0) {
                id = pair.substring(0, colon);
                secret = pair.substring(colon + 1);
            }
        }
        if (!clientId.equals(id) || !clientSecret.equals(secret)) {
            return error(401, "invalid client");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            tokens.put(token, System.currentTimeMillis() + EXPIRES_IN * 1000L);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("expires_in", EXPIRES_IN);
        return reply;
    }

    private synchronized boolean validToken(String token) {
        Long expires = token == null ? null : tokens.get(token);
        return expires != null && expires > System.currentTimeMillis();
    }

    private JsonObject categories() {
        JsonArray data = new JsonArray();
        for (int c = 0; c < CATEGORIES.length; c++) {
            data.add(entry(categoryId(c), CATEGORIES[c]));
        }
        return ok(data);
    }

    /** An on-demand category has one group of attributes; the live category has the regions, then the kinds. */
    private JsonObject attributes(int categoryId) {
        JsonArray data = new JsonArray();
        if (categoryId == LIVE_CATEGORY) {
            JsonArray regions = new JsonArray(), kinds = new JsonArray();
            for (int r = 0; r < REGIONS.length + LIVE_KINDS.length; r++) {
                if (r < REGIONS.length) {
                    regions.add(entry(liveAttributeId(r), REGIONS[r]));
                } else {
                    kinds.add(entry(liveAttributeId(r), LIVE_KINDS[r - REGIONS.length]));
                }
            }
            data.add(group(1, "Regions", regions));
            data.add(group(2, "Kinds", kinds));
            return ok(data);
        }
        int c = categoryId - categoryId(0);
        if (c < 0 || c >= CATEGORIES.length) {
            return null;
        }
        JsonArray values = new JsonArray();
        for (int a = 0; a < ATTRIBUTES.length; a++) {
            values.add(entry(attributeId(c, a), ATTRIBUTES[a]));
        }
        data.add(group(categoryId * 10, "Kinds", values));
        return ok(data);
    }

    /** The channels of a category (of one attribute when attributeId >= 0), page curPage (from 1) of pageSize. */
    private JsonObject channels(int categoryId, int attributeId, int curPage, int pageSize) {
        List<Channel> found = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.categoryId == categoryId && (attributeId < 0 || channel.attributeId == attributeId)) {
                found.add(channel);
            }
        }
        JsonArray data = new JsonArray();
        for (Channel channel : page(found, curPage, pageSize)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", channel.id);
            item.addProperty("title", channel.title);
            item.addProperty("description", (channel.live ? "Live: " : "Programs of ") + channel.title);
            item.add("thumbs", null);
            if (!channel.live) {
                JsonObject detail = new JsonObject();
                detail.addProperty("program_count", channel.programCount);
                item.add("detail", detail);
            }
            data.add(item);
        }
        JsonObject reply = ok(data);
        reply.addProperty("total", found.size());
        return reply;
    }

    private Channel channel(int id) {
        for (Channel channel : channels) {
            if (channel.id == id) {
                return channel;
            }
        }
        return null;
    }

    /** Program p (from 1) of album a has the id a * 100 + p. */
    private JsonObject programs(int channelId, int curPage, int pageSize) {
        Channel channel = channel(channelId);
        if (channel == null || channel.live) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        for (int p = 1; p <= channel.programCount; p++) {
            ids.add(channelId * 100 + p);
        }
        JsonArray data = new JsonArray();
        for (int id : page(ids, curPage, pageSize)) {
            data.add(programJson(channel, id));
        }
        JsonObject reply = ok(data);
        reply.addProperty("total", ids.size());
        return reply;
    }

    private JsonObject program(int programId) {
        Channel channel = channel(programId / 100);
        if (channel == null || channel.live || programId % 100 < 1 || programId % 100 > channel.programCount) {
            return null;
        }
        JsonArray data = new JsonArray();
        data.add(programJson(channel, programId));
        JsonObject reply = ok(data);
        reply.addProperty("total", 1);
        return reply;
    }

    private static JsonObject programJson(Channel channel, int programId) {
        JsonObject item = new JsonObject();
        item.addProperty("id", programId);
        item.addProperty("title", channel.title + " - part " + (programId % 100));
        item.addProperty("duration", 600 + (programId % 100) * 60);
        JsonObject media = new JsonObject();
        media.addProperty("id", programId);
        JsonArray urls = new JsonArray();
        JsonObject url = new JsonObject();
        url.addProperty("bitrate", 24);
        url.addProperty("file_path", "m4a/" + channel.id + "/" + programId + "_24k.m4a");
        urls.add(url);
        media.add("bitrates_url", urls);
        item.add("mediainfo", media);
        return item;
    }

    private static <T> List<T> page(List<T> all, int curPage, int pageSize) {
        int from = Math.max(0, (curPage - 1) * pageSize);
        if (pageSize <= 0 || from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static JsonObject entry(int id, String name) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("name", name);
        return entry;
    }

    private static JsonObject group(int id, String name, JsonArray values) {
        JsonObject group = entry(id, name);
        group.add("values", values);
        return group;
    }

    private static JsonObject ok(JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorno", 0);
        reply.addProperty("errormsg", "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int errorno, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorno", errorno);
        reply.addProperty("errormsg", message);
        return reply;
    }
}
