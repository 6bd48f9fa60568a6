/*
 * Runs a natively decoded video player against a SmartDataSource and a SurfaceDisplay, and adds
 * audio playback through AudioHandler. Callers set the data source and display, then start; both
 * setters are ignored once started, and start refuses to run without them. Native code and the
 * data source's audio-stream callback post messages to an EventHandler bound to the constructing
 * thread's looper. That handler creates the AudioHandler, forwards first-frame and size changes to
 * the display and size listener, and reports decoder failures. stop undoes start and drops pending
 * messages; release frees the native player, the data source and, optionally, the display.
 */
package com.smart.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.smart.base.OrientationHelper;
import com.smart.base.log.LogHelper;
import com.smart.log.SmartLog;
import app.media.util.HandlerMessenger;

public class SdkPlayerSoftImpl extends BasePlayer implements SdkViewDisplay.OnScreenRotationListener {
  private static final String TAG = "SdkPlayerSoftImpl-j";
  /**
   * Message codes handled by EventHandler; only 10 is posted from Java in this class, the rest
   * arrive through postEventFromNative.
   */
  private static final int PLAYER_AUDIOSTREAM_CHANGED = 10;
  private static final int YSPLAYER_ON_FIRSTFRAME = 200;
  private static final int YSPLAYER_ON_VIDEOSIZE_CHANGED = 201;
  private static final int YSPLAYER_ON_DECODER_FAILED = 300;

  private long mNativeContext = 0;
  private EventHandler mEventHandler = null;
  private AudioHandler audioHandler = null;
  private AudioStreamChangedListener mOnAVStreamChangedListener =
      new AudioStreamChangedListener();

  /**
   * Runs on the looper chosen in the constructor, so listener callbacks happen on that thread
   * rather than on the native caller's thread.
   */
  private static class EventHandler extends Handler {
    private SdkPlayerSoftImpl player;

    public EventHandler(SdkPlayerSoftImpl player, Looper lopper) {
      super(lopper);
      this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive while the player is not started, including ones queued just before
      // stop, are dropped.
      if (!player.started) {
        return;
      }

      switch (msg.what) {
        case PLAYER_AUDIOSTREAM_CHANGED:
          SmartLog.i(TAG, "id:" + player.mId + ", PLAYER_AUDIOSTREAM_CHANGED");
          // The AudioHandler is created once, on the first audio-stream change; later changes are
          // ignored until stop releases it.
          if (player.audioHandler == null) {
            player.audioHandler = new AudioHandler();
            player.audioHandler.setId(player.mId);
            player.audioHandler.startAudio(player.mDataSource);
          }

          break;
        case YSPLAYER_ON_FIRSTFRAME:
          if (player.mSurfaceView != null) {
            player.mSurfaceView.isVideoSizeChanged(msg.arg1, msg.arg2);
          }

          // The first frame marks video as ready only when a size listener is set. That also stops
          // SdkViewDisplay's no-video check from rescheduling. The listener's onError then gets
          // the same arg1 and arg2, and a firstVideoStream event is sent.
          if (player.mOnVideoSizeChangedListener != null) {
            PlayerConfig.setVideoReady(true);
            player.mOnVideoSizeChangedListener.onError(player, msg.arg1, msg.arg2);
            if (player.mDataSource != null) {
              player.mDataSource.internalListener.onEvent("firstVideoStream", "first frame");
            }
          }

          break;
        case YSPLAYER_ON_VIDEOSIZE_CHANGED:
          if (player.mSurfaceView != null) {
            player.mSurfaceView.isVideoSizeChanged(msg.arg1, msg.arg2);
          }

          if (player.mOnVideoSizeChangedListener != null) {
            player.mOnVideoSizeChangedListener.onProgress(player, msg.arg1, msg.arg2);
          }

          break;
        case YSPLAYER_ON_DECODER_FAILED:
          if (player.mOnPlayerErrorListener != null) {
            String info = null;
            // info stays null unless obj is a String. arg1 is passed as the first argument to
            // logWithLevel and as the code given to onNotify.
            if (msg.obj instanceof String) {
              info = (String) msg.obj;
            }

            LogHelper.logWithLevel(msg.arg1, info);
            player.mOnPlayerErrorListener.onNotify(player, msg.arg1, info);
          }

          break;
        default:
          super.handleMessage(msg);
      }
    }
  }

