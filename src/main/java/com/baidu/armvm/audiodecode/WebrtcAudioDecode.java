/*
 * Declares no members and does not extend AAudioDecode.
 */
package com.baidu.armvm.audiodecode;

public class WebrtcAudioDecode {
}
