package org.garsario;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.garsario.config.ParametersConfigManage;
import org.garsario.remote.IpcService;
import org.garsario.srs.SrsPublish;
import org.garsario.util.AsyncHttpURLConnection;
import org.garsario.util.NotificationHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.VideoSink;

/**
 * The agent on the cloud phone: reads the push-stream configuration, waits on NATS for viewers
 * ("SN.media.*") and streams the screen and audio to each, takes their camera and microphone into
 * the phone's virtual devices, and relays messages between viewers and apps bound to IpcService.
 */
public class WebRTCService extends Service implements MediaStream.MediaStreamEvents {
    private static final String TAG = "WebRTCService";
    private static final String MEDIA_SUFFIX = ".media.*";
    private static final String CHANNEL_ID = "CHANNEL_ID_WEBRTC_SERVICE";
    private static final int NOTIFICATION_ID = 1;

    private MediaStream mediaStream;
    private EglBase eglBase;
    private SrsPublish srsPublish;
    private final Map<String, String> authTokens = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.setForegroundService((NotificationManager) getSystemService(NOTIFICATION_SERVICE), this,
                "推流服务运行中", "推流服务", CHANNEL_ID, NOTIFICATION_ID, false);
        ParametersConfigManage config = ParametersConfigManage.getInstance();
        config.initObsConfigFile();
        if (!config.getObsFileExists()) {
            Logging.e(TAG, "push stream config not found, no signalling");
            return;
        }
        ipc();
        try {
            eglBase = EglBase.create();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logging.e(TAG, "EGL not available: " + e);
        }
        mediaStream = new MediaStream(true, true);
        mediaStream.setScreencaptureEnabled(true);
        mediaStream.setMediaStreamEvents(this);
        Logging.d(TAG, "signalling " + config.getSignalAddress() + " as " + config.getSn());
        mediaStream.init(config.getSignalAddress(), config.getSn() + MEDIA_SUFFIX, "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mediaStream != null) {
            mediaStream.onDestroy();
        }
        if (srsPublish != null) {
            srsPublish.stop();
        }
        ParametersConfigManage.getInstance().onStopObsConfigFile();
        if (eglBase != null) {
            eglBase.release();
        }
        super.onDestroy();
    }

    /** A message from an app bound to IpcService: it goes to every viewer. */
    public void onIpcMsg(String msg) {
        Logging.d(TAG, "onIpcMsg: " + msg);
        if (mediaStream != null) {
            mediaStream.sendAll(msg);
        }
    }

    private IpcService ipc() {
        IpcService ipc = IpcService.getInstance();
        if (ipc != null) {
            ipc.setCallback(this);
        }
        return ipc;
    }

    /** A viewer asks for the stream: hand it TURN credentials, size the card and start pushing. */
    @Override
    public void onPublish(String peer, String message) {
        Logging.d(TAG, "onPublish " + peer + ": " + message);
        JSONObject p;
        try {
            p = new JSONObject(message);
        } catch (JSONException e) {
            Logging.e(TAG, "bad publish: " + message);
            return;
        }
        String authToken = p.optString("authToken");
        authTokens.put(peer, authToken);
        String iceServers = p.optString("iceServers");
        if (!iceServers.isEmpty()) {
            AbstractMap.SimpleEntry<String, String> auth = mediaStream.getCoturnAuth();
            mediaStream.sendCoturnAuth(peer, iceServers, auth.getKey(), auth.getValue());
            // the phone reaches the TURN server at its internal address where there is one
            String host = iceServers.split(":")[0];
            String internalIp = ParametersConfigManage.getInstance().getInternalIp(host);
            if (internalIp == null || internalIp.isEmpty()) {
                internalIp = p.optString("iceInternalIp", host);
            }
            String uri = iceServers.replace(host, internalIp);
            List<PeerConnection.IceServer> servers = new ArrayList<>();
            servers.add(PeerConnection.IceServer.builder("stun:" + uri).setUsername(auth.getKey()).setPassword(auth.getValue()).createIceServer());
            servers.add(PeerConnection.IceServer.builder("turn:" + uri).setUsername(auth.getKey()).setPassword(auth.getValue()).createIceServer());
            mediaStream.setIceServer(servers);
        }
        int width = p.optInt("width", 720);
        int height = p.optInt("height", 1280);
        int fps = p.optInt("fps", 30);
        int cardWidth = p.optInt("cardWidth");
        int cardHeight = p.optInt("cardHeight");
        int cardDensity = p.optInt("cardDensity");
        boolean videoCall = p.optBoolean("VideoCallEnabled", true);
        boolean audioCall = p.optBoolean("AudioCallEnabled", true);
        boolean videoReceive = p.optBoolean("VideoReceiveEnabled", false);
        boolean audioReceive = p.optBoolean("AudioReceiveEnabled", false);
        mediaStream.setCardResolutionAndDensity(cardWidth, cardHeight, cardDensity);
        if (videoCall) {
            try {
                mediaStream.startScreenCapture(this, eglBase, 0, null, width, height, fps, cardDensity);
            } catch (RuntimeException e) {
                Logging.e(TAG, "screen capture failed: " + e);
            }
        }
        mediaStream.start(this, eglBase, (VideoSink) null, p.optString("codec", "H264 Baseline"), fps,
                p.optInt("bitrate", 2048), width, height, p.optBoolean("videoCodecHwAcceleration", true),
                videoCall, audioCall, videoReceive, audioReceive, videoCall, audioCall, videoReceive, audioReceive,
                peer, true, cardWidth, cardHeight, cardDensity, authToken, p.optBoolean("prelink"), true);
    }

    /** An "srs_publish" request: push the screen to an SRS server. */
    @Override
    public void onPublish(SignalingParameters.MediaParamters mediaParamters, SignalingParameters signalingParameters) {
        mediaStream.setCardResolutionAndDensity(mediaParamters.cardWidth, mediaParamters.cardHeight, mediaParamters.cardDensity);
        if (srsPublish != null) {
            srsPublish.stop();
        }
        srsPublish = new SrsPublish(this, mediaParamters, signalingParameters);
        srsPublish.start(mediaParamters.url);
    }

    @Override
    public String onNatsData(String peer, String message) {
        Logging.d(TAG, "onNatsData " + peer + ": " + message);
        return "";
    }

    /**
     * A viewer's data-channel message: "login" goes to the other viewers, "setVideoSize" resizes
     * its stream, "keyboard" goes to the bound input method, the rest (touch) to the bound app.
     */
    @Override
    public void onChannelData(DataChannel.Buffer buffer, String sessionId) {
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        IpcService ipc = ipc();
        if (buffer.binary) {
            if (ipc != null) {
                ipc.sendData(bytes);
            }
            return;
        }
        String msg = new String(bytes, StandardCharsets.UTF_8);
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            // plain text
        }
        String type = json == null ? "" : json.optString("type");
        if (type.equals("login")) {
            mediaStream.setClientInfo(sessionId, json.optString("sdk_version"), json.optString("brand"), json.optString("model"));
            mediaStream.forwardLoginMsg(sessionId, json);
        } else if (type.equals("setVideoSize")) {
            onSetVideoSize(sessionId, json);
        } else if (ipc != null) {
            ipc.sendMsg(type.equals("keyboard") ? IpcService.MessageType.INPUTMETHOD : IpcService.MessageType.TOUCH, msg);
        }
    }

    private void onSetVideoSize(String sessionId, JSONObject json) {
        int width = json.optInt("cardWidth");
        int height = json.optInt("cardHeight");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean success = Math.max(width, height) <= Math.max(metrics.widthPixels, metrics.heightPixels)
                && Math.min(width, height) <= Math.min(metrics.widthPixels, metrics.heightPixels);
        if (success) {
            mediaStream.changeCaptureFormat(width > height, sessionId, width, height, json.optInt("fps"));
        }
        mediaStream.setVideoSizeResponse(sessionId, width, height, success);
    }

    /** A viewer is connected: check its token with the auth service and tell it the result. */
    @Override
    public void onIceConnected(String sessionId) {
        ipc();
        String api = ParametersConfigManage.getInstance().getMediaAuthApi();
        if (api.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("sn", ParametersConfigManage.getInstance().getSn());
            body.put("authToken", authTokens.get(sessionId));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AsyncHttpURLConnection http = new AsyncHttpURLConnection("POST", api, body.toString(),
                new AsyncHttpURLConnection.AsyncHttpEvents() {
                    @Override
                    public void onHttpError(String errorMessage) {
                        sendAuthResult(sessionId, -1, errorMessage);
                    }

                    @Override
                    public void onHttpComplete(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            sendAuthResult(sessionId, json.optInt("code", -1), json.optString("msg"));
                        } catch (JSONException e) {
                            sendAuthResult(sessionId, -1, "bad auth response");
                        }
                    }
                });
        http.setContentType("application/json");
        http.send();
    }

    private void sendAuthResult(String sessionId, int result, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "auths");
            json.put("result", result);
            json.put("msg", msg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        mediaStream.send(json.toString(), sessionId);
        if (result != 0) {
            mediaStream.close(sessionId);
        }
    }
}
