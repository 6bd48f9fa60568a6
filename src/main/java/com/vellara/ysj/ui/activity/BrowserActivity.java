/*
 * Shows a web page inside the app for a URL passed to start(). initData shows the loading state,
 * installs the page and chrome clients, then loads the "url" extra. The page client shows the top
 * progress bar while a page loads, and on finish it hides the bar, ends any pull-to-refresh and
 * clears the status layout. On a load error it shows an error view whose retry reloads.
 * Pull-to-refresh and retry both go through reload(), and the back key steps back through the page
 * history before leaving the screen.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.vellara.ysj.action.StatusAction;
import com.vellara.ysj.aop.CheckNet;
import com.vellara.ysj.aop.Log;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.widget.BrowserView;
import com.vellara.ysj.widget.StatusLayout;
import com.dranevel.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 网页浏览界面
 */
public final class BrowserActivity extends AppActivity
        implements StatusAction, OnRefreshListener {

    /**
     * Intent extra key shared by start(), which writes the URL, and initData, which reads it back.
     */
    private static final String INTENT_KEY_IN_URL = "url";

    @CheckNet
    @Log
    public static void start(Context context, String url) {
        // A null or empty URL opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(INTENT_KEY_IN_URL, url);

        // 如果不是在 Activity 中启动的 Context
        if (!(context instanceof Activity)) {
            // Android refuses to start an activity from a non-Activity context unless this flag is
            // set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    private StatusLayout mStatusLayout;
    private ProgressBar mProgressBar;

    private SmartRefreshLayout mRefreshLayout;
    private BrowserView mBrowserView;

    @Override
    protected int getLayoutId() {
        return R.layout.browser_activity;
    }

    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.hl_browser_hint);
        mProgressBar = findViewById(R.id.pb_browser_progress);
        mRefreshLayout = findViewById(R.id.sl_browser_refresh);
        mBrowserView = findViewById(R.id.wv_browser_view);

        mBrowserView.setLifecycleOwner(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // The loading state stays up until onPageFinished calls showComplete or a load error swaps
        // in the error view.
        showLoading();

        mBrowserView.setBrowserViewClient(new AppBrowserViewClient());
        mBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(mBrowserView));

        mBrowserView.loadUrl(getString(INTENT_KEY_IN_URL));
    }

    @NonNull
    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }

    /**
     * {@link BrowserView.BrowserViewClient}
     */
    private class AppBrowserViewClient extends BrowserView.BrowserViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Posted to the activity rather than shown directly; the retry action on the error
            // view reloads the current page.
            post(() -> showError(v -> reload()));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Also ends a pull-to-refresh started by onRefresh, so the refresh spinner stops once
            // the page is done.
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.finishRefresh();
            showComplete();
        }
    }

    /**
     * {@link BrowserView.BrowserChromeClient}
     */
    private class AppBrowserChromeClient extends BrowserView.BrowserChromeClient {

        private AppBrowserChromeClient(BrowserView view) {
            super(view);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null title keeps the current screen title.
            if (title == null) {
                return;
            }
            setTitle(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (icon == null) {
                return;
            }
            // The page's own icon is not displayed; any non-null icon just puts the app logo in
            // the right icon slot.
            setRightIcon(R.mipmap.app_logo);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Mirrors WebView's 0–100 load progress on the top bar.
            mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Activity 中 WebView 处理物理返回键的时候要进行拦截，防止直接退出页面了
        if (keyCode == KeyEvent.KEYCODE_BACK && mBrowserView.canGoBack()) {
            // Returning true consumes the key, so the activity stays open while there is history
            // to go back to.
            mBrowserView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @CheckNet
    private void reload() {
        mBrowserView.reload();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        reload();
    }
}