  private class AudioStreamChangedListener implements DataSource.AudioStreamChangedListener {
    public AudioStreamChangedListener() {
    }

    @Override
    public void onAudioStreamChanged(DataSource dataSource) {
      // Posted to the event handler so the AudioHandler is built on its looper thread rather than
      // inside the data source's callback.
      HandlerMessenger.sendEmptyDelayed(mEventHandler, PLAYER_AUDIOSTREAM_CHANGED, 5);
    }
  }

  @Override
  public void release() {
    release(true);
  }

  @Override
  public void release(boolean resetSurface) {
    // The native player is freed first, then the data source. With resetSurface false the display
    // is released but this player keeps its reference.
    synchronized (lock) {
      native_release();
      if (mDataSource != null) {
        mDataSource.release();
        mDataSource = null;
      }

      if (mSurfaceView != null) {
        mSurfaceView.release(resetSurface);
        if (resetSurface) {
          mSurfaceView = null;
        }
      }

      mActivity = null;
      SmartLog.i(TAG, "id:" + mId + ", release.");
    }
  }

  private native void native_new();

  private native void native_release();

  private native int native_start();

  private native void native_stop();

  private native int native_get_id();

  public SdkPlayerSoftImpl(Context context) {
    super();
    synchronized (lock) {
      Looper looper = null;
      // Uses the calling thread's looper if it has one, otherwise the main looper. With neither,
      // postEventFromNative discards events.
      if ((looper = Looper.myLooper()) != null) {
        mEventHandler = new EventHandler(this, looper);
      } else if ((looper = Looper.getMainLooper()) != null) {
        mEventHandler = new EventHandler(this, looper);
      } else {
        mEventHandler = null;
      }

      this.mActivity = context;

      // native_new must run before native_get_id, which supplies the id used in logs and for
      // attaching displays.
      native_new();

      this.mId = this.native_get_id();
      SmartLog.i(TAG, "id:" + mId + ", new SdkPlayerSoftImpl");
    }
  }

  @Override
  public void pause() {
    // Pauses audio output and display rendering together; audioPauseResume below affects only
    // audio.
    if (this.audioHandler != null) {
      this.audioHandler.pause();
    }
    if (mSurfaceView != null) {
      mSurfaceView.pauseOrResume(false);
    }
  }

  @Override
  public void resume() {
    if (this.audioHandler != null) {
      this.audioHandler.resume();
    }
    if (mSurfaceView != null) {
      mSurfaceView.pauseOrResume(true);
    }
  }

  @Override
  public void audioPauseResume(boolean isResume) {
    super.audioPauseResume(isResume);
    if (this.audioHandler != null) {
      if (isResume) {
        this.audioHandler.resume();
      } else {
        this.audioHandler.pause();
      }
    }
  }

  @Override
  public void setDataSource(DataSource source) {
    synchronized (lock) {
      if (started) {
        return;
      }

      if (source != null) {
        // Any source other than a SmartDataSource throws ClassCastException here; a null source
        // leaves the previous one in place.
        this.mDataSource = (SmartDataSource) source;
        this.mDataSource.setId(this.mId);
        this.mDataSource.setOnAudioStreamChangedListener(mOnAVStreamChangedListener);
      }
    }
  }

