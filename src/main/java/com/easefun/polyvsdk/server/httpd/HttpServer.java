/*
 * Serves GET requests over HTTP/1.0 for a subclass, which supplies the content through serve.
 * start binds host:port and runs a daemon accept loop that starts one thread per connection. Each
 * connection carries a single request: answer reads the request line, skips the headers, picks a
 * 400, a 405 or the result of serve, reads the whole body into memory to set Content-Length,
 * writes the reply and closes the socket.
 */
package com.easefun.polyvsdk.server.httpd;

import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP/1.0 server: each GET is handed to {@link #serve} on its own thread, and what that
 * returns is sent whole; null gives 404.
 */
public abstract class HttpServer {
    /**
     * Also used as the name of the accept thread.
     */
    private static final String TAG = HttpServer.class.getSimpleName();

    private final String host;
    private final int port;

    public HttpServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Called on a separate thread for each connection, so calls can overlap. A null return gives
     * 404, and the stream in the response is read to the end and closed by the server.
     */
    public abstract HttpResponse serve(HttpSession httpSession);

    /** Binds getHost():getPort() and starts answering. */
    public void start() throws IOException {
        // bind throws IOException at once if the address cannot be bound. The accept thread is a
        // daemon, so it does not keep the process alive.
        final ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(getHost(), getPort()));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                answer(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        // A failed accept is logged, and the loop tries again for as long as the
                        // socket stays open.
                        Log.d(TAG, "stopped accepting: " + e.getMessage());
                    }
                }
            }
        }, TAG);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The socket is closed on every path by try-with-resources.
     */
    private void answer(Socket client) {
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = reader.readLine();
            String line;
            // Lines are read up to the blank line that ends the headers, so the whole request is
            // consumed before the reply is sent.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            // "GET /a?b=1 HTTP/1.1" splits into {"GET", "/a?b=1", "HTTP/1.1"} and goes to serve. A
            // bare "GET", or a client that sends nothing (null), gives 400, and "POST /x" gives
            // 405.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            HttpResponse response = parts.length < 2 ? new HttpResponse(HttpResponse.HttpStatus.BAD_REQUEST, "text/plain", null)
                    : !"GET".equals(parts[0]) ? new HttpResponse(HttpResponse.HttpStatus.METHOD_NOT_ALLOWED, "text/plain", null)
                    : serve(new HttpSession(parts[1]));
            if (response == null) {
                response = new HttpResponse(HttpResponse.HttpStatus.NOT_FOUND, "text/plain", null);
            }
            // The body is read in full first, so that Content-Length is exact.
            byte[] body = response.readBody();
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 " + response.status.code + " " + response.status.description + "\r\nContent-Type: "
                    + response.mimeType + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /** One request: its path and its query string's parameters. */
    public static class HttpSession {
        private final String uri;
        private final String queryString;
        private final Map<String, String> parameters = new HashMap<>();

        /**
         * "/play?vid=a%20b&flag" gives the uri "/play", the queryString "vid=a%20b&flag" and the
         * parameters {vid="a b", flag=""}. When a name repeats, its last value replaces the
         * earlier ones.
         */
        HttpSession(String target) {
            int index = target.indexOf('?');
            uri = index == -1 ? target : target.substring(0, index);
            queryString = index == -1 ? null : target.substring(index + 1);
            if (queryString != null) {
                for (String pair : queryString.split("&")) {
                    int eq = pair.indexOf('=');
                    parameters.put(decode(eq == -1 ? pair : pair.substring(0, eq)), eq == -1 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        /**
         * URLDecoder also turns '+' into a space; a malformed escape such as "%zz" leaves the text
         * undecoded.
         */
        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return text;
            }
        }

        public String getUri() {
            return uri;
        }

        /** The part after "?", or null. */
        public String getQueryString() {
            return queryString;
        }

        /**
         * Returns the session's own map, not a copy.
         */
        public Map<String, String> getParameters() {
            return parameters;
        }
    }

    public static class HttpResponse {
        public enum HttpStatus {
            OK(200, "OK"), BAD_REQUEST(400, "Bad Request"), NOT_FOUND(404, "Not Found"),
            METHOD_NOT_ALLOWED(405, "Method Not Allowed");

            private final int code;
            private final String description;

            HttpStatus(int code, String description) {
                this.code = code;
                this.description = description;
            }
        }

        private final HttpStatus status;
        private final String mimeType;
        private final InputStream data;

        public HttpResponse(HttpStatus status, String mimeType, InputStream data) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
        }

        /**
         * A null stream gives an empty body; otherwise the stream is closed after the read,
         * whether or not the read succeeds.
         */
        private byte[] readBody() throws IOException {
            if (data == null) {
                return new byte[0];
            }
            try (InputStream in = data) {
                return PolyvSDKUtil.readAll(in);
            }
        }
    }
}
