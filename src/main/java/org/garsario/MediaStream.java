/*
 * Connects NATS signaling to WebRTC peer connections, so one instance can either push captured
 * screen, camera and audio to several remote peers (isServer true) or pull a single stream as a
 * client. init starts the NATS link, and start records the media settings and may build a
 * PeerConnectionClient at once. Incoming NATS messages are decoded on one background executor and
 * routed to the publish, SDP, ICE candidate and coturn handlers. PeerConnectionClient callbacks
 * come back through onLocalDescription and onIceCandidate, which reply on the peer's NATS subject
 * in server mode or send to the NATS server in client mode. Live connections sit in
 * peerConnectionClients keyed by peer name and guarded by lock; the stale-connection timer,
 * unpublish, active cut-off, ICE disconnection, server-side errors and onDestroy all tear them
 * down through close.
 */
package org.garsario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.garsario.exec_cmd.ShellUtil;
import org.garsario.exec_cmd.SysProp;
import org.garsario.nats.NatsFactory;
import org.garsario.services.ServiceManager;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpParameters;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Acts as the single listener for three sources: each PeerConnectionClient reports SDP,
 * candidates, stats and data-channel traffic, the VirtualDevice reports camera, audio and notify
 * events, and NatsFactory reports connection changes and messages.
 */
public class MediaStream implements PeerConnectionClient.PeerConnectionEvents, VirtualDevice.VirtualEvents, NatsFactory.NatsEvents {

	private static String TAG = "MediaStream";
	private String room = "0333933700222260000029";

	private String uri = "wss://203.0.113.10:55490/sig/v1/rtc";
	private static final String mIxreVoProp = "persist.sys.ixrevo";

	/**
	 * Static and single-threaded, so NATS messages from every instance are handled one at a time
	 * in arrival order, off the NATS callback thread; a slow handler delays all later messages.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * 86400 seconds is 24 hours: getCoturnAuth issues a username equal to the current epoch second
	 * plus this value.
	 */
	private static final Long TTL = (long) 86400; //coturn凭证的有效期，单位为秒
	private static final String COTURN_KEY = "COTURN_SECRET_PLACEHOLDER";

	/**
	 * Created only in server mode, when the system property read through SysProp (default "1")
	 * equals "1" and the constructor's virDeviceEnabled flag is set; every later use checks it for
	 * null.
	 */
	private VirtualDevice mVirtualDevice;

	/**     管理设备需要使用到的参数     **/
	public ScreenCapturer1Android screenCapturerAndroid;   //屏幕捕获
	public SurfaceTextureHelper surfaceTextureHelper;
	private Context context;

	/**     音视频参数     **/
	private EglBase eglBase;
	private PeerConnectionClient.DataChannelParameters dataChannelParameters;
	private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
	private String videoCodec;
	private int fps;
	private int bitrate;
	private Boolean localVideoCallEnabled,localAudioCallEnabled, localVideoReceiveEnabled, localAudioReceiveEnabled;
	private Boolean remoteVideoCallEnabled, remoteAudioCallEnabled, remoteVideoReceiveEnabled, remoteAudioReceiveEnabled;
	private int videoWidth;
	private int videoHeight;
	private boolean isServer;
	private boolean screencaptureEnabled;
	private boolean frontFacing;
	private boolean offer;
	private VideoCapturer videoCapturer; //视频源
	private VideoFileRenderer videoFileRenderer;
	private String mIceServerUri;
	private String mIceInternalIp;
	private int cardWidth, cardHeight, cardDensity;
	private String authToken;
	/**
	 * Stable sink handed to every peer connection through remoteSinks; its target can be swapped
	 * or cleared later without touching the connections, and frames that arrive with no target are
	 * dropped.
	 */
	private ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
	private ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
	List<VideoSink> remoteSinks = new ArrayList<>();
	/**
	 * Fans screen-capture frames out to every registered sink; each server connection's
	 * NullVideoCapturer is added here in createVideoCapturer and removed again in close.
	 */
	private VideoBroadcaster capturerObserver = new VideoBroadcaster();
	private MediaProjectionManager mMediaProjectionManager;
	private MediaProjection mMediaProjection;

	/**
	 * Keyed by peer name, which is the NATS topic or session id that the signaling messages carry;
	 * reads and changes are done under lock.
	 */
	private Map<String, PeerConnectionClient> peerConnectionClients = new HashMap<>();
	/**
	 * Guards peerConnectionClients and the ICE settings; being a reentrant monitor, it lets close
	 * run from code that already holds it, such as the status timer or onActiveCutOff.
	 */
	private final Object lock = new Object();
	private Activity activity;
	private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
	private SignalingParameters signalingParameters;

	private int videoFrameRotation;
	private final Timer statusTimer = new Timer();
	private String logNatsUrl = "";
	private String logName = "";
	/**
	 * When true on a client, new connections start with audio playout off until enableAudioPlayout
	 * turns it on; the flag is also sent in the publish request.
	 */
	private boolean prelink;
	private ClustersSurfaceView.TerminalType terminalType;

	private Loggable loggable;
	private MediaStreamClientEvents mediaStreamClientEvents;
	private MediaStreamEvents mediaStreamEvents;
	private ServiceManager SERVICE_MANAGER = new ServiceManager();
	private NatsFactory natsFactory = new NatsFactory();

	private String logFilePathName = "";
	private String logCaptureTime = "";

