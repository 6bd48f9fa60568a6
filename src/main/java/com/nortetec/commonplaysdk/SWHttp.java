/*
 * Sends JSON POST requests and reports each outcome as a code plus text. request does the blocking
 * work and folds every outcome into a Result. saasConnectRequest runs it on a RequestThread, which
 * hands the Result to a listener unless cancel was called first.
 */
package com.nortetec.commonplaysdk;

import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.http.SSRFCheckUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP客户端
 * HTTP client
 */
public class SWHttp {
    private static final String TAG = "SWHttp";

    /**
     * Result code for thrown exceptions and for requests rejected before sending. Being negative,
     * it cannot collide with an HTTP status.
     */
    public static final int ERROR_EXCEPTION = -100;

    public interface OnResponseListener {
        public void onResponse(int result, String content);
    }

    /**
     * result is 0 for HTTP 200, the HTTP status for any other response, or ERROR_EXCEPTION.
     * content holds the response body, the error body, or the exception text.
     */
    public static class Result {
        public int result = 0;
        public String content = "";
    }

    /**
     * Returns null without touching the network when the params are null or the URL fails
     * SSRFCheckUtil. The same timeout, in milliseconds, applies to both connect and read.
     */
    public static Result request(RequestParams urlSign, int timeout) {
        if (urlSign == null || !SSRFCheckUtil.checkValidUrl(urlSign.getUrl())) {
            return null;
        }
        Result rv = new Result();
        try {
            URL url = new URL(urlSign.getUrl());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // With redirects off, a 3xx reply ends up in the non-200 branch carrying its own
            // status. No request is sent to any URL other than the checked one.
            con.setInstanceFollowRedirects(false);// 设置不调用重定向
            con.setRequestMethod("POST");
            con.setReadTimeout(timeout);
            con.setConnectTimeout(timeout);
            con.setDoOutput(true);
            con.setDoInput(true);

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if(!TextUtils.isEmpty(urlSign.getAccessToken())){
                con.setRequestProperty("MCI-ACCESS-TOKEN", urlSign.getAccessToken());
            }
            con.setRequestProperty("accept", "application/json");

            String body = urlSign.getBody();
            // A null or whitespace-only body sends no payload. getBytes uses the platform default
            // charset, and Content-Length counts those bytes.
            if (body != null && !"".equals(body.trim())) {
                byte[] requestBytes = body.getBytes();
                con.setRequestProperty("Content-Length", String.valueOf(requestBytes.length));

                OutputStream output = con.getOutputStream();
                output.write(requestBytes);
                output.flush();
                output.close();
            }

            int responseCode = con.getResponseCode();
            // Only 200 counts as success. Another 2xx, such as 201, is reported under its own
            // status, with content read from getErrorStream, which may be null and then yields "".
            if (HttpURLConnection.HTTP_OK == responseCode) {
                rv.result = 0;
                rv.content = responseToString(con.getInputStream());
            } else {
                rv.result = responseCode;
                rv.content = responseToString(con.getErrorStream());
            }
        } catch(Exception e) {
            e.printStackTrace();
            rv.result = ERROR_EXCEPTION;
            rv.content = e.toString();
            SWLog.e(TAG, "request, failed:(" + rv.result + "), " + rv.content);
        }
        return rv;
    }

    /**
     * Lines are joined without their line breaks, so multi-line JSON arrives as one line. A read
     * error keeps whatever text was read so far, and the reader wrappers and the stream are closed
     * either way.
     */
    private static String responseToString(InputStream in) {
        if (in == null) {
            return "";
        }
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Returns null and starts nothing when listener is null. Otherwise the running thread is
     * returned so the caller can cancel the callback.
     */
    public static RequestThread saasConnectRequest(String url, String body, int timeout, OnResponseListener listener) {
        if (listener == null)
            return null;

        RequestParams rp = new RequestParams();
        rp.setUrl(url);
        rp.setBody(body);

        RequestThread rt = new RequestThread(rp, timeout, listener);
        rt.start();

        return rt;
    }

    public static class RequestThread extends Thread {
        /**
         * Zero-length array used only as the monitor guarding isCancel between cancel and run.
         */
        private final byte[] lock = new byte[0];
        private final RequestParams urlSign;
        private final OnResponseListener listener;
        private final int timeout;
        private boolean isCancel = false;

        public RequestThread(RequestParams urlSign, int timeout, OnResponseListener listener) {
            this.urlSign = urlSign;
            this.listener = listener;
            this.timeout = timeout;
        }

        /**
         * Does not abort the network call. It only stops the listener from being called once
         * request returns.
         */
        public void cancel() {
            synchronized(lock) {
                this.isCancel = true;
            }
        }

        @Override
        public void run() {
            Result result = request(urlSign, timeout);

            // The callback runs while the lock is held. So cancel waits for an in-progress
            // onResponse to finish, and once cancel returns, no callback follows.
            synchronized(lock) {
                if (this.isCancel) {
                    return;
                }

                // A null from request (rejected params or URL) is reported as ERROR_EXCEPTION with
                // "invalid request", so an uncancelled listener always receives a result.
                if (result == null) {
                    result = new Result();
                    result.result = ERROR_EXCEPTION;
                    result.content = "invalid request";
                }
                if (this.listener != null) {
                    this.listener.onResponse(result.result, result.content);
                }
            }
        }
    }

}
