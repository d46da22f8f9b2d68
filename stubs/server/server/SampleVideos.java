package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in data: the sample videos' info, read from stubs/server/videos.json, as the video info
 * service sends it.
 */
final class SampleVideos {

    private SampleVideos() {
    }

    static JSONArray load() {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/server/videos.json")), StandardCharsets.UTF_8);
            return new JSONObject(text).getJSONArray("videos");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The info of vid, or null. */
    static JSONObject find(String vid) {
        JSONArray videos = load();
        for (int i = 0; i < videos.length(); i++) {
            if (videos.optJSONObject(i).optString("vid").equals(vid)) {
                return videos.optJSONObject(i);
            }
        }
        return null;
    }
}
