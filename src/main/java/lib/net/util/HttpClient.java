package lib.net.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HTTP请求：有请求体时POST JSON，否则GET。code 0为成功，小于0为网络异常，其它为HTTP状态码
 */
public class HttpClient {

    public static class HttpResult {
        private final int code;
        private final String result;

        HttpResult(int code, String result) {
            this.code = code;
            this.result = result;
        }

        public int getCode() {
            return code;
        }

        public String getResult() {
            return result;
        }
    }

    public static HttpResult request(String url, Map<String, String> headers, String body) {
        return request(url, headers, body, 15000);
    }

    public static HttpResult request(String url, Map<String, String> headers, String body, int timeoutMs) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = con.getResponseCode();
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            String result = read(in);
            return new HttpResult(status == HttpURLConnection.HTTP_OK ? 0 : status, result);
        } catch (IOException e) {
            return new HttpResult(-1, String.valueOf(e.getMessage()));
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * 签名头：x-access-key、x-timestamp，x-signature = hex(HmacSHA256(secretKey, timestamp + body))
     */
    public static HashMap<String, String> buildSignHeaders(String body, String accessKey, String secretKey, String timestamp) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-access-key", accessKey);
        headers.put("x-timestamp", timestamp);
        headers.put("x-signature", sign(secretKey, timestamp + (body == null ? "" : body)));
        return headers;
    }

    public static String sign(String secretKey, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
