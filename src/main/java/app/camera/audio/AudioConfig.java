package app.camera.audio;

public class AudioConfig {
    public int bitRate = 64000;
    public int sampleRate = 16000;
    public int channelCount = 1;
    public boolean isSaveAudioData;
}
