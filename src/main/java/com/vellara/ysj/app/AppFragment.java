package com.vellara.ysj.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;

import okhttp3.Call;

/**
 * Fragment 业务基类
 */
public abstract class AppFragment<A extends AppActivity> extends Fragment
        implements View.OnClickListener, OnHttpListener<Object> {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** 根布局 */
    private View mView;

    /**
     * 获取布局 ID
     */
    protected abstract @LayoutRes int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initData();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCallbacks();
    }

    @Nullable
    @Override
    public View getView() {
        return mView;
    }

    /**
     * 获取绑定的 Activity
     */
    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        return (A) getActivity();
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return mView.findViewById(id);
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

    public Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(requireContext(), id);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    /**
     * 销毁当前 Fragment 所在的 Activity
     */
    public void finish() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.finish();
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    public void removeCallbacks() {
        HANDLER.removeCallbacksAndMessages(this);
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(@StringRes int id) {
        toast(getString(id));
    }

    public boolean isShowDialog() {
        A activity = getAttachActivity();
        return activity != null && activity.isShowDialog();
    }

    public void showDialog() {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.showDialog();
        }
    }

    public void hideDialog() {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.hideDialog();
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
}
