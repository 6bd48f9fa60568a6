/*
 * Glide model loader that sends every GlideUrl through an OkHttp Call.Factory. Factory keeps the
 * call factory and wraps it in a new OkHttpLoader each time Glide calls build. The loader passes
 * that same factory and the URL to OkHttpFetcher, which supplies the stream.
 */
package com.vellara.ysj.http.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;

public final class OkHttpLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory mFactory;

    private OkHttpLoader(Call.Factory factory) {
        mFactory = factory;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl glideUrl, int width, int height, Options options) {
        // The GlideUrl itself is the source key of this load data.
        return new LoadData<>(glideUrl, new OkHttpFetcher(mFactory, glideUrl));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Accepts every URL, so this loader never turns down a GlideUrl model.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private final Call.Factory mFactory;

        /**
         * Package-private, so only code in this package can create the factory.
         */
        Factory(Call.Factory factory) {
            mFactory = factory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpLoader(mFactory);
        }

        @Override
        public void teardown() {}
    }
}
