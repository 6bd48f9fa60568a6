/*
 * Translates Android touch and mouse MotionEvents into video-space coordinates and remote input
 * commands. Both handlerTouchEvent and handleMouse run handlerMotionEvent first, which rescales
 * each pointer from the GL view size to the video size into the shared mX, mY and mForce buffers.
 * In mouse mode, primary presses and moves become sendInputGameController calls on the data
 * source. adjustMouseCursor sends an absolute cursor position at most once per re-arm period.
 * Other touches are forwarded to the SWKeyEvent under the shared lock, and button and action
 * fields carry state across calls so that releases and repeats can be detected.
 */
package com.nortetec.play;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.baidu.armvm.log.SWLog;

public class HandlerEvent {

    private GLSurfaceView glSurfaceView;
    private SWDataSource swDataSource;
    private SWKeyEvent keyEvent;
    /**
     * Monitor object shared with the owner; touch forwarding synchronizes on it so it does not
     * interleave with code that swaps the key handler.
     */
    private byte[] lock;
    /**
     * 最大触摸点的数量
     */
    private static final int MAX_TOUCH_POINT = 8;
    /**
     * 触摸点X位置
     */
    private final int[] mX = new int[MAX_TOUCH_POINT];
    /**
     * 触摸点Y位置
     */
    private final int[] mY = new int[MAX_TOUCH_POINT];
    /**
     * 触摸点压力值
     */
    private final float[] mForce = new float[MAX_TOUCH_POINT];
    /**
     * Masked action of the current touch event; a mouse move is rewritten to ACTION_HOVER_MOVE
     * before being forwarded.
     */
    private int eventAction;
    /**
     * When true, the next qualifying adjustMouseCursor call sends an absolute cursor position; it
     * is cleared after that send and set again once the configured adjust time has elapsed.
     */
    private boolean mIsMouseFirstMove = true;
    /**
     * Set on a primary down and cleared on up; while true, adjustMouseCursor sends no position.
     * Volatile so writes are visible across threads.
     */
    private volatile boolean mIsMouseLeftDown = false;
    /**
     * Last mouse position recorded on a consumed move; MIN_LOCATION means no move has been seen
     * yet, which makes the first move always consumed.
     */
    private int mLastCoordinateX = -9999;
    private int mLastCoordinateY = -9999;
    private static final int MIN_LOCATION = -9999;
    private static final long SCROLL_SLEEP_TIME = 50L;
    private static final float MID_VSCROLL_VALUE = 2.0F;
    private static final float MIN_VSCROLL_VALUE = 0.0F;
    private static final float FLOAT_MODULE = 1.0F;
    /**
     * Time in milliseconds when the first-move flag was last re-armed; starting at zero makes the
     * first measured gap far larger than ADJUST_MOUSE_TIME.
     */
    private long mMouseHandlerTime = 0L;
    /**
     * Elapsed milliseconds after which adjustMouseCursor proceeds even if the mouse moved fewer
     * than three pixels.
     */
    private static final long ADJUST_MOUSE_TIME = 22500L;
    /**
     * Video-space position of the last absolute cursor send, used to measure movement since then.
     */
    private int mLastAdjustX = -9999;
    private int mLastAdjustY = -9999;
    /**
     * Button state seen by the previous handleMouse call that reached the end, used to tell which
     * button was released when the state drops back to none.
     */
    private int mLastMouseAction = -1;
    /**
     * Last action sent for a button, so repeated press events of a held button are not sent again.
     */
    private int mLastAction = -1;

