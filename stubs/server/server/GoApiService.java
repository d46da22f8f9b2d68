package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video service's Go API (the SDK's PolyvGoApi): admin/add.php and
 * admin/printjson.php on the shared {@link DanmakuStore}, and snapshot/videoimage.php, which
 * checks the request's sign and answers a JPEG frame, 320x180 at level 1 and doubled per level,
 * in a colour of the video and second (no video is decoded here).
 */
public final class GoApiService implements StandInServer.Service {

    @Override
    public boolean serves(String host, String path) {
        return host.equals("go.video-service.example");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if (path.equals("/admin/add.php") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> posted = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (posted.get("vid") == null || posted.get("msg") == null) {
                StandInServer.send(exchange, 400, "text/plain", "vid and msg are required");
            } else {
                StandInServer.send(exchange, 200, "application/json", "{\"ts\":\"" + DanmakuStore.add(posted) + "\"}");
            }
        } else if (path.equals("/admin/printjson.php")) {
            String limit = query.get("limit");
            StandInServer.send(exchange, 200, "application/json", DanmakuStore.list(query.get("vid"), limit == null ? 0 : Integer.parseInt(limit)));
        } else if (path.equals("/snapshot/videoimage.php")) {
            screenshot(exchange, query);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such path: " + path);
        }
    }

    private static void screenshot(HttpExchange exchange, Map<String, String> query) throws IOException {
        String vid = query.get("vid");
        String level = query.get("level");
        String second = query.get("second");
        if (vid == null || level == null || !level.matches("[123]") || second == null) {
            StandInServer.send(exchange, 400, "text/plain", "vid, level 1 to 3 and second are required");
            return;
        }
        if (!md5(vid + level + second + "polyvsnapshot").equals(sign(query.get("sign")))) {
            StandInServer.send(exchange, 403, "text/plain", "bad sign");
            return;
        }
        StandInServer.send(exchange, 200, "image/jpeg", frame(vid, level, second));
    }

    /** A JPEG frame for a video's second, 320x180 at level 1 and doubled per level, in a colour of the video and second. */
    public static byte[] frame(String vid, String level, String second) throws IOException {
        int scale = 1 << (Integer.parseInt(level) - 1);
        int rgb = Color.HSBtoRGB(Math.floorMod((vid + second).hashCode(), 360) / 360f, 0.6f, 0.9f);
        return StandInServer.image(320 * scale, 180 * scale, rgb, "jpg");
    }

    /** The fields of a query string or form body; the last of a repeated name wins. */
    static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** A hex sign as a number, so its letters' case and leading zeros do not matter. */
    private static BigInteger sign(String hex) {
        return hex != null && hex.matches("[0-9a-fA-F]{1,32}") ? new BigInteger(hex, 16) : null;
    }

    private static BigInteger md5(String text) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
