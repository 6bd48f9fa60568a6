package com.vellara.ysj.action;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;

/**
 * 状态布局意图
 */
public interface StatusAction {

    /**
     * 获取状态布局
     */
    StatusLayout getStatusLayout();

    /**
     * 显示加载中
     */
    default void showLoading() {
        showLayout(0, R.string.status_layout_loading, null, true, null);
    }

    /**
     * 显示加载完成
     */
    default void showComplete() {
        StatusLayout layout = getStatusLayout();
        if (layout == null || !layout.isShow()) {
            return;
        }
        layout.hide();
    }

    /**
     * 显示空提示
     */
    default void showEmpty() {
        showLayout(R.drawable.empty_view, R.string.status_layout_no_data, null, false, null);
    }

    /**
     * 显示错误提示
     */
    default void showError(StatusLayout.OnRetryListener listener) {
        showLayout(R.drawable.empty_view, R.string.status_layout_error_request,
                getStatusLayout().getContext().getString(R.string.status_layout_retry), false, listener);
    }

    /**
     * 显示自定义提示
     *
     * @param drawableId    图标（0 为不显示）
     * @param stringId      提示文本
     * @param retryText     重试按钮文本（null 为不显示按钮，点击整个布局仍会回调）
     * @param loading       是否显示加载进度
     * @param listener      点击回调
     */
    default void showLayout(@DrawableRes int drawableId, @StringRes int stringId, CharSequence retryText,
                            boolean loading, StatusLayout.OnRetryListener listener) {
        StatusLayout layout = getStatusLayout();
        layout.show();
        layout.setIcon(drawableId);
        layout.setHint(layout.getContext().getString(stringId));
        layout.setRetryText(retryText);
        layout.setLoading(loading);
        layout.setOnRetryListener(listener);
    }
}
