package org.garsario.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * An HTTP request sent on its own thread; the reply or the error goes to AsyncHttpEvents.
 */
public class AsyncHttpURLConnection {
    private static final int HTTP_TIMEOUT_MS = 8000;
    private final String method;
    private final String url;
    private final String message;
    private final AsyncHttpEvents events;
    private String contentType;

    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    public AsyncHttpURLConnection(String method, String url, String message, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.events = events;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void send() {
        new Thread(this::sendHttpMessage).start();
    }

    private void sendHttpMessage() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            byte[] postData = message == null ? new byte[0] : message.getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            boolean doOutput = "POST".equals(method) || "PUT".equals(method);
            if (doOutput) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(postData.length);
            }
            connection.setRequestProperty("content-type", contentType == null ? "text/plain; charset=utf-8" : contentType);
            if (doOutput && postData.length > 0) {
                OutputStream outStream = connection.getOutputStream();
                outStream.write(postData);
                outStream.close();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                events.onHttpError("Non-200 response to " + method + " to URL: " + url + " : " + responseCode);
                connection.disconnect();
                return;
            }
            InputStream responseStream = connection.getInputStream();
            Scanner scanner = new Scanner(responseStream, "UTF-8").useDelimiter("\\A");
            String response = scanner.hasNext() ? scanner.next() : "";
            responseStream.close();
            connection.disconnect();
            events.onHttpComplete(response);
        } catch (IOException e) {
            events.onHttpError("HTTP " + method + " to " + url + " error: " + e.getMessage());
        }
    }
}
