package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video upload service (upload.vod-service.example/upload/{vid}?size=&offset=).
 * A GET tells where to resume: the bytes held for that vid and size. A PUT writes its body at its
 * offset, which may not lie past what is held, and what followed is dropped; once all size bytes
 * are held, the file is finished and kept. Both answer the bytes now held.
 */
public final class UploadService implements StandInServer.Service {

    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final Map<String, Integer> HELD = new HashMap<>();
    private static final Map<String, Long> SENT = new HashMap<>();
    private static final Map<String, byte[]> FINISHED = new HashMap<>();

    @Override
    public boolean serves(String host, String path) {
        return host.equals("upload.vod-service.example") && path.startsWith("/upload/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String vid = exchange.getRequestURI().getPath().substring("/upload/".length());
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int size = Integer.parseInt(query.get("size"));
        int offset = Integer.parseInt(query.get("offset"));
        byte[] chunk = exchange.getRequestBody().readAllBytes();
        int held;
        synchronized (FILES) {
            byte[] file = FILES.get(vid);
            if (file == null || file.length != size) {
                file = new byte[size];
                FILES.put(vid, file);
                HELD.put(vid, 0);
            }
            held = HELD.get(vid);
            if (exchange.getRequestMethod().equals("PUT")) {
                if (offset > held || offset + chunk.length > size) {
                    StandInServer.send(exchange, 409, "text/plain", String.valueOf(held));
                    return;
                }
                System.arraycopy(chunk, 0, file, offset, chunk.length);
                held = offset + chunk.length;
                HELD.put(vid, held);
                SENT.merge(vid, (long) chunk.length, Long::sum);
                if (held == size) {
                    FINISHED.put(vid, file.clone());
                }
            }
        }
        StandInServer.send(exchange, 200, "text/plain", String.valueOf(held));
    }

    /** The finished file of a vid, or null. */
    public static byte[] finished(String vid) {
        synchronized (FILES) {
            return FINISHED.get(vid);
        }
    }

    /** How many bytes the PUTs for a vid carried in all, repeats included. */
    public static long bytesSent(String vid) {
        synchronized (FILES) {
            return SENT.getOrDefault(vid, 0L);
        }
    }
}
