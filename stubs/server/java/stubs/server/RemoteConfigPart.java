// Stand-in for Firebase Remote Config's server: GET <remote.config.url>fetch answers {"entries":{key: value},
// "state":"UPDATE"} with the project's values of stubs/data/remoteconfig/values.json, read at each fetch (a value
// that is JSON there, such as `fonts`, is sent as its JSON text); any other path: 404.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

final class RemoteConfigPart {
    private static final File VALUES = new File(new File(StandInServer.DATA, "remoteconfig"), "values.json");

    private RemoteConfigPart() {
    }

    static void register(StandInServer s, HttpServer http) {
        http.createContext("/remoteconfig/", ex -> {
            try {
                answer(ex);
            } finally {
                ex.close();
            }
        });
        s.point("remote.config.url", "remoteconfig/");
    }

    private static void answer(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/remoteconfig/fetch")) {
            StandInServer.sendJson(ex, 404, "{\"message\":\"not found\"}");
            return;
        }
        JsonObject values = JsonParser.parseString(
                new String(Files.readAllBytes(VALUES.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject entries = new JsonObject();
        for (Map.Entry<String, JsonElement> value : values.entrySet()) {
            JsonElement v = value.getValue();
            entries.addProperty(value.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        JsonObject answer = new JsonObject();
        answer.add("entries", entries);
        answer.addProperty("state", "UPDATE");
        StandInServer.sendJson(ex, 200, answer.toString());
    }
}
