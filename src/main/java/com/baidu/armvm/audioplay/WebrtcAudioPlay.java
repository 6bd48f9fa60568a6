/*
 * Declares no members and does not extend AAudioPlay.
 */
package com.baidu.armvm.audioplay;

public class WebrtcAudioPlay {

}
