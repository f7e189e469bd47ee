// Stand-in for Instagram's web endpoints that the app calls, under /ig/: a profile ({name}/?__a=1), the signed-in
// user's reel_media (api/v1/feed/user/{uid}/reel_media/, needs that user's ds_user_id cookie), and the pictures and
// videos they name (media/{file}), all from stubs/data/instagram (users.json, media/). Unknown users are a 404.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class InstagramPart implements HttpHandler {
    static final File DIR = new File(StandInServer.DATA, "instagram");
    private static final Pattern MEDIA = Pattern.compile("media/([\\w-]+\\.\\w+)");
    private static final Pattern REEL_MEDIA = Pattern.compile("api/v1/feed/user/(\\w+)/reel_media/?");
    private static final Pattern PROFILE = Pattern.compile("([\\w.]+)/?");

    private final StandInServer server;

    private InstagramPart(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s, HttpServer http) {
        http.createContext("/ig/", new InstagramPart(s));
        s.point("insta.domain", "ig/");
        s.point("insta.domain.reels", "ig/");
        s.point("insta.instore.url", "ig/example_account/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/ig/".length());
        Matcher m;
        if ((m = MEDIA.matcher(path)).matches()) {
            StandInServer.sendFile(ex, new File(DIR, "media/" + m.group(1)));
        } else if ((m = REEL_MEDIA.matcher(path)).matches()) {
            JsonObject user = find("id", m.group(1));
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (user == null) {
                StandInServer.sendJson(ex, 404, "{\"message\":\"user not found\"}");
            } else if (cookie == null || !(";" + cookie.replace(" ", "") + ";").contains(";ds_user_id=" + m.group(1) + ";")) {
                StandInServer.sendJson(ex, 403, "{\"message\":\"login_required\"}");
            } else {
                JsonObject body = new JsonObject();
                // The answer holds only the user's full_name and username and lists no story
                // items, whereas Instagram's reel_media answer carries the reel's items.
                body.add("user", names(user));
                StandInServer.sendJson(ex, 200, body.toString());
            }
        } else if ((m = PROFILE.matcher(path)).matches() && "__a=1".equals(ex.getRequestURI().getQuery())) {
            JsonObject user = find("username", m.group(1));
            if (user == null) {
                StandInServer.sendJson(ex, 404, "{\"message\":\"user not found\"}");
                return;
            }
            // Only full_name, username, id and profile_pic_url_hd are sent under graphql.user,
            // whereas Instagram's ?__a=1 profile answer carries many more user fields.
            JsonObject u = names(user);
            u.addProperty("id", user.get("id").getAsString());
            u.addProperty("profile_pic_url_hd", server.base() + "ig/media/" + user.get("profile_pic").getAsString());
            JsonObject graphql = new JsonObject();
            graphql.add("user", u);
            JsonObject body = new JsonObject();
            body.add("graphql", graphql);
            StandInServer.sendJson(ex, 200, body.toString());
        } else {
            StandInServer.sendJson(ex, 404, "{\"message\":\"not found\"}");
        }
    }

    private static JsonObject names(JsonObject user) {
        JsonObject u = new JsonObject();
        u.addProperty("full_name", user.get("full_name").getAsString());
        u.addProperty("username", user.get("username").getAsString());
        return u;
    }

    /** The user of users.json whose `key` equals `value`, or null. */
    static JsonObject find(String key, String value) throws IOException {
        try (Reader in = Files.newBufferedReader(new File(DIR, "users.json").toPath(), StandardCharsets.UTF_8)) {
            JsonArray users = JsonParser.parseReader(in).getAsJsonArray();
            for (JsonElement e : users) {
                if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
            }
        }
        return null;
    }
}
