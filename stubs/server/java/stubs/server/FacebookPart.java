// Stand-in for the part of Facebook the app calls: a user's stories (fb.StorySliderFragmentFb) and their media.
// GET <facebook.domain>stories/<userId> with the saved Cookie answers a JSON list of FbStory, made from the files of
// stubs/data/facebook/<userId>/ (user.properties: name, link; profile.png; every other file a story, by name);
// no cookie: 401; unknown user: 404. GET <facebook.domain>media/<userId>/<file> serves a file.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class FacebookPart {
    private static final File FOLDER = new File(StandInServer.DATA, "facebook");
    private static final String NAME = "[A-Za-z0-9._-]+";

    private FacebookPart() {
    }

    static void register(StandInServer s, HttpServer http) {
        http.createContext("/fb/", ex -> {
            try {
                answer(s, ex);
            } finally {
                ex.close();
            }
        });
        s.point("facebook.domain", "fb/");
    }

    private static void answer(StandInServer s, HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/fb/".length()).split("/");
        if (parts.length == 3 && parts[0].equals("media") && parts[1].matches(NAME) && parts[2].matches(NAME)) {
            StandInServer.sendFile(ex, new File(new File(FOLDER, parts[1]), parts[2]));
        } else if (parts.length == 2 && parts[0].equals("stories") && parts[1].matches(NAME)) {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            File user = new File(FOLDER, parts[1]);
            if (cookie == null || cookie.trim().isEmpty()) {
                StandInServer.sendJson(ex, 401, "{\"message\":\"login required\"}");
            } else if (!new File(user, "user.properties").isFile()) {
                StandInServer.sendJson(ex, 404, "{\"message\":\"no such user\"}");
            } else {
                StandInServer.sendJson(ex, 200, stories(s, parts[1], user));
            }
        } else {
            StandInServer.sendJson(ex, 404, "{\"message\":\"not found\"}");
        }
    }

    /** One FbStory per story file, the oldest first: taken an hour apart up to now, each expiring a day later. */
    private static String stories(StandInServer s, String userId, File user) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(user, "user.properties"))) {
            props.load(in);
        }
        List<String> files = new ArrayList<>();
        for (String name : user.list()) {
            if (name.endsWith(".mp4") || (name.endsWith(".png") && !name.equals("profile.png"))) files.add(name);
        }
        files.sort(null);
        String media = s.base() + "fb/media/" + userId + "/";
        long now = System.currentTimeMillis() / 1000;
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            boolean video = file.endsWith(".mp4");
            long taken = now - (files.size() - i) * 3600L;
            if (i > 0) json.append(',');
            json.append('{')
                    .append("\"uid\":").append(i + 1)
                    .append(",\"ownerName\":").append(quote(props.getProperty("name", userId)))
                    .append(",\"ownerPic\":").append(quote(media + "profile.png"))
                    .append(",\"ownerLink\":").append(quote(props.getProperty("link", "")))
                    .append(",\"ownerId\":").append(quote(userId))
                    .append(",\"type\":").append(quote(video ? "video" : "image"))
                    .append(",\"playUrl\":").append(quote(video ? media + file : ""))
                    .append(",\"imageUrl\":").append(quote(video ? "" : media + file))
                    .append(",\"thumbnail\":").append(quote(video ? media + "profile.png" : media + file))
                    .append(",\"creationTime\":").append(taken)
                    .append(",\"expiryTime\":").append(taken + 86400)
                    .append(",\"index\":").append(i)
                    .append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
