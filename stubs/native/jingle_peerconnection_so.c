/*
 * Stand-in for the WebRTC native library (libjingle_peerconnection_so of org.webrtc, which the SDK
 * uses in place of the vendor's libjingle_peerconnection_mci_so), which is not rebuilt:
 * it lets the SDK's preload load "the WebRTC library" and run org.webrtc's
 * PeerConnectionFactory.initialize (the three natives below do nothing). It holds no WebRTC:
 * creating a PeerConnectionFactory (the p2p and gw stream modes) still fails; the tcp stream mode
 * plays through the libmci stand-in.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_org_webrtc_PeerConnectionFactory_nativeInitializeAndroidGlobals(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL Java_org_webrtc_PeerConnectionFactory_nativeInitializeFieldTrials(JNIEnv *env, jclass c, jstring trials) {
}

JNIEXPORT void JNICALL Java_org_webrtc_PeerConnectionFactory_nativeDeleteLoggable(JNIEnv *env, jclass c) {
}
