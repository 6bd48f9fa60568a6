/*
 * Glide bitmap transformation that turns a landscape-shaped bitmap upright while the device is in
 * portrait, and leaves every other bitmap at its original orientation. The angle is worked out
 * from the context's current configuration each time transform runs. It is then applied to the
 * source through a rotation matrix.
 */
package com.vellara.ysj.http.glide;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class DynamicRotateTransformation extends BitmapTransformation {

    private Context mContext;

    public DynamicRotateTransformation(Context context) {
        mContext = context;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        float rotateRotationAngle = determineRotationAngle(toTransform);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateRotationAngle);
        // Passing true asks for filtering during the rotate. For example, a 400x300 bitmap keeps
        // its 400x300 shape in landscape, but comes back 300x400 in portrait.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    private float determineRotationAngle(Bitmap source) {
        float rotationAngle = 0f;

        // Landscape bitmap shown in portrait mode is turned upright
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                source.getWidth() > source.getHeight())
            rotationAngle = 90f;

        return rotationAngle;

    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
