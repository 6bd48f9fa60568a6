/*
 * Dumps a video byte stream and per-frame timing lines to files in a fixed folder on external
 * storage for offline inspection. All file handles and counters are static and shared by the whole
 * process. The first saveVideoToFile call opens all four files, after which the info, render and
 * decode writers accept lines. stopSaveVideo closes the handles and nulls them, so the next save
 * opens the files again. While its file is closed, each write method does nothing, and I/O errors
 * are printed and swallowed.
 */
package com.nortetec.play.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SaveVideoFileInfo {
    private static final String LOG_TAG = "SaveVideoFileInfo";
    /**
     * createFile acts on TYPE_VIDEO, TYPE_VIDEO_INFO, TYPE_VIDEO_RENDER and TYPE_VIDEO_DECODE; any
     * other value opens nothing.
     */
    public final static int TYPE_ALL = 0;
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_AUDIO = 2;
    public final static int TYPE_VIDEO_INFO = 3;
    public final static int TYPE_VIDEO_RENDER = 4;
    public final static int TYPE_VIDEO_DECODE = 5;

    /**
     * Appended to the external storage root; the file names start with a slash because createFile
     * joins path and name directly, giving for example root + "/MCI/AV/DecodeVideo.h264".
     */
    private static final String SAVE_DATA_PATH = "/MCI/AV";

    private static final boolean SAVE_A_V_DATA = true;

    private static final String SAVE_VIDEO_PATH = "/DecodeVideo.h264";
    private static final String SAVE_VIDEO_INFOPATH = "/DecodeVideoInfo.txt";
    private static final String SAVE_VIDEO_RENDER = "/DecodeVideoRender.txt";
    private static final String SAVE_VIDEO_DECODE = "/DecodeVideoDecode.txt";

    /**
     * Opened in "rw" mode, which keeps existing content, so data from earlier sessions stays in
     * front of new bytes.
     */
    private static RandomAccessFile mVideoSaveFile;
    /**
     * Counts non-sequence video writes and is reset to 0 each time createFile runs.
     */
    public static int mNumVideo;
    private static FileWriter mVideoSaveInfo;


    public static int mNumVideoRender;
    private static FileWriter mVideoSaveRender;

    public static int mNumVideoDecode;
    private static FileWriter mVideoSaveDecode;

    public static File getPublicAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the directory already exists, so this log can appear even
        // though the File returned is usable.
        if (!file.mkdirs()) {
            Log.e(LOG_TAG, "Directory not created");
        }
        return file;
    }


    private static void openSaveDataFile() {
        StringBuilder dir = new StringBuilder();
        dir.append(Environment.getExternalStorageDirectory().getPath())
                .append(SAVE_DATA_PATH);
        String path = dir.toString();

        File destDir = new File(path);
        // Missing parent folders are created first so the four createFile calls can open their
        // files.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        createFile(path, SAVE_VIDEO_PATH, TYPE_VIDEO);
        createFile(path, SAVE_VIDEO_INFOPATH, TYPE_VIDEO_INFO);
        createFile(path, SAVE_VIDEO_RENDER, TYPE_VIDEO_RENDER);
        createFile(path, SAVE_VIDEO_DECODE, TYPE_VIDEO_DECODE);

    }

    public static void saveVideoToFile(byte[] data, boolean sequence, int listSize) {
        if (data != null) {
            // Only the video handle is checked, so if it failed to open, every call tries to open
            // all four files again.
            if (mVideoSaveFile == null) {
                openSaveDataFile();
            }

            try {
                if (mVideoSaveFile != null) {
                    // Seeking to the current length makes each write append, e.g. a 1000-byte file
                    // receives the next chunk at offset 1000.
                    long currentLength = mVideoSaveFile.length();
                    mVideoSaveFile.seek(currentLength);
                    mVideoSaveFile.write(data);
                    // Chunks flagged as sequence are appended without a numbered log line; others
                    // increment mNumVideo and log a line such as "num: 3; length: 1024; timeStamp:
                    // ...; listSize: 5".
                    if (!sequence) {
                        mNumVideo++;
                        saveVideoInfo("num: " + mNumVideo + "; length: " + data.length + "; timeStamp: " + System.currentTimeMillis() + "; listSize: " + listSize + "\r\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each handle is closed on its own; a field is set to null only after its close succeeds, so a
     * failed close leaves it set.
     */
    public static void stopSaveVideo() {
        if (mVideoSaveFile != null) {
            try {
                mVideoSaveFile.close();
                mVideoSaveFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mVideoSaveInfo != null) {
            try {
                mVideoSaveInfo.close();
                mVideoSaveInfo = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mVideoSaveRender != null) {
            try {
                mVideoSaveRender.close();
                mVideoSaveRender = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mVideoSaveDecode != null) {
            try {
                mVideoSaveDecode.close();
                mVideoSaveDecode = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flushing after every line puts the text on disk even if stopSaveVideo is never called.
     */
    public synchronized static void saveVideoInfo(String content) {
        if (mVideoSaveInfo == null) {
            return;
        }
        try {
            mVideoSaveInfo.write(content);
            mVideoSaveInfo.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void saveVideoRenderInfo() {
        if (mVideoSaveRender == null) {
            return;
        }
        // The counter advances only while the file is open, so lines are numbered from 1 after
        // each open.
        mNumVideoRender++;
        String content = "num: " + mNumVideoRender + "; timeStamp: " + System.currentTimeMillis() + "\r\n";
        try {
            mVideoSaveRender.write(content);
            mVideoSaveRender.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void saveVideoDecodeInfo() {
        if (mVideoSaveDecode == null) {
            return;
        }
        mNumVideoDecode++;
        String content = "num: " + mNumVideoDecode + "; timeStamp: " + System.currentTimeMillis() + "\r\n";
        try {
            mVideoSaveDecode.write(content);
            mVideoSaveDecode.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createFile(String path, String fileName, int type) {
        if (fileName != null) {
            StringBuilder tFileName = new StringBuilder().append(path).append(fileName);
            File file = new File(tFileName.toString());
            // All three counters are reset on every call, so numbering restarts whenever the files
            // are reopened.
            mNumVideo = 0;
            mNumVideoRender = 0;
            mNumVideoDecode = 0;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                if (type == TYPE_VIDEO) {
                    mVideoSaveFile = new RandomAccessFile(file, "rw");
                } else if (type == TYPE_VIDEO_INFO) {
                    // FileWriter(file) truncates, so the text logs start empty on each open,
                    // unlike the video file.
                    mVideoSaveInfo = new FileWriter(file);
                } else if (type == TYPE_VIDEO_RENDER) {
                    mVideoSaveRender = new FileWriter(file);
                } else if (type == TYPE_VIDEO_DECODE) {
                    mVideoSaveDecode = new FileWriter(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
