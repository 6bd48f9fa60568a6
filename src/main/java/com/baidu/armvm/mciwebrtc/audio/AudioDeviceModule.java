package com.baidu.armvm.mciwebrtc.audio;

/**
 * Exposes a native audio device module through the pointer it returns.
 */
public interface AudioDeviceModule {

  /**
   * Returns a pointer to a {@code webrtc::AudioDeviceModule}.
   */
  long getNativeAudioDeviceModulePointer();

  /*** Release the native audio device module. */
  void release();

  /*** Control muting the speakers. */
  void setSpeakerMute(boolean mute);

  /*** Control muting the microphone. */
  void setMicrophoneMute(boolean mute);
}
