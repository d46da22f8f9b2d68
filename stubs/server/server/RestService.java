/*
 * Answers the REST calls from one list held in memory: built on the first request from the sample
 * videos' vid, title and duration, then paged by getNewList and shrunk by delVideoById for as long
 * as the JVM keeps the server, with requests handled one at a time under the handler's lock.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video REST service (v.polyv.net/uc/services/rest): getNewList pages through the
 * account's videos (the sample videos at start) and delVideoById removes one from that list.
 * Answers {"error": 0, ...}; error 1 without the token, 2 for an unknown vid or method.
 */
final class RestService implements StandInServer.Service {

    private JSONArray videos;

    @Override
    public boolean serves(String host, String path) {
        return host.equals("v.polyv.net") && path.equals("/uc/services/rest");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JSONObject answer = new JSONObject();
        try {
            if (videos == null) {
                videos = new JSONArray();
                JSONArray samples = SampleVideos.load();
                for (int i = 0; i < samples.length(); i++) {
                    videos.put(new JSONObject(samples.getJSONObject(i), new String[]{"vid", "title", "duration"}));
                }
            }
            if ("getNewList".equals(query.get("method")) && !query.getOrDefault("readtoken", "").isEmpty()) {
                int perPage = Integer.parseInt(query.getOrDefault("numPerPage", "20"));
                int page = Integer.parseInt(query.getOrDefault("pageNum", "1"));
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * perPage; i >= 0 && i < page * perPage && i < videos.length(); i++) {
                    data.put(videos.get(i));
                }
                answer.put("error", 0).put("data", data);
            } else if ("delVideoById".equals(query.get("method")) && !query.getOrDefault("writetoken", "").isEmpty()) {
                answer.put("error", 2);
                for (int i = 0; i < videos.length(); i++) {
                    if (videos.getJSONObject(i).getString("vid").equals(query.get("vid"))) {
                        videos.remove(i);
                        answer.put("error", 0);
                    }
                }
            } else {
                answer.put("error", query.containsKey("method") ? 1 : 2);
            }
        } catch (JSONException | NumberFormatException e) {
            StandInServer.send(exchange, 400, "text/plain", e.toString());
            return;
        }
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
