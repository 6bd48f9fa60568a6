package com.vellara.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

/**
 * Activity 技术基类
 */
public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    protected void initActivity() {
        initLayout();
        initView();
        initData();
    }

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

    protected void initLayout() {
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * 意图参数（没有参数时为空的 Bundle）
     */
    public Bundle getBundle() {
        Bundle bundle = getIntent().getExtras();
        return bundle != null ? bundle : new Bundle();
    }

    public String getString(String name) {
        return getBundle().getString(name);
    }

    public boolean getBoolean(String name) {
        return getBundle().getBoolean(name, false);
    }

    public Serializable getSerializable(String name) {
        return getBundle().getSerializable(name);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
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

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    /**
     * 延迟执行（可在子线程调用，回到主线程执行；界面销毁时移除）
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postAtTime(runnable, this, android.os.SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    public void removeCallbacks() {
        HANDLER.removeCallbacksAndMessages(this);
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCallbacks();
    }
}
