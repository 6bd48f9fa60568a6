/*
 * Uploads a new avatar image; the File set through setImage is the request's only field.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

import java.io.File;

/**
 *  description : 更新头像Api
 */
public final class UpdateAvatarApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/user/up/avatar";
    }

    public UpdateAvatarApi setImage(File image) {
        this.image = image;
        return this;
    }

    private File image;
}
