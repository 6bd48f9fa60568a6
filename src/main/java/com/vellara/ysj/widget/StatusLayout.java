package com.vellara.ysj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.dranevel.app.R;

/**
 * 状态布局（网络错误，异常错误，空数据）：盖在内容之上显示
 */
public final class StatusLayout extends FrameLayout {

    /** 提示布局 */
    private View mMainLayout;
    private ImageView mIconView;
    private TextView mTextView;
    private TextView mRetryView;
    private View mProgressView;

    /** 重试监听 */
    private OnRetryListener mListener;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示
     */
    public void show() {
        if (mMainLayout == null) {
            mMainLayout = LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, this, false);
            mIconView = mMainLayout.findViewById(R.id.iv_status_icon);
            mTextView = mMainLayout.findViewById(R.id.tv_status_text);
            mRetryView = mMainLayout.findViewById(R.id.tv_status_retry);
            mProgressView = mMainLayout.findViewById(R.id.pb_status_loading);
            OnClickListener retry = view -> {
                if (mListener != null) {
                    mListener.onRetry(this);
                }
            };
            mMainLayout.setOnClickListener(retry);
            mRetryView.setOnClickListener(retry);
            addView(mMainLayout);
        }
        mMainLayout.setVisibility(VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (mMainLayout != null) {
            mMainLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * 是否显示了
     */
    public boolean isShow() {
        return mMainLayout != null && mMainLayout.getVisibility() == VISIBLE;
    }

    public void setIcon(@DrawableRes int id) {
        mIconView.setImageResource(id);
        mIconView.setVisibility(id != 0 ? VISIBLE : GONE);
    }

    public void setHint(CharSequence text) {
        mTextView.setText(text);
    }

    public void setRetryText(CharSequence text) {
        mRetryView.setText(text);
        mRetryView.setVisibility(text != null ? VISIBLE : GONE);
    }

    public void setLoading(boolean loading) {
        mProgressView.setVisibility(loading ? VISIBLE : GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mListener = listener;
    }

    /**
     * 重试监听器
     */
    public interface OnRetryListener {

        /**
         * 点击了重试
         */
        void onRetry(StatusLayout layout);
    }
}
