package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the video info service: GET /videojson/{vid}.json on v.vod-service.example answers
 * the sample video's info (stubs/server/videos.json), 404 for an unknown vid.
 */
final class VideoInfoService implements StandInServer.Service {

    @Override
    public boolean serves(String host, String path) {
        return host.equals("v.vod-service.example") && path.matches("/videojson/[^/]+\\.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject video = SampleVideos.find(path.substring("/videojson/".length(), path.length() - ".json".length()));
        if (video == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such video");
        } else {
            StandInServer.send(exchange, 200, "application/json; charset=utf-8", video.toString());
        }
    }
}
