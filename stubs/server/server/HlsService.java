package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for the HLS playlist server (hls.vod-service.example): the playlist at each "hls" or
 * "hls15x" address of a sample video, one 10-second segment per 10 seconds it plays (a 1.5x one
 * plays two thirds of the duration), each segment named after the playlist plus "_index.ts".
 */
final class HlsService implements StandInServer.Service {

    @Override
    public boolean serves(String host, String path) {
        return host.equals("hls.vod-service.example") && path.endsWith(".m3u8");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String url = "http://hls.vod-service.example" + exchange.getRequestURI().getPath();
        JSONArray videos = SampleVideos.load();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            for (String speed : new String[]{"hls", "hls15x"}) {
                JSONArray urls = video.optJSONArray(speed);
                for (int j = 0; urls != null && j < urls.length(); j++) {
                    if (urls.optString(j).equals(url)) {
                        double seconds = video.optInt("duration") / (speed.equals("hls15x") ? 1.5 : 1);
                        StandInServer.send(exchange, 200, "application/vnd.apple.mpegurl", playlist(url, seconds));
                        return;
                    }
                }
            }
        }
        StandInServer.send(exchange, 404, "text/plain", "no such playlist");
    }

    static String playlist(String url, double seconds) {
        String base = url.substring(0, url.length() - ".m3u8".length());
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i * 10 < seconds; i++) {
            sb.append(String.format(Locale.US, "#EXTINF:%.3f,\n%s_%d.ts\n", Math.min(10, seconds - i * 10), base, i));
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }
}
