/*
 * HttpData with no typed data, carrying a token string exposed by getToken.
 */
package com.vellara.ysj.http.model;

public class AccountTokenData extends HttpData<Void> {

    private String token;

    public String getToken() {
        return token;
    }
}
