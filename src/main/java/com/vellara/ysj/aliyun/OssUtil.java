package com.vellara.ysj.aliyun;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

/**
 *  description : Oss客户端，凭证由服务器下发（STS）
 */
public final class OssUtil {

    /** Oss服务地址，系统属性 ysj.oss 可以改写 */
    private static final String ENDPOINT = "https://oss.files.example";

    private static OSSClient sOSSClient;

    private OssUtil() {}

    public static String getEndpoint() {
        return System.getProperty("ysj.oss", ENDPOINT);
    }

    public static OSSClient getOSSClient() {
        return sOSSClient;
    }

    public static OSSClient initOSS(Context context, String accessKeyId, String accessKeySecret, String securityToken) {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxErrorRetry(2);
        sOSSClient = new OSSClient(context.getApplicationContext(), getEndpoint(), credentialProvider, conf);
        return sOSSClient;
    }
}
