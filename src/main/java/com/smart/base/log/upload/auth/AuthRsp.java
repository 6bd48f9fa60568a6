/*
 * Carries the result of the token request: code and message come from BaseRsp, and AuthData holds
 * the access key pair that LogUploadHelper caches for signing uploads.
 */
package com.smart.base.log.upload.auth;

import com.smart.base.log.upload.BaseRsp;

import java.io.Serializable;

/**
 * Overrides the BaseRsp data accessors with a field typed as AuthData, so callers such as
 * uploadLog read the keys without a cast.
 */
public class AuthRsp extends BaseRsp<AuthRsp.AuthData> implements Serializable {

    private AuthData data;

    public static class AuthData implements Serializable {
        private String accessKey;
        private String accessSecretKey;

        public String getAccessKey() {
            return accessKey;
        }

        public String getAccessSecretKey() {
            return accessSecretKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public void setAccessSecretKey(String accessSecretKey) {
            this.accessSecretKey = accessSecretKey;
        }

        /**
         * Prints both keys in full, including the secret.
         */
        @Override
        public String toString() {
            return "RspData{" +
                    "accessKey='" + accessKey + '\'' +
                    ", accessSecretKey='" + accessSecretKey + '\'' +
                    '}';
        }
    }

    @Override
    public AuthData getData() {
        return data;
    }

    @Override
    public void setData(AuthData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AuthRsp{" +
                "data=" + data +
                '}';
    }
}
