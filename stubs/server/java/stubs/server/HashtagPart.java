// Stand-in for the hashtag service (hosts hashtag-api, service, tags.service and analysis.service): categories and
// trending tags, keyword search, image search and the two copy reports, answered from stubs/data/hashtags/hashtags.json.
// Every call but the icons must carry a JWT signed with the app's key (stubs/data/hashtags/jwt_public.pem), as
// "Bearer <jwt>" or the bare token: the copy reports one whose "caption" is the reported caption, the other calls one
// for the audience "instore"; any other is refused with 401.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class HashtagPart implements HttpHandler {

    /** The copy reports received, as "analysis|image-analysis device_id caption", in order. */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());

    private static final int TRENDING = 8;

    private final StandInServer server;
    private final File dir = new File(StandInServer.DATA, "hashtags");
    private final JsonObject data;
    private final PublicKey publicKey;

    private HashtagPart(StandInServer server) throws IOException, GeneralSecurityException {
        this.server = server;
        data = JsonParser.parseString(read(new File(dir, "hashtags.json"))).getAsJsonObject();
        String pem = read(new File(dir, "jwt_public.pem")).replaceAll("-----[A-Z ]+-----", "");
        publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
    }

    static void register(StandInServer s, HttpServer http) {
        try {
            http.createContext("/hashtags/", new HashtagPart(s));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        s.point("hashtag.api.url", "hashtags/api/");
        s.point("service.url", "hashtags/service/");
        s.point("tags.service.url", "hashtags/tags/");
        s.point("analysis.service.url", "hashtags/analysis/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/hashtags/".length());
            if (path.startsWith("icons/")) {
                StandInServer.sendFile(ex, new File(dir, path));
                return;
            }
            Claims claims = claims(ex.getRequestHeaders().getFirst("Authorization"));
            if (claims == null || !path.endsWith("analysis") && !"instore".equals(claims.getAudience())) {
                StandInServer.sendJson(ex, 401, "{\"message\":\"invalid token\"}");
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "api/categories":
                    StandInServer.sendJson(ex, 200, categories().toString());
                    break;
                case "service/keywords":
                    StandInServer.sendJson(ex, 200, search(words(query.get("keywords")), number(query.get("count")),
                            "True".equals(query.get("hashtags")), "True".equals(query.get("captions"))).toString());
                    break;
                case "tags/hashtags":
                    imageSearch(ex);
                    break;
                case "service/analysis":
                case "analysis/image-analysis":
                    JsonObject body = JsonParser.parseString(body(ex)).getAsJsonObject();
                    if (!text(body, "caption").equals(claims.get("caption"))) {
                        StandInServer.sendJson(ex, 401, "{\"message\":\"token for another caption\"}");
                        break;
                    }
                    REPORTS.add(path.substring(path.indexOf('/') + 1) + " " + text(body, "device_id") + " "
                            + text(body, "caption"));
                    StandInServer.sendJson(ex, 200, "{\"status\":\"ok\"}");
                    break;
                default:
                    StandInServer.sendJson(ex, 404, "{\"message\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            StandInServer.sendJson(ex, 400, new Gson().toJson(Collections.singletonMap("message", e.toString())));
        }
    }

    /** The claims of a token signed with the app's key and not expired, else null; "Bearer " before it is optional. */
    private Claims claims(String header) {
        if (header == null) return null;
        String token = header.startsWith("Bearer ") ? header.substring(7) : header;
        try {
            return Jwts.parserBuilder().setSigningKey(publicKey).build().parseClaimsJws(token.trim()).getBody();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The categories as popular cards with their icon URLs, and the most used tags as trending. */
    private JsonObject categories() {
        JsonArray popular = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = new JsonObject();
            category.addProperty("categName", text(e.getAsJsonObject(), "name"));
            category.addProperty("icon", server.base() + "hashtags/icons/" + text(e.getAsJsonObject(), "icon"));
            popular.add(category);
        }
        List<JsonObject> tags = tags();
        tags.sort((a, b) -> Long.compare(b.get("posts").getAsLong(), a.get("posts").getAsLong()));
        JsonArray trending = new JsonArray();
        for (JsonObject tag : tags.subList(0, Math.min(TRENDING, tags.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("categName", text(tag, "tag"));
            trending.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("popular", popular);
        answer.add("trending", trending);
        return answer;
    }

    /**
     * The captions that have one of the words among their keywords (most shared keywords first), each with its
     * hashtags: its own tags that match a word, its other tags, then the other tags that match a word, each group
     * most posts first, at most `count` in all, each as [tag, posts]. A list that is not wanted stays empty.
     */
    private JsonObject search(List<String> words, int count, boolean wantHashtags, boolean wantCaptions) {
        List<JsonObject> matches = new ArrayList<>();
        Map<JsonObject, Integer> score = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("captions")) {
            JsonObject caption = e.getAsJsonObject();
            int shared = 0;
            for (String word : words) if (matches(caption, word)) shared++;
            if (shared > 0) {
                matches.add(caption);
                score.put(caption, shared);
            }
        }
        matches.sort((a, b) -> score.get(b) - score.get(a));
        JsonArray captions = new JsonArray();
        JsonArray hashtags = new JsonArray();
        for (JsonObject caption : matches) {
            if (wantCaptions) captions.add(text(caption, "text"));
            if (!wantHashtags) continue;
            // the caption's tags that match a word, its other tags, then the other tags that match a word
            List<List<JsonObject>> groups = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            for (JsonObject tag : tags()) {
                boolean word = false;
                for (String w : words) word |= matches(tag, w);
                boolean own = false;
                for (JsonElement k : caption.getAsJsonArray("keywords")) own |= matches(tag, k.getAsString());
                if (own || word) groups.get(own && word ? 0 : own ? 1 : 2).add(tag);
            }
            List<JsonObject> ranked = new ArrayList<>();
            for (List<JsonObject> group : groups) {
                group.sort((a, b) -> Long.compare(b.get("posts").getAsLong(), a.get("posts").getAsLong()));
                ranked.addAll(group);
            }
            JsonArray list = new JsonArray();
            for (JsonObject tag : ranked.subList(0, Math.min(Math.max(count, 0), ranked.size()))) {
                JsonArray pair = new JsonArray();
                pair.add(text(tag, "tag"));
                pair.add(tag.get("posts").getAsLong());
                list.add(pair);
            }
            hashtags.add(list);
        }
        JsonObject answer = new JsonObject();
        answer.add("captions", captions);
        answer.add("hashtags", hashtags);
        return answer;
    }

    /** The picture's average colour names a set of keywords (data "colours"), which are then searched. */
    private void imageSearch(HttpExchange ex) throws IOException {
        JsonObject request = JsonParser.parseString(body(ex)).getAsJsonObject();
        byte[] bytes = Base64.getMimeDecoder().decode(text(request, "image"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            StandInServer.sendJson(ex, 400, "{\"message\":\"not an image\"}");
            return;
        }
        List<String> words = new ArrayList<>();
        for (JsonElement k : data.getAsJsonObject("colours").getAsJsonArray(colour(image))) words.add(k.getAsString());
        JsonObject answer = search(words, request.get("count").getAsInt(), "True".equals(text(request, "hashtags")),
                "True".equals(text(request, "captions")));
        StandInServer.sendJson(ex, 200, answer.toString());
    }

    /** dark, light, or the hue of the average colour: red, yellow, green, blue or purple. */
    static String colour(BufferedImage image) {
        long r = 0, g = 0, b = 0;
        int n = 0;
        int stepX = Math.max(1, image.getWidth() / 64), stepY = Math.max(1, image.getHeight() / 64);
        for (int y = 0; y < image.getHeight(); y += stepY) {
            for (int x = 0; x < image.getWidth(); x += stepX) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
                n++;
            }
        }
        float[] hsb = java.awt.Color.RGBtoHSB((int) (r / n), (int) (g / n), (int) (b / n), null);
        if (hsb[2] < 0.25f) return "dark";
        if (hsb[1] < 0.2f) return hsb[2] > 0.75f ? "light" : "dark";
        float hue = hsb[0] * 360;
        if (hue < 40 || hue >= 330) return "red";
        if (hue < 75) return "yellow";
        if (hue < 165) return "green";
        if (hue < 260) return "blue";
        return "purple";
    }

    /** The item has the word among its keywords, or as its tag; a plural "s" does not count. */
    private static boolean matches(JsonObject item, String word) {
        String w = singular(word);
        if (item.has("tag") && singular(text(item, "tag").substring(1)).equals(w)) return true;
        for (JsonElement k : item.getAsJsonArray("keywords")) {
            if (singular(k.getAsString()).equals(w)) return true;
        }
        return false;
    }

    private static String singular(String word) {
        String w = word.toLowerCase(Locale.ROOT);
        return w.length() > 3 && w.endsWith("s") ? w.substring(0, w.length() - 1) : w;
    }

    /** "[cats, dogs]" (a list's text form) or "cats dogs" → [cats, dogs]. */
    private static List<String> words(String keywords) {
        Set<String> words = new LinkedHashSet<>();
        if (keywords != null) {
            for (String w : keywords.replaceAll("[\\[\\]]", " ").split("[,\\s]+")) {
                if (!w.isEmpty()) words.add(w.toLowerCase(Locale.ROOT));
            }
        }
        return new ArrayList<>(words);
    }

    private List<JsonObject> tags() {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tags")) tags.add(e.getAsJsonObject());
        return tags;
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
