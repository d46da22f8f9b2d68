package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the video content hosts: the files that the sample videos' info
 * (stubs/server/videos.json) points at, made on request from their names: the mp4s (well-formed,
 * of the video's duration and filesize), the segments of HlsService's playlists (tiny, alike every
 * time; also in the "http://ip/host/path" form that the SDK's DNS service gives them), each zip
 * package (its definition's playlist and segments), the covers and the subtitles (the lines of the
 * video's "srt_lines"). A Range request gets 206 with Content-Range, and 416
 * past the end; bodies go out in small paced chunks, so that a download can be stopped midway.
 */
public final class VideoContentService implements StandInServer.Service {

    private static final String HLS_HOST = "hls.vod-service.example";

    /** Each request's path and Range header, in arrival order. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public boolean serves(String host, String path) {
        return host.equals("v.vod-service.example") && path.matches("/(mp4|zip|img|srt)/[^/]+")
                || path.endsWith(".ts") && (host.equals(HLS_HOST) || path.startsWith("/" + HLS_HOST + "/"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        REQUESTS.add(path + " " + range);
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = content(name, "http://v.vod-service.example" + path);
        if (body == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such file");
            return;
        }
        long start = range == null ? 0 : Long.parseLong(range.replaceFirst("bytes=(\\d+)-.*", "$1"));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (start >= body.length) {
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
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The file's bytes, from its name and its address on the video host; null for no such file. */
    public static byte[] content(String name, String url) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("mp4")) {
            return mp4(name);
        }
        if (ext.equals("srt")) {
            return srt(name);
        }
        if (ext.equals("ts")) {
            byte[] bytes = new byte[8 * 1024];
            byte[] seed = name.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = seed[i % seed.length];
            }
            return bytes;
        }
        if (ext.equals("png")) {
            return StandInServer.image(16, 9, 0, "png");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (ext.equals("zip")) {
            String playlist = zipPlaylist(url);
            if (playlist == null) {
                return null;
            }
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry(name.replace(".zip", ".m3u8")));
                zip.write(playlist.getBytes(StandardCharsets.UTF_8));
                Matcher segment = Pattern.compile("[^/\\s]+\\.ts").matcher(playlist);
                while (segment.find()) {
                    zip.putNextEntry(new ZipEntry(segment.group()));
                    zip.write(content(segment.group(), null));
                }
            }
            return out.toByteArray();
        }
        return null;
    }

    /**
     * The sample video's mp4 of that name: its ftyp, its moov with the movie header (the video's
     * duration) and a 640x360 track header, then an mdat that fills it to its filesize; or null.
     */
    private static byte[] mp4(String name) {
        JSONArray videos = SampleVideos.load();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            JSONArray mp4 = video.optJSONArray("mp4");
            for (int j = 0; mp4 != null && j < mp4.length(); j++) {
                if (mp4.optString(j).endsWith("/" + name)) {
                    ByteBuffer bytes = ByteBuffer.allocate(Math.max(240, video.optJSONArray("filesize").optInt(j)));
                    bytes.putInt(16).put(ascii("ftypisom")).putInt(0);
                    bytes.putInt(8 + 108 + 8 + 92).put(ascii("moov"));
                    bytes.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(video.optInt("duration") * 1000);
                    bytes.position(bytes.position() + 80);
                    bytes.putInt(8 + 92).put(ascii("trak")).putInt(92).put(ascii("tkhd"));
                    bytes.position(bytes.position() + 76);
                    bytes.putInt(640 << 16).putInt(360 << 16);
                    bytes.putInt(bytes.remaining()).put(ascii("mdat"));
                    return bytes.array();
                }
            }
        }
        return null;
    }

    /** The subtitle file of that name: the lines that its video's "srt_lines" give its language; or null. */
    private static byte[] srt(String name) {
        JSONArray videos = SampleVideos.load();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            JSONObject files = video.optJSONObject("video_srt");
            JSONObject lineSets = video.optJSONObject("srt_lines");
            for (Iterator<String> languages = lineSets == null ? Collections.<String>emptyIterator() : lineSets.keys(); languages.hasNext(); ) {
                String language = languages.next();
                JSONArray lines = lineSets.optJSONArray(language);
                if (files != null && files.optString(language).endsWith("/" + name) && lines != null) {
                    StringBuilder srt = new StringBuilder();
                    for (int k = 0; k < lines.length(); k++) {
                        JSONObject line = lines.optJSONObject(k);
                        srt.append(k + 1).append('\n').append(time(line.optDouble("start"))).append(" --> ")
                                .append(time(line.optDouble("end"))).append('\n').append(line.optString("text")).append("\n\n");
                    }
                    return srt.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String time(double seconds) {
        long ms = Math.round(seconds * 1000);
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** The playlist of the definition whose package is at url, its segments by bare name; or null. */
    private static String zipPlaylist(String url) {
        JSONArray videos = SampleVideos.load();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            JSONArray packages = video.optJSONArray("package_url");
            for (int j = 0; packages != null && j < packages.length(); j++) {
                if (packages.optString(j).equals(url)) {
                    String hls = video.optJSONArray("hls").optString(j);
                    return HlsService.playlist(hls, video.optInt("duration")).replace(hls.substring(0, hls.lastIndexOf('/') + 1), "");
                }
            }
        }
        return null;
    }
}
