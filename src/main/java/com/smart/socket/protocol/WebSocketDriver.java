package com.smart.socket.protocol;

import com.google.flatbuffers.Table;
import com.smart.log.SmartLog;
import com.smart.socket.WSClient;
import com.smart.socket.driver.BaseDriver;
import com.smart.socket.driver.ProtocolBuilder;
import com.smart.socket.error.SdkException;
import com.smart.socket.packet.PacketEncoder;
import com.smart.socket.schema.AckInfo;
import com.smart.socket.schema.CountTable;
import com.smart.socket.schema.ErrorInfo2;
import com.smart.socket.schema.ItemBuilder;
import com.smart.socket.schema.ItemDetails;
import com.smart.socket.schema.LoginRequest;
import com.smart.socket.schema.LongStringTable;
import com.smart.socket.schema.ModelTable;
import com.smart.socket.schema.NameTable;
import com.smart.socket.schema.NamedTable;
import com.smart.socket.schema.ScoreTable;
import com.smart.socket.schema.SensorTable;
import com.smart.socket.schema.StatsTable;
import com.smart.socket.schema.StatusTable;
import com.smart.socket.schema.ThreeIntTable;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket推流通道：每个BaseDriver调用经ProtocolBuilder编码、PacketEncoder成帧后发出，
 * 收到的帧按消息类型解析为schema表交给StreamListener；定时心跳(2009)测延时，断线后重连。
 */
public class WebSocketDriver extends BaseDriver {
    private static final String TAG = "WebSocketDriver";
    private static final int MSG_RAW_VIDEO = 4009;
    private static final int MSG_RAW_AUDIO = 4010;
    private static final long PING_INTERVAL_MS = 2000L;
    private static final long RECONNECT_DELAY_MS = 1000L;

    private final ProtocolBuilder builder;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final List<byte[]> pending = new ArrayList<>();
    private StreamListener listener;
    private WSClient client;
    private volatile Connection connection;
    private ScheduledFuture<?> pingTask;
    private volatile boolean open;
    private boolean stopped;
    private String url;
    private String instanceNo;
    private String sessionId = "";
    private String sdkVersion;
    private int deviceType;
    private int connectType;
    private int connectCount;
    private int encodeType;
    private byte[] streamFrame;

