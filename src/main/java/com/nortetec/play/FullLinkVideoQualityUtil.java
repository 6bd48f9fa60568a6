/*
 * Gathers video quality records (capture, decode, render and play strings) from a global WebRTC
 * callback into static state shared by all callers. setReportInfo supplies the upload settings,
 * and start then checks them, registers the callback and picks one of two modes. In file mode each
 * record is written with a local timestamp to evaData.log. In instant mode each record is parsed
 * as JSON, stored in a locked list, and uploaded over HTTP by a background handler thread every
 * reportGap seconds. destroy unregisters the callback, drops unsent records and stops the file
 * writer and the thread.
 */
package com.nortetec.play;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.armvm.log.BLog;
import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.mciwebrtc.WebrtcCoreCallback;
import com.baidu.armvm.util.HandlerUtils;
import com.nortetec.base.http.HttpUtils;
import com.nortetec.base.uplog.StatisticsHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FullLinkVideoQualityUtil {
    private static final String TAG = "FullLinkVideoQuality";
    /**
     * Guarded by DATA_LOCK when records are added or taken for upload; null means nothing has been
     * collected since the last report.
     */
    private static List<JSONObject> evaData = null;
    private static final Object DATA_LOCK = new Object();
    private static FileWriter writer;
    public static String evaDataLogFile;
    private static HandlerThread mHandlerThread;

    private static final int HANDLER_REPORT_VIDEO_QUALITY = 10;
    private static boolean instantReport = false;
    private static String reportUrl;
    private static String reportToken;
    private static String reportFilename;
    private static String reportPadCode;
    private static ManagerHandler mManagerHandler;
    /**
     * Interval in seconds; it is multiplied by 1000L so the millisecond delay is computed as a
     * long, for example a gap of 5 gives 5000 ms.
     */
    public static int reportGap = 1;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * appendData checks this gate first; it becomes true only after start passes its checks and
     * false again in destroy.
     */
    public static boolean sAllowCollectEvaData = false;

    /**
     * Must run before start for instant mode, because start checks the token, the file name and
     * the gap. The URL is checked only when a report is built.
     */
    public static void setReportInfo(String url, String token, int gap, String filename) {
        reportUrl = url;
        reportToken = token;
        reportGap = gap;
        reportFilename = filename;
    }

    public static void start(String id, boolean supportEvaData, boolean instantReport) {
        BLog.d(TAG, "start report:" + supportEvaData + " padCode:" + id + " hasReportToken:" + !TextUtils.isEmpty(reportToken) + " reportFilename:" + reportFilename + " reportGap:" + reportGap);
        // Either early return leaves every earlier setting, including the collect flag, exactly as
        // it was.
        if (!supportEvaData || TextUtils.isEmpty(id)) {
            return;
        }
        // Instant mode needs a token, a file name and a positive gap; a gap of 0, for example,
        // returns here and nothing is collected.
        if (instantReport && (TextUtils.isEmpty(reportToken) || TextUtils.isEmpty(reportFilename) || reportGap <= 0)) {
            return;
        }
        FullLinkVideoQualityUtil.instantReport = instantReport;
        reportPadCode = id;
        // Clears records left over from a previous run so they are not sent with the new pad code.
        evaData = null;
        sAllowCollectEvaData = true;
        // All four record kinds go through appendData, which keeps the choice between file and
        // JSON handling in one place; assigning the static field replaces any callback registered
        // earlier.
        WebrtcCoreCallback.onVideoEvaDataCallback = new WebrtcCoreCallback.OnVideoEvaDataCallback() {
            @Override
            public void onVideoCaptureInfo(String res) {
                appendData(res);
            }

            @Override
            public void onVideoDecodeInfo(String res) {
                appendData(res);
            }

            @Override
            public void onVideoRenderInfo(String res) {
                appendData(res);
            }

            @Override
            public void onVideoPlayInfo(String res) {
                appendData(res);
            }
        };
        if (instantReport) {
            mHandlerThread = new HandlerThread("WebrtcVideoQuality");
            mHandlerThread.start();
            mManagerHandler = new ManagerHandler(mHandlerThread.getLooper());
            // The first upload happens one gap after start; handleMessage then schedules each
            // following upload.
            HandlerUtils.sendEmptyMessageDelayed(mManagerHandler, HANDLER_REPORT_VIDEO_QUALITY, reportGap * 1000L);
        } else {
            createEvaDataFile();
        }
    }

    private static void createEvaDataFile() {
        String filePath = StatisticsHelper.getFilePath();

        // Removes a trailing slash so the directory path is clean, for example "/x/logs/" becomes
        // "/x/logs".
        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        File filePathFile = new File(filePath);
        boolean exists = filePathFile.exists();
        // If the directory is missing and cannot be created, no log file is opened and appendData
        // skips writing.
        if (exists || filePathFile.mkdirs()) {
            File log = new File(filePathFile, "/evaData.log");
            evaDataLogFile = log.getAbsolutePath();
            StatisticsHelper.setEvaDataLogPath(evaDataLogFile);
            try {
                // override mode
                writer = new FileWriter(log, false);
            } catch (Exception e) {
                // On failure writer is not assigned, so file-mode records are dropped without
                // further errors.
                SWLog.e(TAG, "create evaData log file failed");
            }
        }
    }

    public static void appendData(String res) {
        if (!sAllowCollectEvaData || TextUtils.isEmpty(res)) {
            return;
        }
        // File mode writes the raw string without parsing it, then returns before the JSON path.
        if (!instantReport)  {
            try {
                if (writer != null) {
                    writer.append(dateFormat.format(new Date())).append(" ").append(res).append("\n");
                }
            } catch (IOException e) {
                SWLog.ex("evaData appendData", e);
            }
            return;
        }

        // scale downRate by 1024, keeping three decimals
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(res);
            // downRate is divided by 1024 and stored as a string with up to three decimals, for
            // example 204800 becomes "200" and 1500 becomes "1.465". If getInt throws, the parsed
            // object is still kept, without the timestamp or the scaled rate.
            if (jsonObject.has("downRate")) {
                DecimalFormat df = new DecimalFormat("#.###");
                int downRate = jsonObject.getInt("downRate");
                jsonObject.put("downRate", df.format(downRate / 1024.0));
            }
            jsonObject.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null only when res could not be parsed as a JSON object, so that record is dropped.
        if (jsonObject == null) {
            return;
        }

        synchronized (DATA_LOCK) {
            if (evaData == null) {
                evaData = new ArrayList<>();
            }
            evaData.add(jsonObject);
        }
    }

    public static void destroy() {
        // The flag is cleared first so that records still arriving through the callback stop being
        // stored while the rest is torn down.
        sAllowCollectEvaData = false;
        WebrtcCoreCallback.onVideoEvaDataCallback = null;
        evaData = null;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                SWLog.ex("evaData destroy", e);
            }
            writer = null;
        }
        if (mManagerHandler != null) {
            // Pending report messages are removed before the thread quits, so no further report is
            // scheduled.
            mManagerHandler.removeCallbacksAndMessages(null);
            mManagerHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    public static void reportEvaData() {
        // A quick check without the lock; with no URL set, records stay in the list and keep
        // growing until a URL is supplied or destroy runs.
        if (evaData == null || TextUtils.isEmpty(reportUrl)) {
            BLog.d(TAG, "start evaData:" + evaData + " reportUrl:" + reportUrl);
            return;
        }
        ArrayList<JSONObject> reportData;
        // Records are copied and the list is reset to null under the lock, so new records start a
        // fresh list; records in a request that fails are not put back.
        synchronized (DATA_LOCK) {
            List<JSONObject> current = evaData;
            if (current == null) {
                return;
            }
            reportData = new ArrayList<>(current);
            evaData = null;
        }

        // empty data
        if (reportData.isEmpty()) {
            return;
        }

        // The body holds padCode, the evaData array, fileName and dataTime (current milliseconds
        // as a string); the token is sent unchanged as the Authorization header, with 3000 passed
        // as the timeout.
        Map<String, Object> params = new HashMap<>();
        params.put("padCode", reportPadCode);
        params.put("evaData", reportData);
        params.put("fileName", reportFilename);
        params.put("dataTime", String.valueOf(System.currentTimeMillis()));
        JSONObject bodyData = new JSONObject(params);

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", reportToken);

        BLog.d(TAG, "reportEvaData: " + bodyData);
        HttpUtils.request(header, reportUrl, bodyData.toString(), 3000, (responseCode, contents) -> {
            BLog.i(TAG, "onResponseCallback responseCode: " + responseCode + ", contents: " + contents);
        });
    }

    private static class ManagerHandler extends Handler {
        public ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the WebrtcVideoQuality thread and schedules the next report after each one
            // finishes, so the real period is the gap plus the time taken to build the report.
            if (msg.what == HANDLER_REPORT_VIDEO_QUALITY) {
                reportEvaData();
                HandlerUtils.sendEmptyMessageDelayed(mManagerHandler, HANDLER_REPORT_VIDEO_QUALITY, reportGap * 1000L);
            }
        }
    }
}
