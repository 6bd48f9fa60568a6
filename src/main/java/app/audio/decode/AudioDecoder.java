/*
 * Wraps an Android MediaCodec audio decoder. configure builds and configures the codec from an
 * AudioFormatInfo, start2 starts it along with a background thread, and stop tears both down and
 * drops the callback. decode does not feed the codec: it copies each input array into a new
 * ByteBuffer and hands it straight to the DataCallback. So setCallback must come before decode,
 * and configure before start2.
 */
package app.audio.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class AudioDecoder {

    protected MediaCodec codec;
    private DecodeThread decodeThread;
    protected DataCallback callback;

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null for null input. Csd buffers are added in list order as csd-0, csd-1 and so on,
     * and KEY_IS_ADTS 0 declares that input frames carry no ADTS headers.
     */
    public MediaFormat createFormat(AudioFormatInfo formatInfo){
        MediaFormat format = null;
        if(formatInfo!=null){
            format = MediaFormat.createAudioFormat(formatInfo.getMimeType(),formatInfo.getSampleRate(), formatInfo.getChannelCount());
            format.setInteger(MediaFormat.KEY_IS_ADTS, 0);
            List<byte[]> csdBuffers = formatInfo.getCsdBuffers();
            for (int i = 0; csdBuffers != null && i < csdBuffers.size(); i++) {
                format.setByteBuffer("csd-" + i, ByteBuffer.wrap(csdBuffers.get(i)));
            }
        }
        return format;
    }

    /**
     * Leaves codec unchanged for a null or empty MIME type, or when creation throws; the
     * IOException is only printed.
     */
    protected void createDecoder(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            try {
                codec = MediaCodec.createDecoderByType(mimeType);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void start2(){
        if(codec!=null){
            codec.start();
            decodeThread = new DecodeThread("audioPlayThread");
            decodeThread.start();
        }
    }

    public void configure(AudioFormatInfo formatInfo){
        if(formatInfo==null) return;
        createDecoder(formatInfo.getMimeType());
        MediaFormat format = createFormat(formatInfo);
        if(codec!=null&&format!=null){
            codec.configure(format,null,null,0);
        }
    }

    public boolean decode(byte[] data,long ts){
        synchronized (data) {
            // After the put, flip sets position to 0 and limit to data.length, so a 300-byte input
            // reaches the callback with 300 bytes remaining.
            ByteBuffer buffer = ByteBuffer.allocate(data.length);
            buffer.put(data);
            ((Buffer) buffer).flip();
            callback.onData(buffer);
        }
        return false;
    }

    /**
     * Stops the thread before the codec. stop and release sit in separate try blocks so a failing
     * stop still lets release run.
     */
    public void stop() {
        if (decodeThread != null) {
            decodeThread.requestStop();
            decodeThread = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Log.e("AAudioDecode", "Media decoder stop failed", e);
            }
            try {
                codec.release();
            } catch (Exception e) {
                Log.e("AAudioDecode", "Media decoder release failed", e);
            }
            codec = null;
        }

        callback = null;

    }

    private class DecodeThread extends Thread {
        private volatile boolean running = true;

        public DecodeThread(String name) {
            super(name);
        }

        public void requestStop() {
            running = false;
            try {
                join(2000);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void run() {
            // spins until requestStop() is called
            while (running) {
            }
        }
    }
}
