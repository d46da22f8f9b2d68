package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the old screenshot service that the SDK's deprecated PolyvScreenshot calls,
 * go.acme.example/snapshot/videoimage.php: it needs vid, level 1 to 3, second and sign, and
 * answers the JPEG frame {@link GoApiService#frame} makes for them (no video is decoded here).
 */
public final class SnapshotService implements StandInServer.Service {

    @Override
    public boolean serves(String host, String path) {
        return host.equals("go.acme.example") && path.equals("/snapshot/videoimage.php");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = GoApiService.params(exchange.getRequestURI().getRawQuery());
        String level = query.get("level");
        if (query.get("vid") == null || level == null || !level.matches("[123]") || query.get("second") == null || query.get("sign") == null) {
            StandInServer.send(exchange, 400, "text/plain", "vid, level 1 to 3, second and sign are required");
        } else {
            StandInServer.send(exchange, 200, "image/jpeg", GoApiService.frame(query.get("vid"), level, query.get("second")));
        }
    }
}
