// Stand-in for Spotify's web API (api.spotify.com, HTTPS), which can't be had here. Answers the
// paths the app calls (/v1/browse/categories, /v1/browse/categories/{id}/playlists,
// /v1/users/spotify/playlists/{id}/tracks) from the directory in standin/spotify.json, for a
// Bearer token it was given; any other token gets the 401 error. The run points api.spotify.com
// at ADDRESS.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves three read-only Spotify web API paths from a JSON directory loaded once, over TLS, for
 * Bearer tokens passed to addToken. Replies hold only items and total, without the href, limit,
 * offset, next and previous fields of Spotify's paging objects, and offset is never read.
 */
public class SpotifyStandIn extends NanoHTTPD {

    public static final String ADDRESS = "127.0.0.60";

    private final JsonObject mDirectory;
    private final Set<String> mTokens = new HashSet<String>();

    public SpotifyStandIn() throws Exception {
        super(ADDRESS, 443);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/spotify.json")) {
            mDirectory = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
        StandInTls.secure(this);
    }

    /** An access token the accounts service handed out, which this API then accepts. */
    public void addToken(String token) {
        mTokens.add(token);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String auth = session.getHeaders().get("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !mTokens.contains(auth.substring(7))) {
            return error(Response.Status.UNAUTHORIZED, "Invalid access token");
        }
        String[] path = session.getUri().split("/");
        if (session.getUri().equals("/v1/browse/categories")) {
            List<String> limit = session.getParameters().get("limit");
            // Any integer is taken as the page size, where Spotify rejects limits outside 1 to 50;
            // a non-number throws instead of giving an error reply.
            int max = limit == null ? 20 : Integer.parseInt(limit.get(0));
            JsonArray items = new JsonArray();
            for (JsonElement e : mDirectory.getAsJsonArray("categories")) {
                if (items.size() < max) {
                    items.add(copy(e.getAsJsonObject(), "id", "name", "icons"));
                }
            }
            return page("categories", items, mDirectory.getAsJsonArray("categories").size());
        }
        // /v1/browse/categories/{id}/playlists
        if (path.length == 6 && path[2].equals("browse") && path[5].equals("playlists")) {
            JsonObject category = find(mDirectory.getAsJsonArray("categories"), path[4]);
            if (category != null) {
                JsonArray items = new JsonArray();
                for (JsonElement e : category.getAsJsonArray("playlists")) {
                    items.add(copy(e.getAsJsonObject(), "id", "name", "images"));
                }
                return page("playlists", items, items.size());
            }
        }
        // /v1/users/spotify/playlists/{id}/tracks
        if (path.length == 7 && path[2].equals("users") && path[6].equals("tracks")) {
            for (JsonElement c : mDirectory.getAsJsonArray("categories")) {
                JsonObject playlist = find(c.getAsJsonObject().getAsJsonArray("playlists"), path[5]);
                if (playlist != null) {
                    JsonArray items = new JsonArray();
                    for (JsonElement track : playlist.getAsJsonArray("tracks")) {
                        JsonObject item = new JsonObject();
                        JsonObject addedBy = new JsonObject();
                        addedBy.addProperty("id", "spotify");
                        item.add("added_by", addedBy);
                        item.addProperty("is_local", false);
                        item.add("track", track);
                        items.add(item);
                    }
                    JsonObject reply = new JsonObject();
                    reply.add("items", items);
                    reply.addProperty("total", items.size());
                    return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
                }
            }
        }
        return error(Response.Status.NOT_FOUND, "Specified id doesn't exist");
    }

    private Response page(String name, JsonArray items, int total) {
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", total);
        JsonObject reply = new JsonObject();
        reply.add(name, page);
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    private Response error(Response.Status status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status.getRequestStatus());
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return newFixedLengthResponse(status, "application/json", reply.toString());
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject copy(JsonObject from, String... fields) {
        JsonObject to = new JsonObject();
        for (String field : fields) {
            to.add(field, from.get(field));
        }
        return to;
    }
}
