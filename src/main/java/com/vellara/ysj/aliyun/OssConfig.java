package com.vellara.ysj.aliyun;

/**
 *  description : Oss上传凭证（STS）
 */
public class OssConfig {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    @Override
    public String toString() {
        return "OssConfig{accessKeyId='" + accessKeyId + "', securityToken='" + securityToken + "'}";
    }
}
