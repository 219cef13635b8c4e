// Stand-in for iHeartRadio's content API (api2.iheart.com), which can't be had here. Answers the
// paths the app calls under /api/v2/content/ (countries, cities?countryCode=, liveStationGenres,
// liveStations?city= or ?q=) as {"total":n,"hits":[...]}, filtered from the directory in
// standin/iheart.json. The run points api2.iheart.com at ADDRESS.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class IheartStandIn extends NanoHTTPD {

    public static final String ADDRESS = "127.0.0.51";

    private final JsonObject mDirectory;

    public IheartStandIn() throws Exception {
        super(ADDRESS, 80);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/iheart.json")) {
            mDirectory = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, List<String>> params = session.getParameters();
        switch (session.getUri()) {
            case "/api/v2/content/countries":
                return hits("countries", null, null);
            case "/api/v2/content/cities":
                return hits("cities", "country", param(params, "countryCode"));
            case "/api/v2/content/liveStationGenres":
                return hits("genres", null, null);
            case "/api/v2/content/liveStations":
                if (params.containsKey("city")) {
                    return hits("stations", "city", param(params, "city"));
                }
                return hits("stations", "genres", param(params, "q"));
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json",
                        "{\"error\":\"not found\"}");
        }
    }

    /** The entries of a list whose field equals the value (or, for a list field, holds it), ignoring case. */
    private Response hits(String list, String field, String value) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : mDirectory.getAsJsonArray(list)) {
            if (field == null || matches(e.getAsJsonObject().get(field), value)) {
                hits.add(e);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", hits.size());
        reply.add("hits", hits);
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    private static boolean matches(JsonElement field, String value) {
        if (field.isJsonArray()) {
            for (JsonElement e : field.getAsJsonArray()) {
                if (e.getAsString().equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }
        return field.getAsString().equalsIgnoreCase(value);
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? "" : values.get(0);
    }
}
