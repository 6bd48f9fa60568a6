/*
 * Callback type stored by AAudioPlay for its subclasses; it declares no methods.
 */
package com.baidu.armvm.audioplay;

public interface IAudioPlayCallBack {
}
