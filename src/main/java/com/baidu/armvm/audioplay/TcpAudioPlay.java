/*
 * Adds nothing to AAudioPlay, so it plays PCM exactly as the base class does.
 */
package com.baidu.armvm.audioplay;

public class TcpAudioPlay extends AAudioPlay {
}
