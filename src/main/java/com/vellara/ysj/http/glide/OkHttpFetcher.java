package com.vellara.ysj.http.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 *    desc   : 用 OkHttp 拉取 Glide 的网络图片
 */
public final class OkHttpFetcher implements DataFetcher<InputStream>, Callback {

    private final Call.Factory mFactory;
    private final GlideUrl mGlideUrl;
    private InputStream mStream;
    private ResponseBody mResponseBody;
    private DataCallback<? super InputStream> mCallback;
    private volatile Call mCall;

    public OkHttpFetcher(Call.Factory factory, GlideUrl url) {
        mFactory = factory;
        mGlideUrl = url;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder().url(mGlideUrl.toStringUrl());
        for (Map.Entry<String, String> header : mGlideUrl.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        mCallback = callback;
        mCall = mFactory.newCall(builder.build());
        mCall.enqueue(this);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        mCallback.onLoadFailed(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        mResponseBody = response.body();
        if (response.isSuccessful() && mResponseBody != null) {
            mStream = ContentLengthInputStream.obtain(mResponseBody.byteStream(), mResponseBody.contentLength());
            mCallback.onDataReady(mStream);
        } else {
            mCallback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

    @Override
    public void cleanup() {
        try {
            if (mStream != null) {
                mStream.close();
            }
        } catch (IOException ignored) {
        }
        if (mResponseBody != null) {
            mResponseBody.close();
        }
        mCallback = null;
    }

    @Override
    public void cancel() {
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
