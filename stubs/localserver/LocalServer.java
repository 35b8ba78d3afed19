/*
 * Stand-in for the ad servers that the SDKs in this tree call (config, ad, bid and tracking endpoints).
 * Not the vendors' servers: one small HTTP server on 127.0.0.1 whose routes answer each request with data
 * built from that request. Each SDK area adds its routes in a class of its own beside this one, installed
 * from start(); the SDKs' base URLs are settings pointed at baseUrl().
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalServer {

    /** A request as the server saw it: method, path, query parameters and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Route {
        Response answer(Request request) throws Exception;
    }

    private static LocalServer instance;

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server once, with every area's routes, and returns it. */
    public static synchronized LocalServer start() {
        if (instance == null) {
            try {
                instance = new LocalServer();
                // each area's routes are installed here
                PradoRoutes.install(instance);
                VallaniaRoutes.install(instance);
                MibeFenRoutes.install(instance);
            } catch (IOException e) {
                throw new IllegalStateException("local server did not start", e);
            }
        }
        return instance;
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void route(String path, Route route) {
        server.createContext(path, exchange -> {
            Response response;
            try {
                Request request = new Request(exchange);
                requests.add(request);
                response = route.answer(request);
            } catch (Exception e) {
                response = Response.json(500, "{\"error\":\"" + e + "\"}");
            }
            response.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            boolean empty = response.body.length == 0 || response.status == 204;
            exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
            exchange.close();
        });
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }
}
