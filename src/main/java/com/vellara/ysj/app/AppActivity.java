package com.vellara.ysj.app;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseActivity;
import com.vellara.base.BaseDialog;
import com.dranevel.app.R;

import okhttp3.Call;

/**
 * Activity 业务基类
 */
public abstract class AppActivity extends BaseActivity
        implements OnHttpListener<Object> {

    /** 状态栏沉浸 */
    private ImmersionBar mImmersionBar;

    /** 加载对话框 */
    private BaseDialog mDialog;

    /** 标题栏（布局中 include 了 title_bar 时） */
    private View mTitleBar;

    @Override
    protected void initLayout() {
        super.initLayout();
        mTitleBar = findViewById(R.id.title_bar);
        if (mTitleBar != null) {
            View leftView = findViewById(R.id.tv_title_left);
            View rightView = findViewById(R.id.tv_title_right);
            if (leftView != null) {
                leftView.setOnClickListener(this::onLeftClick);
            }
            if (rightView != null) {
                rightView.setOnClickListener(this::onRightClick);
            }
            onTitleChanged(getTitle(), 0);
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (mTitleBar != null) {
                ImmersionBar.setTitleBar(this, mTitleBar);
            }
        }
    }

    /**
     * 是否使用沉浸式状态栏
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @NonNull
    public ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig();
        }
        return mImmersionBar;
    }

    /**
     * 初始化沉浸式状态栏
     */
    @NonNull
    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this)
                // 默认状态栏字体颜色为黑色
                .statusBarDarkFont(true)
                // 指定导航栏背景颜色
                .navigationBarColor(android.R.color.white);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 设置标题栏的右图标
     */
    public void setRightIcon(@DrawableRes int id) {
        TextView rightView = findViewById(R.id.tv_title_right);
        if (rightView != null) {
            rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
        }
    }

    /**
     * 标题栏左边的 View 被点击了
     */
    public void onLeftClick(View view) {
        onBackPressed();
    }

    /**
     * 标题栏右边的 View 被点击了
     */
    public void onRightClick(View view) {}

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(@StringRes int id) {
        toast(getString(id));
    }

    /**
     * 当前加载对话框是否在显示中
     */
    public boolean isShowDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 显示加载对话框（可在子线程调用）
     */
    public void showDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::showDialog);
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new BaseDialog.Builder<BaseDialog.Builder<?>>(this)
                    .setContentView(R.layout.wait_dialog)
                    .setCancelable(false)
                    .create();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 隐藏加载对话框（可在子线程调用）
     */
    public void hideDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::hideDialog);
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (isShowDialog()) {
            mDialog.dismiss();
        }
    }

    /**
     * {@link OnHttpListener}：请求开始显示加载对话框，结束时隐藏，失败时提示原因
     */
    @Override
    public void onStart(Call call) {
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {}

    @Override
    public void onFail(Exception e) {
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        if (isShowDialog()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }
}
