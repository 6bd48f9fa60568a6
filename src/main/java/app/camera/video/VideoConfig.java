package app.camera.video;

public class VideoConfig {
    public int width = 640;
    public int height = 480;
    public int bitrate = 1024 * 1024;
    public int fps = 25;
    public int iFrameInterval = 1;
    public int repeatPreviousFrameAfter;
    public boolean isSaveVideoData;
    public boolean isFacingFront = true;
}
