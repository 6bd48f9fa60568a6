/*
 * Callback pair that reports a downloaded image's bytes or a failure message.
 */
package com.nortetec.base.http;

public interface IHttp {
    void onGameScreenshots(String iFileName, byte[] tBuffer); //图片下载成功回调
    void onGameScreenshotsFail(String error); //图片下载失败回调
}
