package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video SDK's content hosts: the files a video's info points at, made from their
 * names on request, tiny and alike every time. Under /videos/ on the HLS host: NAME.mp4, NAME.m3u8
 * (an unencrypted playlist of three segments NAME_I.ts), 15x/NAME.m3u8 (its 1.5x playlist, segments
 * under 15x/), NAME.zip (the 1x playlist with bare segment names, and its segments), NAME.jpg (a
 * cover), NAME.srt (a subtitle). Range requests get 206 with Content-Range, and 416 past the end;
 * the content is sent in small throttled chunks so that a download can be stopped midway.
 */
public final class VideoContentService implements StandInServer.Service {

    static final String HOST = "hls.vod-service.example";
    static final int SEGMENTS = 3;

    /** Each request's path and Range header, in arrival order. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private static final Pattern FILE = Pattern.compile("/videos/((?:15x/)?)([\\w-]+)\\.(mp4|m3u8|ts|zip|jpg|srt)");

    @Override
    public boolean serves(String host, String path) {
        return HOST.equals(host) && path.startsWith("/videos/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        REQUESTS.add(path + " " + range);
        Matcher m = FILE.matcher(path);
        if (!m.matches()) {
            StandInServer.send(exchange, 404, "text/plain", "no such file " + path);
            return;
        }
        byte[] body = content(m.group(1), m.group(2), m.group(3));
        String type = "m3u8".equals(m.group(3)) ? "application/vnd.apple.mpegurl" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        long start = range == null ? 0 : Long.parseLong(range.replaceFirst("bytes=(\\d+)-.*", "$1"));
        if (start >= body.length && range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - start);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = (int) start; i < body.length; i += 2048) {
                out.write(body, i, Math.min(2048, body.length - i));
                out.flush();
                sleep();
            }
        }
    }

    /** The bytes of a file, from its folder (empty or "15x/"), name and extension. */
    static byte[] content(String folder, String name, String ext) throws IOException {
        switch (ext) {
            case "mp4":
                return pattern("ftypisom" + name, 64 * 1024);
            case "ts":
                return pattern("G" + folder + name, 8 * 1024);
            case "m3u8":
                return playlist("http://" + HOST + "/videos/" + folder, name).getBytes(StandardCharsets.UTF_8);
            case "zip":
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry(name + ".m3u8"));
                    out.write(playlist("", name).getBytes(StandardCharsets.UTF_8));
                    for (int i = 0; i < SEGMENTS; i++) {
                        out.putNextEntry(new ZipEntry(name + "_" + i + ".ts"));
                        out.write(content("", name + "_" + i, "ts"));
                    }
                }
                return zip.toByteArray();
            case "jpg":
                BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, 16, 9, new int[16 * 9], 0, 0);
                ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", jpg);
                return jpg.toByteArray();
            default:
                return ("1\n00:00:00,000 --> 00:00:02,000\n" + name + "\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    private static String playlist(String base, String name) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
        for (int i = 0; i < SEGMENTS; i++) {
            sb.append("#EXTINF:2.0,\n").append(base).append(name).append('_').append(i).append(".ts\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** The seed's bytes repeated up to the length. */
    private static byte[] pattern(String seed, int length) {
        byte[] bytes = new byte[length];
        byte[] s = seed.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < length; i++) {
            bytes[i] = s[i % s.length];
        }
        return bytes;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
