package com.vc.forward;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud phones' forward server (com.vc.videosdk talks to it; the real one is the
 * vendor's gateway and is not in this tree). One loopback port serves, like the real address:
 * - ws://{address}/ws?ip=&Authorization=&Device-ID= : each JSON operation {request_id, type,
 *   content, timeout} is answered {request_id, type, code (0 = ok), message, content}, changing
 *   the state of the phone at `ip` (apps installed / running / disabled / hidden / rooted,
 *   clipboard, orientation, resolution, location, root, bar); subscribe_topic registers the
 *   socket, and a clipboard change is pushed to it as publish_topic; sys_preview_start streams
 *   the screen as framed PNG images.
 * - PUT /service/upload, GET and POST /service/download : files in the phone's storage (a
 *   folder per ip under a temp dir). Uploading NAME.apk installs the app NAME.
 * The phone has no screen here: screenshots and preview frames are blank images of its
 * resolution. WebSocket upgrades are passed on to a Java-WebSocket server on a second port.
 * Start: java -cp ... com.vc.forward.ForwardServer [port]
 */
public class ForwardServer {

    private static final int PIECE_SIZE = 4 * 1024 * 1024;

    /** A cloud phone's state. */
    static class Phone {
        final File root;
        final Set<String> installed = new LinkedHashSet<>();
        final Set<String> running = new LinkedHashSet<>();
        final Set<String> disabled = new LinkedHashSet<>();
        final Set<String> rootApps = new LinkedHashSet<>();
        final Map<String, Integer> appPreview = new HashMap<>();
        final Map<String, Set<WebSocket>> topics = new ConcurrentHashMap<>();
        boolean appsHidden;
        boolean barHidden;
        int sysRoot;
        int orientation;
        int width = 720;
        int height = 1280;
        int dpi = 320;
        String longitude = "";
        String latitude = "";
        String clipboard = "";

        Phone(File root) {
            this.root = root;
        }

        /** A path on the phone ("/sdcard/...") as a file under its folder, or null outside it. */
        File file(String path) throws IOException {
            File f = new File(root, path).getCanonicalFile();
            return f.getPath().startsWith(root.getCanonicalPath() + File.separator) ? f : null;
        }
    }

    private final Map<String, Phone> phones = new ConcurrentHashMap<>();
    private final Map<WebSocket, Timer> previews = new ConcurrentHashMap<>();
    private final File storage;
    private final ServerSocket front;
    private final Ws ws;

