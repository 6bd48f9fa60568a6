package com.hjq.window;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hjq.window.draggable.SpringBackDraggable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.hjq.window.EasyWindow (not served): a floating view laid over the activity's
 * content (a child of its android.R.id.content frame), placed by gravity and y offset, optionally
 * draggable.
 */
public class EasyWindow<X extends EasyWindow<?>> {

    public interface OnClickListener<V extends View> {
        void onClick(EasyWindow<?> window, V view);
    }

    private static final List<EasyWindow<?>> sWindows = new ArrayList<>();

    private final Activity mActivity;
    private View mContentView;
    private final FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private SpringBackDraggable mDraggable;

    private EasyWindow(Activity activity) {
        mActivity = activity;
    }

    public static EasyWindow<?> with(Activity activity) {
        return new EasyWindow<>(activity);
    }

    public static void cancelAll() {
        for (EasyWindow<?> window : new ArrayList<>(sWindows)) {
            window.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    public X setContentView(int layoutId) {
        mContentView = LayoutInflater.from(mActivity).inflate(layoutId, new FrameLayout(mActivity), false);
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setGravity(int gravity) {
        mParams.gravity = gravity;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setYOffset(int offset) {
        mParams.topMargin = offset;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setDraggable(SpringBackDraggable draggable) {
        mDraggable = draggable;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> X setOnClickListener(int id, OnClickListener<V> listener) {
        V view = mContentView.findViewById(id);
        view.setOnClickListener(v -> listener.onClick(this, view));
        return (X) this;
    }

    public void show() {
        if (mActivity.isFinishing() || mContentView.getParent() != null) {
            return;
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        content.addView(mContentView, mParams);
        if (mDraggable != null) {
            mDraggable.start(mContentView);
        }
        sWindows.add(this);
    }

    public void cancel() {
        if (mContentView != null && mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        sWindows.remove(this);
    }
}
