// Stands in for the game's servers (update check, user feedback, leaderboard) on 127.0.0.1.
package standin;

import android.content.Context;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private final HttpServer server;
    private static volatile String newestVersion = "{}";
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void pointApp(Context context) {
        context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit()
                .putString("update_url", url("/api/v1/product/versions"))
                .putString("feedback_url", url("/userfeedback/interface/clientfeedback.jsp"))
                .putString("rank_server", url(""))
                .commit();
    }

    public static void putNewestVersion(int versionNumber, String versionName) {
        newestVersion = "{\"version_number\":" + versionNumber + ",\"version_name\":" + JSONObject.quote(versionName) + "}";
    }

    public List<Map<String, String>> feedback() {
        return feedback;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String device = query.get("device");
        int code = 200;
        String answer;
        try {
            if (path.equals("/api/v1/product/versions")) {
                answer = newestVersion;
            } else if (path.equals("/userfeedback/interface/clientfeedback.jsp")) {
                feedback.add(query);
                Log.i("StandInServer", "feedback " + query);
                answer = "";
            } else if (path.equals("/api/v1/oauth2/authorize")) {
                String token = UUID.randomUUID().toString();
                accessTokens.add(token);
                answer = encode(new JSONObject().put("access_token", token));
            } else if (!path.equals("/api/v1/oauth2/profile") && !path.matches("/api/v1/activities/[^/]+/(score|rank)")) {
                code = 404;
                answer = "";
            } else if (!accessTokens.contains(query.get("access_token"))) {
                code = 401;
                answer = "";
            } else if (path.equals("/api/v1/oauth2/profile")) {
                JSONObject sent = new JSONObject(decode(body));
                JSONObject profile = new JSONObject().put("name", sent.getString("name")).put("avatar", sent.getString("avatar"));
                profiles.put(device, profile);
                answer = encode(profile);
            } else if (path.endsWith("/score")) {
                int score = new JSONObject(decode(body)).getInt("score");
                scores.computeIfAbsent(path.split("/")[4], k -> new HashMap<>()).put(device, score);
                answer = encode(new JSONObject().put("score", score));
            } else {
                List<Map.Entry<String, Integer>> kept = new ArrayList<>(scores.getOrDefault(path.split("/")[4], new HashMap<>()).entrySet());
                kept.sort((a, b) -> b.getValue() - a.getValue());
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Integer> entry : kept) {
                    JSONObject profile = profiles.get(entry.getKey());
                    list.put(new JSONObject().put("score", entry.getValue())
                            .put("name", profile == null ? "" : profile.getString("name"))
                            .put("avatar", profile == null ? "" : profile.getString("avatar")));
                }
                answer = encode(new JSONObject().put("list", list));
            }
        } catch (JSONException | IllegalArgumentException e) {
            code = 400;
            answer = "";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String encode(JSONObject answer) {
        return Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
