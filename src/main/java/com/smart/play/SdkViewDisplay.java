/*
 * Displays natively decoded video through a TcpVideoRender and watches for video that never
 * arrives. The private bitmap and render hooks drive drawing, while the renderer's callback routes
 * lock and unlock to the native renderer and touches to a TouchEventHandler. A dedicated
 * HandlerThread runs DisplayEventHandler, which forwards rotation events and runs a no-video
 * check. That check reports error 60504001 once the configured timeout passes without video
 * becoming ready. One player at a time owns the display through attach and detach,
 * setKeyEventHandler binds the data source and arms the check, and release tears down the thread
 * and, optionally, native and render resources.
 */
package com.smart.play;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.smart.base.OrientationHelper;
import com.smart.base.SdkEventAdapter;
import com.smart.base.log.LogHelper;
import com.smart.base.log.SessionInfo;
import com.smart.log.SmartLog;
import com.smart.videorender.TcpVideoRender;
import com.smart.videorender.VideoRenderer;
import app.media.util.HandlerMessenger;

public class SdkViewDisplay implements SurfaceDisplay {
  private static final String TAG = "SdkViewDisplay";
  private OnScreenRotationListener mOnScreenRotationChangedListener = null;
  private long mNativeContext = 0;
  /**
   * Monitor for attach, detach, size resets, data-source binding and release; it is also handed to
   * TouchEventHandler.
   */
  private byte[] lock = new byte[0];

  /**
   * Last known video size, starting at 720x1280; isVideoSizeChanged and resetVideoSize overwrite
   * it, and touch handling reads it.
   */
  private final Point videoSize = new Point(720, 1280);

  private static final int YSDISPLAY_ON_SCREENROTATION = 200;
  private static final int YSDISPLAY_CHECK_NO_VIDEO = 201;
  private int mId = 0;

  private int mPlayerID = 0;
  private DisplayEventHandler mEventHandler = null;
  private HandlerThread mHandlerThread;
  private TouchEventHandler mHandlerEvent;
  protected boolean rendering = true;
  /**
   * Static, like mDataSourceListener, so both are shared by every SdkViewDisplay. The latest
   * setKeyEventHandler on any instance sets them, and any release clears the listener.
   */
  private static long mLastDecodeVideoTime;
  private SmartDataSource dataSource;
  private static SdkEventAdapter mDataSourceListener;
  private Bitmap tempBitmap;
  private TcpVideoRender tcpVideoRender = null;

  public interface OnScreenRotationListener {
    void onPhoneRotation(int value);
    void onNoVideoTimeout(int errCode);
  }

  private void nativePostRender() {
    // Marks video ready on the first render, which stops the no-video check from firing or
    // rescheduling, then asks the renderer to draw.
    if (!PlayerConfig.isVideoReady()) {
      PlayerConfig.setVideoReady(true);
    }

    if (tcpVideoRender != null) {
      tcpVideoRender.requestRender();
    }
  }

  private Bitmap nativePrepareBitmap(int width, int height) {
    // A landscape frame, such as 1920x1080, sends rotation value 1 to the listener and locks
    // orientation; this happens only while a listener is set.
    if (width > height) {
      if (mOnScreenRotationChangedListener != null) {
        mOnScreenRotationChangedListener.onPhoneRotation(1);
        OrientationHelper.setOrientationLocked(true);
      }
    }

    // Without a renderer, the previously obtained bitmap, possibly null, is returned.
    if (tcpVideoRender != null) {
      tempBitmap = tcpVideoRender.obtainBitmap(width, height);
    }

    return tempBitmap;
  }

  private void nativeReleaseBitmap(Bitmap bitmap) {
    if (tcpVideoRender != null) {
      tcpVideoRender.recycleBitmap(bitmap);
    }
  }

  // Called from native code to forward display events to the event handler.
  private static void postEventFromNative(Object displayWeakThis, int what, int arg1, int arg2,
                                          Object obj) {
    SdkViewDisplay display = (SdkViewDisplay) displayWeakThis;
    // Events are dropped once release has cleared the handler.
    if (display != null && display.mEventHandler != null) {
      Message msg = display.mEventHandler.obtainMessage(what, arg1, arg2, obj);
      display.mEventHandler.sendMessage(msg);
    }
  }

  /**
   * Runs on mHandlerThread.
   */
  private class DisplayEventHandler extends Handler {
    private SdkViewDisplay display;

