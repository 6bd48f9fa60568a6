package com.vellara.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Aliyun OSS, the object store UploadManagerActivity puts files in through the served
 * OSS SDK (com.aliyun.dpa:oss-android-sdk): a loopback HTTP server that keeps every object put in
 * memory under "/bucket/key" (the SDK addresses an IP endpoint path-style) and gives it back on GET.
 * A put must be signed ("Authorization: OSS id:signature") with STS credentials (the
 * x-oss-security-token header). Start: {@code ObjectStore.start(0)}, then point OssUtil at
 * {@link #getUrl()} with the system property "ysj.oss".
 */
public final class ObjectStore {

    private final HttpServer mServer;
    private final Map<String, byte[]> mObjects = new ConcurrentHashMap<>();

    private ObjectStore(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
    }

    public static ObjectStore start(int port) throws IOException {
        ObjectStore store = new ObjectStore(port);
        store.mServer.start();
        return store;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The object put under "bucket/key", or null. */
    public byte[] get(String bucketAndKey) {
        return mObjects.get("/" + bucketAndKey);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath();
        byte[] reply = new byte[0];
        int status = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("OSS ")
                    || exchange.getRequestHeaders().getFirst("x-oss-security-token") == null) {
                status = 403;
                reply = error("AccessDenied", "The request is not signed with STS credentials.");
            } else {
                byte[] object = StandInServer.Req.readAll(exchange.getRequestBody());
                mObjects.put(key, object);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(object) + "\"");
            }
        } else if ("GET".equals(exchange.getRequestMethod()) && mObjects.containsKey(key)) {
            reply = mObjects.get(key);
        } else {
            status = 404;
            reply = error("NoSuchKey", "The specified key does not exist.");
        }
        exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
