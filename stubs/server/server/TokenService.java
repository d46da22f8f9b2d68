package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the play-token endpoint (POST /service/v1/token on hls.vod-service.example): a
 * token for the posted user and video, with its ttl and expiry, when the user is one of the
 * accounts the stand-in keeps and the video is that account's sample video; else a refusal.
 */
final class TokenService implements StandInServer.Service {

    /** The accounts that play tokens are issued to (a vid starts with its account's user id). */
    private static final List<String> ACCOUNTS = Arrays.asList("1a2b3c4d5e", "3c4d5e6f7a");
    private static final int TTL = 600;

    @Override
    public boolean serves(String host, String path) {
        return host.equals("hls.vod-service.example") && path.equals("/service/v1/token");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8"));
        }
        String userId = form.getOrDefault("userId", "");
        String videoId = form.getOrDefault("videoId", "");
        try {
            JSONObject answer = new JSONObject();
            if (!exchange.getRequestMethod().equals("POST") || userId.isEmpty() || videoId.isEmpty()
                    || form.getOrDefault("ts", "").isEmpty() || !form.containsKey("sign")) {
                answer.put("code", 400).put("status", "error").put("message", "userId, videoId, ts and sign are needed");
            } else if (!ACCOUNTS.contains(userId) || !videoId.startsWith(userId) || SampleVideos.find(videoId) == null) {
                answer.put("code", 403).put("status", "error").put("message", "no token for " + videoId + " to " + userId);
            } else {
                long now = System.currentTimeMillis();
                answer.put("code", 200).put("status", "success").put("message", "").put("data", new JSONObject()
                        .put("token", UUID.randomUUID().toString()).put("userId", userId).put("videoId", videoId)
                        .put("viewerIp", exchange.getRemoteAddress().getAddress().getHostAddress())
                        .put("viewerId", form.getOrDefault("viewerId", "")).put("viewerName", form.getOrDefault("viewerName", ""))
                        .put("extraParams", form.getOrDefault("extraParams", "")).put("ttl", TTL)
                        .put("createdTime", now).put("expiredTime", now + TTL * 1000L));
            }
            StandInServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
