package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the app's own API (app-api.childrenart.example): the home tab's index and the
 * contact data, read from stubs/server/app-api.json and sent in the app's {code, msg, data}
 * envelope; the images and the web page the index names.
 */
public class AppApiService implements StandInServer.Service {

    private static final String DATA = "stubs/server/app-api.json";

    @Override
    public boolean serves(String host, String path) {
        return host.equals("app-api.childrenart.example");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/majia/index")) {
            sendData(exchange, "index");
        } else if (path.equals("/majia/contact")) {
            sendData(exchange, "contact");
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            StandInServer.send(exchange, 200, "image/png", image(path));
        } else if (path.startsWith("/page/")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + path + "</h1></body></html>");
        } else {
            StandInServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    private static void sendData(HttpExchange exchange, String part) throws IOException {
        JsonObject all = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 200);
        envelope.addProperty("msg", "ok");
        envelope.add("data", all.get(part));
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", envelope.toString());
    }

    /** A plain image in a colour of its own for each name. */
    private static byte[] image(String path) throws IOException {
        return StandInServer.image(360, 200, Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f).getRGB(), "png");
    }
}
