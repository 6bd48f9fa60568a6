package com.smart.base;

public interface ConnectionCallback {
    void onCode(int code);

    void onMessage(String type);

    void onData(String data, String code);

    void onClose(String data);

    void onInfo(String data, String code);

}
