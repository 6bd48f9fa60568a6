package com.smart.gateway;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import com.smart.socket.packet.PacketEncoder;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Hy stream gateway (the real one relays a cloud phone's screen): a Java-WebSocket
 * server on loopback speaking WebSocketDriver's framing (PacketEncoder) and schema. It accepts a
 * registration (1008) naming an instance, reports the stream (4000: rotation, fps, bitrate, size)
 * for each stream request (1002), then sends video frames (4009) until the client pauses the
 * stream (2002 with 0) and again when it resumes (2002 with 3). It echoes pings (2009), answers a
 * clipboard text (2014 kind 1) with an ack (4003), and logs every message it receives as a line
 * ("key 172 down", "touch 0 1 360,640", ...) that {@link #await} hands to a caller.
 */
public final class GatewayStandIn extends WebSocketServer {
    private static final long FRAME_INTERVAL_MS = 40;

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "GatewayStandIn.frames");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<WebSocket, Phone> phones = new ConcurrentHashMap<>();
    private final BlockingQueue<String> log = new LinkedBlockingQueue<>();

    /** One registered client: the phone it plays and the frames it is being sent. */
    private static final class Phone {
        String instanceNo;
        int width = 720;
        int height = 1280;
        int frameNo;
        ScheduledFuture<?> frames;
    }

    private GatewayStandIn(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts a gateway on loopback; port 0 takes a free one. */
    public static GatewayStandIn start(int port) throws InterruptedException {
        GatewayStandIn gateway = new GatewayStandIn(port);
        gateway.start();
        while (gateway.getPort() == 0) {
            Thread.sleep(10);
        }
        return gateway;
    }

    /** Waits for the next logged message starting with prefix; earlier other lines are dropped. */
    public String await(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        String line;
        while ((line = log.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    private void log(String line) {
        System.out.println("GatewayStandIn: " + line);
        log.add(line);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        log("open " + handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Phone phone = phones.remove(conn);
        if (phone != null && phone.frames != null) {
            phone.frames.cancel(false);
        }
        log("close " + code);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        log("text " + message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        int type = PacketEncoder.decodeType(frame);
        Msg msg = new Msg(PacketEncoder.decodeBody(frame));
        Phone phone = phones.get(conn);
        if (type != 1008 && phone == null) {
            log("unregistered " + type);
            conn.close(1008, "not registered");
            return;
        }
        switch (type) {
            case 1008:
                register(conn, msg.str(0), msg.str(1));
                break;
            case 1002:
                phone.width = msg.num(0);
                phone.height = msg.num(1);
                log("profile " + phone.width + "x" + phone.height + " bitrate " + msg.num(2) + " fps " + msg.num(3));
                reportStream(conn, phone, msg.num(2), msg.num(3));
                startFrames(conn, phone);
                break;
            case 2002:
                log("av " + msg.num(0));
                if (msg.num(0) == 0) {
                    stopFrames(phone);
                } else {
                    startFrames(conn, phone);
                }
                break;
            case 2009:
                conn.send(PacketEncoder.encode(type, msg.bytes()));
                break;
            case 3003:
                log("key " + msg.byteNum(0) + (msg.bool(1, true) ? " down" : " up"));
                break;
            case 3007:
                StringBuilder points = new StringBuilder("touch " + msg.byteNum(0) + " " + msg.vectorLength(1));
                for (int i = 0; i < msg.vectorLength(1); i++) {
                    points.append(' ').append(msg.structInt(1, i, 0)).append(',').append(msg.structInt(1, i, 4));
                }
                log(points.toString());
                break;
            case 3008:
                log("sensor " + msg.num(0) + " " + msg.real(1) + "," + msg.real(2) + "," + msg.real(3));
                break;
            case 2014:
                if (msg.num(0) == 1) {
                    log("clipboard " + msg.str(1));
                    conn.send(PacketEncoder.encode(4003, ack(1, msg.str(1))));
                } else {
                    log("text " + msg.str(1));
                }
                break;
            default:
                log("message " + type);
                break;
        }
    }

    private void register(WebSocket conn, String instanceNo, String sessionId) {
        if (instanceNo == null || instanceNo.isEmpty() || sessionId == null || sessionId.isEmpty()) {
            log("refused registration");
            conn.close(1008, "no instance");
            return;
        }
        Phone phone = new Phone();
        phone.instanceNo = instanceNo;
        phones.put(conn, phone);
        log("register " + instanceNo + " " + sessionId);
    }

    private void reportStream(WebSocket conn, Phone phone, int bitrate, int fps) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        builder.startTable(5);
        builder.addInt(4, phone.height, 0);
        builder.addInt(3, phone.width, 0);
        builder.addInt(2, bitrate, 0);
        builder.addInt(1, fps, 0);
        builder.addInt(0, phone.width > phone.height ? 1 : 0, 0);
        builder.finish(builder.endTable());
        conn.send(PacketEncoder.encode(4000, builder.sizedByteArray()));
    }

    private static byte[] ack(int type, String content) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int text = builder.createString(content);
        builder.startTable(2);
        builder.addOffset(1, text, 0);
        builder.addInt(0, type, 0);
        builder.finish(builder.endTable());
        return builder.sizedByteArray();
    }

    private synchronized void startFrames(WebSocket conn, Phone phone) {
        if (phone.frames == null) {
            phone.frames = timer.scheduleAtFixedRate(() -> {
                if (conn.isOpen()) {
                    conn.send(PacketEncoder.encode(4009, frame(phone)));
                }
            }, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void stopFrames(Phone phone) {
        if (phone.frames != null) {
            phone.frames.cancel(false);
            phone.frames = null;
        }
    }

    /** One H.264 access unit of the phone's screen: a start code, a NAL header (a key frame every 25) and the frame count. */
    private static byte[] frame(Phone phone) {
        ByteBuffer nal = ByteBuffer.allocate(32);
        nal.putInt(1).put((byte) (phone.frameNo % 25 == 0 ? 0x65 : 0x41)).putInt(phone.frameNo++);
        nal.putInt(phone.width).putInt(phone.height);
        return nal.array();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        log("error " + ex);
    }

    @Override
    public void onStart() {
    }

    /** A received table, read by field slot. */
    private static final class Msg extends Table {
        Msg(ByteBuffer body) {
            body.order(ByteOrder.LITTLE_ENDIAN);
            if (body.remaining() >= 4) {
                __reset(body.getInt(body.position()) + body.position(), body);
            }
        }

        int num(int slot) {
            int o = bb == null ? 0 : __offset(4 + 2 * slot);
            return o == 0 ? 0 : bb.getInt(o + bb_pos);
        }

        int byteNum(int slot) {
            int o = bb == null ? 0 : __offset(4 + 2 * slot);
            return o == 0 ? 0 : bb.get(o + bb_pos) & 0xFF;
        }

        boolean bool(int slot, boolean byDefault) {
            int o = bb == null ? 0 : __offset(4 + 2 * slot);
            return o == 0 ? byDefault : bb.get(o + bb_pos) != 0;
        }

        float real(int slot) {
            int o = bb == null ? 0 : __offset(4 + 2 * slot);
            return o == 0 ? 0f : bb.getFloat(o + bb_pos);
        }

        String str(int slot) {
            int o = bb == null ? 0 : __offset(4 + 2 * slot);
            return o == 0 ? null : __string(o + bb_pos);
        }

        int vectorLength(int slot) {
            int o = bb == null ? 0 : __offset(4 + 2 * slot);
            return o == 0 ? 0 : __vector_len(o);
        }

        int structInt(int slot, int index, int offset) {
            return bb.getInt(__vector(__offset(4 + 2 * slot)) + index * 8 + offset);
        }

        byte[] bytes() {
            ByteBuffer copy = bb.duplicate();
            copy.position(0);
            byte[] data = new byte[copy.remaining()];
            copy.get(data);
            return data;
        }
    }
}
