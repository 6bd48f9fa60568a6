package com.vellara.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 验证码倒计时：start() 后不可点击，每秒显示剩余秒数，结束后恢复原文本
 */
public class CountdownView extends AppCompatTextView implements Runnable {

    /** 倒计时秒数 */
    private static final int TOTAL_SECOND = 60;
    /** 秒数单位文本 */
    private static final String TIME_UNIT = "S";

    /** 记录原有的文本 */
    private CharSequence mRecordText;
    /** 当前秒数 */
    private int mCurrentSecond;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时
     */
    public void start() {
        if (mRecordText == null) {
            mRecordText = getText();
        }
        setEnabled(false);
        mCurrentSecond = TOTAL_SECOND;
        removeCallbacks(this);
        post(this);
    }

    /**
     * 结束倒计时
     */
    public void stop() {
        removeCallbacks(this);
        mCurrentSecond = 0;
        if (mRecordText != null) {
            setText(mRecordText);
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        if (mCurrentSecond == 0) {
            stop();
            return;
        }
        setText(mCurrentSecond-- + " " + TIME_UNIT);
        postDelayed(this, 1000);
    }
}