    public HandlerEvent(SWDataSource swDataSource, byte[] lock, SWKeyEvent keyEvent, GLSurfaceView glSurfaceView) {
        this.swDataSource = swDataSource;
        this.lock = lock;
        this.keyEvent = keyEvent;
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * Clears the references so the data source, key handler and view are no longer held; the owner
     * drops its own reference right after calling this.
     */
    public void release() {
        swDataSource = null;
        glSurfaceView = null;
        lock = null;
        keyEvent = null;
    }


    /**
     * handler touch event
     *
     * @param event       TouchEvent
     * @param videoSize   视频大小
     * @param isFullscreen 当前是否横竖屏
     * @return boolean
     */
    public boolean handlerTouchEvent(MotionEvent event, Point videoSize, boolean isFullscreen) {
        SWLog.d(16, "event.getToolType(0) " + event.getToolType(0) + "event.getAction()：" + event.getAction() + ", event: " + event.toString());
        eventAction = event.getAction() & MotionEvent.ACTION_MASK;
        // Pointers beyond MAX_TOUCH_POINT are ignored, so the key handler receives at most eight.
        int touchPointCount = Math.min(event.getPointerCount(), MAX_TOUCH_POINT);
        // Must run before the branches below, which read mX[0] and mY[0] for this event.
        handlerMotionEvent(event, videoSize, isFullscreen);
        // The unmasked action is compared, so only the first pointer going down or the last going
        // up matches; tool types 3 and 1 are MotionEvent.TOOL_TYPE_MOUSE and TOOL_TYPE_FINGER.
        if (((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_UP))
                && ((event.getToolType(0) == 3) || (event.getToolType(0) == 1))) {
            //按下或抬起
            if (Util.isUseMouse()) {
                int action = 2;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsMouseLeftDown = true;
                    // On a press the absolute position is sent first, so the press lands where the
                    // pointer is.
                    swDataSource.sendInputGameController(0, 0, 24, 0, 0, mX[0], mY[0], 0, 0);
                    action = 1;
                } else {
                    mIsMouseLeftDown = false;
                }
                int buttons = 19;
                SWLog.d(16, "HandlerTouchEvent send action: " + action + "buttons: " + buttons + ", x: " + mX[0] + ", y: " + mY[0]);
                // Sends the press (action 1) or release (action 2) and returns without forwarding
                // to the key handler.
                swDataSource.sendInputGameController(0, action, buttons, 0, 0, 0, 0, 0, 0);
                return true;
            }
        } else if ((eventAction == MotionEvent.ACTION_HOVER_MOVE)
                || (eventAction == 2) && ((event.getToolType(0) == 3) || (event.getToolType(0) == 1))) {
            // hover 事件的 action 可能为 7 或 2
            if (Util.isUseMouse()) {
                // Reached for a hover move from any tool, or for ACTION_MOVE (2) from a mouse or
                // finger, because && binds tighter than ||; the action is normalized to
                // ACTION_HOVER_MOVE for the key handler.
                eventAction = MotionEvent.ACTION_HOVER_MOVE;
                SWLog.d(16, "mouse move1 x: " + mX[0] + ", y: " + mY[0] + ", mLastCoordinateX: " + mLastCoordinateX + ", mLastCoordinateY: " + mLastCoordinateY);
                // A move is consumed when adjustMouseCursor has just sent an absolute position or
                // when it is the first move seen; otherwise it falls through and is forwarded as a
                // hover.
                if (adjustMouseCursor(22, mX, mY) || mLastCoordinateX == MIN_LOCATION) {
                    mLastCoordinateX = mX[0];
                    mLastCoordinateY = mY[0];
                    return true;
                }
            }
        }

        // Forwarding holds the shared lock, and keyEvent is null once release has run.
        synchronized (lock) {
            if (keyEvent != null) {
                keyEvent.onTouchEvent(eventAction, touchPointCount, mX, mY, mForce, event);
            }
        }
        return true;
    }

