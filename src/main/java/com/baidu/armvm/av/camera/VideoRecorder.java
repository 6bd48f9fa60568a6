/*
 * Worker thread that takes raw frames from a queue filled by the camera and feeds them one at a
 * time to its VideoEncoder. The constructor builds and prepares the encoder, whose successful
 * start sets isStart and notifies lock; run waits on lock while not started, otherwise polls the
 * queue every 10 ms, trims backlog, rotates each frame and encodes it. release sets isExit,
 * discards the queue, stops the codec and notifies lock so a waiting run loop can end.
 */
package com.baidu.armvm.av.camera;

import com.baidu.armvm.av.AVCallback;
import com.baidu.armvm.av.AVState;
import com.baidu.armvm.av.AVUtils;

import java.util.Vector;

public class VideoRecorder extends Thread {

    private static final String TAG = "VideoRecorder";

    /**
     * Zero-length array used only as the monitor for wait and notifyAll.
     */
    private final Object[] lock = new Object[0];

    private volatile boolean isStart = false;

    // 退出编码线程标志
    private volatile boolean isExit = false;

    private VideoEncoder mEncoder;

    /**
     * 待编码的帧队列
     */
    private Vector<byte[]> frameBytes;

    private AVCallback avCallback;

    VideoRecorder(int width, int height, int frameRate, AVCallback avCallback) {
        super.setName(TAG + "Thread#" + hashCode());
        this.avCallback = avCallback;
        frameBytes = new Vector<>();
        mEncoder = new VideoEncoder(this, width, height, frameRate);
        mEncoder.setAvCallback(avCallback);
        mEncoder.prepare();
    }

    synchronized void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    synchronized boolean isStarted() {
        return isStart;
    }

    void unlock() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    void clearFrames() {
        if (frameBytes != null) {
            frameBytes.clear();
        }
    }

    void addFrame(byte[] data) {
        // Frames are ignored once release has run.
        if (frameBytes == null || isExit) {
            return;
        }
        AVUtils.handlerDebugLog("VideoEncoder addFrame frameBytes.size():" + frameBytes.size());
        frameBytes.add(data);
    }

    @Override
    public void run() {
        super.run();

        //一次性分配出缓存，避免读写缓存的无谓的内存开销
        byte[] realFrame = null;
        while (!isExit) {
            // A shared video state of 2 is advanced to 3 on any pass that finds it.
            if (2 == AVState.getsVideoState()) {
                AVState.setsVideoState(3);
            }
            // 编码器未启动时等待唤醒
            if (!isStart) {
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                    }
                    continue;
                }
            }
            // Local copy because release can null the field at any time.
            Vector<byte[]> frames = frameBytes;
            if (null == frames || frames.isEmpty()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    AVUtils.handlerLog("VideoEncoder VideoRecorder sleep exception" + e.getMessage());
                }
                continue;
            }

            byte[] data;
            synchronized (frames) {
                int size = frames.size();

                // Above 40 queued frames the oldest are dropped down to 15, so 41 frames become 15
                // and taking the next one leaves 14.
                if (size > 40) {
                    while (size > 15) {
                        frames.remove(0);
                        size = frames.size();
                    }
                }
                // The queue may have been cleared between the emptiness check above and taking its
                // lock.
                if (frames.isEmpty()) {
                    continue;
                }
                data = frames.remove(0);
            }

            if (data != null && data.length > 0) {
                // Allocated once from the first frame's length and reused as the rotation output
                // for every later frame.
                if (realFrame == null) {
                    realFrame = new byte[data.length];
                }
                if (mEncoder != null) {
                    try {
                        // Rotation may resize and restart the codec before the rotated frame is
                        // encoded.
                        mEncoder.yuv420RotateDegrees(data, realFrame);
                        //这里进行编码，然后frame再通过avCallback进行输出
                        mEncoder.encodeFrame(realFrame);
                    } catch (Exception e) {
                        AVUtils.handlerLog("VideoEncoder VideoRecorder exception" + e.getMessage());
                    }
                }
            }
        }
    }

    void release() {
        //停止录制线程
        isExit = true;
        frameBytes.clear();
        frameBytes = null;

        // The notify after stopping the codec wakes a run loop blocked in wait so it sees isExit
        // and ends.
        mEncoder.stopMediaCodec();

        synchronized (lock) {
            lock.notifyAll();
        }
        this.mEncoder = null;
    }

}
