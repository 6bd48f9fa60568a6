package com.vellara.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.vellara.base.action.AnimAction;

/**
 * PopupWindow 技术基类
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>>
            implements View.OnClickListener {

        private final Context mContext;
        private BasePopupWindow mPopupWindow;
        private View mContentView;

        private int mAnimStyle = AnimAction.ANIM_DEFAULT;
        private int mGravity = Gravity.NO_GRAVITY;
        private int mXOffset;
        private int mYOffset;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int id) {
            return setContentView(LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            return (B) this;
        }

        public B setAnimStyle(int id) {
            mAnimStyle = id;
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        public B setXOffset(int offset) {
            mXOffset = offset;
            return (B) this;
        }

        public B setYOffset(int offset) {
            mYOffset = offset;
            return (B) this;
        }

        public BasePopupWindow create() {
            if (mContentView == null) {
                throw new IllegalArgumentException("are you ok?");
            }
            mPopupWindow = new BasePopupWindow(mContext);
            mPopupWindow.setContentView(mContentView);
            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            mPopupWindow.setWidth(params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mAnimStyle != AnimAction.ANIM_DEFAULT) {
                mPopupWindow.setAnimationStyle(mAnimStyle);
            }
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            return mPopupWindow;
        }

        public void showAsDropDown(View anchor) {
            if (mPopupWindow == null) {
                create();
            }
            mPopupWindow.showAsDropDown(anchor, mXOffset, mYOffset, mGravity);
        }

        public boolean isShowing() {
            return mPopupWindow != null && mPopupWindow.isShowing();
        }

        public void dismiss() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }

        public BasePopupWindow getPopupWindow() {
            return mPopupWindow;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return mContentView.findViewById(id);
        }

        public void setOnClickListener(@IdRes int... ids) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(this);
            }
        }

        public void setOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {}

        public Context getContext() {
            return mContext;
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        public String getString(@StringRes int id, Object... formatArgs) {
            return mContext.getString(id, formatArgs);
        }
    }
}
