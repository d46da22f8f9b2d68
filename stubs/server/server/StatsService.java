package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the statistics and QOS server (stats.vod-service.example): records each report it
 * receives (path and query) and answers 200.
 */
public final class StatsService implements StandInServer.Service {

    private static final List<String> received = new ArrayList<>();

    /** The reports received so far, oldest first. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public boolean serves(String host, String path) {
        return host.equals("stats.vod-service.example");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (StatsService.class) {
            received.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
        }
        StandInServer.send(exchange, 200, "text/plain", "ok");
    }
}
