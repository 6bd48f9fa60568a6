package com.nortetec.commonplaysdk;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: the connect API (openApiHost) and the phone's control link, both on loopback. */
public class LoopbackCloudPhone implements AutoCloseable {
    public static final String TOKEN = "0123456789abcdef0123456789abcdef-merchant";

    private final HttpServer http;
    private final ServerSocket control;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private volatile PrintWriter toEngine;

    public LoopbackCloudPhone() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        control = new ServerSocket(0, 1, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/sdk/instance/cloud-phone-connect", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String body = query.contains("serverToken=" + TOKEN + "&")
                    ? "{\"code\":0,\"data\":{\"successList\":[{\"instanceCode\":\"pad-1\",\"sessionId\":\"s-1\","
                    + "\"streamModeList\":[\"4\"],\"controlList\":[{\"controlInfoList\":[{\"controlIp\":\"127.0.0.1\","
                    + "\"controlPort\":" + control.getLocalPort() + "}]}]}]}}"
                    : "{\"code\":1001,\"msg\":\"token invalid\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = control.accept();
                    toEngine = new PrintWriter(socket.getOutputStream(), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        received.add(line);
                    }
                }
            } catch (Exception closed) {
                // server closed
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String openApiHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Waits for the next line the engine sent that starts with prefix, skipping the others. */
    public String expect(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (String line; (line = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        throw new AssertionError("engine sent no line starting with: " + prefix);
    }

    /** An event of the phone: "what arg1 arg2 text". */
    public void send(String event) {
        toEngine.println(event);
    }

    @Override
    public void close() throws Exception {
        http.stop(0);
        control.close();
    }
}
