package com.vellara.ysj.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载
 */
public final class GlideUtils {

    private GlideUtils() {}

    public static void load(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }
}
