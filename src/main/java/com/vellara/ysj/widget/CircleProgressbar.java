package com.vellara.ysj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 圆形倒计时进度条（如开屏广告的“跳过”）：在设定的时长里把进度从 0 走到 100（或反向），
 * 每走一步回调一次进度
 */
public class CircleProgressbar extends AppCompatTextView implements Runnable {

    /** 进度类型 */
    public enum ProgressType {
        /** 顺数进度，从 0 到 100 */
        COUNT,
        /** 倒数进度，从 100 到 0 */
        COUNT_BACK
    }

    /** 每走 1% 的间隔由总时长决定 */
    private static final int PROGRESS_STEPS = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private int mOutLineColor;
    private int mInCircleColor;
    private int mProgressColor;
    private int mProgressLineWidth = 8;
    private ProgressType mProgressType = ProgressType.COUNT;
    private long mTimeMillis = 3000;
    private int mProgress;

    private int mListenerWhat;
    private OnCountdownProgressListener mListener;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
    }

    public void setOutLineColor(int color) {
        mOutLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        mInCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        mProgressLineWidth = width;
        invalidate();
    }

    public void setProgressType(ProgressType type) {
        mProgressType = type;
    }

    public void setTimeMillis(long timeMillis) {
        mTimeMillis = timeMillis;
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        mListenerWhat = what;
        mListener = listener;
    }

    /**
     * 重新开始
     */
    public void reStart() {
        removeCallbacks(this);
        mProgress = mProgressType == ProgressType.COUNT ? 0 : PROGRESS_STEPS;
        postDelayed(this, mTimeMillis / PROGRESS_STEPS);
    }

    /**
     * 停止
     */
    public void stop() {
        removeCallbacks(this);
    }

    @Override
    public void run() {
        mProgress += mProgressType == ProgressType.COUNT ? 1 : -1;
        invalidate();
        if (mListener != null) {
            mListener.onProgress(mListenerWhat, mProgress);
        }
        if (mProgress > 0 && mProgress < PROGRESS_STEPS) {
            postDelayed(this, mTimeMillis / PROGRESS_STEPS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mInCircleColor);
        canvas.drawCircle(cx, cy, radius - mProgressLineWidth, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mProgressLineWidth);
        mPaint.setColor(mOutLineColor);
        canvas.drawCircle(cx, cy, radius - mProgressLineWidth / 2f, mPaint);
        mPaint.setColor(mProgressColor);
        float inset = mProgressLineWidth / 2f;
        mArcRect.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        canvas.drawArc(mArcRect, -90, 360f * mProgress / PROGRESS_STEPS, false, mPaint);
        super.onDraw(canvas);
    }

    /**
     * 进度监听
     */
    public interface OnCountdownProgressListener {

        void onProgress(int what, int progress);
    }
}
