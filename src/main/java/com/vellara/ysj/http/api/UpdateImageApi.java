/*
 * Uploads an image file, held as a File reference that setImage stores without checking that it
 * exists.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

import java.io.File;

/**
 *  description : 上传图片API
 */
public final class UpdateImageApi implements IRequestApi {

    @Override
    public String getApi() {
        return "update/image";
    }

    public UpdateImageApi setImage(File image) {
        this.image = image;
        return this;
    }

    private File image;
}
