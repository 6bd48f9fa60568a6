package com.vellara.ysj.other;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘状态监听（根据可见区域的变化判断）
 */
public final class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mContentView;
    private SoftKeyboardStateListener mListener;
    private boolean mSoftKeyboardOpened;

    public static KeyboardWatcher with(Activity activity) {
        return new KeyboardWatcher(activity);
    }

    private KeyboardWatcher(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        mContentView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = mContentView.getRootView().getHeight();
        int heightDifference = screenHeight - rect.bottom;
        // 可见区域缩小超过屏幕的四分之一即认为软键盘弹出
        boolean opened = heightDifference > screenHeight / 4;
        if (opened == mSoftKeyboardOpened) {
            return;
        }
        mSoftKeyboardOpened = opened;
        if (mListener == null) {
            return;
        }
        if (opened) {
            mListener.onSoftKeyboardOpened(heightDifference);
        } else {
            mListener.onSoftKeyboardClosed();
        }
    }

    public void setListener(SoftKeyboardStateListener listener) {
        mListener = listener;
    }

    /**
     * 软键盘状态监听器
     */
    public interface SoftKeyboardStateListener {

        void onSoftKeyboardOpened(int keyboardHeight);

        void onSoftKeyboardClosed();
    }
}
