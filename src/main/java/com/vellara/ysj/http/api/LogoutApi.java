/*
 * Names the logout endpoint; the request carries no fields of its own.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 注销登录api
 */
public final class LogoutApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/logout";
    }

}
