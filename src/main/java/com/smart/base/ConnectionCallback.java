/*
 * Receives connection events through five required methods; every default method forwards its
 * arguments to one of them, so an implementer supplies onCode, onMessage, onData, onClose and
 * onInfo and overrides a default only to tell its event apart.
 */
package com.smart.base;

public interface ConnectionCallback {
    void onCode(int code);

    void onMessage(String type);

    void onData(String data, String code);

    void onClose(String data);

    void onInfo(String data, String code);

    default void onEvent(String data, String code) { onData(data, code); }

    default void onStatusEvent(String data, String code) { onInfo(data, code); }

    default void onVideoCodecChanged(String codec) { onClose(codec); }

    default void onCodecTypeChanged(String codec) { onClose(codec); }

    default void onMimeType(String codec) { onClose(codec); }

    default void onErrorCode(int code) { onCode(code); }

    default void onError(int code) { onCode(code); }

    default void onDisconnect(int code) { onCode(code); }

    default void onRequest(String type) { onMessage(type); }
}