    /**
     * Fills mX, mY and mForce for the first pointers by scaling each screen position by its
     * fraction of the view size. For a portrait video outside full screen the axes are rotated:
     * with a 1080x1920 view, a 720x1280 video and a touch at (270, 480), both rates are 0.25, so
     * mX = 720 * 0.75 = 540 and mY = 1280 * 0.25 = 320.
     */
    private void handlerMotionEvent(MotionEvent event, Point videoSize, boolean isFullscreen) {
        int screenW = glSurfaceView.getWidth();
        int screenH = glSurfaceView.getHeight();
        int videoW = videoSize.x;
        int videoH = videoSize.y;
        // With this option a landscape video size is swapped to portrait, so the portrait branch
        // handles it.
        if (Util.isIgnoreTouchResolution()) {
            // 横屏分辨率时交换宽高
            if (videoW > videoH) {
                videoW = videoSize.y;
                videoH = videoSize.x;
            }
        }
        int touchPointCount = Math.min(event.getPointerCount(), MAX_TOUCH_POINT);
        for (int i = 0; i < touchPointCount && i < MAX_TOUCH_POINT; i++) {
            float currentX = event.getX(i);
            float currentY = event.getY(i);
            SWLog.d(16, "onTouchEvent, currentX:" + currentX + ", currentY:" + currentY);
            float rateX = currentX / (screenW * 1.0f);
            float rateY = currentY / (screenH * 1.0f);
            // Landscape video maps directly, whatever the full screen flag.
            if (videoW > videoH) {
                // horizontal
                mX[i] = (int) (videoW * rateX);
                mY[i] = (int) (videoH * rateY);
            } else {
                // portrait
                if (isFullscreen) {
                    mX[i] = (int) (videoW * rateX);
                    mY[i] = (int) (videoH * rateY);
                } else {
                    mX[i] = (int) (videoW * (1.0f - rateY));
                    mY[i] = (int) (videoH * rateX);
                }
            }
            // Only Y is clamped at zero; X and the upper bounds are not clamped.
            if (mY[i] < 0) {
                mY[i] = 0;
            }
            SWLog.d(17, "onTouchEvent, mX:" + mX[i] + ", mY:" + mY[i]);
            mForce[i] = event.getPressure(i);
        }
    }

    /**
     * Returns true only when it sent an absolute position. That needs the left button up, plus a
     * move of at least three pixels on some axis since the last send or ADJUST_MOUSE_TIME passed
     * since the last re-arm, plus the first-move flag set. For example, at (100, 200) after a send
     * at (98, 200) with 10 s elapsed, gapX is 2 and gapY 0, so nothing is sent.
     */
    private boolean adjustMouseCursor(int buttons, int[] mX, int[] mY) {
        long gap = System.currentTimeMillis() - mMouseHandlerTime;
        int gapX = Math.abs(mX[0] - mLastAdjustX);
        int gapY = Math.abs(mY[0] - mLastAdjustY);
        int time1 = 3;

        SWLog.d(16, "adjustMouseCursor gap: " + gap + ", mIsMouseFirstMove: "
                + mIsMouseFirstMove + ", buttons: " + buttons + ", gapX: " + gapX + ", gapY: " + gapY + ", time1: " + time1
                + ", time2: " + Util.getAdjustMouseCursorTime() + ", mMouseHandlerTime: " + mMouseHandlerTime + ", mIsMouseLeftDown: " + mIsMouseLeftDown);
        if (!mIsMouseLeftDown && ((gapX >= time1) || (gapY >= time1) || (gap >= ADJUST_MOUSE_TIME))) {
            // Once the configured adjust time has passed, the flag is re-armed and the timer
            // restarted; this is the only place the flag is set again, so without it just one
            // absolute position would ever be sent.
            if (gap > Util.getAdjustMouseCursorTime()) {
                mIsMouseFirstMove = true;
                mMouseHandlerTime = System.currentTimeMillis();
            }
            // adjust cursor location
            if (mIsMouseFirstMove) {
                mLastAdjustX = mX[0];
                mLastAdjustY = mY[0];
                SWLog.d(16, "adjustMouseCursor send adjust x: " + mX[0] + ", y: " + mY[0]);
                // Sends value 24 with the position, the same call the touch path makes before a
                // press.
                swDataSource.sendInputGameController(0, 0, 24, 0, 0, mX[0], mY[0],
                        0, 0);
                mIsMouseFirstMove = false;
                return true;
            }
        }
        return false;
    }

