/*
 * Receives an error as an integer code plus a message string.
 */
package com.smart.base;

public interface ErrorCallback {
    void onError(int i, String message);
}
