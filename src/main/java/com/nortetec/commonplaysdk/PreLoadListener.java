package com.nortetec.commonplaysdk;

/**
 * core sdk回调
 * Core SDK callback
 */
public interface PreLoadListener {
    /**
     * Receives the core SDK's result code and message unchanged.
     */
    void onLoad(int ret, String msg);
}
