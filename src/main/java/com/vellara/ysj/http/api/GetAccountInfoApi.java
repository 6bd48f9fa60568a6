package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 获取用户信息
 */
public final class GetAccountInfoApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/user/info";
    }

    public final static class Bean {

        private int userId;
        private String userName;
        private String nickName;
        private String phoneNumber;
        /** 头像（相对路径） */
        private String avatar;
        private String email;
        /** 0 男 1 女 */
        private String sex;
        /** 登录凭证，仅由客户端保存（多账号切换） */
        private String token;

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        public String getSex() {
            return sex;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