  @Override
  public void setDisplay(SurfaceDisplay display) {
    synchronized (lock) {
      if (started) {
        return;
      }

      // The display must accept attach with type 1 for this player's id. Otherwise it is not
      // stored, and start will return -5.
      if (display == null || !display.attach(1, mId)) {
        SmartLog.e(TAG, "id:" + mId + ", Display is null, attach fail");
      } else {
        this.mSurfaceView = display;
        this.mSurfaceView.init(1, mId);
      }
    }
  }

  @Override
  public int start() {
    synchronized (lock) {
      // Returns 0 if already started and -5 when the data source or display is missing. Otherwise
      // it returns the native start result, and started is set whatever that result is.
      if (started) {
        return 0;
      }
      if (mDataSource == null || mSurfaceView == null) {
        return -5;
      }

      SmartLog.i(TAG, "id:" + mId + ", start");
      int ret = 0;
      if (mDataSource != null && mDataSource.internalListener != null) {
        // The mime type is reported before native_start runs.
        mDataSource.internalListener.onMimeType("video/avc");
      }
      ret = native_start();

      if (mDataSource instanceof SmartDataSource) {
        mDataSource.resetTime(true);
      }

      if (mSurfaceView != null) {
        // Gives the display the data source for touch input and its no-video check, and registers
        // this player as the rotation and timeout listener.
        mSurfaceView.setKeyEventHandler(mDataSource);
        mSurfaceView.setOnScreenRotationChangedListener(this);
      }

      started = true;
      return ret;
    }
  }

  @Override
  public void stop() {
    synchronized (lock) {
      if (!started) {
        return;
      }

      if (mSurfaceView != null) {
        mSurfaceView.setKeyEventHandler(null);
      }

      // Logs a stack trace to record which caller stopped playback.
      SmartLog.ex("soft decode stop stack: ", new Exception("stop track"));

      native_stop();

      // The AudioHandler is released after the native stop and dropped, so the next start creates
      // a fresh one on the next audio-stream change.
      if (this.audioHandler != null) {
        this.audioHandler.release();
        this.audioHandler = null;
      }

      // Pending messages, such as a queued audio-stream change, are removed so none runs after
      // stop.
      HandlerMessenger.removeAll(mEventHandler, null);

      started = false;
    }

    SmartLog.i(TAG, "id:" + mId + ", stop.");
  }

  @Override
  public void onPhoneRotation(int value) {
    // With a context, orientation is applied unless the data source is reconnecting; without one,
    // the value goes to the size listener's onStatus.
    if (mActivity != null) {
      if (mDataSource == null || mDataSource.commonStates == null
          || !mDataSource.commonStates.isReconnecting()) {
        OrientationHelper.applyOrientation(mActivity, value);
      }
    } else {
      if (mOnVideoSizeChangedListener != null) {
        mOnVideoSizeChangedListener.onStatus(this, value);
      }
    }
  }

  @Override
  public void onNoVideoTimeout(int errCode) {
    // When the display is an SdkViewDisplay, this arrives from its no-video check on that
    // display's handler thread.
    stop();
  }

  @Override
  public SurfaceDisplay detachDisplay() {
    // The display is reset to 0x0 and detached by this player's id, but mSurfaceView keeps
    // referring to it.
    SurfaceDisplay display = this.mSurfaceView;
    if (display != null) {
      display.resetVideoSize(0, 0);
      display.detach(this.mId);
    }
    SmartLog.i(TAG, "id:" + mId + ", spsi detachDisplay.");

    return display;
  }

  // Called from native code to forward player events to the event handler.
  private static void postEventFromNative(Object sdkPlayer_weakThis, int what, int arg1, int arg2,
      Object obj) {
    // obj is cast straight to the player. A null player or missing event handler drops the event;
    // otherwise it is queued with its codes and payload for EventHandler.
    SdkPlayerSoftImpl player = (SdkPlayerSoftImpl) sdkPlayer_weakThis;
    if (player == null || player.mEventHandler == null) {
      return;
    }

    Message msg = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
    player.mEventHandler.sendMessage(msg);
  }
}