    public ForwardServer(int port) throws Exception {
        storage = Files.createTempDirectory("forward-server").toFile();
        ws = new Ws();
        ws.start();
        ws.started.await();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "forward-server");
        t.setDaemon(true);
        t.start();
    }

    /** host:port, what the backend hands the app as the forward server address. */
    public String getAddress() {
        return "127.0.0.1:" + front.getLocalPort();
    }

    public void stop() throws Exception {
        front.close();
        ws.stop(1000);
    }

    Phone phone(String ip) {
        Phone phone = phones.get(ip);
        if (phone == null) {
            phone = new Phone(new File(storage, ip));
            phone.root.mkdirs();
            phones.put(ip, phone);
        }
        return phone;
    }

    // ---------------------------------------------------------------- operations (WebSocket)

    class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Ws() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Map<String, String> query = query(handshake.getResourceDescriptor());
            String ip = query.get("ip");
            if (ip == null || ip.isEmpty() || query.get("Authorization") == null || query.get("Authorization").isEmpty()) {
                conn.close(CloseFrame.POLICY_VALIDATION, "Authorization failed");
                return;
            }
            conn.setAttachment(phone(ip));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Phone phone = conn.getAttachment();
            JSONObject req = JSON.parseObject(message);
            JSONObject content = req.getJSONObject("content");
            String type = req.getString("type");
            synchronized (phone) {
                operate(conn, phone, req.getString("request_id"), type, content == null ? new JSONObject() : content);
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            // sensor data: the stand-in phone has no sensors to feed
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Timer timer = previews.remove(conn);
            if (timer != null) {
                timer.cancel();
            }
            Phone phone = conn.getAttachment();
            if (phone != null) {
                for (Set<WebSocket> subscribers : phone.topics.values()) {
                    subscribers.remove(conn);
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private void operate(WebSocket conn, Phone phone, String requestId, String type, JSONObject content) {
        String pkg = content.getString("package_name");
        JSONObject out = new JSONObject();
        String error = null;
        switch (type) {
            case "app_start":
                error = !phone.installed.contains(pkg) ? "app not installed" : phone.disabled.contains(pkg) ? "app disabled" : null;
                if (error == null) {
                    phone.running.add(pkg);
                }
                break;
            case "app_stop":
                error = phone.installed.contains(pkg) ? null : "app not installed";
                phone.running.remove(pkg);
                break;
            case "app_uninstall":
                error = phone.installed.remove(pkg) ? null : "app not installed";
                phone.running.remove(pkg);
                phone.disabled.remove(pkg);
                phone.rootApps.remove(pkg);
                break;
            case "app_enable":
            case "app_disable":
            case "app_data_clean":
            case "app_preview":
                error = phone.installed.contains(pkg) ? null : "app not installed";
                if (error == null && type.equals("app_enable")) {
                    phone.disabled.remove(pkg);
                } else if (error == null && type.equals("app_disable")) {
                    phone.disabled.add(pkg);
                    phone.running.remove(pkg);
                } else if (error == null && type.equals("app_data_clean")) {
                    phone.running.remove(pkg);
                    deleteTree(new File(phone.root, "data/data/" + pkg));
                } else if (error == null) {
                    phone.appPreview.put(pkg, content.getInteger("opt"));
                }
                break;
            case "app_hide":
            case "app_display":
                phone.appsHidden = type.equals("app_hide");
                break;
            case "app_root":
                JSONArray list = content.getJSONArray("package_list");
                for (int i = 0; i < list.size(); i++) {
                    if (content.getIntValue("root") == 1) {
                        phone.rootApps.add(list.getString(i));
                    } else {
                        phone.rootApps.remove(list.getString(i));
                    }
                }
                break;
            case "sys_root":
                phone.sysRoot = content.getIntValue("root");
                break;
            case "virtual_location":
                phone.longitude = content.getString("longitude");
                phone.latitude = content.getString("latitude");
                break;
            case "sys_resolution":
                phone.width = content.getIntValue("width");
                phone.height = content.getIntValue("height");
                break;
            case "sys_dpi":
                phone.dpi = content.getIntValue("dpi");
                break;
            case "sys_clipboard":
                phone.clipboard = content.getString("content");
                publish(phone, "clipboard_transmission", phone.clipboard);
                break;
            case "sys_get_screen_orientation":
                out.put("orientation", phone.orientation);
                break;
            case "sys_set_screen_orientation":
                phone.orientation = content.getIntValue("orientation");
                break;
            case "sys_get_stream_quality_config":
                out.put("width", phone.width);
                out.put("height", phone.height);
                out.put("dpi", phone.dpi);
                break;
            case "sys_screenshot":
                try {
                    String path = "/sdcard/Pictures/Screenshots/Screenshot_" + System.currentTimeMillis() + ".png";
                    File f = phone.file(path);
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), screen(phone.width, phone.height));
                    out.put("data", path);
                } catch (IOException e) {
                    error = "screenshot failed: " + e.getMessage();
                }
                break;
            case "sys_hide_bar":
            case "sys_display_bar":
                phone.barHidden = type.equals("sys_hide_bar");
                break;
            case "sys_get_bar_status":
                out.put("status", phone.barHidden ? 0 : 1);
                break;
            case "subscribe_topic":
                String topic = content.getString("topic");
                phone.topics.computeIfAbsent(topic, k -> new CopyOnWriteArraySet<>()).add(conn);
                out.put("topic", topic);
                break;
            case "app_message_transmission":
                error = phone.running.contains(pkg) ? null : "app not running";
                break;
            case "sys_blow":
            case "sys_shake":
            case "sys_new_device":
                break;
            case "sys_preview_start":
                startPreview(conn, phone, content);
                break;
            case "sys_preview_stop":
                Timer timer = previews.remove(conn);
                error = timer == null ? "preview not started" : null;
                if (timer != null) {
                    timer.cancel();
                }
                break;
            default:
                error = "unsupported type";
        }
        JSONObject reply = new JSONObject();
        reply.put("request_id", requestId);
        reply.put("type", type);
        reply.put("code", error == null ? 0 : 1);
        reply.put("message", error == null ? "success" : error);
        reply.put("content", out);
        if (conn.isOpen()) {
            conn.send(reply.toJSONString());
        }
    }

    private void publish(Phone phone, String topic, Object data) {
        Set<WebSocket> subscribers = phone.topics.get(topic);
        if (subscribers == null) {
            return;
        }
        JSONObject content = new JSONObject();
        content.put("topic", topic);
        content.put("data", data);
        JSONObject push = new JSONObject();
        push.put("type", "publish_topic");
        push.put("content", content);
        for (WebSocket s : subscribers) {
            if (s.isOpen()) {
                s.send(push.toJSONString());
            }
        }
    }

    private void startPreview(final WebSocket conn, final Phone phone, JSONObject content) {
        final int width = content.getIntValue("width");
        final int height = content.getIntValue("height");
        Timer timer = new Timer(true);
        Timer old = previews.put(conn, timer);
        if (old != null) {
            old.cancel();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    byte[] png = screen(width > 0 ? width : phone.width, height > 0 ? height : phone.height);
                    ByteBuffer frame = ByteBuffer.allocate(png.length + 7);
                    frame.put((byte) 0xC8).putInt(png.length).put((byte) 1).put(png).put((byte) 0xC9).flip();
                    if (conn.isOpen()) {
                        conn.send(frame);
                    }
                } catch (IOException ignored) {
                }
            }
        }, 0, Math.max(100, content.getIntValue("interval")));
    }

    private static byte[] screen(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    // ---------------------------------------------------------------- front port: files (HTTP)

    private void accept() {
        while (!front.isClosed()) {
            try {
                final Socket s = front.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (true) {
                int b = in.read();
                if (b < 0) {
                    s.close();
                    return;
                }
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            String[] lines = head.toString("UTF-8").split("\r\n");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) {
                    headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                Socket back = new Socket(InetAddress.getLoopbackAddress(), ws.getPort());
                back.getOutputStream().write(head.toByteArray());
                Thread down = pump(back.getInputStream(), s);
                Thread up = pump(in, back);
                new Thread(() -> {
                    try {
                        down.join();
                        up.join();
                        back.close();
                        s.close();
                    } catch (Exception ignored) {
                    }
                }).start();
                return;
            }
            String[] request = lines[0].split(" ");
            byte[] body = new byte[Integer.parseInt(headers.containsKey("content-length") ? headers.get("content-length") : "0")];
            for (int off = 0; off < body.length; ) {
                int r = in.read(body, off, body.length - off);
                if (r < 0) {
                    break;
                }
                off += r;
            }
            http(request[0], request[1], headers, body, s.getOutputStream());
            s.close();
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies until the end of `from`, then half-closes `to` (a full close could drop unread bytes). */
    private static Thread pump(final InputStream from, final Socket to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[16384];
            try {
                OutputStream out = to.getOutputStream();
                for (int n; (n = from.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
            }
            try {
                to.shutdownOutput();
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void http(String method, String target, Map<String, String> headers, byte[] body, OutputStream out) throws Exception {
        Map<String, String> query = query(target);
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        String ip = query.get("ip");
        if (ip == null || ip.isEmpty()) {
            respond(out, 400, "application/json", "{\"message\":\"ip missing\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (headers.get("authorization") == null || headers.get("authorization").isEmpty()) {
            respond(out, 401, "application/json", "{\"message\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Phone phone = phone(ip);
        if (path.equals("/service/upload") && method.equals("PUT")) {
            String name = new File(query.get("filename") == null ? "" : query.get("filename")).getName();
            if (name.isEmpty()) {
                respond(out, 400, "application/json", "{\"message\":\"filename missing\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File f = phone.file("/sdcard/Download/" + name);
            f.getParentFile().mkdirs();
            long offset = Long.parseLong(headers.containsKey("upload-offset") ? headers.get("upload-offset") : "0");
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.seek(offset);
                raf.write(body);
            }
            if (name.endsWith(".apk")) {
                synchronized (phone) {
                    phone.installed.add(name.substring(0, name.length() - 4));
                }
            }
            respond(out, 201, "application/json", "{\"message\":\"created\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.equals("/service/download")) {
            respond(out, 404, "application/json", "{\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String filePath = method.equals("GET") ? query.get("file_path")
                : JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("file_path");
        File f = filePath == null ? null : phone.file(filePath);
        if (f == null) {
            respond(out, 403, "application/json", "{\"message\":\"path not allowed\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!f.exists() || f.isDirectory()) {
            respond(out, f.exists() ? 422 : 404, "application/json", "{\"message\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        if (method.equals("GET")) {
            JSONArray pieces = new JSONArray();
            for (int begin = 0, num = 1; begin < data.length; begin += PIECE_SIZE, num++) {
                int end = Math.min(begin + PIECE_SIZE, data.length) - 1;
                JSONObject piece = new JSONObject();
                piece.put("num", num);
                piece.put("begin", begin);
                piece.put("end", end);
                piece.put("md5", md5(data, begin, end - begin + 1));
                pieces.add(piece);
            }
            JSONObject msg = new JSONObject();
            msg.put("file_md5", md5(data, 0, data.length));
            msg.put("piece_count", pieces.size());
            msg.put("pieces", pieces);
            respond(out, 200, "application/json", msg.toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            respond(out, 200, "application/octet-stream", data);
            return;
        }
        String[] be = range.substring(6).split("-");
        int begin = Integer.parseInt(be[0]);
        int end = be.length > 1 && !be[1].isEmpty() ? Math.min(Integer.parseInt(be[1]), data.length - 1) : data.length - 1;
        if (begin > end) {
            respond(out, 416, "application/json", "{\"message\":\"range not satisfiable\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] part = new byte[end - begin + 1];
        System.arraycopy(data, begin, part, 0, part.length);
        respond(out, 206, "application/octet-stream", part);
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + " " + (code < 300 ? "OK" : "Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String md5(byte[] data, int off, int len) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(java.util.Arrays.copyOfRange(data, off, off + len))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String target) {
        Map<String, String> map = new HashMap<>();
        int q = target.indexOf('?');
        if (q < 0) {
            return map;
        }
        for (String kv : target.substring(q + 1).split("&")) {
            int e = kv.indexOf('=');
            try {
                map.put(e < 0 ? kv : URLDecoder.decode(kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        ForwardServer server = new ForwardServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("forward server at " + server.getAddress());
        Thread.currentThread().join();
    }
}
