/*
 * Wraps a cloud game or cloud phone streaming session behind one object that validates settings,
 * asks a platform server for a device binding, and hands the reply to a player manager. Callers
 * construct it with an Activity, run initGame or initPhone with a parameter map, then startGame or
 * startPhone with a server token, and finally stopGame or stopPhone. Start builds an AES-encoded
 * auth payload and posts it over HTTP, retrying transport failures, and a successful reply is
 * parsed and used to configure and start PlayMCISdkManagerV2. Player events come back through one
 * SWDataSourceListener that maps them onto BgsSdkCallback. All access to the player manager is
 * serialized on one lock, and stopping drops the manager, so each instance serves a single
 * session.
 */
package com.nortetec.commonplaysdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.armvm.api.SdkView;
import com.baidu.armvm.log.BLog;
import com.baidu.armvm.log.SWLog;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.SWPlayer;
import com.nortetec.base.bean.AVEncodeParamsBean;
import com.nortetec.base.http.SSRFCheckUtil;
import com.nortetec.base.uplog.AesUtils;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.uplog.StatisticsHelper;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.commonplaysdk.base.IBaseInfo;
import com.nortetec.play.PlaySdkManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods forward to playManager under syncLock and return a fixed fallback (-1, null,
 * false or true) once the manager is gone; init, start and stop also keep their own state here.
 */
public class BgsSdk implements IBaseInfo {
   /**
    * These two values pick the init checks, the auth payload, the connect path and the client
    * token rule; the methods compare against the same literal strings.
    */
   public static final String CALL_TYPE_CLOUD_GAME = "CloudGame";
   public static final String CALL_TYPE_CLOUD_PHONE = "CloudPhone";
   /**
    * Guards every read and write of playManager, because stopSession nulls it while listener
    * callbacks and public calls may still arrive.
    */
   private final Object syncLock;
   private Activity activity;
   /**
    * Becomes true only at the end of a fully successful initWithParams; pause, resume, start and
    * generateClientToken check it first.
    */
   private boolean sdkInitialized;
   /**
    * Created once, in the constructor, and set to null by stopSession; nothing shown recreates it.
    */
   private PlayMCISdkManagerV2 playManager;
   private int apiLevel;
   private int businessType;
   private BgsSdkCallback sdkCallback;
   /**
    * Reset to null on each init and required there as a non-empty string of at most 64 characters;
    * sent as "uuid" in the auth payload.
    */
   private String uuid;
   private int appId;
   /**
    * Holds only the first problem noted by recordInitError since the last init, so later messages
    * never overwrite it.
    */
   private String initError;
   private SdkView sdkView;
   /**
    * Kept from startWithServerToken; it is both the AES key for the auth payload and a query
    * parameter of the connect URL.
    */
   private String serverToken;
   private int videoWidth;
   private int videoHeight;
   private int videoBitrate;
   private int videoFps;
   private boolean useSwDecode;
   private boolean autoControlQuality;
   /**
    * Both timeouts default to 0 and are clamped to 0 when negative, then passed together to
    * setNoOpsTimeOut after setParams succeeds.
    */
   private int foregroundTimeOut;
   private int backgroundTimeOut;
   private boolean gameScreenRotate;
   private boolean forcePortrait;
   private boolean useSdkCollectVideo;
   private boolean useSdkCollectAudio;
   private String openApiHost;
   private String connectUrl;
   /**
    * These three default to -1 and are passed to the manager unchanged before setParams;
    * stopSession later sets the protocol mode to 0 on the way out.
    */
   private int forceEncodeType;
   private int h265StreamMode;
   private int protocolMode;
   private String packageName;
   private String instanceCode;
   /**
    * Only read for CloudGame, where init rejects any value below 1; it stays 0 until a valid
    * "onlineTime" is supplied.
    */
   private int onlineTime;
   private boolean checkYuvCut;
   private boolean useSsl;
   /**
    * Set when play starts after a good connect reply, so stopSession knows whether to report
    * end-of-play statistics.
    */
   private boolean sessionStarted;
   private boolean isAudioPlay;
   private boolean sdkHandleNotSupportVideo;
   private int noVideoDataTimeout;
   /**
    * Filled only when "autoControlQuality" is true and VideoLevelConverter returns an array;
    * cleared by stopSession.
    */
   private SWPlayInfo.VideoLevel[] videoLevels;
   private boolean autoSwitchDecodeMode;
   /**
    * Holds 1 or 0, converted from the Boolean "defaultRotation" init parameter.
    */
   private int defaultRotation;
   /**
    * Volatile because the listener writes it from player callbacks while stopSession reads it to
    * pick between the END_PLAY statistic and error code 10012.
    */
   private volatile boolean firstFrameRendered;
   private boolean autoTcp;
   private boolean evaData;
   private boolean evaDataInstant;
   /**
    * Starts true, so the local keyboard stays hidden until the remote side reports 0 through
    * onRemoteKeyboardActive.
    */
   private boolean remoteKeyboardActive;
   /**
    * lastConnectTime spaces retries in reconnectAfterDelay, and connectCount counts attempts since
    * the last start, limiting retries to three attempts in all.
    */
   private long lastConnectTime;
   private int connectCount;
   /**
    * One listener instance is handed to the manager both through setSWDataSourceListener and
    * through setParams, and is also called directly when setParams fails.
    */
   private SWDataSourceListener dataSourceListener;
   public static long sDebugConnectDeviceSleepTime = -1L;
   public static String sDebugConnectDeviceUrl = null;
   /**
    * Reset on each init and kept only when BgsUtils.isValidIp accepts it; sent as "clientIP" for
    * CloudGame only.
    */
   private String clientIp;

   /**
    * Static setup meant to run before any instance is used: it points statistics at the collection
    * URL, clears the scene type, and passes the parameters on to PlayMCISdkManagerV2.preLoad.
    */
   public static void preLoad(Application application, HashMap params) {
      StatisticsHelper.setBgsUploadUrl(getStatUrl());
      // Reporting is switched on unless the caller already set "isReport"; a null map is passed
      // through untouched.
      if (params != null && !params.containsKey("isReport")) {
         params.put("isReport", Boolean.valueOf(true));
      }

      // The scene type is set again by initGame or initPhone, so it stays unset only until one of
      // them runs.
      StatisticsHelper.setSceneType(null);
      PlayMCISdkManagerV2.preLoad(application, params);
      SWLog.i("BgsSdk version:2.30.0");
   }

