// Stand-in for Pandora's JSON API (tuner.pandora.com/services/json/, HTTP and HTTPS), which can't
// be had here. Answers the methods the app calls from the directory in standin/pandora.json:
// test.checkLicensing always refuses (the licence server's stand-in), auth.partnerLogin and
// auth.userLogin check the accounts and hand out tokens, user.getStationList and
// station.getPlaylist answer for a user token. The run points tuner.pandora.com at ADDRESS.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class PandoraStandIn extends NanoHTTPD {

    public static final String ADDRESS = "127.0.0.61";

    private final JsonObject mDirectory;
    private final NanoHTTPD mTls;
    /** Partner tokens to partner ids, user tokens to users. */
    private final Map<String, Integer> mPartnerTokens = new HashMap<String, Integer>();
    private final Map<String, JsonObject> mUserTokens = new HashMap<String, JsonObject>();

    public PandoraStandIn() throws Exception {
        super(ADDRESS, 80);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/pandora.json")) {
            mDirectory = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
        mTls = new NanoHTTPD(ADDRESS, 443) {
            @Override
            public Response serve(IHTTPSession session) {
                return PandoraStandIn.this.serve(session);
            }
        };
        StandInTls.secure(mTls);
    }

    @Override
    public void start() throws java.io.IOException {
        super.start();
        mTls.start();
    }

    @Override
    public void stop() {
        mTls.stop();
        super.stop();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, List<String>> params = session.getParameters();
        String method = param(params, "method");
        JsonObject body;
        try {
            Map<String, String> files = new HashMap<String, String>();
            session.parseBody(files);
            // The body is parsed as plain JSON, while Pandora's own API expects bodies after
            // partner login to be Blowfish-encrypted, so this stub answers only unencrypted
            // requests.
            body = files.containsKey("postData") ? JsonParser.parseString(files.get("postData")).getAsJsonObject()
                    : new JsonObject();
        } catch (Exception e) {
            return fail(1001, "Invalid request");
        }
        JsonObject result = new JsonObject();
        if (method.equals("test.checkLicensing")) {
            result.addProperty("isAllowed", false);
            return ok(result);
        }
        if (method.equals("auth.partnerLogin")) {
            for (JsonElement e : mDirectory.getAsJsonArray("partners")) {
                JsonObject partner = e.getAsJsonObject();
                if (same(partner, body, "username") && same(partner, body, "password")) {
                    String token = UUID.randomUUID().toString();
                    mPartnerTokens.put(token, partner.get("partnerId").getAsInt());
                    result.addProperty("partnerId", partner.get("partnerId").getAsInt());
                    result.addProperty("partnerAuthToken", token);
                    result.addProperty("syncTime", System.currentTimeMillis() / 1000);
                    return ok(result);
                }
            }
            return fail(1002, "Invalid partner login");
        }
        if (method.equals("auth.userLogin")) {
            Integer partnerId = mPartnerTokens.get(param(params, "auth_token"));
            if (partnerId == null || !partnerId.toString().equals(param(params, "partner_id"))) {
                return fail(1001, "Invalid auth token");
            }
            for (JsonElement e : mDirectory.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (same(user, body, "username") && same(user, body, "password")) {
                    String token = UUID.randomUUID().toString();
                    mUserTokens.put(token, user);
                    result.addProperty("userId", user.get("userId").getAsLong());
                    result.addProperty("userAuthToken", token);
                    return ok(result);
                }
            }
            return fail(1002, "Wrong user credentials");
        }
        JsonObject user = mUserTokens.get(param(params, "auth_token"));
        if (user == null || !user.get("userId").getAsString().equals(param(params, "user_id"))) {
            return fail(1001, "Invalid auth token");
        }
        if (method.equals("user.getStationList")) {
            JsonArray stations = new JsonArray();
            for (JsonElement e : user.getAsJsonArray("stations")) {
                JsonObject station = e.getAsJsonObject().deepCopy();
                station.remove("tracks");
                stations.add(station);
            }
            result.add("stations", stations);
            return ok(result);
        }
        if (method.equals("station.getPlaylist")) {
            for (JsonElement e : user.getAsJsonArray("stations")) {
                JsonObject station = e.getAsJsonObject();
                if (same(station, body, "stationToken")) {
                    JsonArray items = new JsonArray();
                    for (JsonElement track : station.getAsJsonArray("tracks")) {
                        JsonObject item = track.getAsJsonObject().deepCopy();
                        item.addProperty("stationId", station.get("stationId").getAsString());
                        items.add(item);
                    }
                    result.add("items", items);
                    return ok(result);
                }
            }
            return fail(1006, "Station does not exist");
        }
        return fail(1001, "Invalid method");
    }

    private Response ok(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("stat", "ok");
        reply.add("result", result);
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    private Response fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("stat", "fail");
        reply.addProperty("message", message);
        reply.addProperty("code", code);
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    private static boolean same(JsonObject entry, JsonObject body, String field) {
        return body.has(field) && entry.get(field).getAsString().equals(body.get(field).getAsString());
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? "" : values.get(0);
    }
}
