package com.vellara.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 开关按钮
 */
public class SwitchButton extends SwitchCompat {

    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener((button, checked) -> {
            if (mListener != null) {
                mListener.onCheckedChanged(this, checked);
            }
        });
    }

    /**
     * 设置选中状态改变监听
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * 选中监听器
     */
    public interface OnCheckedChangeListener {

        void onCheckedChanged(SwitchButton button, boolean checked);
    }
}
