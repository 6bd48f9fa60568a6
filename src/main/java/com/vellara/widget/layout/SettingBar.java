package com.vellara.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 设置条：可点击的一行，内容由布局给出
 */
public class SettingBar extends FrameLayout {

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
