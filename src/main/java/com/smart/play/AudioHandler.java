/*
 * Decodes a data source's audio frames and plays the resulting PCM. startAudio configures an
 * AacDecoder and a PcmPlayer from the source's StreamFormat. It then wires the decoder's output
 * callback to the player and starts a decode thread that pulls frames from the source and feeds
 * the decoder. The audioEnabled flag is shared by caller threads, the decode thread and the
 * decoder callback. pause and resume only flip it, so frames are skipped and PCM is dropped while
 * it is false. release stops the thread and decoder before releasing the player.
 */
package com.smart.play;

import com.smart.log.SmartLog;

import app.audio.decode.AacDecoder;
import app.audio.decode.AudioFormatInfo;
import app.audio.decode.DataCallback;
import app.audio.play.PcmPlayer;

import java.nio.ByteBuffer;

public class AudioHandler {
  protected DataSource dataSource;
  private AacDecoder audioOutput;
  private PcmPlayer audioPlayer;
  /**
   * Volatile because it is written on the caller's thread and read on the decode thread and in the
   * decoder callback.
   */
  public volatile boolean audioEnabled = false;
  private AudioDecodeThread decodeThread;

  public void resume() {
    this.audioEnabled = true;
  }

  /**
   * The decode thread is stopped, and the decoder with it, before the player is released.
   */
  public void release() {
    if (decodeThread != null) {
      decodeThread.stopThread();
      decodeThread = null;
    }

    if (audioPlayer != null) {
      audioPlayer.release();
      audioPlayer = null;
    }

    this.audioEnabled = false;
    this.dataSource = null;
  }

  // The id is not used by this handler.
  public void setId(int id) {
  }

  /**
   * Returns -1 without starting anything when source is null, its audio format is null or its
   * common states report stopped. The decoder and player are already created when the last two
   * checks run.
   */
  public int startAudio(DataSource source) {
    if (source == null) {
      return -1;
    }

    this.dataSource = source;
    audioOutput = new AacDecoder();
    audioPlayer = new PcmPlayer();

    StreamFormat streamFormat = dataSource.getAudioFormat();
    if (streamFormat == null) {
      return -1;
    }

    if (source != null && source.commonStates != null && source.commonStates.isStopped()) {
      return -1;
    }


    AudioFormatInfo formatInfo = new AudioFormatInfo(streamFormat.mimeType, streamFormat.channelCount,
        streamFormat.sampleRate, streamFormat.configData);
    audioOutput.configure(formatInfo);
    audioPlayer.createTrack(streamFormat.sampleRate, streamFormat.channelCount);

    // Decoded PCM reaches the player only while audio is enabled and the player has not been
    // released; otherwise the buffer is dropped.
    audioOutput.setCallback(new DataCallback() {
      @Override
      public void onData(ByteBuffer pcm) {
        if (audioPlayer != null && pcm != null && audioEnabled) {
          audioPlayer.write(pcm);
        }
      }
    });

    // Enabled before the decoder starts so the callback does not drop the first decoded buffers.
    this.audioEnabled = true;
    audioOutput.start2();

    decodeThread = new AudioDecodeThread("tcpAudioDecode");
    decodeThread.start();

    return -1;
  }


  public void pause() {
    this.audioEnabled = false;
  }

  private class AudioDecodeThread extends Thread {
    private volatile boolean running = true;

    public AudioDecodeThread(String name) {
      super(name);
    }

    /**
     * Clears running, waits up to 2000 ms for the loop to end, then stops the decoder and nulls
     * it. The loop checks audioOutput on each pass, so once it is null the loop only sleeps until
     * it sees running false. An interrupt while waiting is ignored.
     */
    public void stopThread() {
      running = false;
      try {
        join(2000);
      } catch (InterruptedException e) {
      }

      if (audioOutput != null) {
        try {
          audioOutput.stop();
          audioOutput = null;
        } catch (Exception e) {

        }
      }
    }

    @Override
    public void run() {
      if (audioOutput == null) {
        return;
      }

      int ret = -1;
      DecoderInputBuffer ibuffer = null;
      byte[] audiodata = null;
      if (audioPlayer != null) {
        // The thread plays only when the player's state is 1; any other state ends it without
        // decoding.
        if (1 != audioPlayer.getState()) {
          return;
        }
        SmartLog.e("AudioHandler","audioPlay status "+  audioPlayer.getState());

        try{
          audioPlayer.play();
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }

        ibuffer = new DecoderInputBuffer(null);
        DecoderInputBuffer ibuffer2 = new DecoderInputBuffer(null);




        // When ibuffer holds data it is moved into ibuffer2 and counted as a read frame. Otherwise
        // popAudioFrame(ibuffer2, 20) fills ibuffer2, and a positive return marks a frame.
        while (running) {
          if (ibuffer.haveData()) {
            ibuffer2.copyFrom(ibuffer);
            ibuffer.reset();
            ret = 1;
          } else {
            ret = dataSource.popAudioFrame(ibuffer2, 20);
          }

          if (audioOutput != null) {
            if (ret > 0 && dataSource != null && dataSource.commonStates != null && !dataSource.commonStates.isStopped()) {
              audiodata = ibuffer2.data;
              // Frames of zero or one byte, and frames arriving while paused, are discarded
              // without sleeping.
              if (audiodata == null || audiodata.length <= 1 || !audioEnabled) {
                continue;
              }
              try {
                // The current wall-clock time is passed as the frame's timestamp. A true result
                // loops straight to the next frame, false falls through to a 5 ms sleep, and an
                // exception skips the frame without sleeping.
                if (audioOutput.decode(ibuffer2.data, System.currentTimeMillis()))
                {
                  continue;
                }
              } catch (Exception e) {
                e.printStackTrace();
                continue;
              }
            }

            // Reached when no frame was read, the source is gone or stopped, or decode returned
            // false; the 5 ms pause keeps the loop from spinning.
            try {
              Thread.sleep(5);
              continue;
            } catch (InterruptedException e) {
              e.printStackTrace();
              continue;
            }
          } else {
            // With the decoder stopped, the loop idles in 30 ms steps until running turns false.
            try {
              Thread.sleep(30);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
         }
        }
      }
    }
  }
}
