package com.vellara.ysj.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转文件绝对路径：file:// 直接取路径；content:// 复制到应用缓存目录后返回副本路径
 */
public final class UriToPathUtil {

    private UriToPathUtil() {}

    public static String getAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = queryName(context, uri);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name != null) {
            name = new File(name).getName();
            if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                name = null;
            }
        }
        File file = new File(context.getCacheDir(), name != null ? name : String.valueOf(System.currentTimeMillis()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    private static String queryName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