    public WebSocketDriver(ProtocolBuilder builder) {
        this.builder = builder;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private synchronized int send(byte[] frame) {
        if (open) {
            client.Send(frame);
            return 0;
        }
        if (client != null) {
            pending.add(frame);
            return 0;
        }
        return -1;
    }

    private synchronized void connect() {
        if (url == null || stopped) {
            return;
        }
        try {
            connection = new Connection();
            client = new WSClient(new URI(url), connection);
            client.Connect();
        } catch (Exception e) {
            SmartLog.e(TAG, "connect " + url + " error: " + e.getMessage());
        }
    }

    private synchronized void close() {
        open = false;
        if (pingTask != null) {
            pingTask.cancel(false);
            pingTask = null;
        }
        connection = null;
        if (client != null) {
            WSClient old = client;
            client = null;
            old.Release();
        }
    }

    /**
     * 一次连接的回调；连接被关闭或替换后不再上报
     */
    private final class Connection implements WSClient.SocketCallback {
        @Override
        public void onOpen(ServerHandshake status) {
            if (connection == this) {
                opened();
            }
        }

        @Override
        public void onText(String message) {
            SmartLog.i(TAG, "text message: " + message);
        }

        @Override
        public void onBinary(ByteBuffer frame) {
            if (connection == this) {
                received(frame);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            SmartLog.e(TAG, "closed code=" + code + ", reason=" + reason + ", remote=" + remote);
            if (connection == this) {
                closed();
            }
        }

        @Override
        public void onConnectionChanged(boolean connecting) {
            if (connection == this && listener != null) {
                listener.onStreamingChanged(connecting);
            }
        }
    }

    private void opened() {
        int state;
        synchronized (this) {
            if (client == null) {
                return;
            }
            open = true;
            state = ++connectCount;
            client.Send(builder.encodeRegistration(text(instanceNo), sessionId, deviceType, connectType, text(sdkVersion)));
            if (streamFrame != null && pending.isEmpty()) {
                client.Send(streamFrame);
            }
            for (byte[] frame : pending) {
                client.Send(frame);
            }
            pending.clear();
            pingTask = timer.scheduleAtFixedRate(() -> send(builder.encodeTimestamped(System.currentTimeMillis(), sessionId)),
                    PING_INTERVAL_MS, PING_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
        if (listener != null) {
            listener.onStreamingChanged(false);
            listener.onAuthenticated(state);
        }
    }

    private void received(ByteBuffer frame) {
        int type = PacketEncoder.decodeType(frame);
        if (type < 0 || listener == null) {
            return;
        }
        ByteBuffer body = PacketEncoder.decodeBody(frame);
        switch (type) {
            case MSG_RAW_VIDEO:
            case MSG_RAW_AUDIO: {
                byte[] data = new byte[body.remaining()];
                body.get(data);
                listener.onRawMessage(type, data);
                break;
            }
            case 2009: {
                long sent = LongStringTable.getRootAs(body).getLongValue();
                listener.onStringMessage(type, String.valueOf(System.currentTimeMillis() - sent));
                break;
            }
            case 1099:
                listener.onStringMessage(type, StandardCharsets.UTF_8.decode(body).toString());
                break;
            default:
                Table table = parse(type, body);
                if (table != null || type == 1007) {
                    listener.onProtocolMessage(type, table);
                }
                break;
        }
    }

    private static Table parse(int type, ByteBuffer body) {
        switch (type) {
            case 1003: return ItemDetails.getRootAs(body);
            case 1005: return ErrorInfo2.getRootAs(body);
            case 1008: return NamedTable.getRootAs(body);
            case 2007: return ItemBuilder.getRootAs(body);
            case 2008: return LoginRequest.getRootAs(body);
            case 2011: return NameTable.getRootAs(body);
            case 2013: return CountTable.getRootAs(body);
            case 4000: return StatusTable.getRootAs(body);
            case 4001: return SensorTable.getRootAs(body);
            case 4003: return AckInfo.getRootAs(body);
            case 4005: return ScoreTable.getRootAs(body);
            case 4006: return ThreeIntTable.getRootAs(body);
            case 4007: return StatsTable.getRootAs(body);
            case 4008: return ModelTable.getRootAs(body);
            default: return null;
        }
    }

    private void closed() {
        synchronized (this) {
            open = false;
            if (pingTask != null) {
                pingTask.cancel(false);
                pingTask = null;
            }
        }
        if (listener != null) {
            listener.onError(60510007);
        }
    }

    @Override
    public int sendData(byte[] data) {
        return send(builder.encodeBinary(MSG_RAW_VIDEO, data));
    }

    @Override
    public boolean isRunning() {
        return open;
    }

    @Override
    public int register(String url, String instanceNo, String sessionId, String rgb, String sdkVersion, int deviceType, int resolutionLevel, int connectType) {
        close();
        synchronized (this) {
            this.url = url;
            stopped = false;
            this.instanceNo = instanceNo;
            this.sessionId = text(sessionId);
            this.sdkVersion = sdkVersion;
            this.deviceType = deviceType;
            this.connectType = connectType;
            connectCount = 0;
            streamFrame = null;
            pending.clear();
        }
        connect();
        return client != null ? 0 : -1;
    }

    @Override
    public int unRegister() {
        close();
        synchronized (this) {
            stopped = false;
        }
        timer.schedule(this::connect, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
        return 0;
    }

    @Override
    public synchronized int startUp() {
        stopped = false;
        if (client == null) {
            connect();
        }
        return client != null ? 0 : -1;
    }

    @Override
    public int setEncoderOption(int sampleRate, int profile, int channel) {
        return send(builder.encodeOption(sampleRate, profile, channel));
    }

    @Override
    public int setVideoParams(int width, int height, int videoQuality, int bitrate, int fps) {
        return sendStream(builder.encodeVideoParams(width, height, bitrate, fps, encodeType, videoQuality, 0, 0, sessionId, text(sdkVersion), ""));
    }

    private synchronized int sendStream(byte[] frame) {
        streamFrame = frame;
        return send(frame);
    }

    @Override
    public int setFlag(String key, boolean down) {
        try {
            return send(builder.encodeFlagged(key, down, sessionId));
        } catch (SdkException e) {
            SmartLog.e(TAG, "key " + key + ": " + e.getMessage());
            return -1;
        }
    }

    @Override
    public void setLogLevel(int mode) {
        send(builder.encodeCommand(mode, null, 0, ""));
    }

    @Override
    public void setSize(int rotation, int screenRotation) {
        send(builder.encodeHeader(rotation, screenRotation));
    }

    @Override
    public void setListener(StreamListener streamProtocolListener) {
        listener = streamProtocolListener;
    }

    @Override
    public void reset() {
        close();
        synchronized (this) {
            stopped = true;
            pending.clear();
        }
    }

    @Override
    public int setSensorValues(int type, float x, float y, float z) {
        return send(builder.encodeSensor(type, x, y, z, sessionId));
    }

    @Override
    public int setTransform(float longitude, float latitude, float altitude, float floor, float horizontalAccuracy, float verticalAccuracy, float speed, float direction) {
        return send(builder.encodeTransform(longitude, latitude, altitude, floor, horizontalAccuracy, verticalAccuracy, speed, direction, sessionId));
    }

    @Override
    public int closeChannel(String text) {
        return send(builder.encodeText(0, text(text)));
    }

    @Override
    public int addParam(String key, String value) {
        return send(builder.encodePair(text(key), text(value)));
    }

    @Override
    public int getDeviceInfo(String text) {
        return send(builder.encodeText(1, text(text)));
    }

    @Override
    public int checkSupport(String channelId) {
        return send(builder.encodeQuery(text(instanceNo), sessionId));
    }

    @Override
    public int queryChannelStatus(int channelType) {
        return send(builder.encodeStream(channelType, 0, 0, 0, sessionId));
    }

    @Override
    public int sendFrame(int width, int height, int fps, byte[] data) {
        return send(builder.encodeFrame(width, height, fps, data));
    }

    @Override
    public int submitSamples(int action, int count, int[] xs, int[] ys) {
        return send(builder.encodeSamples(action, count, xs, ys, sessionId));
    }

    @Override
    public int sendBuffer(byte[] data) {
        return send(builder.encodeBinary(MSG_RAW_AUDIO, data));
    }

    @Override
    public int setEnabled(boolean retain) {
        return send(builder.encodeFlags(retain, open, sessionId));
    }

    @Override
    public int openChannel(String candidate, String mid, int mLineIndex, int type) {
        return send(builder.encodeLogin(text(mid), String.valueOf(mLineIndex), text(candidate)));
    }

    @Override
    public int queryValue(String sessionId) {
        synchronized (this) {
            this.sessionId = text(sessionId);
        }
        return send(builder.encodeUpdate(text(instanceNo), text(sessionId)));
    }

    @Override
    public int removeParam(String sdp) {
        return send(builder.encodeDelete(text(instanceNo), text(sdp)));
    }

    @Override
    public int startStream(int encodeType, int width, int height, int fps, int bitrate, int encodeMode, String packageName, String extra) {
        synchronized (this) {
            this.encodeType = encodeType;
        }
        return sendStream(builder.encodeVideoParams(width, height, bitrate, fps, encodeType, encodeMode, 0, 0, sessionId, text(sdkVersion), text(packageName)));
    }
}
