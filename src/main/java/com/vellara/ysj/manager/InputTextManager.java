package com.vellara.ysj.manager;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本输入辅助类：所有输入框都有内容时主 View 才可用
 */
public final class InputTextManager implements TextWatcher {

    /** 操作按钮的View */
    private View mView;
    /** TextView集合 */
    private final List<TextView> mViewSet = new ArrayList<>();

    public static InputTextManager with(Activity activity) {
        return new InputTextManager();
    }

    private InputTextManager() {}

    public InputTextManager addView(TextView view) {
        mViewSet.add(view);
        return this;
    }

    public InputTextManager setMain(View view) {
        mView = view;
        return this;
    }

    public InputTextManager build() {
        for (TextView view : mViewSet) {
            view.addTextChangedListener(this);
        }
        notifyChanged();
        return this;
    }

    /**
     * 通知更新
     */
    public void notifyChanged() {
        for (TextView view : mViewSet) {
            if ("".equals(view.getText().toString())) {
                mView.setEnabled(false);
                return;
            }
        }
        mView.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        notifyChanged();
    }
}
