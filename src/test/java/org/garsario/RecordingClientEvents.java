package org.garsario;

import java.util.concurrent.BlockingQueue;

import org.webrtc.DataChannel;

/** A viewer's MediaStreamClientEvents that keeps the connection errors it is told. */
class RecordingClientEvents implements MediaStream.MediaStreamClientEvents {
    private final BlockingQueue<String> errors;

    RecordingClientEvents(BlockingQueue<String> errors) {
        this.errors = errors;
    }

    @Override
    public void onConnectedError(String sessionId, String errorMessage) {
        errors.add(errorMessage);
    }

    @Override public void onAudioOpen() {}
    @Override public void onCameraOpen() {}
    @Override public void onChannelConnect() {}
    @Override public void onChannelData(DataChannel.Buffer buffer, String sessionId) {}
    @Override public void onSelectedCandidatePairChanged(String localType, String remoteType, String sessionId) {}
    @Override public void onFirstFrameRendered() {}
    @Override public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {}
    @Override public void onIceConnected(String sessionId) {}
    @Override public void onIceDisconnected(String sessionId) {}
    @Override public void onDisConnected(String sessionId) {}
    @Override public void onStatsDeliverd(String statsInfo) {}
    @Override public String onNatsData(String topic, String message) { return ""; }
    @Override public void onSimpleLog(String logInfo, ClustersSurfaceView.TerminalType type) {}
    @Override public void onAuthResult(String sessionId, int code, String message) {}
    @Override public void onVideoInfo(String videoinfo) {}
}
