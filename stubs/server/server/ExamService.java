package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the exam service: GET /uc/exam/get?vid= on v.vod-service.example answers the
 * questions that the sample video's "exam" holds (stubs/server/videos.json), [] for any other vid.
 */
final class ExamService implements StandInServer.Service {

    @Override
    public boolean serves(String host, String path) {
        return host.equals("v.vod-service.example") && path.equals("/uc/exam/get");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        JSONObject video = SampleVideos.find(query.replaceFirst("^.*\\bvid=([^&]*).*$", "$1"));
        JSONArray exam = video == null ? null : video.optJSONArray("exam");
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", exam == null ? "[]" : exam.toString());
    }
}
