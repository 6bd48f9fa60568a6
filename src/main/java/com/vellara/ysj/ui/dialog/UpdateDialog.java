package com.vellara.ysj.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyLog;
import com.hjq.http.EasyUtils;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseDialog;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.http.util.MD5Util;
import com.dranevel.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 *    desc   : 升级对话框：下载安装包，校验 MD5 后安装
 */
public final class UpdateDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final TextView mNameView;
        private final View mCloseView;
        private final TextView mContentView;
        private final ProgressBar mProgressView;
        private final TextView mUpdateView;

        /** Apk 文件 MD5 值 */
        private String mFileMd5;
        /** Apk 下载地址 */
        private String mDownloadUrl;
        /** 当前是否强制更新 */
        private boolean mForceUpdate;
        /** 当前是否下载中 */
        private boolean mDownloading;
        /** 下载好的安装包 */
        private File mApkFile;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.update_dialog);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            setCancelable(false);

            mNameView = findViewById(R.id.tv_update_name);
            mContentView = findViewById(R.id.tv_update_content);
            mProgressView = findViewById(R.id.pb_update_progress);
            mUpdateView = findViewById(R.id.tv_update_update);
            mCloseView = findViewById(R.id.iv_update_close);
            setOnClickListener(mUpdateView, mCloseView);
        }

        /**
         * 设置版本名
         */
        public Builder setVersionName(CharSequence name) {
            mNameView.setText(getString(R.string.update_version_name, name));
            return this;
        }

        /**
         * 设置更新日志
         */
        public Builder setUpdateLog(CharSequence text) {
            mContentView.setText(text);
            mContentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return this;
        }

        /**
         * 设置强制更新
         */
        public Builder setForceUpdate(boolean force) {
            mForceUpdate = force;
            mCloseView.setVisibility(force ? View.GONE : View.VISIBLE);
            return this;
        }

        /**
         * 设置下载 url
         */
        public Builder setDownloadUrl(String url) {
            mDownloadUrl = url;
            return this;
        }

        /**
         * 设置文件 md5
         */
        public Builder setFileMd5(String md5) {
            mFileMd5 = md5;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            if (view == mCloseView) {
                dismiss();
            } else if (view == mUpdateView) {
                if (mApkFile != null) {
                    installApk();
                } else if (!mDownloading) {
                    downloadApk();
                }
            }
        }

        /**
         * 下载 Apk
         */
        private void downloadApk() {
            mDownloading = true;
            mCloseView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mUpdateView.setText(R.string.update_status_start);
            File file = new File(getContext().getCacheDir(), "update.apk");
            Request request = new Request.Builder().url(mDownloadUrl).build();
            EasyConfig.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    EasyLog.print(e);
                    EasyUtils.post(() -> onDownloadEnd(false));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    boolean success = false;
                    try (ResponseBody body = response.body()) {
                        if (response.isSuccessful() && body != null) {
                            long total = body.contentLength();
                            long done = 0;
                            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) != -1; ) {
                                    out.write(buffer, 0, n);
                                    done += n;
                                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                                    EasyUtils.post(() -> onDownloadProgress(progress));
                                }
                            }
                            success = mFileMd5 == null || mFileMd5.equalsIgnoreCase(MD5Util.getFileMD5(file.getPath()));
                        }
                    } catch (IOException e) {
                        EasyLog.print(e);
                    }
                    boolean result = success;
                    EasyUtils.post(() -> {
                        mApkFile = result ? file : null;
                        onDownloadEnd(result);
                    });
                }
            });
        }

        private void onDownloadProgress(int progress) {
            mUpdateView.setText(getString(R.string.update_status_running, progress));
            mProgressView.setProgress(progress);
        }

        private void onDownloadEnd(boolean success) {
            mDownloading = false;
            mProgressView.setVisibility(View.GONE);
            if (!mForceUpdate) {
                mCloseView.setVisibility(View.VISIBLE);
            }
            if (success) {
                mUpdateView.setText(R.string.update_status_successful);
                installApk();
            } else {
                mUpdateView.setText(R.string.update_status_failed);
                ToastUtils.show(getString(R.string.update_status_failed));
            }
        }

        /**
         * 安装 Apk
         */
        private void installApk() {
            Context context = getContext();
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", mApkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }
}
