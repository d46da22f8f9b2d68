package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the danmaku service's store: the danmaku posted to admin/add.php, per video, as
 * admin/printjson.php lists them. One store behind every host that serves those paths.
 */
public final class DanmakuStore {

    private static final String[] FIELDS = {"msg", "time", "fontSize", "fontMode", "fontColor"};
    private static final Map<String, List<Map<String, String>>> BY_VIDEO = new HashMap<>();
    private static long lastTimestamp;

    private DanmakuStore() {
    }

    /** Keeps a posted danmaku (vid, msg, time, fontSize, fontMode, fontColor); returns its timestamp. */
    public static synchronized String add(Map<String, String> posted) {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        Map<String, String> danmaku = new LinkedHashMap<>();
        for (String field : FIELDS) {
            danmaku.put(field, posted.get(field));
        }
        danmaku.put("timestamp", String.valueOf(lastTimestamp));
        BY_VIDEO.computeIfAbsent(posted.get("vid"), vid -> new ArrayList<>()).add(0, danmaku);
        return String.valueOf(lastTimestamp);
    }

    /** A video's danmaku as a JSON array, newest first; at most limit of them when limit > 0. */
    public static synchronized String list(String vid, int limit) {
        List<Map<String, String>> all = BY_VIDEO.getOrDefault(vid, new ArrayList<>());
        return new Gson().toJson(new ArrayList<>(limit > 0 && limit < all.size() ? all.subList(0, limit) : all));
    }
}
