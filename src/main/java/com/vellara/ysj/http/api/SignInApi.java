/*
 * Names the points sign-in endpoint; the request object carries no fields.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

public class SignInApi implements IRequestApi {

    public SignInApi() {
    }

    @Override
    public String getApi() {
        return "/p/points/sign";
    }

}
