package com.vellara.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 提交按钮：进度中不可点击，成功后保持，失败后延时恢复
 */
public class SubmitButton extends AppCompatButton {

    /** 原有文本 */
    private CharSequence mRecordText;

    public SubmitButton(Context context) {
        this(context, null);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示进度
     */
    public void showProgress() {
        record();
        setClickable(false);
        setText("…");
    }

    /**
     * 显示成功
     */
    public void showSucceed() {
        record();
        setClickable(false);
        setText("✓");
    }

    /**
     * 显示错误，一段时间后恢复
     */
    public void showError(long delayMillis) {
        record();
        setClickable(false);
        setText("✕");
        postDelayed(this::reset, delayMillis);
    }

    /**
     * 重置状态
     */
    public void reset() {
        if (mRecordText != null) {
            setText(mRecordText);
        }
        setClickable(true);
    }

    private void record() {
        if (mRecordText == null) {
            mRecordText = getText();
        }
    }
}