    /**
     * 处理鼠标事件
     *
     * @param event MotionEvent
     * @param videoSize 视频大小
     * @param isFullscreen 当前横竖屏
     */
    public boolean handleMouse(MotionEvent event, Point videoSize, boolean isFullscreen) {
        // Maps the button state and scroll of a mouse event to a sendInputGameController call and
        // returns whether the event was handled. A press is sent as action 1 with a per-button
        // code. A release is found by comparing with the previous button state, since the state is
        // then empty. Scrolling sends buttons 21 with action 1 for a negative vertical scroll and
        // 2 otherwise.
        int action = -1;
        int buttons = -1;
        boolean condition = false;
        switch (event.getButtonState()) {
            case MotionEvent.BUTTON_PRIMARY: {
                //左键按下
                SWLog.d(16, "left mouse button down");
                // With the primary button held only scrolling is handled; returning here skips
                // recording the button state at the end.
                if (event.getAction() != MotionEvent.ACTION_SCROLL) {
                    return false;
                }
                SWLog.d(16, "middle mouse move");
                float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (vScroll < MIN_VSCROLL_VALUE) {
                    action = 1;
                } else {
                    action = 2;
                }
                buttons = 21;
                condition = true;
                break;
            }
            case MotionEvent.BUTTON_SECONDARY:
            case MotionEvent.BUTTON_BACK: {
                SWLog.d(16, "right mouse button down");
                action = 1;
                buttons = 20;
                condition = true;
                break;
            }
            case MotionEvent.BUTTON_TERTIARY: {
                SWLog.d(16, "middle mouse button down");
                action = 1;
                buttons = 23;
                condition = true;
                break;
            }
            default: {
                if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                    SWLog.d(16, "middle mouse move");
                    float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    if (vScroll < MIN_VSCROLL_VALUE) {
                        action = 1;
                    } else {
                        action = 2;
                    }
                    buttons = 21;
                    condition = true;

                    // 滚动幅度较大时额外补发滚动事件
                    if (Math.abs((int) Math.abs(vScroll)) > MID_VSCROLL_VALUE) {
                        // Runs getAdjustMouseHover() - 1 extra sends when the truncated scroll
                        // magnitude exceeds two: vScroll -3.0 with a setting of 4 gives three
                        // extra sends plus the normal one below, while 2.7 truncates to 2 and
                        // gives none. Each send is followed by a 50 ms sleep that blocks the
                        // calling thread.
                        for (int i = 1; i < Util.getAdjustMouseHover(); i++) {
                            SWLog.d(16, "handleMouse send1 action：" + action + ", buttons: " + buttons + ", vscroll: " + Util.getAdjustMouseHover());
                            swDataSource.sendInputGameController(0, action, buttons, 0, 0, 0, 0, 0, 0);
                            Util.sleep(SCROLL_SLEEP_TIME);
                        }
                    }
                } else {
                    // No button and no scroll: the previous button state tells which button was
                    // just released.
                    switch (mLastMouseAction) {
                        case MotionEvent.BUTTON_PRIMARY: {
                            SWLog.d(16, "left mouse button up");
                            return false;
                        }
                        case MotionEvent.BUTTON_SECONDARY:
                        case MotionEvent.BUTTON_BACK: {
                            SWLog.d(16, "right mouse button up");
                            action = 2;
                            buttons = 20;
                            condition = true;
                            break;
                        }
                        case MotionEvent.BUTTON_TERTIARY: {
                            SWLog.d(16, "middle mouse button up");
                            action = 2;
                            buttons = 23;
                            condition = true;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                break;
            }
        }

        // Sends only for a recognized case; the position is refreshed and the cursor may be moved
        // first, so the button event applies at the pointer.
        if (condition && (swDataSource != null) && (action >= 0) && (buttons > 0)) {
            handlerMotionEvent(event, videoSize, isFullscreen);
            adjustMouseCursor(buttons, mX, mY);
            if (buttons == 19) {
                if (action == 2) {
                    mIsMouseLeftDown = false;
                } else {
                    mIsMouseLeftDown = true;
                }
            }
            // Scroll is always sent; other buttons only when the action differs from the last one
            // sent. A right press sends 1, later events while held repeat 1 and are skipped, and
            // the release sends 2.
            if ((buttons == 21) || (mLastAction != action) && (buttons != 19)) {
                SWLog.d(16, "handle aMouse sendction：" + action + ", buttons: " + buttons);
                swDataSource.sendInputGameController(0, action, buttons, 0, 0, 0, 0, 0, 0);
            }
            // After a scroll mLastAction becomes 2, so a press that follows a scroll is not
            // suppressed as a repeat.
            if (buttons == 21) {
                mLastAction = 2;
            } else {
                mLastAction = action;
            }
        }
        // Recorded for release detection on the next call, also when nothing was sent.
        mLastMouseAction = event.getButtonState();

        return condition;
    }

}
