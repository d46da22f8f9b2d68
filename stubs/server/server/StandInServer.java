package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every remote service the app and its SDK call: one HTTP server on 127.0.0.1:80 and
 * one HTTPS server on 127.0.0.1:443 (the JVM's default key store: the certificate the build makes),
 * a {@link Service} per remote service, picked by the request's host and path. stubs/hosts maps
 * the services' host names here. Run alone through {@link #main}, or from tests through
 * {@link #start()}.
 */
public final class StandInServer {

    /** One remote service: the requests it answers and how. */
    public interface Service extends HttpHandler {
        boolean serves(String host, String path);
    }

    private static final List<Service> SERVICES = Arrays.asList(
            new AppApiService(),
            new VideoInfoService(),
            new HlsService(),
            new RestService(),
            new StatsService(),
            new UploadService(),
            new GoApiService(),
            new DanmakuService(),
            new SnapshotService(),
            new CourseService(),
            new VideoContentService(),
            new ExamService(),
            new TokenService()
    );

    private static HttpServer server;
    private static HttpsServer httpsServer;

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.createContext("/", StandInServer::dispatch);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        try {
            httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            // Sets the JDK's TLS up now: started before Robolectric puts Conscrypt first among the
            // providers, its first handshake would fail later on Conscrypt's EC parameters.
            SSLContext.getDefault().createSSLEngine();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        httpsServer.createContext("/", StandInServer::dispatch);
        httpsServer.setExecutor(server.getExecutor());
        httpsServer.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            httpsServer.stop(0);
            server = null;
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            for (Service service : SERVICES) {
                if (service.serves(host, path)) {
                    service.handle(exchange);
                    return;
                }
            }
            send(exchange, 404, "text/plain", "no stand-in serves " + host + path);
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole response. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain image of one colour, in the given format ("png" or "jpg"). */
    public static byte[] image(int width, int height, int rgb, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 and :443");
    }
}