    DisplayEventHandler(SdkViewDisplay display, Looper looper) {
      super(looper);
      this.display = display;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case YSDISPLAY_ON_SCREENROTATION:
          if (display.mOnScreenRotationChangedListener != null) {
            display.mOnScreenRotationChangedListener.onPhoneRotation(msg.arg1);
          }

          break;
        case YSDISPLAY_CHECK_NO_VIDEO:
          // Elapsed time is measured from mLastDecodeVideoTime. With a 10000 ms timeout and 4000
          // ms elapsed, the check reposts itself after 6000 ms. At 10000 ms or more, it fires if
          // video is still not ready and the source is not finished.
          long current = System.currentTimeMillis();
          long timeout = PlayerConfig.getNoVideoTimeout();
          if (current - mLastDecodeVideoTime >= timeout && mDataSourceListener != null &&
              dataSource != null && dataSource.commonStates != null &&
              !dataSource.commonStates.isFinished() && !PlayerConfig.isVideoReady()) {
            // The error code is always recorded, but it is logged and sent to the listeners only
            // when the pause state is not 1. onNoVideoTimeout is called in both cases.
            dataSource.commonStates.setErrCode(60504001);
            SmartLog.i(TAG, "no video data timeout: " + timeout);
            if (dataSource == null || dataSource.commonStates == null ||
                dataSource.commonStates.getStateCounter() == null ||
                dataSource.commonStates.getStateCounter().getPauseState() != 1) {
              LogHelper.logError(60504001);
              if (dataSource != null && dataSource.internalListener != null) {
                dataSource.internalListener.onError(60504001);
              }

              mDataSourceListener.onToggle(false, 60504001);
            }

            if (display.mOnScreenRotationChangedListener != null) {
              display.mOnScreenRotationChangedListener.onNoVideoTimeout(60504001);
            }
          } else if (timeout > current - mLastDecodeVideoTime && mEventHandler != null &&
              !PlayerConfig.isVideoReady()) {
            HandlerMessenger.sendEmptyDelayed(mEventHandler, YSDISPLAY_CHECK_NO_VIDEO,
                (timeout - (current - mLastDecodeVideoTime)));
          }

          return;
        default:
          break;
      }
    }
  }

  public SdkViewDisplay() {
    // The thread must be started before getLooper, which waits for its looper; the handler exists
    // before nativeSetup runs.
    mHandlerThread = new HandlerThread("YSViewDisplay_Thread");
    mHandlerThread.start();
    mEventHandler = new DisplayEventHandler(this, mHandlerThread.getLooper());
    nativeSetup();
  }

  @Override
  public boolean attach(int type, int playerId) {
    // Only decode type 1 is supported. mPlayerID 0 means free, so a second player is refused until
    // the owner detaches, and an id of 0 attaches without claiming the display.
    if (type != 1) {
      SmartLog.e(21, "id:" + playerId + ", attach, not support this decode type:" + type);
      return false;
    }

    synchronized (lock) {
      if (this.mPlayerID == 0) {
        this.mPlayerID = playerId;
      } else {
        return false;
      }

      return true;
    }
  }

  @Override
  public boolean detach(int playerId) {
    synchronized (lock) {
      // Only the owning player id frees the display; any other id returns false and changes
      // nothing.
      if (this.mPlayerID == playerId) {
        this.mPlayerID = 0;
      } else {
        return false;
      }
    }

    return true;
  }

  @Override
  public void init(int type, int playerId) {
    this.mId = playerId;
  }

  private native void nativeSetup();


  private native int nativeLockRenderer();

  private native void nativeUnlockRenderer();

  private native void nativeResetVideoSize(int width, int height);

  private native void nativeRelease();

  public long getRef() {
    return this.mNativeContext;
  }

  @Override
  public Surface getSurface() {
    return null;
  }

  @Override
  public boolean isVideoSizeChanged(int width, int height) {
    // Updates the size, session resolution and listener only on a real change. For example, a
    // first report of 720x1280 returns false and notifies nobody.
    if (!videoSize.equals(width, height)) {
      videoSize.set(width, height);
      SessionInfo.setResolution(width + " x " + height);
      if (mDataSourceListener != null) {
        mDataSourceListener.onSizeChanged(width, height);
      }

      return true;
    }

    return false;
  }

  @Override
  public void pauseOrResume(boolean isResume) {
    // While video is not ready, a check is posted at once and, on resume, another after the full
    // timeout; once ready, only the rendering flag changes.
    rendering = isResume;

    if (!PlayerConfig.isVideoReady()) {
      SmartLog.i("pauseOrResume isResume " + isResume);
      HandlerMessenger.sendEmpty(mEventHandler, YSDISPLAY_CHECK_NO_VIDEO);
      if (isResume) {
        HandlerMessenger.sendEmptyDelayed(mEventHandler, YSDISPLAY_CHECK_NO_VIDEO,
            PlayerConfig.getNoVideoTimeout());
      }
    }

  }

  @Override
  public void resetVideoSize(int width, int height) {
    synchronized (lock) {
      SmartLog.i(21, "resetVideoSize width: " + width + ", height: " + height);
      // Unlike isVideoSizeChanged, this always overwrites the size and resets the native size, and
      // it does not notify the listener.
      videoSize.set(width, height);

      SessionInfo.setResolution(width + " x " + height);
      nativeResetVideoSize(width, height);
    }
  }

  @Override
  public void setKeyEventHandler(DataSource dataSource) {
    synchronized (lock) {
      // Only a SmartDataSource is bound; any other argument, including null, changes nothing. The
      // touch handler captures tcpVideoRender as it is now, and a later setSurfaceView does not
      // update it.
      if (dataSource instanceof SmartDataSource) {
        this.dataSource = (SmartDataSource) dataSource;
        mDataSourceListener = this.dataSource.eventListener;
        mHandlerEvent = new TouchEventHandler(this.dataSource, lock, tcpVideoRender);
        // Resets the check's start time, then arms the first check one full timeout later.
        mLastDecodeVideoTime = System.currentTimeMillis();

        if (mEventHandler != null) {
          HandlerMessenger.sendEmptyDelayed(mEventHandler, YSDISPLAY_CHECK_NO_VIDEO,
              PlayerConfig.getNoVideoTimeout());
        }
      }
    }
  }

  @Override
  public void setOnScreenRotationChangedListener(OnScreenRotationListener listener) {
    mOnScreenRotationChangedListener = listener;
  }

  public void setOrientation(int orientation) {

  }

  @Override
  public void release(boolean resetSurface) {
    synchronized (lock) {

      // The touch handler is always released; native and render resources only when resetSurface
      // is true. Removing messages before quitting the thread cancels any pending no-video check,
      // and nulling the handler makes later native events drop.
      if (mHandlerEvent != null) {
        mHandlerEvent.release();
        mHandlerEvent = null;
      }

      Log.d(TAG, "release 1 releaseAll: " + resetSurface);
      if (resetSurface) {
        nativeRelease();

        if (tcpVideoRender != null) {
          tcpVideoRender.release();
        }
      }
      Log.d(TAG, "release 1");

      if (mEventHandler != null) {
        mEventHandler.removeCallbacksAndMessages(null);
        mEventHandler = null;
      }

      if (mHandlerThread != null) {
        mHandlerThread.quit();
        mHandlerThread = null;
      }

      dataSource = null;
      mDataSourceListener = null;
      mOnScreenRotationChangedListener = null;

      SmartLog.i(21, "id:" + mId + ", release");
    }
  }

  void unlockRenderer() {
    nativeUnlockRenderer();
  }

  int lockRenderer() {
    return nativeLockRenderer();
  }

  @Override
  public void setSurfaceView(TcpVideoRender tcpVideoRender) {
    if (tcpVideoRender != null) {
      // The renderer's lock and unlock go to the native renderer lock, collect goes to the data
      // source, and touches reach the TouchEventHandler only once the source is ready.
      tcpVideoRender.setCallback(new VideoRenderer.Callback() {
        @Override
        public void onUnlockRenderer() {
          unlockRenderer();
        }

        @Override
        public int onLockRenderer() {
          return lockRenderer();
        }

        @Override
        public void onCollectRenderer() {
          if (dataSource != null) {
            dataSource.collectVideoRenderer();
          }
        }

        @Override
        public boolean onTouch(MotionEvent event, boolean hasVideo) {
          if (dataSource == null || dataSource.commonStates == null ||
              !dataSource.commonStates.isReady() || mHandlerEvent == null) {
            return false;
          }

          return mHandlerEvent.handleTouchEvent(event, videoSize, hasVideo);
        }
      });
    }

    // Stored even when null, in which case no callback is installed.
    this.tcpVideoRender = tcpVideoRender;
  }
}