   /**
    * Returns -1 when the session has been stopped, otherwise whatever the manager reports.
    */
   public int acquireSensorControl(int sensorType) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.acquireSensorControl(sensorType) : -1;
      }
   }

   /**
    * Sets every setting to its default, builds the event listener, and creates the player manager
    * for the given Activity; nothing connects until init and start run.
    */
   public BgsSdk(Activity activity) {
      this.syncLock = new Object();
      this.sdkInitialized = false;
      this.apiLevel = 2;
      this.businessType = 0;
      this.noVideoDataTimeout = 30;
      this.autoSwitchDecodeMode = true;
      this.defaultRotation = 0;
      this.autoControlQuality = false;
      this.foregroundTimeOut = 0;
      this.backgroundTimeOut = 0;
      this.videoWidth = 720;
      this.videoHeight = 1280;
      this.videoBitrate = 4096;
      this.videoFps = 30;
      this.openApiHost = "https://platform.cloudservice.example";
      this.connectUrl = "/sdk/instance/connect";
      this.forceEncodeType = -1;
      this.h265StreamMode = -1;
      this.protocolMode = -1;
      this.checkYuvCut = true;
      this.sessionStarted = false;
      this.isAudioPlay = true;
      this.sdkHandleNotSupportVideo = true;
      this.firstFrameRendered = false;
      this.autoTcp = true;
      this.evaData = false;
      this.evaDataInstant = false;
      this.connectCount = 0;
      this.lastConnectTime = 0L;
      this.remoteKeyboardActive = true;
      // Translates player events into BgsSdkCallback calls; most handlers only forward when a
      // callback is set, and some also stop the network test or track state.
      this.dataSourceListener = new SWDataSourceListener() {
         public void onStreamingProtocol(int protocol) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onStreamingProtocol(protocol);
            }

         }

         public void onScreenRotation(int degree) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onScreenRotation(degree);
            }

         }

         // The flag is raised before the lock is taken, so stopSession sees it even if the manager
         // is being dropped at the same moment.
         public void onRenderedFirstFrame(SWPlayer swPlayer, int width, int height) {
            BgsSdk.this.firstFrameRendered = true;
            synchronized(BgsSdk.this.syncLock) {
               if (BgsSdk.this.playManager != null) {
                  BgsSdk.this.playManager.removeNetTest();
               }
            }

            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onRenderedFirstFrame(width, height);
            }

         }

         public void onVideoSizeChanged(SWPlayer swPlayer, int width, int height) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onVideoSizeChanged(width, height);
            }

         }

         public void onPlayInfo(String info) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onPlayInfo(info);
            }

         }

         public void onDecodeVideoType(int mode) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onDecodeVideoType(mode);
            }

         }

         // This overload always forwards the disconnect and drops the error message; only the
         // error code reaches the callback.
         public void onDisconnected(boolean isUrlSuccess, int errorCode, String errorMsg) {
            synchronized(BgsSdk.this.syncLock) {
               if (BgsSdk.this.playManager != null) {
                  BgsSdk.this.playManager.removeNetTest();
               }
            }

            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onDisconnected(errorCode);
            }

         }

         // Used for connect failures from handleConnectResponse with isUrlSuccess false as well as
         // by the player.
         public void onDisconnected(boolean isUrlSuccess, int errorCode) {
            synchronized(BgsSdk.this.syncLock) {
               if (BgsSdk.this.playManager != null) {
                  BgsSdk.this.playManager.removeNetTest();
               }
            }

            // Forwards only when the two flags agree in one of two ways: WebRTC with isUrlSuccess
            // true, or non-WebRTC with isUrlSuccess false. For example, a failed setParams calls
            // this with false, which reaches the callback only when WebRTC is off.
            if (BgsSdk.this.sdkCallback != null && (PlaySdkManager.isUseWebRtc() && isUrlSuccess || !PlaySdkManager.isUseWebRtc() && !isUrlSuccess)) {
               BgsSdk.this.sdkCallback.onDisconnected(errorCode);
            }

         }

         public void onVideoSizeChanged(int width, int height) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onVideoSizeChanged(width, height);
            }

         }

         public void onScreenRotation(SWPlayer swPlayer, int degree) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onScreenRotation(degree);
            }

         }

         // Routes player errors through the single-int onDisconnected below, so code 20003 becomes
         // a connect failure there too.
         public void onPlayError(SWPlayer swPlayer, int errorCode, String errorMsg) {
            this.onDisconnected(errorCode);
         }

         // The backup line info is read right after success is reported, and only while the
         // manager still exists.
         public void onConnected() {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onConnectSuccess();
               if (BgsSdk.this.playManager != null) {
                  BgsSdk.this.sdkCallback.onBackupServer(BgsSdk.this.playManager.getSupportLineInfo());
               }
            }

         }

         public void onDisconnected(int errorCode) {
            synchronized(BgsSdk.this.syncLock) {
               if (BgsSdk.this.playManager != null) {
                  BgsSdk.this.playManager.removeNetTest();
               }
            }

            if (BgsSdk.this.sdkCallback != null) {
               // Code 20003 is reported as a connect failure with a fixed message rather than as a
               // disconnect; every other code goes to onDisconnected.
               if (errorCode == 20003) {
                  BgsSdk.this.sdkCallback.onConnectFail(errorCode, "device info parse fail");
               } else {
                  BgsSdk.this.sdkCallback.onDisconnected(errorCode);
               }
            }

         }

         public void onKeyboardType(int type) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onKeyboardType(type);
            }

         }

         public void onCopyFromRemote(String content) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onOutputClipper(content);
            }

         }

         public void onReconnecting(int count) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onReconnecting(count);
            }

         }

         public void onControlVideo(int delay, int param) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onControlVideo(delay, param);
            }

         }

         public void onTelphoneCall(String flag) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onTelphoneCall(flag);
            }

         }

         public void onGameVideo(String msg, String url, int time) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onGameVideo(msg, url, time);
            }

         }

         public void onGameScreenshots(String msg, byte[] url) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onGameScreenshots(msg, url);
            }

         }

         public void onCloudNotify(int flag, String msg) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onCloudNotify(flag, msg);
            }

         }

         public void onCloudAppEvent(int eventId, int param) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onCloudAppEvent(eventId, param);
            }

         }

         public void onNavBarState(int isVisible) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onNavBarState(isVisible);
            }

         }

         public void onOutputBright(float brightness) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onOutputBright(brightness);
            }

         }

         public void onRequestPermission(String permission) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onRequestPermission(permission);
            }

         }

         public void onRemoteEditModeActive(int state) {
            // Any other state, or an active remote keyboard, passes false and hides the local
            // keyboard.
            BLog.d("local_keyboard", "onRemoteEditModeActive state:" + state);
            // the local keyboard is shown only while the remote one is inactive
            BgsSdk.this.showLocalKeyboard(!BgsSdk.this.remoteKeyboardActive && state == 32767);
         }

         // Only 0 and 1 change the stored state; any other value leaves it as it was but still
         // reports the current state to the callback.
         public void onRemoteKeyboardActive(int active) {
            BLog.d("local_keyboard", "onRemoteKeyboardActive active:" + active);
            if (active == 0) {
               BgsSdk.this.remoteKeyboardActive = false;
            } else if (active == 1) {
               BgsSdk.this.remoteKeyboardActive = true;
            }

            // Exceptions thrown by the app's callback are logged and swallowed so they do not
            // reach the player that raised the event.
            try {
               if (BgsSdk.this.sdkCallback != null) {
                  BgsSdk.this.sdkCallback.onRemoteKeyboardActive(BgsSdk.this.remoteKeyboardActive);
               }
            } catch (Exception e) {
               SWLog.ex("BgsSdk", e);
            }

         }

         // The camera and sensor handlers also wrap the app callback so its exceptions are logged
         // rather than thrown back.
         public void onCameraOpen(boolean open) {
            try {
               if (BgsSdk.this.sdkCallback != null) {
                  BgsSdk.this.sdkCallback.onCameraOpen(open);
               }
            } catch (Exception e) {
               SWLog.ex("CoreSdk", e);
            }

         }

         public void onSensorControlResult(int sensorType, int result) {
            try {
               if (BgsSdk.this.sdkCallback != null) {
                  BgsSdk.this.sdkCallback.onSensorControlResult(sensorType, result);
               }
            } catch (Exception e) {
               SWLog.ex("CoreSdk", e);
            }

         }

         public void onSensorControlPermissionChanged(int sensorType, boolean granted) {
            try {
               if (BgsSdk.this.sdkCallback != null) {
                  BgsSdk.this.sdkCallback.onSensorControlPermissionChanged(sensorType, granted);
               }
            } catch (Exception e) {
               SWLog.ex("CoreSdk", e);
            }

         }

         // Timeouts are reported as disconnects rather than through a separate callback.
         public void onTimeOut(int type, long time) {
            if (BgsSdk.this.sdkCallback != null) {
               // Type 1 maps to 20005 and any other type to 20004; for example type 0 reaches the
               // callback as onDisconnected(20004).
               int errorCode = type == 1 ? 20005 : 20004;
               BgsSdk.this.sdkCallback.onDisconnected(errorCode);
            }

         }

         public void onSensorInput(int sensorType, int state, String data) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onSensorInput(sensorType, state, data);
            }

         }

         public void onTransparentMsg(int msgType, String content, String msgId) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onTransparentMsg(msgType, content, msgId);
            }

         }

         public void onTransparentMsgFail(int msgType, String content, String msgId) {
            if (BgsSdk.this.sdkCallback != null) {
               BgsSdk.this.sdkCallback.onTransparentMsgFail(msgType, content, msgId);
            }

         }

         // Wrapped like the keyboard handler so a failing callback is only logged.
         public void onSupportMsgEncryptTypes(List types) {
            try {
               if (BgsSdk.this.sdkCallback != null) {
                  BgsSdk.this.sdkCallback.onSupportMsgEncryptTypes(types);
               }
            } catch (Exception e) {
               SWLog.ex("BgsSdk", e);
            }

         }
      };

      // The Activity is kept only as a field and cleared by stopSession; the manager below gets
      // its own reference.
      this.activity = activity;
      // Called on every construction, before the manager exists.
      CommonUtils.setAllowDefaultVideoLevels(false);
      // The manager is created under the lock because every other access to it also synchronizes
      // on syncLock.
      synchronized(this.syncLock) {
         this.playManager = new PlayMCISdkManagerV2(activity);
      }
   }

   /**
    * Shorthand that passes inner as true.
    */
   public void copyToRemote(byte[] content) {
      this.copyToRemote(content, true);
   }

   public void copyToRemote(byte[] content, boolean inner) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.copyToRemote(content, inner);
         }

      }
   }

   /**
    * Always uses the CloudGame rule, so the stored appId is left as it is; returns null before a
    * successful init.
    */
   public String getClientToken() {
      return this.generateClientToken("CloudGame");
   }

   /**
    * Returns -1 once the session has stopped.
    */
   public int getNavBarState() {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.getNavBarState() : -1;
      }
   }

   public String getPadCode() {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.getPadCode() : null;
      }
   }

   public String getProtocolType() {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.getProtocolType() : null;
      }
   }

   public String getVersion() {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.getVersion() : null;
      }
   }

   public int getVideoLevel() {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.getVideoLevel() : -1;
      }
   }

   /**
    * The scene type is recorded before validation, so it is set even when init fails.
    */
   public void initGame(HashMap<String, Object> params) {
      StatisticsHelper.setSceneType("CLOUD_APP");
      this.initWithParams("CloudGame", params);
   }

   /**
    * Same as initGame but with the CloudPhone rules, which skip the onlineTime and appId checks.
    */
   public void initPhone(HashMap params) {
      StatisticsHelper.setSceneType("CLOUD_PHONE");
      this.initWithParams("CloudPhone", params);
   }

   /**
    * Reports true when there is no manager.
    */
   public boolean isAudioResume() {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.isAudioResume() : true;
      }
   }

   /**
    * Reflects the last 0 or 1 received from the remote side, not the value passed to
    * setRemoteKeyboardActive.
    */
   public boolean isRemoteKeyboardActive() {
      return this.remoteKeyboardActive;
   }

   public void openCamera() {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.openCamera();
         }

      }
   }

   public void openMic() {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.openMic();
         }

      }
   }

   /**
    * Does nothing before a successful init or after stop.
    */
   public void pause() {
      if (this.sdkInitialized) {
         synchronized(this.syncLock) {
            if (this.playManager != null) {
               this.playManager.pause();
            }

         }
      }
   }

   public void reConnect() {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.reConnect();
         }

      }
   }

   /**
    * Like pause, it is silently ignored before a successful init.
    */
   public void resume() {
      if (this.sdkInitialized) {
         synchronized(this.syncLock) {
            if (this.playManager != null) {
               this.playManager.resume();
            }

         }
      }
   }

   /**
    * The int-returning senders below all return -1 once stopSession has cleared the manager.
    */
   public int sendAVData(int dataType, int flag, byte[] data) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.sendAVData(dataType, flag, data) : -1;
      }
   }

   public void sendInputString(byte[] content) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.sendInputString(content);
         }

      }
   }

   public int sendJoystickInput(int buttons, int left_x, int left_y, int right_x, int right_y, int zoomX, int zoomY) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.sendJoystickInput(buttons, left_x, left_y, right_x, right_y, zoomX, zoomY) : -1;
      }
   }

   public void sendKeyEvent(int keyCode, int action) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.sendKeyEvent(keyCode, action);
         }

      }
   }

   public void sendKeyboardType(int type) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.sendKeyboardType(type);
         }

      }
   }

   public int sendLocationData(float longitude, float latitude, float altitude, float verticalAccuracyMeters, float horizontalAccuracyMeters, float bearing, float speed, float bearingAccuracyDegrees, String type) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.sendLocationData(longitude, latitude, altitude, verticalAccuracyMeters, horizontalAccuracyMeters, bearing, speed, bearingAccuracyDegrees, type) : -1;
      }
   }

   public int sendSensorData(int sensorType, float[] data) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.sendSensorData(sensorType, data) : -1;
      }
   }

   /**
    * Returns -1 after stop; otherwise the manager's result is passed through unchanged.
    */
   public int sendTransparentMsgReq(int msgType, String request, String msgId) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.sendTransparentMsgReq(msgType, request, msgId) : -1;
      }
   }

   public void setAVEncodeParams(AVEncodeParamsBean params) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setAVEncodeParams(params);
         }

      }
   }

   public void setAutoControlVideoQuality(boolean autoControlQuality) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setAutoControlVideoQuality(autoControlQuality);
         }

      }
   }

   public void setExtraData(int cmd, String content) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setExtraData(cmd, content);
         }

      }
   }

   public void setNavBarVisible(boolean visible) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setNavBarVisible(visible);
         }

      }
   }

   public void setRemoteKeyboardActive(boolean active) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setRemoteKeyboardActive(active);
         }

      }
   }

   public void setStreamConfig(int width, int height, int bitrate, int fps) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setStreamConfig(width, height, bitrate, fps);
         }

      }
   }

   public void setUseSdkCollectAudio(boolean useSdkCollectAudio) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setUseSdkCollectAudio(useSdkCollectAudio);
         }

      }
   }

   public void setUseSdkCollectVideo(boolean useSdkCollectVideo) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setUseSdkCollectVideo(useSdkCollectVideo);
         }

      }
   }

   public void setVideoLevel(int type) {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.setVideoLevel(type);
         }

      }
   }

   /**
    * startGame and startPhone differ only in the call type that shapes the auth payload and
    * connect path.
    */
   public void startGame(String serverToken) {
      this.startWithServerToken("CloudGame", serverToken);
   }

   public void startPhone(String serverToken) {
      this.startWithServerToken("CloudPhone", serverToken);
   }

   /**
    * Both stop methods run the same teardown, whatever the call type.
    */
   public void stopGame() {
      this.stopSession();
   }

   public void stopPhone() {
      this.stopSession();
   }

   /**
    * Returns false once the session has stopped.
    */
   public boolean switchBackupServer(String url) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.switchBackupServer(url) : false;
      }
   }

   public void switchToSoftDecode() {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.switchToSoftDecode();
         }

      }
   }

   /**
    * Turns the connect reply into a started session: it checks that the reply is non-empty JSON
    * with code 0 and a non-empty "data" object, then configures the manager and plays. Each
    * failure reports onConnectFail and uploads an error log, and none of them retry.
    */
   private void handleConnectResponse(String content) {
      if (TextUtils.isEmpty(content)) {
         if (this.sdkCallback != null) {
            this.sdkCallback.onConnectFail(330205, "connect response is empty");
         }

         StatisticsHelper.upErrLog(330205, "connect response is empty");
      } else {
         String errMsg;

         try {
            JSONObject json = new JSONObject(content);
            // A reply without "code" is a failure with the fixed message "connectFail".
            if (!json.has("code")) {
               errMsg = "connectFail";
            } else if (json.getInt("code") != 0) {
               if (json.has("msg")) {
                  // The int and the string are concatenated, so code 1001 with msg "busy" yields
                  // "1001busy"; without msg the code alone becomes the message.
                  errMsg = json.getInt("code") + json.getString("msg");
               } else {
                  errMsg = json.getString("code");
               }
            } else {
               errMsg = null;
            }

            // A null errMsg means code was 0; everything else stops here with 330205, and the full
            // reply is uploaded rather than the short message.
            if (!TextUtils.isEmpty(errMsg)) {
               if (this.sdkCallback != null) {
                  this.sdkCallback.onConnectFail(330205, errMsg);
               }

               StatisticsHelper.upErrLog(330205, content);
               return;
            }

            // An absent, JSON null or empty "data" object all fail with 330206; a "data" value
            // that is not an object throws and lands in the catch below.
            if (!json.has("data") || json.get("data") == JSONObject.NULL || json.getJSONObject("data").length() == 0) {
               if (this.sdkCallback != null) {
                  this.sdkCallback.onConnectFail(330206, "apaas connect data is empty");
               }

               StatisticsHelper.upErrLog(330206, "apaas connect data is empty");
               return;
            }
         } catch (JSONException e) {
            if (this.sdkCallback != null) {
               this.sdkCallback.onConnectFail(330205, "connectFail");
            }

            StatisticsHelper.upErrLog(330205, content);
            e.printStackTrace();
            return;
         }

         // Everything from configuring to play happens under the lock, so stopSession cannot drop
         // the manager partway through.
         synchronized(this.syncLock) {
            if (this.playManager != null) {
               this.playManager.setNoVideoDataTimeout(this.noVideoDataTimeout);
               this.playManager.setGameScreenRotate(this.gameScreenRotate);
               this.playManager.autoSwitchDecodeMode(this.autoSwitchDecodeMode);
               this.playManager.setForcePortrait(this.forcePortrait);
               this.playManager.setDefaultRotation(this.defaultRotation);
               this.playManager.setUseSdkCollectAudio(this.useSdkCollectAudio);
               this.playManager.setUseSdkCollectVideo(this.useSdkCollectVideo);
               this.playManager.setSWDataSourceListener(this.dataSourceListener);
               // The first group of settings is applied before setParams, so they are in place
               // when the reply is consumed; the group after it runs only when setParams succeeds.
               this.playManager.setStreamConfig(this.videoWidth, this.videoHeight, this.videoBitrate, this.videoFps);
               this.playManager.setForceUseEncodeType(this.forceEncodeType);
               this.playManager.setH265StreamMode(this.h265StreamMode);
               this.playManager.setProtocolMode(this.protocolMode);
               this.playManager.setEvaData(this.evaData);
               this.playManager.setEvaDataInstant(this.evaDataInstant);
               // The raw reply text is passed on unparsed; useSsl is sent as 1 or 0.
               int ret = this.playManager.setParams(content, this.useSwDecode, this.packageName, this.apiLevel, this.useSsl ? 1 : 0, this.sdkView, this.dataSourceListener);
               // Zero means success, and only then are the remaining settings applied and playback
               // started.
               if (ret == 0) {
                  this.playManager.setBusinessType(this.businessType);
                  this.playManager.setAutoControlVideoQuality(this.autoControlQuality);
                  this.playManager.setNoOpsTimeOut(this.foregroundTimeOut, this.backgroundTimeOut);
                  this.playManager.setVideoLevels(this.videoLevels);
                  this.playManager.setCheckYuvCut(this.checkYuvCut);
                  this.playManager.audioPauseOrResume(this.isAudioPlay);
                  this.playManager.setAutoTcp(this.autoTcp);
                  // The start time and sessionStarted are recorded before play, so stopSession can
                  // report end-of-play statistics for this session.
                  LogBean.setStartPlayTime(System.currentTimeMillis());
                  this.sessionStarted = true;
                  StatisticsHelper.upStatInfo("START_PLAY");
                  StatisticsHelper.upLogH265Info();
                  PlaySdkManager.setSdkHandleNotSupportVideo(this.sdkHandleNotSupportVideo);
                  // Play runs last, after all settings, statistics and the not-supported-video
                  // flag are in place.
                  this.playManager.play();
               } else {
                  // negative results are reported with the generic connect error code
                  int errorCode = ret > 0 ? ret : 330205;

                  Log.e("BgsSdk", ret + " : connectFail.");
                  if (this.sdkCallback != null) {
                     this.sdkCallback.onConnectFail(errorCode, "connectFail.");
                  }

                  String msg = "playCloudPhone error:" + ret + ", content:" + content;
                  SWLog.e("BgsSdk", msg);
                  StatisticsHelper.upErrLog(errorCode, msg);
                  // Reports the failure through the listener as a URL failure, which also stops
                  // the network test; the listener forwards it only when WebRTC is off.
                  if (this.dataSourceListener != null) {
                     this.dataSourceListener.onDisconnected(false, errorCode);
                  }
               }

            }
         }
      }
   }

   /**
    * Waits until at least 2 seconds have passed since the last attempt, on the calling thread,
    * then connects again. For example, if the last attempt was 500 ms ago it sleeps 1500 ms; after
    * 3 seconds it does not sleep.
    */
   private void reconnectAfterDelay(String callType) {
      // keep at least 2 seconds between two connect attempts
      long sleepTime = 2000L - (System.currentTimeMillis() - this.lastConnectTime);
      if (sleepTime > 0L) {
         try {
            Thread.sleep(sleepTime);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // The retry start time is logged before connecting so the statistics can time the reconnect.
      LogBean.setReconnectStartTime(System.currentTimeMillis());
      this.requestConnect(callType);
   }

   /**
    * Keeps only the first error message since the last init, but logs every one; init may still
    * succeed after recording messages.
    */
   private void recordInitError(String message) {
      if (TextUtils.isEmpty(this.initError)) {
         this.initError = message;
      }

      Log.w("BgsSdk", "init " + message);
   }

   /**
    * The same collection URL is set by every preLoad call.
    */
   private static String getStatUrl() {
      return "https://stat.cloudservice.example/stat/info/collection";
   }

   /**
    * Validates the parameter map and copies it into fields; a problem with a required value
    * reports onInitFail with its own code and returns, while problems with optional values are
    * only recorded and init continues. Keys that are absent leave the current or default values in
    * place.
    */
   protected void initWithParams(String callType, HashMap params) {
      // Cleared first so recordInitError collects only this run's problems.
      this.initError = null;
      Log.d("BgsSdk", "----------- init, params start ------------");
      if (params != null) {
         Iterator it = params.entrySet().iterator();

         while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            BLog.d("BgsSdk", entry.getKey() + ":" + entry.getValue() + "; ");
         }
      }

      Log.d("BgsSdk", "----------- init, params end ------------");
      // A callback of the wrong type is noted but does not stop init, so later failures may go
      // unreported; a missing key keeps any callback set before.
      if (params != null && params.containsKey("sdkCallback")) {
         if (params.get("sdkCallback") instanceof BgsSdkCallback) {
            this.sdkCallback = (BgsSdkCallback)params.get("sdkCallback");
         } else {
            this.recordInitError("sdkCallback param type is not BgsSdkCallback.");
         }
      }

      // Cleared first so a uuid left over from an earlier init cannot pass the check below.
      this.uuid = null;
      if (params != null && params.containsKey("uuid")) {
         if (params.get("uuid") instanceof String) {
            this.uuid = (String)params.get("uuid");
         } else {
            this.recordInitError("uuid param type is not String.");
            if (this.sdkCallback != null) {
               this.sdkCallback.onInitFail(330102, "uuid param type is not String.");
            }

            return;
         }
      }

      // An empty uuid or one longer than 64 characters skips all other checks and falls to the
      // 330102 failure in the final else branch.
      if (!TextUtils.isEmpty(this.uuid) && this.uuid.length() <= 64) {
         CommonUtils.setUUID(this.uuid, true);
         // Only CloudGame needs onlineTime and appId; CloudPhone skips both checks.
         if ("CloudGame".equals(callType)) {
            if (params != null && params.containsKey("onlineTime")) {
               if (params.get("onlineTime") instanceof Integer) {
                  this.onlineTime = (Integer) params.get("onlineTime");
               } else {
                  this.recordInitError("onlineTime param type is not int.");
                  if (this.sdkCallback != null) {
                     this.sdkCallback.onInitFail(330104, "onlineTime param type is not int.");
                  }

                  return;
               }
            }

            // Also catches a missing key on a first init, since the field starts at 0.
            if (this.onlineTime < 1) {
               this.recordInitError("onlineTime param value is not greater than 0.");
               if (this.sdkCallback != null) {
                  this.sdkCallback.onInitFail(330104, "onlineTime param value is not greater than 0.");
               }

               return;
            }

            if (params != null && params.containsKey("appId")) {
               if (params.get("appId") instanceof Integer) {
                  this.appId = (Integer) params.get("appId");
               } else {
                  this.recordInitError("appId param type is not int.");
                  if (this.sdkCallback != null) {
                     this.sdkCallback.onInitFail(330105, "appId param type is not int.");
                  }

                  return;
               }
            }

            // Like onlineTime, appId must end up positive, whether it came from this map or an
            // earlier init.
            if (this.appId <= 0) {
               this.recordInitError("appId param value is not greater than 0.");
               if (this.sdkCallback != null) {
                  this.sdkCallback.onInitFail(330105, "appId param value is not greater than 0.");
               }

               return;
            }
         }

         // msg collects the first error for each of the required video keys; a missing key, a
         // wrong type or a bad value all stop init.
         String msg = null;
         if (params != null && params.containsKey("width")) {
            if (params.get("width") instanceof Integer) {
               this.videoWidth = (Integer) params.get("width");
               // A negative width is put back to 720 but still fails init with 330106; height,
               // bitrate and fps follow the same pattern with their own defaults and codes.
               if (this.videoWidth < 0) {
                  msg = "width param value " + this.videoWidth + " is less than 0.";
                  this.videoWidth = 720;
               }
            } else {
               msg = "width param type is not int.";
            }
         } else {
            msg = "width param is null.";
         }

         if (!TextUtils.isEmpty(msg)) {
            this.recordInitError(msg);
            if (this.sdkCallback != null) {
               this.sdkCallback.onInitFail(330106, msg);
            }

            return;
         }

         if (params != null && params.containsKey("height")) {
            if (params.get("height") instanceof Integer) {
               this.videoHeight = (Integer) params.get("height");
               if (this.videoHeight < 0) {
                  msg = "height param value " + this.videoHeight + " is less than 0.";
                  this.videoHeight = 1280;
               }
            } else {
               msg = "height param type is not int.";
            }
         } else {
            msg = "height param is null.";
         }

         if (!TextUtils.isEmpty(msg)) {
            this.recordInitError(msg);
            if (this.sdkCallback != null) {
               this.sdkCallback.onInitFail(330107, msg);
            }

            return;
         }

         if (params != null && params.containsKey("bitrate")) {
            if (params.get("bitrate") instanceof Integer) {
               this.videoBitrate = (Integer) params.get("bitrate");
               if (this.videoBitrate < 0) {
                  msg = "bitrate param value " + this.videoBitrate + " is less than 0.";
                  this.videoBitrate = 4096;
               }
            } else {
               msg = "bitrate param type is not int.";
            }
         } else {
            msg = "bitrate param is null.";
         }

         if (!TextUtils.isEmpty(msg)) {
            this.recordInitError(msg);
            if (this.sdkCallback != null) {
               this.sdkCallback.onInitFail(330108, msg);
            }

            return;
         }

         if (params != null && params.containsKey("fps")) {
            if (params.get("fps") instanceof Integer) {
               this.videoFps = (Integer) params.get("fps");
               // fps must lie in 0..120 inclusive; 121 is reset to 30 and reported with 330109.
               if (this.videoFps < 0 || this.videoFps > 120) {
                  msg = "fps param value " + this.videoFps + " is less than 0 or greater than 120.";
                  this.videoFps = 30;
               }
            } else {
               msg = "fps param type is not int.";
            }
         } else {
            msg = "fps param is null.";
         }

         if (!TextUtils.isEmpty(msg) && this.sdkCallback != null) {
            if (this.sdkCallback != null) {
               this.sdkCallback.onInitFail(330109, msg);
            }

            return;
         }

         // Cleared first so a view from an earlier init is not reused when this map lacks one.
         this.sdkView = null;
         if (params != null && params.containsKey("sdkView")) {
            if (params.get("sdkView") instanceof SdkView) {
               this.sdkView = (SdkView)params.get("sdkView");
            } else {
               this.recordInitError("sdkView param type is not SdkView.");
               if (this.sdkCallback != null) {
                  this.sdkCallback.onInitFail(330103, "sdkView param type is not SdkView.");
               }

               return;
            }
         }

         // A view is required: a missing key or a null value fails with 330103.
         if (this.sdkView == null) {
            this.recordInitError("sdkView param value is null.");
            if (this.sdkCallback != null) {
               this.sdkCallback.onInitFail(330103, "sdkView param value is null.");
            }

            return;
         }

         // instanceCode is optional and only sent for CloudGame; an empty value is noted but still
         // stored.
         if (params != null && params.containsKey("instanceCode")) {
            if (params.get("instanceCode") instanceof String) {
               this.instanceCode = (String)params.get("instanceCode");
               if (TextUtils.isEmpty(this.instanceCode)) {
                  this.recordInitError("instanceCode param type is null.");
               }
            } else {
               this.recordInitError("instanceCode param type is not String.");
            }
         }

         // Non-positive values fall back to 2, the constructor default.
         if (params != null && params.containsKey("apiLevel")) {
            if (params.get("apiLevel") instanceof Integer) {
               this.apiLevel = (Integer) params.get("apiLevel");
               if (this.apiLevel <= 0) {
                  this.recordInitError("setParams apiLevel param value " + this.apiLevel + " is not greater 0.");
                  this.apiLevel = 2;
               }
            } else {
               this.recordInitError("apiLevel param type is not int.");
            }
         }

         if (params != null && params.containsKey("businessType")) {
            if (params.get("businessType") instanceof Integer) {
               this.businessType = (Integer) params.get("businessType");
               if (this.businessType < 0) {
                  this.recordInitError("businessType param value " + this.businessType + " is less than 0.");
                  this.businessType = 0;
               }
            } else {
               this.recordInitError("businessType param type is not int.");
            }
         }

         if (params != null && params.containsKey("useSSL")) {
            if (params.get("useSSL") instanceof Boolean) {
               this.useSsl = (Boolean) params.get("useSSL");
            } else {
               this.recordInitError("useSSL param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("useSWDecode")) {
            if (params.get("useSWDecode") instanceof Boolean) {
               this.useSwDecode = (Boolean) params.get("useSWDecode");
            } else {
               this.recordInitError("useSWDecode param type is not Boolean.");
            }
         }

         // Negative timeouts are refused and the previous value, 30 by default, stays.
         if (params != null && params.containsKey("noVideoDataTimeout")) {
            if (params.get("noVideoDataTimeout") instanceof Integer) {
               if ((Integer) params.get("noVideoDataTimeout") < 0) {
                  this.recordInitError("noVideoDataTimeout param value is less than 0.");
               } else {
                  this.noVideoDataTimeout = (Integer) params.get("noVideoDataTimeout");
               }
            } else {
               this.recordInitError("noVideoDataTimeout param type is not int.");
            }
         }

         if (params != null && params.containsKey("gameScreenRotate")) {
            if (params.get("gameScreenRotate") instanceof Boolean) {
               this.gameScreenRotate = (Boolean) params.get("gameScreenRotate");
            } else {
               this.recordInitError("gameScreenRotate param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("autoSwitchDecodeMode")) {
            if (params.get("autoSwitchDecodeMode") instanceof Boolean) {
               this.autoSwitchDecodeMode = (Boolean) params.get("autoSwitchDecodeMode");
            } else {
               this.recordInitError("autoSwitchDecodeMode param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("forcePortrait")) {
            if (params.get("forcePortrait") instanceof Boolean) {
               this.forcePortrait = (Boolean) params.get("forcePortrait");
            } else {
               this.recordInitError("forcePortrait param type is not Boolean.");
            }
         }

         // The Boolean is stored as 1 for true and 0 for false.
         if (params != null && params.containsKey("defaultRotation")) {
            if (params.get("defaultRotation") instanceof Boolean) {
               this.defaultRotation = (Boolean) params.get("defaultRotation") ? 1 : 0;
            } else {
               this.recordInitError("defaultRotation param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("useSdkCollectVideo")) {
            if (params.get("useSdkCollectVideo") instanceof Boolean) {
               this.useSdkCollectVideo = (Boolean) params.get("useSdkCollectVideo");
            } else {
               this.recordInitError("useSdkCollectVideo param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("useSdkCollectAudio")) {
            if (params.get("useSdkCollectAudio") instanceof Boolean) {
               this.useSdkCollectAudio = (Boolean) params.get("useSdkCollectAudio");
            } else {
               this.recordInitError("useSdkCollectAudio param type is not Boolean.");
            }
         }

         // Video levels are parsed only when automatic quality control is switched on; a parse
         // problem is noted but leaves any earlier levels in place.
         if (params != null && params.containsKey("autoControlQuality")) {
            if (params.get("autoControlQuality") instanceof Boolean) {
               this.autoControlQuality = (Boolean) params.get("autoControlQuality");
               if (this.autoControlQuality) {
                  msg = null;
                  // The converter returns either an error message or a level array; any other
                  // result is treated as a parse failure.
                  Object videoLevelsResult = VideoLevelConverter.convertVideoLevels(params);
                  if (videoLevelsResult instanceof String) {
                     msg = (String)videoLevelsResult;
                  } else if (videoLevelsResult instanceof SWPlayInfo.VideoLevel[]) {
                     this.videoLevels = (SWPlayInfo.VideoLevel[])videoLevelsResult;
                  } else {
                     msg = "parse videoLevels failed!";
                  }

                  if (!TextUtils.isEmpty(msg)) {
                     this.recordInitError(msg);
                  }
               }
            } else {
               this.recordInitError("autoControlQuality param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("foregroundTimeOut")) {
            if (params.get("foregroundTimeOut") instanceof Integer) {
               this.foregroundTimeOut = (Integer) params.get("foregroundTimeOut");
               if (this.foregroundTimeOut < 0) {
                  this.recordInitError("foregroundTimeOut param value " + this.foregroundTimeOut + " is less than 0.");
                  this.foregroundTimeOut = 0;
               }
            } else {
               this.recordInitError("foregroundTimeOut param type is not int.");
            }
         }

         if (params != null && params.containsKey("backgroundTimeOut")) {
            if (params.get("backgroundTimeOut") instanceof Integer) {
               this.backgroundTimeOut = (Integer) params.get("backgroundTimeOut");
               if (this.backgroundTimeOut < 0) {
                  this.recordInitError("backgroundTimeOut param value " + this.backgroundTimeOut + " is less than 0.");
                  this.backgroundTimeOut = 0;
               }
            } else {
               this.recordInitError("backgroundTimeOut param type is not int.");
            }
         }

         if (params != null && params.containsKey("forceEncodeType")) {
            if (params.get("forceEncodeType") instanceof Integer) {
               this.forceEncodeType = (Integer) params.get("forceEncodeType");
            } else {
               this.recordInitError("forceEncodeType param type is not int.");
            }
         }

         if (params != null && params.containsKey("h265StreamMode")) {
            if (params.get("h265StreamMode") instanceof Integer) {
               this.h265StreamMode = (Integer) params.get("h265StreamMode");
            } else {
               this.recordInitError("h265StreamMode param type is not int.");
            }
         }

         if (params != null && params.containsKey("protocolMode")) {
            if (params.get("protocolMode") instanceof Integer) {
               this.protocolMode = (Integer) params.get("protocolMode");
            } else {
               this.recordInitError("protocolMode param type is not int.");
            }
         }

         // An empty host falls back to the default; any other non-default host is checked and
         // registered below.
         if (params != null && params.containsKey("openApiHost")) {
            if (params.get("openApiHost") instanceof String) {
               this.openApiHost = (String)params.get("openApiHost");
               if (TextUtils.isEmpty(this.openApiHost)) {
                  this.recordInitError("openApiHost param value is empty.");
                  this.openApiHost = "https://platform.cloudservice.example";
               }

               // The default host needs no extra registration, so only custom hosts reach the URL
               // parse.
               if (!TextUtils.equals("https://platform.cloudservice.example", this.openApiHost)) {
                  try {
                     URL url = new URL(this.openApiHost);
                     String host = url.getHost();
                     // a custom host must be a valid domain name or IP address
                     if (!BgsUtils.isValidDomain(host) && !BgsUtils.isValidIp(host)) {
                        this.recordInitError("openApiHost param value " + this.openApiHost + " is invalid.");
                        if (this.sdkCallback != null) {
                           this.sdkCallback.onInitFail(330111, "openApiHost param value " + this.openApiHost + " is invalid.");
                        }

                        return;
                     } else {
                        SSRFCheckUtil.addCustomHost(host);
                        if (url.getPort() != -1) SSRFCheckUtil.addCustomPort(url.getPort());
                     }
                  } catch (MalformedURLException e) {
                     SWLog.ex("SSRFCheckUtil.addCustomHost", e);
                     this.recordInitError("openApiHost param value error: " + e.getMessage());
                  }
               }
            } else {
               this.recordInitError("openApiHost param type is not String.");
            }
         }

         // An empty path falls back to the default; requestConnect may later switch the default
         // path for CloudPhone.
         if (params != null && params.containsKey("connectUrl")) {
            if (params.get("connectUrl") instanceof String) {
               this.connectUrl = (String)params.get("connectUrl");
               if (TextUtils.isEmpty(this.connectUrl)) {
                  this.recordInitError("connectUrl param value is empty.");
                  this.connectUrl = "/sdk/instance/connect";
               }
            } else {
               this.recordInitError("connectUrl param type is not String.");
            }
         }

         if (params != null && params.containsKey("checkYuvCut")) {
            if (params.get("checkYuvCut") instanceof Boolean) {
               this.checkYuvCut = (Boolean) params.get("checkYuvCut");
            } else {
               this.recordInitError("checkYuvCut param type is not Boolean.");
            }
         }

         // Cleared first so each init starts without an earlier package name.
         this.packageName = null;
         if (params != null && params.containsKey("packageName")) {
            if (params.get("packageName") instanceof String) {
               this.packageName = (String)params.get("packageName");
               if (TextUtils.isEmpty(this.packageName)) {
                  this.recordInitError("packageName param value is empty.");
               }
            } else {
               this.recordInitError("packageName param type is not String.");
            }
         }

         if (params != null && params.containsKey("sdkHandleNotSupportVideo")) {
            if (params.get("sdkHandleNotSupportVideo") instanceof Boolean) {
               this.sdkHandleNotSupportVideo = (Boolean) params.get("sdkHandleNotSupportVideo");
            } else {
               this.recordInitError("sdkHandleNotSupportVideo param type is not Boolean.");
            }
         }

         this.clientIp = null;
         if (params != null && params.containsKey("clientIP")) {
            if (params.get("clientIP") instanceof String) {
               this.clientIp = (String)params.get("clientIP");
               // An invalid address is noted and dropped, so the payload simply omits it.
               if (!BgsUtils.isValidIp(this.clientIp)) {
                  this.recordInitError("clientIP param value " + this.clientIp + " is invalid.");
                  this.clientIp = null;
               }
            } else {
               this.recordInitError("clientIP param type is not String.");
            }
         }

         if (params != null && params.containsKey("isAudioPlay")) {
            if (params.get("isAudioPlay") instanceof Boolean) {
               this.isAudioPlay = (Boolean) params.get("isAudioPlay");
            } else {
               this.recordInitError("isAudioPlay param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("autoTcp")) {
            if (params.get("autoTcp") instanceof Boolean) {
               this.autoTcp = (Boolean) params.get("autoTcp");
            } else {
               this.recordInitError("autoTcp param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("evaData")) {
            if (params.get("evaData") instanceof Boolean) {
               this.evaData = (Boolean) params.get("evaData");
            } else {
               this.recordInitError("evaData param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("evaDataInstant")) {
            if (params.get("evaDataInstant") instanceof Boolean) {
               this.evaDataInstant = (Boolean) params.get("evaDataInstant");
            } else {
               this.recordInitError("evaDataInstant param type is not Boolean.");
            }
         }

         // This and the next two settings go straight to the manager during init instead of being
         // stored for handleConnectResponse.
         if (params != null && params.containsKey("keyBoardSwitch")) {
            if (params.get("keyBoardSwitch") instanceof Boolean) {
               synchronized(this.syncLock) {
                  if (this.playManager != null) {
                     this.playManager.enableKeyBoardSwitch((Boolean) params.get("keyBoardSwitch"));
                  }
               }
            } else {
               this.recordInitError("keyBoardSwitch param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("notScreenRotation")) {
            if (params.get("notScreenRotation") instanceof Boolean) {
               synchronized(this.syncLock) {
                  if (this.playManager != null) {
                     this.playManager.setNotScreenRotation((Boolean) params.get("notScreenRotation"));
                  }
               }
            } else {
               this.recordInitError("notScreenRotation param type is not Boolean.");
            }
         }

         if (params != null && params.containsKey("backupServer")) {
            if (params.get("backupServer") instanceof String) {
               synchronized(this.syncLock) {
                  if (this.playManager != null) {
                     this.playManager.setSelectLine((String)params.get("backupServer"));
                  }
               }
            } else {
               this.recordInitError("backupServer param type is not String.");
            }
         }

         // Reaching here means every required check passed; recorded optional problems do not
         // block success.
         Log.w("BgsSdk", "init success.");
         this.sdkInitialized = true;
         if (this.sdkCallback != null) {
            this.sdkCallback.onInitSuccess();
         }

      } else {
         // Reached for a missing, empty or over-long uuid; a uuid of the wrong type returns
         // earlier with the same code.
         this.recordInitError("uuid param value is empty or length greater than 64.");
         if (this.sdkCallback != null) {
            this.sdkCallback.onInitFail(330102, "uuid param value is empty or length greater than 64.");
         }

      }
   }

   /**
    * Returns null and reports 330202 before a successful init; otherwise builds a token from the
    * app id and logs both for statistics.
    */
   protected String generateClientToken(String callType) {
      String token = null;
      if (!this.sdkInitialized) {
         Log.e("BgsSdk", "please call init before getClientToken.");
         if (this.sdkCallback != null) {
            this.sdkCallback.onConnectFail(330202, "please call init before getClientToken.");
         }

         StatisticsHelper.upErrLog(330202, "please call init before getClientToken.");
         return token;
      } else {
         // For CloudPhone the stored appId is overwritten with -1, so later token and stat calls
         // use -1 too.
         if ("CloudPhone".equals(callType)) {
            this.appId = -1;
         }

         // The token depends only on appId here; requestConnect sends it for CloudPhone only.
         token = BgsUtils.createClientToken(this.appId);
         LogBean.setClientToken(token);
         LogBean.setAppId(this.appId);
         return token;
      }
   }

   /**
    * An overload that sends a single radian value; returns -1 after stop.
    */
   public int sendSensorData(int sensorType, float radian) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.sendSensorData(sensorType, radian) : -1;
      }
   }

   public int sendTransparentMsgReq(int msgType, String content, String msgId, int sensorId) {
      synchronized(this.syncLock) {
         return this.playManager != null ? this.playManager.sendTransparentMsgReq(msgType, content, msgId, sensorId) : -1;
      }
   }

   /**
    * Checks the token, records it for statistics, resets the retry counter and starts the first
    * connect attempt. An empty token fails with 330101 and an uninitialized SDK with 330202, both
    * without connecting.
    */
   protected void startWithServerToken(String callType, String serverToken) {
      if (!TextUtils.isEmpty(serverToken)) {
         this.serverToken = serverToken;
         LogBean.setServerToken(serverToken);
         // the merchant id follows the first 32 characters of the server token
         if (serverToken.length() >= 32) {
            LogBean.setMerchantId(serverToken.substring(32));
         }

         // connectCount is reset on every start so each start gets a fresh retry budget.
         if (this.sdkInitialized) {
            this.connectCount = 0;
            this.requestConnect(callType);
         } else {
            Log.e("BgsSdk", "please call init before start.");
            if (this.sdkCallback != null) {
               this.sdkCallback.onConnectFail(330202, "please call init before start.");
            }

            StatisticsHelper.upErrLog(330202, "please call init before start.");
         }
      } else {
         Log.e("BgsSdk", "serverToken param value is empty.");
         if (this.sdkCallback != null) {
            this.sdkCallback.onConnectFail(330101, "serverToken param value is empty.");
         }

         StatisticsHelper.upErrLog(330101, "serverToken param value is empty.");
      }
   }

   /**
    * Stops and drops the manager, tells the app, then clears the callback, Activity and video
    * levels and uploads end-of-session statistics. Because the manager is not recreated, every
    * forwarding method on this instance returns its fallback afterwards.
    */
   protected void stopSession() {
      synchronized(this.syncLock) {
         if (this.playManager != null) {
            this.playManager.stop();
            // The protocol mode is set to 0 after stop, before the reference is dropped.
            this.playManager.setProtocolMode(0);
            this.playManager = null;
         }

      }
      // onStopped is called before sdkCallback is cleared, so the app still receives it; later
      // listener events find no callback.
      if (this.sdkCallback != null) {
         this.sdkCallback.onStopped();
      }

      this.videoLevels = null;
      this.sdkCallback = null;
      this.activity = null;
      // Statistics are sent only for sessions that reached play in handleConnectResponse.
      if (this.sessionStarted) {
         LogBean.setEndPlayTime(System.currentTimeMillis());
         // With a rendered first frame the session counts as a normal END_PLAY; otherwise, if no
         // error code was logged, it is reported as 10012 with 1 for WebRTC and 2 otherwise.
         if (this.firstFrameRendered) {
            StatisticsHelper.upStatInfo("END_PLAY");
         } else if (LogBean.getErrCode() <= 0) {
            synchronized(this.syncLock) {
               StatisticsHelper.upErrLog(10012, PlaySdkManager.isUseWebRtc() ? 1 : 2);
            }
         }

         this.sessionStarted = false;
      }

      // Cleared whether or not a session started, so the next session begins unrendered.
      this.firstFrameRendered = false;
   }

   /**
    * Builds the auth JSON, encrypts it with the server token, and posts it to host plus path with
    * serverToken, auth_ver=3 and a millisecond nonce. Transport failures (negative codes) retry
    * through reconnectAfterDelay while connectCount is at most 2, so at most three attempts are
    * made per start.
    */
   private void requestConnect(final String callType) {
      try {
         JSONObject authInfo = new JSONObject();
         JSONObject params = new JSONObject();
         authInfo.put("uuid", this.uuid);
         // CloudGame sends uuid, onlineTime, appId and the optional instanceCode and clientIP;
         // CloudPhone sends uuid, a fresh client token and the server token in a one-element
         // array.
         if ("CloudGame".equals(callType)) {
            authInfo.put("onlineTime", this.onlineTime);
            authInfo.put("appId", this.appId);
            if (!TextUtils.isEmpty(this.instanceCode)) {
               authInfo.put("instanceCode", this.instanceCode);
            }

            if (!TextUtils.isEmpty(this.clientIp)) {
               authInfo.put("clientIP", this.clientIp);
            }
         } else {
            authInfo.put("clientToken", this.generateClientToken(callType));
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(this.serverToken);
            authInfo.put("serverTokens", jsonArray);
         }

         // An empty encode result fails with 330110 and is not retried.
         String encodeData = AesUtils.encodeParamInfo(this.serverToken, authInfo.toString());
         if (TextUtils.isEmpty(encodeData)) {
            if (this.sdkCallback != null) {
               this.sdkCallback.onConnectFail(330110, "connectEncodeFail");
            }

            StatisticsHelper.upErrLog(330110, "connectEncodeFail");
            return;
         }

         params.put("p", encodeData);
         StringBuilder connectUrl = new StringBuilder(this.openApiHost);
         // The field itself is changed, so the CloudPhone path sticks for later attempts; a custom
         // path is left alone.
         if ("CloudPhone".equals(callType) && "/sdk/instance/connect".equals(this.connectUrl)) {
            this.connectUrl = "/sdk/instance/cloud-phone-connect";
         }

         connectUrl.append(this.connectUrl).append("?serverToken=" + this.serverToken).append("&auth_ver=3").append("&nonce=" + System.currentTimeMillis());
         // Counted before the request, so the response handler sees 1 on the first attempt, 2 on
         // the first retry, and so on.
         ++this.connectCount;
         this.lastConnectTime = System.currentTimeMillis();
         SWLog.i("BgsSdk", "bindGameCloudPhone connectDeviceNum: " + this.connectCount);
         // The request uses a 15000 ms timeout, and the response listener decides between retry,
         // failure and handling the reply.
         SWHttp.saasConnectRequest(connectUrl.toString(), params.toString(), 15000, new SWHttp.OnResponseListener() {
            public void onResponse(int code, String response) {
               // A retry that got any answer with code 0 or above 100 is logged as a reconnect
               // success, then handled by the code checks below.
               if (BgsSdk.this.connectCount > 1 && (code == 0 || code > 100)) {
                  LogBean.setaPaasBindDevicesReconnectNum(BgsSdk.this.connectCount);
                  LogBean.setReconnectSuccessTime(System.currentTimeMillis());
                  StatisticsHelper.upStatInfo("aPaasBindDevicesReconnectSuccess");
               } else if (code < 0) {
                  if (BgsSdk.this.connectCount <= 2) {
                     BgsSdk.this.reconnectAfterDelay(callType);
                  } else {
                     if (BgsSdk.this.sdkCallback != null) {
                        BgsSdk.this.sdkCallback.onConnectFail(330201, response);
                     }

                     StatisticsHelper.upErrLog(330201, response);
                  }

                  return;
               }

               // Only code 0 reaches reply parsing; any other non-negative code is reported as
               // 330204 without retry.
               if (code == 0) {
                  BgsSdk.this.handleConnectResponse(response);
               } else {
                  SWLog.i("BgsSdk", "saasConnectRequest failed: " + response);
                  if (BgsSdk.this.sdkCallback != null) {
                     BgsSdk.this.sdkCallback.onConnectFail(330204, response);
                  }

                  StatisticsHelper.upErrLog(330204, code + ":" + response);
               }

            }
         });
      } catch (JSONException e) {
         e.printStackTrace();
         if (this.connectCount > 2) {
            if (this.sdkCallback != null) {
               this.sdkCallback.onConnectFail(330201, "connectFail");
            }

            SWLog.i("BgsSdk", "bindCloudPhone Exception:" + e.getMessage());
            StatisticsHelper.upErrLog(330201, "exception: " + e.getMessage());
         } else {
            this.reconnectAfterDelay(callType);
         }
      }

   }

   /**
    * Posts the keyboard change to the view's queue with no delay instead of calling the view
    * directly; does nothing without a view.
    */
   private void showLocalKeyboard(final boolean active) {
      try {
         if (this.sdkView != null) {
            this.sdkView.postDelayed(new Runnable() {
               public void run() {
                  try {
                     // Checked again when the task runs, since a later init may have cleared the
                     // view in the meantime.
                     if (BgsSdk.this.sdkView != null) {
                        BgsSdk.this.sdkView.setLocalInputActive(active);
                     }
                  } catch (Exception e) {
                     SWLog.ex("showLocalKeyboard inner", e);
                  }

               }
            }, 0L);
         }
      } catch (Exception e) {
         SWLog.ex("showLocalKeyboard", e);
      }

   }

}
