// Stand-in for Instagram's stories query (graphql/query/?query_hash=...&variables={"reel_ids":[ids],...}) that
// curatedStories' showMore sends through stories.services.StoriesService: a narrower context under the Instagram
// part's /ig/. Each id of users.json in reel_ids gets a reel of one picture story (its profile picture, taken an hour
// ago, expiring in a day); unknown ids are left out. No Cookie: 403.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class InstagramStoriesPart {
    private static final Pattern REEL_IDS = Pattern.compile("\"reel_ids\":\\[([^\\]]*)\\]");

    private InstagramStoriesPart() {
    }

    static void register(StandInServer s, HttpServer http) {
        http.createContext("/ig/graphql/query/", ex -> {
            try {
                answer(s, ex);
            } finally {
                ex.close();
            }
        });
    }

    private static void answer(StandInServer s, HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        Matcher m = REEL_IDS.matcher(query == null ? "" : query);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (!m.find()) {
            StandInServer.sendJson(ex, 400, "{\"message\":\"reel_ids missing\"}");
            return;
        }
        if (cookie == null || cookie.trim().isEmpty()) {
            StandInServer.sendJson(ex, 403, "{\"message\":\"login_required\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonArray reels = new JsonArray();
        for (String id : m.group(1).split(",")) {
            JsonObject user = InstagramPart.find("id", id.replace("\"", "").trim());
            if (user == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", user.get("id").getAsString() + "_1");
            item.addProperty("display_url", s.base() + "ig/media/" + user.get("profile_pic").getAsString());
            item.addProperty("is_video", false);
            item.addProperty("taken_at_timestamp", now - 3600);
            item.addProperty("expiring_at_timestamp", now + 23 * 3600);
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject reel = new JsonObject();
            reel.addProperty("id", user.get("id").getAsString());
            reel.add("items", items);
            reels.add(reel);
        }
        JsonObject data = new JsonObject();
        data.add("reels_media", reels);
        JsonObject body = new JsonObject();
        body.add("data", data);
        StandInServer.sendJson(ex, 200, body.toString());
    }
}
