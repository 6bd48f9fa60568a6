package com.hjq.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for EasyHttp's EasyConfig (com.hjq.http is not served): the server every Api path is
 * relative to, the headers sent with each request and the OkHttp client.
 */
public final class EasyConfig {

    private static final EasyConfig INSTANCE = new EasyConfig();

    public static EasyConfig getInstance() {
        return INSTANCE;
    }

    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private String mServer = "";

    public EasyConfig setServer(String server) {
        mServer = server;
        return this;
    }

    public String getServer() {
        return mServer;
    }

    public EasyConfig setClient(OkHttpClient client) {
        mClient = client;
        return this;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public synchronized EasyConfig addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public synchronized EasyConfig removeHeader(String key) {
        mHeaders.remove(key);
        return this;
    }

    public synchronized Map<String, String> getHeaders() {
        return new LinkedHashMap<>(mHeaders);
    }
}
