package com.vellara.ysj.app;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.dranevel.app.R;

/**
 * 带标题栏的 Fragment 业务基类
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> {

    /** 状态栏沉浸 */
    private ImmersionBar mImmersionBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View titleBar = view.findViewById(R.id.title_bar);
        if (titleBar != null) {
            View leftView = view.findViewById(R.id.tv_title_left);
            View rightView = view.findViewById(R.id.tv_title_right);
            if (leftView != null) {
                leftView.setOnClickListener(this::onLeftClick);
            }
            if (rightView != null) {
                rightView.setOnClickListener(this::onRightClick);
            }
            if (isStatusBarEnabled()) {
                ImmersionBar.setTitleBar(this, titleBar);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }

    /**
     * 是否在 Fragment 使用沉浸式
     */
    public boolean isStatusBarEnabled() {
        return false;
    }

    @NonNull
    protected ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this)
                    // 默认状态栏字体颜色为黑色
                    .statusBarDarkFont(true);
        }
        return mImmersionBar;
    }

    /**
     * 标题栏左边的 View 被点击了
     */
    public void onLeftClick(View view) {}

    /**
     * 标题栏右边的 View 被点击了
     */
    public void onRightClick(View view) {}
}
