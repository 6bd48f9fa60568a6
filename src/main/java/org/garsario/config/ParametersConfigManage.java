/*
 * Keeps push-stream settings read from a JSON config file in one shared instance.
 * initObsConfigFile starts a SingleFileObserver on the file's folder and parses the file once if
 * it exists. Each change the observer reports comes back through onNotify, which reparses the file
 * on a single background thread. parseProtocol reads the text, waiting briefly while the file is
 * empty. It then overwrites the string fields for the keys that are present and rebuilds the map
 * from external to internal TURN addresses.
 */
package org.garsario.config;

import android.os.FileObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class ParametersConfigManage {
    private final static String TAG = "ParametersConfigManage";
    // the push-stream configuration: the phone's /vendor one unless this setting names another
    private static final String CONFIG_FILE = System.getProperty("org.garsario.push_stream_config", "/vendor/mp/push_stream_config");
    private static final ParametersConfigManage INSTANCE = new ParametersConfigManage();
    /**
     * One worker thread, so reparses queued by onNotify run one at a time, in the order the
     * notices arrive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SingleFileObserver mSingleFileObserver;
    private boolean obsFileExists;
    /**
     * The observer watches this folder, not the file, and SingleFileObserver appends each event's
     * file name to this string, so the trailing slash is required; the default config gives
     * "/vendor/mp/".
     */
    private String obsFolder = new File(CONFIG_FILE).getParent() + "/";
    private String obsFile = CONFIG_FILE;
    private String signalAddress = "";
    private String sn = "";
    private String mediaReportApi = "";
    private String mediaAuthApi = "";
    /**
     * Maps each externalIp to its internalIp from the JSON "turnIps" array; a later entry with the
     * same externalIp replaces the earlier one.
     */
    private Map<String, String> turnIps = new HashMap<>();

    /**
     * 单例模式
     */
    private ParametersConfigManage() {
    }

    public static ParametersConfigManage getInstance() {
        return INSTANCE;
    }


    public String getSignalAddress() {
        return signalAddress;
    }

    public String getSn() {
        return sn;
    }

    public String getMediaReportApi() {
        return mediaReportApi;
    }

    public String getMediaAuthApi() {
        return mediaAuthApi;

    }

    /**
     * Returns null when the map is empty or has no entry for the given address.
     */
    public String getInternalIp(String externalIp) {
        if (turnIps.size() > 0) {
            return turnIps.get(externalIp);
        }

        return null;
    }

    public boolean getObsFileExists() {
        return obsFileExists;
    }


    /**
     * The observer is set up for MODIFY only, so if the file is missing here, obsFileExists stays
     * false until a later parseProtocol call gets past its path check.
     */
    public void initObsConfigFile() {
        int mask = FileObserver.MODIFY;
        mSingleFileObserver = new SingleFileObserver(obsFolder, mask);
        mSingleFileObserver.startWatching();
        obsFileExists = checkObsFileExists(obsFile);
        if (obsFileExists) {
            Logging.d(TAG, "initObsConfigFile: " + obsFile);
            parseProtocol(false, obsFile);
        }
    }

    /**
     * Hands the reparse to the executor so the observer's event thread returns at once; whichever
     * file in the folder changed, obsFile is the one reparsed.
     */
    public void onNotify(String path) {
        executor.execute(() -> {
            Logging.d(TAG, "Path: " + obsFile);
            parseProtocol(false, obsFile);
        });
    }

    public void onStopObsConfigFile() {
        if (mSingleFileObserver != null) {
            mSingleFileObserver.stopWatching();
        }
    }


    private boolean checkObsFileExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true only for an existing, non-empty file; with create set, a missing file is made
     * empty, but the result is still false.
     */
    private boolean checkFile(String path, boolean create) {
        File file = new File(path);
        if (!file.exists()) {
            if (create) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        return (file.length() == 0) ? false : true;
    }

    /**
     * Returns null if the file is missing or reading fails, and an empty string if the file stays
     * empty; lines are joined without separators, which the JSON parser accepts.
     */
    private String readFileAsString(String path) {
        File file;
        int cnt = 5;

        // cnt starts at 5, so the file is checked up to six times, with 100 ms between checks,
        // while it exists but has no content.
        do {
            file = new File(path);
            if (!file.exists()) {
                Logging.e(TAG, "file is not exist");
                return null;
            }

            if (file.length() != 0) {
                break;
            }

            Logging.e(TAG, "file is empty");

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (--cnt >= 0);

        // If all six checks see an empty file, cnt ends at -1 and the empty string makes
        // parseProtocol stop.
        if (cnt <= 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return stringBuilder.toString();
    }

    /**
     * Only obsFile is accepted; create only adds a check that the file exists and is not empty,
     * because checkFile is called with false and never creates anything.
     */
    public void parseProtocol(boolean create, String parsePath) {

        if (parsePath == null || parsePath.isEmpty()) {
            Logging.e(TAG, "error, input path is null");
            return;
        }

        if (create && !checkFile(parsePath, false)) {
            Logging.w(TAG, parsePath + " is not exist and create it, or file content is empty");
            return;
        }

        if (!parsePath.equals(obsFile)) {
            Logging.e(TAG, "error, [" + obsFile + "] + mismatch [" + parsePath + "]");
            return;
        }

        // Set before the read, so it stays true even if the read or the parse then fails.
        obsFileExists = true;
        String content = readFileAsString(parsePath);

        if (content == null || content.isEmpty()) {
            Logging.e(TAG, "readFileAsString failed: content is null");
            return;
        }

        // Cleared before the JSON parse: invalid JSON leaves the map empty while the string fields
        // keep their earlier values.
        turnIps.clear();

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(content);
            Logging.d(TAG, "json: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // A missing key keeps the earlier value; a getString failure returns at once, leaving the
        // later keys unread and turnIps empty.
        if (jsonObject.has("signalAddress")) {
            try {
                signalAddress = jsonObject.getString("signalAddress");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (jsonObject.has("sn")) {
            try {
                sn = jsonObject.getString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (jsonObject.has("mediaReportApi")) {
            try {
                mediaReportApi = jsonObject.getString("mediaReportApi");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (jsonObject.has("mediaAuthApi")) {
            try {
                mediaAuthApi = jsonObject.getString("mediaAuthApi");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        // Each entry must have both externalIp and internalIp; the first bad entry ends the loop,
        // but entries already added stay in the map.
        if (jsonObject.has("turnIps")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("turnIps");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject turnsJson = jsonArray.getJSONObject(i);
                    String externalIp = turnsJson.getString("externalIp");
                    String internalIp = turnsJson.getString("internalIp");
                    turnIps.put(externalIp, internalIp);
                }
                Logging.d(TAG, "turnIps: " + turnIps.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }


}
