package com.hjq.window.draggable;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.hjq.window's SpringBackDraggable (not served): the view follows the finger and,
 * when let go, springs back to the nearer side of its parent (left/right when horizontal,
 * top/bottom otherwise). A touch that does not move stays a click.
 */
public class SpringBackDraggable {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    private final int mOrientation;
    private boolean mAllowMoveToScreenNotch = true;

    public SpringBackDraggable(int orientation) {
        mOrientation = orientation;
    }

    public void setAllowMoveToScreenNotch(boolean allow) {
        mAllowMoveToScreenNotch = allow;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void start(View view) {
        final float[] down = new float[4];
        final boolean[] moved = new boolean[1];
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down[0] = event.getRawX();
                    down[1] = event.getRawY();
                    down[2] = v.getTranslationX();
                    down[3] = v.getTranslationY();
                    moved[0] = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - down[0];
                    float dy = event.getRawY() - down[1];
                    if (Math.abs(dx) + Math.abs(dy) > 10) {
                        moved[0] = true;
                    }
                    v.setTranslationX(down[2] + dx);
                    v.setTranslationY(down[3] + dy);
                    return moved[0];
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (moved[0]) {
                        springBack(v);
                    }
                    return moved[0];
                default:
                    return false;
            }
        });
    }

    private void springBack(View view) {
        View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        if (mOrientation == ORIENTATION_HORIZONTAL) {
            float x = view.getLeft() + view.getTranslationX();
            float target = x + view.getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - view.getWidth();
            view.animate().translationX(target - view.getLeft()).start();
        } else {
            float y = view.getTop() + view.getTranslationY();
            float target = y + view.getHeight() / 2f < parent.getHeight() / 2f ? 0 : parent.getHeight() - view.getHeight();
            view.animate().translationY(target - view.getTop()).start();
        }
    }
}