	/**
	 * In server mode, sets up the optional virtual device and a timer that reaps stalled
	 * connections; client mode only records the role and clears prelink.
	 */
	public MediaStream(boolean isServer, boolean virDeviceEnabled) {
		if (isServer) {
			String ixrevo = SysProp.get(mIxreVoProp,"1");
			if (ixrevo != null && ixrevo.equals("1") && virDeviceEnabled) {
				mVirtualDevice = new VirtualDevice(this);
			}
			try {
				// Runs immediately and then every 5000 ms on the Timer's own thread, taking lock
				// so it sees a consistent map.
				statusTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronized(lock) {
							List<String> listKey = new ArrayList<>();
							int size = peerConnectionClients.size();
							if(size > 0) {
								for (Map.Entry<String, PeerConnectionClient> entry : peerConnectionClients.entrySet()) {
									// A connection is reaped when it is still NEW or has FAILED
									// and getRuntime() reports at least 15 * 1000; for example, a
									// peer still NEW at a runtime of 16000 is closed on the next
									// 5-second tick.
									if ((entry.getValue().state() == PeerConnection.PeerConnectionState.NEW || entry.getValue().state() == PeerConnection.PeerConnectionState.FAILED)
											&& (entry.getValue().getRuntime() >= 15 * 1000)) {
										listKey.add(entry.getKey());
										Logging.e(TAG,"Remove DisConnect PeerConnection:peerConnectionClients size = "+size);

									}
								}
							}
							// Closing waits until the scan is done because close removes entries
							// from peerConnectionClients, which would break the entry-set
							// iteration still in progress.
							if (listKey.size() > 0) {
								for (int i = 0; i < listKey.size(); i++) {
									close(listKey.get(i));
								}
							}
						}
					}
				}, 0, 5000);
			}catch(Exception e){
				Logging.e(TAG, "Can not schedule statistics timer", e);
			}


			// Only reached in server mode; when the virtual device could not be created this is
			// logged, and construction carries on.
			if (mVirtualDevice != null) {
				mVirtualDevice.start(context);   //开启一个虚拟视频头
			} else {
				Logging.e(TAG, "enable virtual camera/microphone failed");
			}
		}
		this.isServer = isServer;
		prelink = false;
	}

	/**
	 * Returns null until start has supplied a context; otherwise it fills in the full physical
	 * display size of the default display through getRealMetrics.
	 */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = null;
		if(context != null) {
			metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			display.getRealMetrics(metrics);
		}
		return metrics;
	}

	/**
	 * The activity is only checked by VideoInfo, which reports nothing while it is null.
	 */
	public void setActivity(Activity activity) {
		synchronized(lock) {
			this.activity = activity;
		}
	}

	/**
	 * Each value is added to the publish request only when it is non-empty.
	 */
	public void setLogNatsUrl(String logNatsUrl, String logName) {
		this.logNatsUrl = logNatsUrl;
		this.logName = logName;
	}

	public void setCardLogToFile(String filePathName, String captureTime) {
		this.logFilePathName = filePathName;
		this.logCaptureTime = captureTime;
	}

	public void setPrelinkEnable(boolean enable) {
		this.prelink = enable;
	}

	/**
	 * Sent to the remote side as frameRotation in the publish request.
	 */
	public void setFrameRotation(int rotation) {
		this.videoFrameRotation = rotation;
	}

	/**
	 * Acts only when prelink is on, undoing the playout that createAndAddPeerConnect switched off
	 * for prelinked client connections; an unknown peer name is logged and ignored.
	 */
	public void enableAudioPlayout(String peerName) {
		Logging.d(TAG, "enableAudioPlayout");
		if (prelink) {
			synchronized (lock) {
				PeerConnectionClient peerConnectionClient = null;
				if (peerConnectionClients.containsKey(peerName)) {
					peerConnectionClient = getPeerConnection(peerName);
				}

				if (peerConnectionClient == null) {
					Logging.e(TAG, "enableAudioPlayout failed, peerConnectionClient is null");
					return;
				}
				peerConnectionClient.setAudioPlayout(true);
			}
		} else {
			Logging.d(TAG, "enableAudioPlayout failed, prelink is false");
		}
	}

	public boolean getPrelinkEnable() {
		return this.prelink;
	}

	/**
	 * Passed to each PeerConnectionClient created afterwards; existing connections keep the
	 * previous one.
	 */
	public void setLoggable(Loggable l) {this.loggable = l;}

	public void setScreencaptureEnabled(boolean screencaptureEnabled){this.screencaptureEnabled =screencaptureEnabled;}
	
	/**
	 * Replaces the stored list with fresh IceServer objects rebuilt from each entry's uri,
	 * username and password, so any other builder settings on the inputs are not carried over.
	 */
	public void setIceServer(List<PeerConnection.IceServer> iceServers) {
		this.iceServers.clear();
		for (int i = 0; i < iceServers.size(); i++) {
			PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(iceServers.get(i).uri)
					.setUsername(iceServers.get(i).username)
					.setPassword(iceServers.get(i).password)
					.createIceServer();
			this.iceServers.add(iceServer);
		}
	}

	/**
	 * A non-null value is sent as iceServers in the publish request and, unless offer is true,
	 * makes startInternal wait for a coturnAuth message before it creates the peer connection.
	 */
	public void setIceServerUri(String iceServerUri) {
		synchronized(lock) {
			this.mIceServerUri = iceServerUri;
		}
	}

	/**
	 * Same as setIceServerUri, but also stores an internal address, which is sent as iceInternalIp
	 * only when non-empty.
	 */
	public void setIceServerUriEx(String iceServerUri, String iceInternalIp) {
		synchronized(lock) {
			this.mIceServerUri = iceServerUri;
			this.mIceInternalIp = iceInternalIp;
		}
	}

	public void setClientEvents(MediaStreamClientEvents events) {
		synchronized(lock) {
			this.mediaStreamClientEvents = events;
		}
	}

	public void setRemoteTarget(VideoSink sink) {
		remoteProxyRenderer.setTarget(sink);
	}

	//Nats客户端
	@Override
	public void onNatsMessage(String message, String topic, String replyTo) {
		// Parsing and dispatch run on the shared executor. Messages with an action are routed by
		// name; messages without one go to the application callbacks, and a non-empty answer is
		// sent back on replyTo. A JSONException raised directly in this block, such as invalid
		// JSON or a missing srs_publish field, is only logged.
		executor.execute(()->{
			JSONObject json;
			try {
				json = new JSONObject(message);
				if(json.has("action")) {
					String action = json.getString("action");
					if (action.equals("publish")) {
						onPublish(message, topic);
					} else if (action.equals("offer") || action.equals("answer")) {
						if (null != this.mediaStreamClientEvents) {
							this.mediaStreamClientEvents.onSimpleLog("收到推流端协商信息", this.terminalType);
						}
						// The action doubles as the SDP type: onRemoteDescription converts "offer"
						// or "answer" with SessionDescription.Type.fromCanonicalForm and uses the
						// topic as the peer name.
						onRemoteDescription(action, topic, message);
					} else if (action.equals("candidate")) {
						if (null != this.mediaStreamClientEvents) {
							this.mediaStreamClientEvents.onSimpleLog("收到推流端候选地址", this.terminalType);
						}
						onRemoteIceCandidate(topic, message);
					} else if (action.equals("unpublish")) {
						// The arguments are passed as (topic, message), so onUnPublish closes the
						// peer registered under the topic.
						onUnPublish(topic, message);
					} else if (action.equals("coturnAuth")) {
						if (null != this.mediaStreamClientEvents) {
							this.mediaStreamClientEvents.onSimpleLog("收到打洞服务器信息", this.terminalType);
						}
						onCoturnAuth(topic, json);
					} else if (action.equals("ActiveCutOff")) {
						// Uses replyTo rather than topic because the acknowledgement goes back to
						// the requester.
						onActiveCutOff(replyTo, json);
					} else if (action.equals("version")) {
						// Answers only when the request carries a reply subject.
						if (!replyTo.equals(""))
							replyTo(WebRTCVersion.kSourceTimestamp, replyTo);
					} else if (action.equals("srs_publish")) {
						// Builds media parameters from seven required integer fields and url; a
						// missing field throws JSONException and the whole message is dropped. The
						// SignalingParameters gets an empty ICE list, initiator true and the reply
						// subject.
						SignalingParameters.MediaParamters mediaParamters = new SignalingParameters.MediaParamters(json.getInt("videowidth")
								, json.getInt("videoheight")
								, json.getInt("videofps")
								, json.getInt("videobitrate")
								, json.getInt("cardwidth")
								, json.getInt("cardheight")
								, json.getInt("carddensity")
								, json.getString("url"));
						SignalingParameters signalingParameters = new SignalingParameters(new ArrayList<PeerConnection.IceServer>()
								, true, replyTo, null, null, null);
						if (mediaStreamEvents != null) {
							mediaStreamEvents.onPublish(mediaParamters, signalingParameters);
						}
					}
				} else {
					// When both callback objects are set, the answer from mediaStreamEvents
					// overwrites the one from mediaStreamClientEvents; with neither set, rtn stays
					// empty and nothing is replied.
					String rtn = "";

					if (mediaStreamClientEvents != null) {
						rtn = mediaStreamClientEvents.onNatsData(topic, message);
					}
					if (mediaStreamEvents != null) {
						rtn = mediaStreamEvents.onNatsData(topic, message);
					}
					if (!rtn.equals("") && !replyTo.equals("")) {
						replyTo(rtn, replyTo);
					}
				}
			} catch (JSONException e) {
				Logging.d(TAG, e.getMessage());
			}
		});
	}

	/**
	 * Sends the publish request that asks the remote pusher to start streaming, built from the
	 * fields stored by startInternal. It dereferences peerConnectionParameters, so start must have
	 * run before the NATS link reports connected. Only the remote* enable flags are advertised,
	 * not the local ones.
	 */
	@Override
	public void onNatsConnected(String topic) {
		JSONObject json = new JSONObject();
		jsonPut(json, "codec", videoCodec);
		jsonPut(json, "bitrate", bitrate);
		jsonPut(json, "width", videoWidth);
		jsonPut(json, "height", videoHeight);
		jsonPut(json, "fps", fps);
		jsonPut(json, "VideoCallEnabled", remoteVideoCallEnabled);
		jsonPut(json, "AudioCallEnabled", remoteAudioCallEnabled);
		jsonPut(json, "VideoReceiveEnabled", remoteVideoReceiveEnabled);
		jsonPut(json, "AudioReceiveEnabled", remoteAudioReceiveEnabled);
		jsonPut(json, "action", "publish");
		jsonPut(json, "cardWidth", cardWidth);
		jsonPut(json, "cardHeight", cardHeight);
		jsonPut(json, "cardDensity", cardDensity);
		jsonPut(json, "authToken", authToken);
		jsonPut(json, "frameRotation", videoFrameRotation);
		jsonPut(json, "videoCodecHwAcceleration", peerConnectionParameters.videoCodecHwAcceleration);
		//log服务地址，没有的话SDK不设置
		if (!logNatsUrl.equals("")) {
			jsonPut(json, "LogNatsUrl", logNatsUrl);
		}
		if (!logName.equals("")) {
			jsonPut(json, "LogName", logName);
		}
		if (!logFilePathName.equals("")) {
			jsonPut(json, "logFilePathName", logFilePathName);
		}
		if (!logCaptureTime.equals("")) {
			jsonPut(json, "logCaptureTime", logCaptureTime);
		}
		jsonPut(json, "prelink", prelink);
		// The ICE settings are read and the message is sent under lock, so a concurrent
		// setIceServerUriEx cannot change the URI and the internal address between the two checks.
		synchronized(lock){
			if(mIceServerUri != null){
				jsonPut(json, "iceServers", mIceServerUri);
			} else {
				Logging.e(TAG, "mIceServerUri is null");
			}
			if(mIceInternalIp != null){
				if (!mIceInternalIp.isEmpty()) {
					jsonPut(json, "iceInternalIp", mIceInternalIp);
				}
			} else {
				Logging.d(TAG, "iceInternalIp is null");
			}
			Logging.d(TAG, "C->WSS: " + topic + " : " + json);
			if (null != this.mediaStreamClientEvents) {
				this.mediaStreamClientEvents.onSimpleLog("请求推流端开始推流", this.terminalType);
			}
			sendToNatsServer(json.toString());
		}
	}

	@Override
	public void onNatsDisConnected(String topic) {
		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onDisConnected(topic);
		}
	}

	/**
	 * Stores the signaling URL and topic, derives the terminal type, attaches the remote proxy
	 * sink and starts the NATS connection, after which onNatsConnected sends the publish request.
	 * Each call appends remoteProxyRenderer to remoteSinks again.
	 */
	public void init(String url, String topic, String token) {
		synchronized(lock){
			this.uri = url;
			this.room = topic;
			// A topic containing ".media." is treated as a push terminal and any other topic as an
			// agent; the type only labels onSimpleLog messages.
			if (topic.contains(".media.")) {
				this.terminalType = ClustersSurfaceView.TerminalType.TERMINAL_TYPE_PUSH;
			} else {
				this.terminalType = ClustersSurfaceView.TerminalType.TERMINAL_TYPE_AGENT;
			}
			if (null != this.mediaStreamClientEvents) {
				this.mediaStreamClientEvents.onSimpleLog("初始化", this.terminalType);
			}
			remoteSinks.add(remoteProxyRenderer);

			this.natsFactory.start(url, topic, token, this.isServer, this);
		}
	}

	/**
	 * Renderer overload: it passes the empty string as peer name, so connections started this way
	 * all share that one key.
	 */
	public void start(Context context, EglBase eglBase, SurfaceViewRenderer renderer, String videoCodec, int fps, int bitrate,
					  int width, int height, boolean hwCodecAcceleration, Boolean localVideoCallEnabled, Boolean localAudioCallEnabled, Boolean localVideoReceiveEnabled, Boolean localAudioReceiveEnabled,
					  Boolean remoteVideoCallEnabled, Boolean remoteAudioCallEnabled, Boolean remoteVideoReceiveEnabled, Boolean remoteAudioReceiveEnabled, boolean offer
			, int cardWidth, int cardHeight, int cardDensity, String authToken, boolean prelinkEnable, boolean withDataChannelEnable) {
		synchronized(lock){
			startInternal(context, eglBase, renderer, videoCodec, fps, bitrate, width, height, hwCodecAcceleration, localVideoCallEnabled, localAudioCallEnabled, localVideoReceiveEnabled, localAudioReceiveEnabled
					, remoteVideoCallEnabled, remoteAudioCallEnabled, remoteVideoReceiveEnabled, remoteAudioReceiveEnabled, "", offer, cardWidth, cardHeight, cardDensity, authToken, prelinkEnable, withDataChannelEnable);
		}
	}

	public void start(Context context, EglBase eglBase, VideoSink videoSink, String videoCodec, int fps, int bitrate,
					  int width, int height, boolean hwCodecAcceleration, Boolean localVideoCallEnabled, Boolean localAudioCallEnabled, Boolean localVideoReceiveEnabled, Boolean localAudioReceiveEnabled,
					  Boolean remoteVideoCallEnabled, Boolean remoteAudioCallEnabled, Boolean remoteVideoReceiveEnabled, Boolean remoteAudioReceiveEnabled, String peerName, boolean offer
			, int cardWidth, int cardHeight, int cardDensity, String authToken, boolean prelinkEnable, boolean withDataChannelEnable) {
		synchronized(lock){
			startInternal(context, eglBase, videoSink, videoCodec, fps, bitrate, width, height, hwCodecAcceleration, localVideoCallEnabled, localAudioCallEnabled, localVideoReceiveEnabled, localAudioReceiveEnabled
					, remoteVideoCallEnabled, remoteAudioCallEnabled, remoteVideoReceiveEnabled, remoteAudioReceiveEnabled, peerName, offer, cardWidth, cardHeight, cardDensity, authToken, prelinkEnable, withDataChannelEnable);
		}
	}

	/**
	 * Changes the device display through shell "wm" commands. For example, 1920, 1080, 320 runs
	 * "wm size 1920x1080", sets persist.screen.land to "1" because width exceeds height, then runs
	 * "wm density 320". A non-positive size or density skips that step.
	 */
	public void setCardResolutionAndDensity(int card_width, int card_height, int card_density){
		if(card_width > 0 && card_height > 0) {
			String command = "wm size " + card_width + "x" + card_height;
			Logging.d(TAG, command);
			if (card_width > card_height) {
				SysProp.set("persist.screen.land", "1");
			} else {
				SysProp.set("persist.screen.land", "0");
			}
			ShellUtil.execCommand(command, false, false);
		}

		if(card_density>0){
			String command = "wm density " + card_density;
			Logging.d(TAG, command);
			ShellUtil.execCommand(command, false, false);
		}
	}

	/**
	 * Acts as a toggle for an existing peer name: if a connection is already registered, it is
	 * removed and closed and nothing else happens, so a second start with the same name tears down
	 * rather than restarts. Otherwise it records every media setting for later use by
	 * onNatsConnected, onCoturnAuth and createAndAddPeerConnect.
	 */
	private void startInternal(Context context, EglBase eglBase, VideoSink videoSink, String videoCodec, int fps, int bitrate,
							   int width, int height, boolean hwCodecAcceleration, Boolean localVideoCallEnabled, Boolean localAudioCallEnabled, Boolean localVideoReceiveEnabled, Boolean localAudioReceiveEnabled,
							   Boolean remoteVideoCallEnabled, Boolean remoteAudioCallEnabled, Boolean remoteVideoReceiveEnabled, Boolean remoteAudioReceiveEnabled, String peerName, boolean offer
			, int cardWidth, int cardHeight, int cardDensity, String authToken, boolean prelinkEnable, boolean withDataChannelEnable) {
		PeerConnectionClient peerConnectionClient = getPeerConnection(peerName);
		if(peerConnectionClient != null) {
			peerConnectionClients.remove(peerName);
			peerConnectionClient.close();
			return;
		}
		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onSimpleLog("开始拉流", this.terminalType);
		}
		this.context = context;
		this.videoCodec = videoCodec;
		this.eglBase = eglBase;
		this.fps = fps;
		this.bitrate = bitrate;
		this.localVideoCallEnabled = localVideoCallEnabled;
		this.localAudioCallEnabled = localAudioCallEnabled;
		this.localVideoReceiveEnabled = localVideoReceiveEnabled;
		this.localAudioReceiveEnabled = localAudioReceiveEnabled;
		this.remoteVideoCallEnabled = remoteVideoCallEnabled;
		this.remoteAudioCallEnabled = remoteAudioCallEnabled;
		this.remoteVideoReceiveEnabled = remoteVideoReceiveEnabled;
		this.remoteAudioReceiveEnabled = remoteAudioReceiveEnabled;

		this.offer = offer;
		// sizes are rounded down to a multiple of 8
		this.videoWidth = width & ~7;
		this.videoHeight = height & ~7;
		this.cardWidth = cardWidth & ~7;
		this.cardHeight = cardHeight & ~7;
		this.cardDensity = cardDensity;
		this.authToken = authToken;
		// An explicit sink wins. Otherwise, when local video receive is on, remote frames go to
		// the virtual device; with neither, the proxy keeps its previous target.
		if(videoSink != null){
			remoteProxyRenderer.setTarget(videoSink);
		}
		else if (localVideoReceiveEnabled) {
			if (mVirtualDevice != null) {
				remoteProxyRenderer.setTarget(mVirtualDevice);
			}
		}

		dataChannelParameters = new PeerConnectionClient.DataChannelParameters(true, -1,  -1, "", false, -1);

		peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
				localVideoCallEnabled, localAudioCallEnabled, localVideoReceiveEnabled
				, localAudioReceiveEnabled, false
				, false, this.videoWidth, this.videoHeight
				, fps, bitrate, videoCodec, hwCodecAcceleration, true, 16, "opus"
				, true, false, false, false, false, false
				, false, false, false, dataChannelParameters, withDataChannelEnable);

		// offer becomes the initiator flag, and onCoturnAuth later appends the coturn servers to
		// this object's iceServers.
		signalingParameters = new SignalingParameters(iceServers, offer, null, null, null, null);

		// An offering side, or one with no ICE server URI configured, connects immediately. An
		// answering side with a URI waits until onCoturnAuth delivers credentials and builds the
		// connection there.
		if(offer || mIceServerUri == null) {
			//需要创建PeerConnect
			Logging.d(TAG, "createAndAddPeerConnect");
			createAndAddPeerConnect(peerName, offer, this.videoWidth, this.videoHeight, authToken, prelinkEnable);
		}
	}

	//创建连接客户端
	private void createAndAddPeerConnect(String peerName, boolean offer, int videoWidth, int videoHeight, String authToken, boolean prelinkEnable) {
		// Build order matters: the capturer and audio source are chosen before the factory and
		// connection are created, playout and recording are adjusted after the connection exists,
		// and the client goes into the map last. Both callers hold lock, so callbacks that look
		// the peer up under lock, such as onLocalDescription, wait until the entry exists.
		PeerConnectionClient peerConnectionClient = new PeerConnectionClient(context, eglBase, peerConnectionParameters, MediaStream.this,
				peerName, offer, authToken, this.loggable, prelinkEnable);

		// Only a server sends captured video; a client passes a null capturer.
		if (peerConnectionParameters.videoCallEnabled && this.isServer) {
			createVideoCapturer();
		} else {
			videoCapturer = null;
		}
		if (peerConnectionParameters.audioReceiveEnabled) {
			peerConnectionClient.virtualDevice = mVirtualDevice;
		}

		// REMOTE_SUBMIX records the device's own audio output, which a server pushes; a client
		// sends microphone input instead.
		if (peerConnectionParameters.audioCallEnabled) {
			if (isServer){
				peerConnectionClient.setAudioSource(MediaRecorder.AudioSource.REMOTE_SUBMIX);
			} else {
				peerConnectionClient.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
		}
		//服务器不用统计，只有客户端才需要统计
		if (
				peerConnectionParameters.videoReceiveEnabled && (!isServer)
		) {
			// Stats are collected every 1000 ms, and only on a client that receives video; they
			// feed onPeerConnectionStatsReady.
			peerConnectionClient.enableStatsEvents(true, 1000);
		}
		PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
		options.disableNetworkMonitor = true;
		options.networkIgnoreMask = 16;
		peerConnectionClient.createPeerConnectionFactory(options);

		peerConnectionClient.createPeerConnection(localProxyVideoSink, remoteSinks, videoCapturer, signalingParameters);

		// Client connections start with recording off and, when prelink is set, with playout off
		// until enableAudioPlayout. Server connections start with playout off, which a type 1
		// onNotifyCallback can later switch.
		if (!isServer) {
			Logging.d(TAG, "setAudioRecording false, prelink: " + prelink);
			peerConnectionClient.setAudioRecording(false);
			if (prelink) {
				peerConnectionClient.setAudioPlayout(false);
			}
		} else {
			Logging.d(TAG, "setAudioPlayout false");
			peerConnectionClient.setAudioPlayout(false);
		}

		// Only the offering side starts negotiation here; an answerer waits for the remote offer
		// in onRemoteDescription.
		if (offer) {
			createAnswerorOffer(peerConnectionClient);
		}

		peerConnectionClients.put(peerName, peerConnectionClient);

		Logging.d(TAG, "createAndAddPeerConnect, isServer: " + isServer + "peerConnectionClients size = "+peerConnectionClients.size());
	}

	/**
	 * In screen-capture mode no camera is opened: a NullVideoCapturer joins capturerObserver and
	 * is fed by the screen capturer started in createScreenCapture. Otherwise Camera2 is preferred
	 * when the device supports it.
	 */
	private void createVideoCapturer() {
		if (screencaptureEnabled) {
			videoCapturer = new NullVideoCapturer();
			capturerObserver.addSink((VideoSink) videoCapturer);
			return;
		}
		if (useCamera2()) {
			Logging.d(TAG, "Creating capturer using camera2 API.");
			videoCapturer = createCameraCapturer(new Camera2Enumerator(context));
		} else {
			Logging.d(TAG, "Creating capturer using camera1 API.");
			videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
		}
	}

	private boolean useCamera2() {
		return Camera2Enumerator.isSupported(context);
	}

	/**
	 * With frontFacing set, the first front camera that yields a capturer wins. Failing that, or
	 * when frontFacing is false, the first non-front camera is used. The result is null when none
	 * can be created, for example on a device with only a front camera while frontFacing is false.
	 */
	private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
		final String[] deviceNames = enumerator.getDeviceNames();

		// First, try to find front facing camera
		if (this.frontFacing) {
			Logging.d(TAG, "Looking for front facing cameras.");
			for (String deviceName : deviceNames) {
				if (enumerator.isFrontFacing(deviceName)) {
					Logging.d(TAG, "Creating front facing camera capturer.");
					CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

					if (videoCapturer != null) {
						return videoCapturer;
					}
				}
			}
		}
		// Front facing camera not found, try something else
		Logging.d(TAG, "Looking for other cameras.");
		for (String deviceName : deviceNames) {
			if (!enumerator.isFrontFacing(deviceName)) {
				Logging.d(TAG, "Creating other camera capturer.");
				CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

				if (videoCapturer != null) {
					return videoCapturer;
				}
			}
		}

		return null;
	}

	/**
	 * Linear scan under lock, matching keys by equals; returns null for an unknown or null name.
	 */
	private PeerConnectionClient getPeerConnection(String peerName) {
		synchronized (lock) {
			for (Map.Entry<String, PeerConnectionClient> entry : peerConnectionClients.entrySet()) {
				if (entry.getKey().toString().equals(peerName)) {
					PeerConnectionClient peerConnectionClient = entry.getValue();
					return peerConnectionClient;
				}
			}
			return null;
		}
	}

	public int getPeerConnectionSize() {
		synchronized(lock) {
			return peerConnectionClients.size();
		}
	}

	/**
	 * Reads the initiator flag from the client's own signaling parameters; the resulting SDP comes
	 * back asynchronously through onLocalDescription.
	 */
	private void createAnswerorOffer(PeerConnectionClient peerConnectionClient) {
		if (peerConnectionClient.signalingParameters().initiator) {
			Logging.d(TAG, "Creating OFFER...");
			// Create offer. Offer SDP will be sent to answering client in
			// PeerConnectionEvents.onLocalDescription event.
			peerConnectionClient.createOffer();
		} else {
			Logging.d(TAG, "Creating ANSWER...");
			// Create answer. Answer SDP will be sent to offering client in
			// PeerConnectionEvents.onLocalDescription event.
			peerConnectionClient.createAnswer();
		}
	}

	/**
	 * Sends raw bytes to an arbitrary topic; does nothing when natsFactory is null.
	 */
	public void sendTobyNats(byte[] message, String topic) {
		if (this.natsFactory != null) {
			this.natsFactory.sendTo(message, topic);
		}
	}

	/**
	 * Sends to a named subject, a session id or a request's reply subject, whereas
	 * sendToNatsServer sends without naming one.
	 */
	private void replyTo(String message, String replyTo) {
		if (this.natsFactory != null) {
			Logging.d(TAG, "replyTo:" + replyTo + " message:" + message);
			this.natsFactory.sendTo(message, replyTo);
		}
	}

	private void sendToNatsServer(String message) {
		if (this.natsFactory != null) {
			this.natsFactory.send(message);
		}
	}

	/**
	 * Serializes an IceServer into the same uri, username and password keys that coturn messages
	 * use.
	 */
	private JSONObject toJsonIceServer(PeerConnection.IceServer server) {
		JSONObject json = new JSONObject();
		jsonPut(json, "uri", server.uri);
		jsonPut(json, "username", server.username);
		jsonPut(json, "password", server.password);
		return json;
	}

	/**
	 * sessionId is the NATS topic the message came on and must match a registered peer name;
	 * otherwise the SDP is dropped. On a client, a remote description that applies successfully
	 * triggers the local answer or offer; in server mode, or when setRemoteDescription returns
	 * false, only a warning is logged.
	 */
	public void onRemoteDescription(String action, String sessionId, String message) {
		try {
			JSONObject json = new JSONObject(message);
			if (json.has("sdp")) {
				final String sdp = json.getString("sdp");
				synchronized(lock) {
					final PeerConnectionClient client = getPeerConnection(sessionId);
					if (client != null) {
						final SessionDescription answerSd = new SessionDescription(
								SessionDescription.Type.fromCanonicalForm(action), sdp);
						boolean sd = client.setRemoteDescription(answerSd);
						if (!isServer && sd) {
							createAnswerorOffer(client);
							Logging.d(TAG, "createAnswerorOffer.");
						} else {
							Logging.w(TAG, "received Multiple Offer.");
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed message is rethrown unchecked, so the JSONException handler in
			// onNatsMessage does not see it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Expects the id, label and candidate keys that onIceCandidate produces. The candidate is
	 * built before the lookup, so a missing field throws even for an unknown peer, while a
	 * well-formed candidate for an unknown peer is dropped.
	 */
	public void onRemoteIceCandidate(String sessionId, String message) {
		try {
			JSONObject json = new JSONObject(message);
			if (json.has("candidate")) {
				synchronized(lock) {
					PeerConnectionClient client = getPeerConnection(sessionId);
					final IceCandidate candidate = new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
					if (client != null) {
						client.addRemoteIceCandidate(candidate);
					}
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The publish request is handed to mediaStreamEvents as (topic, message), and the application
	 * decides whether to call start.
	 */
	public void onPublish(String message, String topic) {
		startActivity(topic, message);
	}

	/**
	 * Closes the peer whose name is the first argument.
	 */
	public void onUnPublish(String message, String topic){
		close(message);
	}

	/**
	 * Handles only an empty clientIds array: it acknowledges with code 0 first and then closes
	 * every connection. It iterates over an immutable Map.copyOf snapshot because close removes
	 * entries from the live map. A non-empty array or a missing key does nothing.
	 */
	public void onActiveCutOff(String replyTo, JSONObject json) {
		try {
			if (json.has("clientIds")) {
				JSONArray clientIds = json.getJSONArray("clientIds");
				if (clientIds.length() == 0) {
					synchronized (lock) {
						Logging.d(TAG, "onActiveCutOff " + replyTo);

						JSONObject responseJSON = new JSONObject();
						jsonPut(responseJSON, "type", "ActiveCutOff");
						jsonPut(responseJSON, "code", 0);
						jsonPut(responseJSON, "msg", "succeed");
						replyTo(responseJSON.toString(), replyTo);

						for (Map.Entry<String, PeerConnectionClient> entry : Map.copyOf(peerConnectionClients).entrySet()) {
							String clientId = entry.getKey();
							close(clientId);
						}
					}
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Turns a coturnAuth message into a STUN and a TURN server at the same host and port; for
	 * example, uri "host:3478" yields "stun:host:3478" and "turn:host:3478", both with the given
	 * credentials. It requires startInternal to have set signalingParameters. If no connection
	 * exists for the topic yet, one is created with prelink off, completing the deferred path from
	 * startInternal.
	 */
	public void onCoturnAuth(String topic, JSONObject jsonObject) {
		try {
			if (jsonObject.has("uri") && jsonObject.has("username") && jsonObject.has("password")) {
				final String uri = jsonObject.getString("uri");
				final String username = jsonObject.getString("username");
				final String password = jsonObject.getString("password");

				String turnUri = "turn:" + uri;
				String stunUri = "stun:" + uri;
				PeerConnection.IceServer stunServer = PeerConnection.IceServer.builder(stunUri)
						.setUsername(username)
						.setPassword(password)
						.createIceServer();
				PeerConnection.IceServer turnServer = PeerConnection.IceServer.builder(turnUri)
						.setUsername(username)
						.setPassword(password)
						.createIceServer();

				synchronized(lock) {
					//根据coturn服务器地址和凭证创建PeerConnect
					signalingParameters.iceServers.add(stunServer);
					signalingParameters.iceServers.add(turnServer);
					if(getPeerConnection(topic) == null) {
						createAndAddPeerConnect(topic, offer, this.videoWidth, this.videoHeight, authToken, false);
					}
				}
			} else {
				Logging.e(TAG, "create PeerConnect failed, json haven't uri, username and password");
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The first call builds and starts the screen capturer; later calls only change its size and
	 * frame rate, ignoring the new context, intent and density.
	 */
	public void startScreenCapture(Context context, EglBase eglBase, int mResultCode, Intent mResultData, int width, int height, int fps, int density){
        if(screenCapturerAndroid==null) {
            createScreenCapture(context,eglBase,mResultData,width,height,fps,density);
        }
        else if(screenCapturerAndroid!=null){
            screenCapturerAndroid.changeCaptureFormat(width, height, fps);
        }
	}
	/**
	 * An existing SurfaceTextureHelper is reused, and close releases it together with the capturer
	 * when the last connection goes. Frames go to capturerObserver and from there to each
	 * NullVideoCapturer.
	 */
	private void createScreenCapture(Context context, EglBase eglBase, Intent mResultData, int width, int height, int fps, int density){
		screenCapturerAndroid = new ScreenCapturer1Android(context, density);

		if (surfaceTextureHelper == null) {
			surfaceTextureHelper = SurfaceTextureHelper.create(
					"VideoCaptureThread", eglBase.getEglBaseContext());
		}

		screenCapturerAndroid.initialize(surfaceTextureHelper, context, capturerObserver);
		screenCapturerAndroid.startCapture(width, height, fps);

		Logging.d(TAG, "startScreenCapture size:" +width+"*"+height);
	}

	/**
	 * The callback runs under lock, so peer-map changes from other threads wait until it returns.
	 */
	private void startActivity(String topic, String message) {
		Logging.d(TAG, "startActivity");
		if(mediaStreamEvents != null) {
			synchronized(lock) {
				this.mediaStreamEvents.onPublish(topic, message);
			}
		}
	}

	public void setMediaStreamEvents(MediaStreamEvents mediaStreamEvents) {
		this.mediaStreamEvents = mediaStreamEvents;
	}

	/**
	 * Type 1 applies status to audio playout on every connection, with status > 0 meaning on.
	 * Every notification is also sent as an "ixreVo" JSON message over the data channel to the
	 * peer named by topic, but only while a virtual device exists.
	 */
	@Override
	public void onNotifyCallback(String topic, int type, int status, int val1, int val2, int val3) {
		//通知所有PeerConnectionClient的Sender端
		if (type == 1) {
			synchronized(lock) {
				for (Map.Entry<String, PeerConnectionClient> entry : peerConnectionClients.entrySet()) {
					PeerConnectionClient peerConnectionClient = entry.getValue();
					if (peerConnectionClient != null) {
						Logging.d(TAG, "setAudioPlayout, status: " + status);
						peerConnectionClient.setAudioPlayout(status > 0);
					}
				}
			}
		}

		try {
			JSONObject notify = new JSONObject();
			notify.put("action", "ixreVo");
			notify.put("ixreVoType", type);
			notify.put("status", status);
			notify.put("val1", val1);
			notify.put("val2", val2);
			notify.put("val3", val3);

			if (mVirtualDevice != null) {
				///通过虚拟设备发送过来的信息
				Logging.d(TAG, "send:" + notify.toString());
				send(notify.toString(), topic);
			}
		} catch (JSONException e) {
			Logging.d(TAG, "SendData1:" + e.getMessage());
		}
	}

	/**
	 * Sends the SDP the local client produced, tagged offer or answer by the client's initiator
	 * flag. In server mode it also marks the client as prelinked and replies on the session id; a
	 * client sends to the NATS server instead. Then any positive max bitrate from the client's
	 * parameters is applied, and a client that sends video is set to keep resolution when
	 * degrading.
	 */
	@Override
	public void onLocalDescription(final SessionDescription sdp, String sessionId) {
		Logging.w(TAG, "onLocalDescription:" + sessionId);
		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onSimpleLog("收到拉流端协商信息", this.terminalType);
		}
		JSONObject json = new JSONObject();
		jsonPut(json, "sdp", sdp.description.toString());
		synchronized(lock) {
			PeerConnectionClient client = getPeerConnection(sessionId);
			if (client != null) {
				if (client.signalingParameters().initiator) {
					jsonPut(json, "action", "offer");
				} else {
					jsonPut(json, "action", "answer");
				}
				if (isServer) {
					client.setPrelinkEnable();
					//发给接收端
					replyTo(json.toString(), sessionId);
				} else {
					//发给NATS 服务器
					sendToNatsServer(json.toString());
				}
				if (client.peerConnectionParameters().videoMaxBitrate > 0) {
					Logging.d(TAG, "Set video maximum bitrate: "
							+ client.peerConnectionParameters().videoMaxBitrate);
					client.setVideoMaxBitrate(
							client.peerConnectionParameters().videoMaxBitrate);
					if (!isServer) {
						if (client.peerConnectionParameters().videoCallEnabled) {
							client.setDegradationPreference(RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION);
						}
					}
				}
			}
		}
	}

	/**
	 * Routes like onLocalDescription; the label, id and candidate keys are what
	 * onRemoteIceCandidate reads on the other side.
	 */
	@Override
	public void onIceCandidate(final IceCandidate candidate, String sessionId) {
		Logging.w(TAG, "onIceCandidate:" + candidate.toString());
		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onSimpleLog("收到拉流端候选地址", this.terminalType);
		}
		JSONObject json = new JSONObject();
		jsonPut(json, "action", "candidate");
		jsonPut(json, "label", candidate.sdpMLineIndex);
		jsonPut(json, "id", candidate.sdpMid);
		jsonPut(json, "candidate", candidate.sdp);
		if (isServer) {
			//发给接收端
			replyTo(json.toString(), sessionId);
		} else {
			//发给NATS 服务器
			sendToNatsServer(json.toString());
		}
		return;
	}

	@Override
	public void onIceCandidatesRemoved(final IceCandidate[] candidates) {}

	/**
	 * Notifies both callback objects and registers the session with the virtual device when local
	 * video call and receive are both on. On a client it also stops NATS, so no further signaling
	 * for this connection arrives.
	 */
	@Override
	public void onIceConnected(String sessionId) {
		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onSimpleLog("本次拉流成功", this.terminalType);
		}
		Logging.d(TAG, "onIceConnected, peerName: " + sessionId);
		if (mediaStreamClientEvents != null) {
			mediaStreamClientEvents.onIceConnected(sessionId);
		}
		if (mediaStreamEvents != null) {
			mediaStreamEvents.onIceConnected(sessionId);
		}

		// localVideoCallEnabled and localVideoReceiveEnabled are Booleans unboxed here, so start
		// must have set them before the first ICE connection.
		if (mVirtualDevice != null && localVideoCallEnabled && localVideoReceiveEnabled) {
			mVirtualDevice.addClient(sessionId);
			mVirtualDevice.getVirDeviceInfo();
		}

		if (!isServer) {
			//PC客户端主动拉流
			if (this.natsFactory != null) {
				this.natsFactory.stop();
			}
		}
	}

	/**
	 * Closes first, so the map no longer holds the peer when the client callback runs;
	 * mediaStreamEvents gets no disconnect callback here.
	 */
	@Override
	public void onIceDisconnected(String sessionId) {
		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onSimpleLog("本次拉流被动断开", this.terminalType);
		}
		Logging.d(TAG, "onIceDisconnected, peerName: " + sessionId);

		close(sessionId);

		if (mediaStreamClientEvents != null) {
			mediaStreamClientEvents.onIceDisconnected(sessionId);
		}
		return;
	}

	@Override
	public void onConnected() {}

	@Override
	public void onDisconnected() {}

	@Override
	public void onPeerConnectionClosed() {}
	
	/**
	 * For each inbound-rtp entry, the loop reads framesPerSecond, frameWidth, frameHeight and
	 * packetsLost and reports them through VideoInfo. The variables live outside the loop, so an
	 * entry that lacks a key reuses the value read from an earlier entry, or 0 if there was none.
	 * The whole report is then forwarded as text.
	 */
	@Override
	public void onPeerConnectionStatsReady(RTCStatsReport report) {
		float FrameRate = 0;
		int FrameWidth = 0,FrameHeight = 0, PacketsLost = 0;
		for (Map.Entry<String, RTCStats> entry : report.getStatsMap().entrySet()) {
			RTCStats rtcStats = entry.getValue();
			if (rtcStats.getType().equals("inbound-rtp")) {		//获取设备端接收到的视频流
				Map<String, Object> dataMap = rtcStats.getMembers();
				for(Iterator<Map.Entry<String, Object>> iter = dataMap.entrySet().iterator(); iter.hasNext();){
					Map.Entry<String, Object> entry11 = iter.next();
					String key = entry11.getKey();
					String value = entry11.getValue().toString();
					if (key.equals("framesPerSecond")){
						FrameRate = Float.parseFloat(value);
					}else if(key.equals("frameWidth")){
						FrameWidth = Integer.parseInt(value);
					}else if(key.equals("frameHeight")){
						FrameHeight = Integer.parseInt(value);
					}else if(key.equals("packetsLost")){
						PacketsLost = Integer.parseInt(value);
					}
				}
				VideoInfo(FrameWidth, FrameHeight, FrameRate,PacketsLost);
			}
		}

		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onStatsDeliverd(report.toString());
		}
		return;
	}

	/**
	 * In server mode a failed connection is closed at once; a client only reports the error and
	 * leaves the connection in place.
	 */
	@Override
	public void onPeerConnectionError(String description, String sessionId) {
		if (this.isServer) {
			close(sessionId);
		} else {
			if (null != this.mediaStreamClientEvents) {
				this.mediaStreamClientEvents.onConnectedError(sessionId, description);
			}
		}
	}

	/**
	 * mediaStreamEvents sees every message. mediaStreamClientEvents sees it only when
	 * onChannelDataInternalProcess does not consume it, which happens for "auths" text messages.
	 */
	@Override
	public void onChannelData(DataChannel.Buffer buffer, String sessionId) {
		if (this.mediaStreamEvents != null) {
			this.mediaStreamEvents.onChannelData(buffer, sessionId);
		}
		if (onChannelDataInternalProcess(buffer, sessionId)) {
			return;
		}

		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onChannelData(buffer, sessionId);
		}
	}

	/**
	 * A start of 1 selects a non-front camera and any other positive value a front one, and a new
	 * capturer is created; zero or a negative value changes nothing. Either way the current
	 * capturer, possibly null, is returned to the caller.
	 */
	@Override
	public VideoCapturer onCameraOpenOrClose(int start){
		synchronized(lock) {
			if(start>0){
				if (start != 1) {
					this.frontFacing=true;
				}else{
					this.frontFacing=false;
				}
				createVideoCapturer();
				if (null != this.mediaStreamClientEvents) {
					this.mediaStreamClientEvents.onCameraOpen();
				}
			}
		}
		return videoCapturer;
	}

	@Override
	public void onAudioOpen(int start){
		synchronized(lock) {
			if(start>0){
				if (null != this.mediaStreamClientEvents) {
					this.mediaStreamClientEvents.onAudioOpen();
				}
			}
		}
	}

	@Override
	public void onChannelConnect() {
		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onChannelConnect();
		}
	}

	@Override
	public void onSelectedCandidatePairChanged(String localType, String remoteType, String sessionId) {
		if (null != this.mediaStreamClientEvents) {
			this.mediaStreamClientEvents.onSelectedCandidatePairChanged(localType, remoteType, sessionId);
		}
	}

	/**
	 * Parses only text messages, and only when a client listener is set. The buffer's full
	 * capacity is copied through a duplicate, so the original buffer's position does not move. For
	 * example, {"action":"auths","result":0,"msg":"ok"} yields onAuthResult(sessionId, 0, "ok")
	 * and returns true; non-JSON input, a missing action or any other action returns false.
	 */
	private boolean onChannelDataInternalProcess(DataChannel.Buffer buffer, String sessionId) {
		if ((this.mediaStreamClientEvents != null) && !buffer.binary) {
			ByteBuffer data = buffer.data;
			byte[] strBytes = new byte[data.capacity()];
			data.duplicate().get(strBytes);
			String strData = new String(strBytes, Charset.forName("UTF-8"));
			try {
				JSONObject json = new JSONObject(strData);
				if(json.has("action")) {
					Logging.d(TAG, "onChannelData: " + json.toString());
					String action = json.getString("action");
					if (action.equals("auths")) {
						int result = json.getInt("result");
						String message = json.getString("msg");
						this.mediaStreamClientEvents.onAuthResult(sessionId, result, message);
						return true;
					}
				}
			} catch (JSONException e) {

			}
		}
		return false;
	}


	/**
	 * Changes the stats interval of one existing connection; unknown ids are ignored.
	 */
	private void EnableStatsEvents(String sessionId,Boolean enable, int intervalsMs) {
		PeerConnectionClient peerConnectionClient = getPeerConnection(sessionId);
		if(peerConnectionClient != null){
			peerConnectionClient.enableStatsEvents(enable,intervalsMs);
		}
	}

	/**
	 * Removes the peer and, if it existed, does three things: for a client connection that never
	 * reached CONNECTED it tells the NATS server to unpublish, it detaches the capturer from
	 * capturerObserver, and it closes the connection. When the map becomes empty, a client
	 * detaches the remote renderer and stops NATS, and any screen capturer is released. For an
	 * unknown name, only the empty-map cleanup and the virtual-device removal run.
	 */
	public void close(String peerName) {
		synchronized (lock) {
			if (null != this.mediaStreamClientEvents) {
				this.mediaStreamClientEvents.onSimpleLog("断开拉流", this.terminalType);
			}
			PeerConnectionClient peerConnectionClient = null;
			if (peerConnectionClients.containsKey(peerName)) {
				peerConnectionClient = getPeerConnection(peerName);
				peerConnectionClients.remove(peerName);
			}

			if (peerConnectionClient != null) {
				if (peerConnectionClient.state() != PeerConnection.PeerConnectionState.CONNECTED) {
					if (!isServer) {
						JSONObject json = new JSONObject();
						jsonPut(json, "action", "unpublish");
						Logging.d(TAG, "C->WSS: " + json);
						sendToNatsServer(json.toString());
					}
				}
				// Only a capturer that is also a VideoSink, the screen-capture NullVideoCapturer,
				// was registered with capturerObserver.
				VideoCapturer server_capturer = peerConnectionClient.getCapturer();
				if (server_capturer instanceof VideoSink) {
					capturerObserver.removeSink((VideoSink) server_capturer);
				}
				peerConnectionClient.close();
			}
			if (peerConnectionClients.size() == 0) {
				if (!isServer) {
					remoteProxyRenderer.setTarget(null);
					remoteSinks.clear();
					if (this.natsFactory != null) {
						this.natsFactory.stop();
					}
				}
			}
			if (peerConnectionClients.size() == 0) {
				// release the screen capturer once the last connection is gone
				if (screenCapturerAndroid != null) {
					// The capturer is stopped before the SurfaceTextureHelper it renders into is
					// disposed, and both fields are nulled so the next startScreenCapture builds
					// them anew.
					screenCapturerAndroid.stopCapture();
					surfaceTextureHelper.dispose();
					screenCapturerAndroid.dispose();
					screenCapturerAndroid = null;
					surfaceTextureHelper = null;
				}
			}

			// Matches the addClient in onIceConnected; the Boolean flags are unboxed, so start
			// must have set them before any close.
			if (mVirtualDevice != null && localVideoCallEnabled && localVideoReceiveEnabled) {
				mVirtualDevice.removeClient(peerName);
				mVirtualDevice.getVirDeviceInfo();
			}

			Logging.d(TAG, "close peerConnectionClients size = " + peerConnectionClients.size());
		}
	}

	/**
	 * Closes every connection over a copy of the key set, because close removes entries, then
	 * stops NATS in either role.
	 */
	public void onDestroy() {
		synchronized (lock) {
			for (String peerName : new ArrayList<>(peerConnectionClients.keySet())) {
				close(peerName);
			}
		}

		if (this.natsFactory != null) {
			this.natsFactory.stop();
		}
	}
	//视频信息,有些信息提取不到
	private void VideoInfo(int videowidth,int videoheight,Float FramesPerSecond,int PacketsLost) {
		// Reports only when an Activity has been set through setActivity and a client listener
		// exists.
		if (activity != null) {
			if (null != this.mediaStreamClientEvents) {
				this.mediaStreamClientEvents.onVideoInfo( "宽:+"+videowidth+" \r\n "
						+"高:"+videoheight+" \r\n "
						+"帧率:"+FramesPerSecond + "\r\n "
						+"丢包率:"+PacketsLost+"\r\n");
			}
		}
	}

	/**
	 * Orients the requested size: landscape puts the larger side first, portrait the smaller. For
	 * example, (true, id, 720, 1280, 0) asks for 1280x720 at the previously stored fps. A non-zero
	 * fps is stored and also applies to later calls of the one-argument overload.
	 */
	public void changeCaptureFormat(boolean isLand,String sessionId,int width,int height,int fps){
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(sessionId);
		if (peerConnectionClient != null) {
			int newWidth;
			int newHeight;
			if (isLand) {
				newWidth = Math.max(width, height);
				newHeight = Math.min(width, height);
			} else {
				newWidth = Math.min(width, height);
				newHeight = Math.max(width, height);
			}
			if(fps!=0) {
				this.fps = fps;
			}
			peerConnectionClient .changeCaptureFormat(newWidth, newHeight, this.fps);
		}
	}

	/**
	 * Reports the outcome over the data channel to peerName, not through NATS.
	 */
	public void setVideoSizeResponse(String peerName, int cardWidth, int cardHeight, boolean success ) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "setVideoSizeRes");
			json.put("cardWidth", cardWidth);
			json.put("cardHeight", cardHeight);
			json.put("succeed", success);
			json.put("msg", success ? "succeed" : "The video resolution is larger than the system resolution, and the setting is invalid.");
			Logging.d(TAG, "send:" + json.toString());
			send(json.toString(),peerName);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Goes through NATS to the subject sessionId, not over the data channel.
	 */
	public void sendErrorResponse(String sessionId, String message){
		JSONObject errorJson = new JSONObject();
		try {
			errorJson.put("type", "Error");
			errorJson.put("message", message);
			replyTo(errorJson.toString(), sessionId);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Re-orients each connection's current size and keeps the stored fps; for example, a 1280x720
	 * stream with isLand false becomes 720x1280.
	 */
	public void changeCaptureFormat(boolean isLand){
		synchronized(lock) {
			for (Map.Entry<String, PeerConnectionClient> entry : peerConnectionClients.entrySet()) {
				PeerConnectionClient peerConnectionClient = entry.getValue();
				if (peerConnectionClient != null) {
					int width = peerConnectionClient.getWidth();
					int height = peerConnectionClient.getHeight();
					Logging.d(TAG, "getCaptureFormat: " + width + "x" + height);
					int newWidth;
					int newHeight;
					if (isLand) {
						newWidth = Math.max(width, height);
						newHeight = Math.min(width, height);
					} else {
						newWidth = Math.min(width, height);
						newHeight = Math.max(width, height);
					}
					peerConnectionClient.changeCaptureFormat(newWidth, newHeight, this.fps);
				}
			}
		}
	}

	/**
	 * The text is encoded as UTF-8 and marked non-binary, which is how
	 * onChannelDataInternalProcess on the receiving side picks messages to parse.
	 */
	public void send(String msg, String sessionId) {
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(sessionId);

		if(peerConnectionClient != null) {
			peerConnectionClient.onDataSend(new DataChannel.Buffer(ByteBuffer.wrap(msg.getBytes(Charset.forName("UTF-8"))), false));
		} else {
			Logging.e(TAG, "send failed, peerConnectionClient is null");
		}
	}

	/**
	 * Calls forceFrame on the screen-capture texture helper; does nothing when none exists, that
	 * is before startScreenCapture or after close released it.
	 */
	public void refreshFrame() {
		if (surfaceTextureHelper != null) {
			surfaceTextureHelper.forceFrame();
		}
	}
	
	/**
	 * Switches audio and video of one connection together; unknown ids are ignored.
	 */
	public void setEnable(String sessionId, boolean enable){
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(sessionId);
		if(peerConnectionClient != null) {
			Logging.d(TAG, "setEnable(" + enable + ")");
			peerConnectionClient.setAudioEnabled(enable);
			peerConnectionClient.setVideoEnabled(enable);
		}
	}
	public void setEnableAudio(String sessionId, boolean enableAudio){
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(sessionId);
		if (peerConnectionClient != null) {
			Logging.d(TAG, "setEnableAudio(" + enableAudio + ")");
			peerConnectionClient.setAudioEnabled(enableAudio);
		}
	}
	/**
	 * Passes the value unchanged to one connection; unknown ids are ignored.
	 */
	public void setMaxBitrate(String sessionId, int kbps) {
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(sessionId);
		if (peerConnectionClient != null) {
			peerConnectionClient.setVideoMaxBitrate(kbps);
		}
	}

	public void setAutoBitrateMode(String sessionId, boolean enable, int kbps) {
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(sessionId);
		if (peerConnectionClient != null) {
			peerConnectionClient.setAutoBitrateMode(enable, kbps);
		}
	}

	public void setClientInfo(String sessionId, String clientVer, String clientBrand, String clientModel) {
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(sessionId);
		if (peerConnectionClient != null) {
			Logging.d(TAG, "setClientInfo sdkVersion: " + clientVer);
			peerConnectionClient.setClientInfo(clientVer, clientBrand, clientModel);
		}
	}

	/**
	 * Relays the login message as text to every other connection over the data channel.
	 */
	public void forwardLoginMsg(String sessionId, JSONObject jsonObject) {
		String msg = jsonObject.toString();
		sendAllButMyself(sessionId, msg);
	}

	/**
	 * The same text is wrapped into a new buffer for each connection.
	 */
	public void sendAll(String msg) {
		synchronized(lock) {
			for (Map.Entry<String, PeerConnectionClient> entry : peerConnectionClients.entrySet()) {
				PeerConnectionClient peerConnectionClient = entry.getValue();
				if(peerConnectionClient != null) {
					peerConnectionClient.onDataSend(new DataChannel.Buffer(ByteBuffer.wrap(msg.getBytes(Charset.forName("UTF-8"))), false));
				}
			}
		}
	}

	/**
	 * The sender is compared by identity, and if sessionId is not registered nothing is sent at
	 * all. For example, with peers A, B and C and sessionId B, only A and C receive the message.
	 */
	public void sendAllButMyself(String sessionId, String msg) {
		PeerConnectionClient peerConnectionClient = getPeerConnection(sessionId);
		if (peerConnectionClient == null) {
			Logging.e(TAG, "sendAllButMyself failed");
			return;
		}
		synchronized(lock){
			for (Map.Entry<String, PeerConnectionClient> entry : peerConnectionClients.entrySet()) {
				PeerConnectionClient peerConnectionClient2 = entry.getValue();
				if (peerConnectionClient2 != null && peerConnectionClient != peerConnectionClient2) {
					peerConnectionClient2.onDataSend(new DataChannel.Buffer(ByteBuffer.wrap(msg.getBytes(Charset.forName("UTF-8"))), false));
				}
			}
		}
	}

	/**
	 * Only the first msgLen bytes are sent: ByteBuffer.wrap(msg, 0, msgLen) sets the limit to
	 * msgLen and throws if msgLen is negative or exceeds msg.length.
	 */
	public void sendBinary(byte[] msg, int msgLen, String sessionId) {
		synchronized (lock) {
			PeerConnectionClient peerConnectionClient = getPeerConnection(sessionId);
			if (peerConnectionClient != null) {
				peerConnectionClient.onDataSend(new DataChannel.Buffer(ByteBuffer.wrap(msg, 0, msgLen), true));
			}
		}
	}

	/**
	 * Wraps the same array in a new buffer for each connection, each limited to msgLen bytes.
	 */
	public void sendBinaryAll(byte[] msg, int msgLen) {
		synchronized (lock) {
			for (Map.Entry<String, PeerConnectionClient> entry : peerConnectionClients.entrySet()) {
				PeerConnectionClient peerConnectionClient = entry.getValue();
				if(peerConnectionClient != null) {
					peerConnectionClient.onDataSend(new DataChannel.Buffer(ByteBuffer.wrap(msg, 0, msgLen), true));
				}
			}
		}
	}

	/**
	 * Converts org.json's checked JSONException into a RuntimeException. With Android's org.json a
	 * null value removes the key, so an unset field such as authToken is simply absent from the
	 * message.
	 */
	private void jsonPut(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Computes HMAC-SHA1 of the text, keyed by the UTF-8 bytes of the key, and returns the 20-byte
	 * raw MAC.
	 */
	private byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
		byte[] data = encryptKey.getBytes(StandardCharsets.UTF_8);
		SecretKeySpec secretKeySpec = new SecretKeySpec(data, "HmacSHA1");

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(secretKeySpec);
		return mac.doFinal(encryptText.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds a time-limited TURN credential: the username is the expiry time in epoch seconds, and
	 * the password is the Base64 HMAC-SHA1 of that username under COTURN_KEY. For example, at
	 * 1,000,000,000 s the username is "1000086400". If the MAC fails, the exception is logged and
	 * the password is null.
	 */
	public AbstractMap.SimpleEntry<String, String> getCoturnAuth() {
		long startTimeMs = System.currentTimeMillis();
		long currentTsSec = startTimeMs / 1000;
		long coturnExpirationTsSec = currentTsSec + TTL;
		String coturnUserName = Long.toString(coturnExpirationTsSec);
		String base64Signature = null;

		try {
			byte[] hmacSha1Encrypt = HmacSHA1Encrypt(coturnUserName, COTURN_KEY);
			// java.util.Base64 exists only from API 26, just above N_MR1 (25); older devices use
			// android.util.Base64 with NO_WRAP, so no line break is appended.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
				base64Signature = Base64.getEncoder().encodeToString(hmacSha1Encrypt);
			} else {
				base64Signature = android.util.Base64.encodeToString(hmacSha1Encrypt, android.util.Base64.NO_WRAP);
			}
		} catch (Exception e) {
			Logging.d(TAG, e.getMessage());
		}
		long timeElapsedMs = System.currentTimeMillis() - startTimeMs;

		Logging.d(TAG, "coturnUserName: " + coturnUserName + ", timeElapsedMs: " + timeElapsedMs);
		return new AbstractMap.SimpleEntry<>(coturnUserName, base64Signature);
	}

	/**
	 * Sends credentials in the uri, username and password layout that onCoturnAuth on the
	 * receiving side expects. uri should carry no scheme, because the receiver prefixes turn: and
	 * stun:.
	 */
	public void sendCoturnAuth(String topic, String uri, String username, String password) {
		JSONObject json = new JSONObject();
		jsonPut(json, "action", "coturnAuth");
		jsonPut(json, "uri", uri);
		jsonPut(json, "username", username);
		jsonPut(json, "password", password);
		synchronized(lock) {
			replyTo(json.toString(), topic);
		}
	}

	public void setMediaPushEnable(String peerName, boolean enabled) {
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(peerName);
		if (peerConnectionClient != null) {
			Logging.d(TAG, "onMessage: setMediaPushEnable");
			peerConnectionClient.setMediaPushEnable(enabled);
		}
	}

	/**
	 * Returns false for an unknown peer.
	 */
	public boolean getPrelinkEnable(String peerName) {
		PeerConnectionClient peerConnectionClient;
		peerConnectionClient = getPeerConnection(peerName);
		if (peerConnectionClient != null) {
			Logging.d(TAG, "onMessage: setMediaPushEnable");
			return peerConnectionClient.getPrelinkEnable();
		}
		return false;
	}

	/**
	 * Callbacks for a client application; a non-empty return value from onNatsData becomes the
	 * NATS reply to that message.
	 */
	public interface MediaStreamClientEvents {
		void onAudioOpen();
		void onCameraOpen();
		void onChannelConnect();
		void onChannelData(DataChannel.Buffer buffer , String sessionId);
		// Callback fired once channel error happened.
		void onConnectedError(String sessionId, String errorMessage);
		void onSelectedCandidatePairChanged(String localType, String remoteType, String sessionId);
		void onFirstFrameRendered();
		void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
		void onIceConnected(String sessionId);
		void onIceDisconnected(String sessionId);
		void onDisConnected(String sessionId);
		void onStatsDeliverd(String statsInfo);
		String onNatsData(String topic, String message);
		void onSimpleLog(String logInfo, ClustersSurfaceView.TerminalType type);
		void onAuthResult(String sessionId, int code, String message);
		void onVideoInfo(String videoinfo);
	}

	/**
	 * Its methods are synchronized, so a setTarget on one thread never interleaves with frame
	 * delivery on another; a null target drops frames.
	 */
	private static class ProxyVideoSink implements VideoSink {
		private VideoSink target;

		@Override
		synchronized public void onFrame(VideoFrame frame) {
			if (target == null) {
				return;
			}

			target.onFrame(frame);
		}
		synchronized public void setTarget(VideoSink target) {
			this.target = target;
		}
	}

	/**
	 * Server-side application callbacks; the two onPublish overloads serve the plain publish
	 * action and srs_publish respectively.
	 */
	public interface MediaStreamEvents {
		String onNatsData(String peer_guid, String message);
		void onPublish(String peer_guid, String message);
		void onPublish(SignalingParameters.MediaParamters mediaParamters, SignalingParameters signalingParameters);
		void onChannelData(DataChannel.Buffer buffer , String sessionId);
		void onIceConnected(String sessionId);
	}
}
