package com.smart.sdk;

import lib.net.util.HttpClient;

/**
 * 开放接口请求：在后台线程发带签名头的POST，结果回调code 0成功，小于0网络异常，其它为HTTP状态码
 */
public class HttpRequest {

    public interface HttpCallback2 {
        void onResult(int code, String result);
    }

    public static void request(String url, String accessKey, String secretKey, String body, int timeoutMs, HttpCallback2 callback) {
        new Thread(() -> {
            HttpClient.HttpResult result = HttpClient.request(url,
                    HttpClient.buildSignHeaders(body, accessKey, secretKey, String.valueOf(System.currentTimeMillis())),
                    body, timeoutMs);
            if (callback != null) {
                callback.onResult(result.getCode(), result.getResult());
            }
        }, "HttpRequest").start();
    }
}
