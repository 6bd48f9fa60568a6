/*
 * Inherits all of the MediaCodec audio decoding unchanged and adds no members.
 */
package com.baidu.armvm.audiodecode;

public class TcpAudioDecode extends AAudioDecode {
}
