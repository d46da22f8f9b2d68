package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the danmaku service that the SDK's DanmakuManager and DanmakuNewMsg call on
 * go.danmaku.example and api.example: admin/add.php and admin/printjson.php, answered as the Go
 * API answers them, on the same {@link DanmakuStore}.
 */
public final class DanmakuService implements StandInServer.Service {

    private final GoApiService goApi = new GoApiService();

    @Override
    public boolean serves(String host, String path) {
        return (host.equals("go.danmaku.example") || host.equals("api.example"))
                && (path.equals("/admin/add.php") || path.equals("/admin/printjson.php"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        goApi.handle(exchange);
    }
}
