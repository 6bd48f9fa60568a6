package com.vellara.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vc.forward.ForwardServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (the real one manages cloud phones on other machines): a plain
 * HTTP server on loopback answering every path the Api classes name, in the reply shapes the
 * models expect (HttpData {code, msg, data}; tables {code, msg, total, rows}). All state lives in
 * the {@link Store}, so what one request sends changes what later ones return. Each path area
 * registers its routes in its own class (AccountRoutes, InstanceRoutes, GroupRoutes, ...).
 * SMS codes it "sends" go to its log. Start: {@code StandInServer.start(0)} (a free port) and
 * point the app at {@link #getUrl()} with the system property "ysj.host"; or run {@link #main}.
 */
public final class StandInServer {

    static final Gson GSON = new Gson();

    /** The reply a route returns; thrown as {@link Fail} for errors. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A refused request: HTTP 200 with {code, msg}, as the app's server answers. */
    public static final class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** No or unknown token: HTTP 401. */
    public static final class Unauthorized extends RuntimeException {
        Unauthorized() {
            super("登录状态已过期");
        }
    }

    private final HttpServer mServer;
    private ForwardServer mForward;
    private final Store mStore = new Store(this);
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        AccountRoutes.register(this);
        InstanceRoutes.register(this);
        GroupRoutes.register(this);
        OrderRoutes.register(this);
        PointsRoutes.register(this);
        UploadRoutes.register(this);
        BdPhoneRoutes.register(this);
        HyPhoneRoutes.register(this);
    }

    /**
     * Starts a server on loopback; port 0 takes a free one. Source 3 phones get a forward server
     * stand-in started here and NATS signalling at -Dysj.nats (host:port, default 127.0.0.1:4222).
     */
    public static StandInServer start(int port) throws Exception {
        StandInServer server = new StandInServer(port);
        server.mServer.start();
        server.mForward = new ForwardServer(0);
        server.mStore.byForwardServer = server.mForward.getAddress();
        server.mStore.bySignalServer = System.getProperty("ysj.nats", "127.0.0.1:4222");
        server.log("listening on " + server.getUrl());
        return server;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ysj.port", 0));
        System.out.println("Run the app with -Dysj.host=" + server.getUrl() + " -Dysj.openapi=" + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public Store getStore() {
        return mStore;
    }

    public void stop() {
        mServer.stop(0);
        try {
            mForward.stop();
        } catch (Exception e) {
            log("forward server: " + e);
        }
    }

    /** Routes a method and path to a handler; a path ending in "/*" takes everything below it. */
    public void on(String method, String path, Route route) {
        mRoutes.put(method + " " + path, route);
    }

    public void log(String line) {
        mLog.add(line);
        System.out.println("[stand-in server] " + line);
    }

    /** The log lines so far (SMS codes, activation codes...). */
    public List<String> getLog() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    private Route find(String method, String path) {
        Route route = mRoutes.get(method + " " + path);
        for (int i = path.lastIndexOf('/'); route == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
            route = mRoutes.get(method + " " + path.substring(0, i) + "/*");
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(exchange, mStore);
            Route route = find(req.method, req.path);
            Object reply;
            if (route == null) {
                status = 404;
                reply = error(404, "请求地址不存在：" + req.path);
            } else {
                try {
                    synchronized (mStore) {
                        reply = route.handle(req);
                    }
                } catch (Fail fail) {
                    reply = error(fail.code, fail.getMessage());
                } catch (Unauthorized e) {
                    status = 401;
                    reply = error(401, e.getMessage());
                }
            }
            if (reply instanceof byte[]) {
                bytes = (byte[]) reply;
                type = "application/octet-stream";
            } else {
                bytes = GSON.toJson(reply == null ? ok() : reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log("error " + exchange.getRequestURI() + ": " + e);
            status = 500;
            bytes = GSON.toJson(error(500, String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject error(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json;
    }

    public static JsonObject ok() {
        return error(200, "操作成功");
    }

    /** {code: 200, msg, data} */
    public static JsonObject ok(Object data) {
        JsonObject json = ok();
        json.add("data", GSON.toJsonTree(data));
        return json;
    }

    /** {code: 200, msg, total, rows} */
    public static JsonObject table(List<?> rows) {
        JsonObject json = error(200, "查询成功");
        json.addProperty("total", rows.size());
        json.add("rows", GSON.toJsonTree(rows));
        return json;
    }

    /** A JSON object of key, value pairs. */
    public static JsonObject json(Object... keyValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            json.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return json;
    }

    /** A parsed request: query or JSON body (or multipart form) as one set of parameters. */
    public static final class Req {

        public final String method;
        public final String path;
        public final JsonObject params = new JsonObject();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The request headers and the body as sent (for signed requests). */
        public final Headers headers;
        public final String rawBody;
        private final String mToken;
        private final Store mStore;

        Req(HttpExchange exchange, Store store) throws IOException {
            mStore = store;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                    params.addProperty(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            byte[] body = readAll(exchange.getRequestBody());
            headers = exchange.getRequestHeaders();
            rawBody = new String(body, StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                        params.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            mToken = authorization != null && authorization.startsWith("Bearer ")
                    ? authorization.substring(7) : null;
        }

        public String getToken() {
            return mToken;
        }

        /** The signed-in user; no or an unknown token answers 401. */
        public Store.User user() {
            Store.User user = mStore.userByToken(mToken);
            if (user == null) {
                throw new Unauthorized();
            }
            return user;
        }

        public String str(String key) {
            JsonElement value = params.get(key);
            return value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        /** A required text parameter: empty answers {code: 500, msg}. */
        public String need(String key, String msg) {
            String value = str(key);
            if (value == null || value.trim().isEmpty()) {
                throw new Fail(500, msg);
            }
            return value;
        }

        public int num(String key, int defaultValue) {
            String value = str(key);
            try {
                return value == null || value.isEmpty() ? defaultValue : (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new Fail(500, "参数格式错误：" + key);
            }
        }

        /** A JSON array parameter (a GET query carries it as JSON text). */
        public JsonArray list(String key) {
            JsonElement value = params.get(key);
            if (value != null && value.isJsonPrimitive()) {
                value = JsonParser.parseString(value.getAsString());
            }
            return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
        }

        public JsonObject obj(String key) {
            JsonElement value = params.get(key);
            if (value != null && value.isJsonPrimitive()) {
                value = JsonParser.parseString(value.getAsString());
            }
            return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
        }

        private void readMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                int nameAt = headers.indexOf("name=\"");
                if (nameAt < 0) {
                    continue;
                }
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                if (headers.contains("filename=\"")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1),
                            StandardCharsets.UTF_8));
                }
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
