/*
 * Static HTTP helpers: a downloader that fetches an image URL, writes it under a picture folder in
 * external storage, reads the file back into a byte array and deletes it, reporting through IHttp;
 * and two JSON POST methods that report status and body through Callback. Every public entry first
 * passes the URL through SSRFCheckUtil.checkValidUrl and turns off redirect following, so only
 * hosts passing those checks are contacted. Failures are turned into callback messages or
 * swallowed rather than thrown. All work runs on the calling thread, and download may also sleep
 * between passes.
 */
package com.nortetec.base.http;

import android.text.TextUtils;
import android.util.Log;

import com.nortetec.base.util.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Chunk size for each stream read when copying data.
     */
    private static final int READ_BUFFER_SIZE = 1024;
    /**
     * Connect and read timeout in milliseconds, used by download only; request takes its own
     * timeout argument.
     */
    private static final int TIME_OUT = 5000;
    private static final String PICTURE_PATH = "picture/";
    /**
     * Pause in milliseconds before download starts another pass.
     */
    private static final int SLEEP_TIME = 1000;

    /***
     * @Description: 从网络下载图片保存到本地后，转为二进制返回
     * @param iUrl 图片url
     * @param iPicName 图片名称
     * @param iFileSize 图片大小
     * @param iCallBack 回调
     */
    public static void download(String iUrl, String iPicName, int iFileSize, IHttp iCallBack) {
        // The URL must pass the scheme, port and host checks before any connection is opened; a
        // rejected URL is reported with the URL in the message.
        if (!SSRFCheckUtil.checkValidUrl(iUrl)) {
            if (iCallBack != null) {
                iCallBack.onGameScreenshotsFail("Image url:" + iUrl + " is not allowed by SSRF.");
            }
            return;
        }
        if (TextUtils.isEmpty(iUrl)) {
            if (iCallBack != null) {
                iCallBack.onGameScreenshotsFail("Image url is null.");
            }
            return;
        }

        // Declared outside the loop so the finally block can close whichever stream the current
        // pass opened.
        InputStream iStream = null;
        int nRetry = 0;
        while (true) {
            try {
                URL mUrl = new URL(iUrl);
                HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
                // Redirects are not followed, so a response from a checked host cannot move the
                // download to an unchecked location.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);
                iStream = conn.getInputStream();
                String strPath = getFilePath();
                // The pass counter only rises once a response stream is open; an exception before
                // this point reports through the catch block and returns without another pass.
                nRetry++;
                if (!TextUtils.isEmpty(strPath)) {
                    // Rejects names that escape the folder, e.g. folder /sdcard/app/picture/ and
                    // name ../x.png resolve to /sdcard/app/x.png, which lies outside the folder.
                    if (!isInFolder(strPath, iPicName)) {
                        if (iCallBack != null) {
                            iCallBack.onGameScreenshotsFail("Invalid picture name.");
                        }
                        return;
                    }
                    // saveFile streams the whole body to disk and returns the byte count, which
                    // then sizes the read-back buffer; 0 means nothing was written or writing
                    // failed.
                    int nLenth = saveFile(strPath + iPicName, iStream);
                    if (nLenth > 0) {
                        // getFileBuffer always deletes the file, so the picture folder only holds
                        // it briefly; arrImg is null if the read-back did not return exactly
                        // nLenth bytes.
                        byte[] arrImg = getFileBuffer(strPath + iPicName, nLenth);
                        if (iCallBack != null) {
                            iCallBack.onGameScreenshots(iPicName, arrImg); //下载图片成功回调
                            return;
                        }
                    } else {
                        if (iCallBack != null) {
                            iCallBack.onGameScreenshotsFail("File size is 0.");//下载图片失败回调
                            return;
                        }
                    }
                } else {
                    if (iCallBack != null) {
                        iCallBack.onGameScreenshotsFail("File path is null.");//下载图片失败回调
                        return;
                    }
                }
            } catch (Exception e) {
                if (iCallBack != null) {
                    iCallBack.onGameScreenshotsFail(e.getMessage());
                }
                return;
            } finally {
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Reached only when a pass ended without returning; once nRetry exceeds 3 the failure
            // callback gets the count, otherwise the loop waits SLEEP_TIME and opens a new
            // connection.
            if (nRetry > 3) {
                if (iCallBack != null) {
                    iCallBack.onGameScreenshotsFail("download " + nRetry + " times failed");
                }
                return;
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

    /***
     * @Description: 从输入流中转换二进制
     * @param iInStream 输入流
     */
    private static byte[] getNetworkBuffer(InputStream iInStream, int nFileSize) {
        try {
            if (iInStream == null || nFileSize <= 0) {
                return null;
            }
            byte arrBuffer[] = new byte[READ_BUFFER_SIZE];
            byte[] img = new byte[nFileSize];
            int nLen = 0;      //图片长度
            int nPos = 0;         //读取图片流的位置
            while ((nLen = iInStream.read(arrBuffer)) != -1) {
                System.arraycopy(arrBuffer, 0, img, nPos, nLen);
                nPos += nLen;
            }

            if (nPos == nFileSize) {
                return img;
            }
        } catch (Throwable e) {

        }
        return null;
    }

    /***
     * @Description: 从本地图片获取二进制图片返回
     * @param iFilePath 图片本地路径
     * @param iSize 图片大小
     */
    private static byte[] getFileBuffer(String iFilePath, int iSize) {
        if (TextUtils.isEmpty(iFilePath) || iSize <= 0) {
            return null;
        }
        byte[] img = null;
        File file = null;
        FileInputStream instream = null;
        try {
            file = new File(iFilePath);
            instream = new FileInputStream(file);
            img = new byte[iSize];
            int nSize = instream.read(img);
            if (nSize == iSize) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The file is removed as soon as its bytes are in memory; the finally block
                    // repeats close and delete, which also covers the failure paths.
                    file.delete();
                } catch (Exception e1) {
                    ;
                }
                return img;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (file != null) {
                try {
                    file.delete();
                } catch (Exception e) {
                    ;
                }
            }
        }
        return null;
    }

    /***
     * @Description: 保存图片
     * @param iFileName 保存路径
     * @param iInStream 输入流
     */
    private static int saveFile(String iFileName, InputStream iInStream) {
        if (TextUtils.isEmpty(iFileName) || iInStream == null) {
            return 0;
        }
        File file = new File(iFileName);
        OutputStream outStream = null;
        try {
            file.createNewFile();
            outStream = new FileOutputStream(file);
            byte buf[] = new byte[READ_BUFFER_SIZE];
            int nFileSize = 0;
            int nLen = 0;
            while ((nLen = iInStream.read(buf)) != -1) {
                outStream.write(buf, 0, nLen);
                nFileSize += nLen;
            }
            outStream.flush();
            return nFileSize;
        } catch (Exception ex) {
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Both paths are made canonical so ".." and links are resolved before comparing; the separator
     * appended to the base stops a sibling such as picture2/x from matching picture. An
     * IOException counts as outside.
     */
    private static boolean isInFolder(String iFolder, String iFileName) {
        try {
            String strBase = new File(iFolder).getCanonicalPath() + File.separator;
            String strTarget = new File(iFolder + iFileName).getCanonicalPath();
            return strTarget.startsWith(strBase);
        } catch (IOException e) {
            return false;
        }
    }

    /***
     * @Description: 图片本地路径
     */
    private static String getFilePath() {
        String strPath = CommonUtils.getExternalStorageFilePath();

        if (!TextUtils.isEmpty(strPath)) {
            String strFilePath = strPath + PICTURE_PATH;
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                return strFilePath;
            }
        }
        return null;
    }

    /**
     * Receives the HTTP status code and the response body as one string built from its lines.
     */
    public interface Callback {
        void onResponseCallback(int code, String content);
    }

    /**
     * Sends contents as a JSON POST with the given timeout for both connect and read. It returns
     * silently without a callback when url or contents is empty or the URL fails the SSRF checks.
     */
    public static void request(String url, String contents, int timeOut, final Callback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(contents)) {
            Log.i(TAG, "request url or contents is null");
            return;
        }

        if (!SSRFCheckUtil.checkValidUrl(url)) {
            Log.d(TAG, "report url:" + url + " is not allowed by SSRF.");
            return;
        }
        try {
            URL mUrl = new URL(url);
            HttpURLConnection httpConn = (HttpURLConnection) mUrl.openConnection();
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setRequestMethod("POST");
            //设置超时时间
            httpConn.setReadTimeout(timeOut);
            httpConn.setConnectTimeout(timeOut);
            //允许输出和输入
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            //设置请求头信息
            httpConn.setRequestProperty("Charset", "UTF-8");
            httpConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpConn.setRequestProperty("accept", "application/json");

            // A whitespace-only body is not written, so only the headers are sent.
            if (contents == null || "".equals(contents.trim())) {
            } else {
                //设置post上传的数据，
                byte[] contentBytes = contents.getBytes();
                //设置请求头信息：Content-Length
                httpConn.setRequestProperty("Content-Length", String.valueOf(contentBytes.length));
                // Content-Length has to be set before this point, because HttpURLConnection
                // rejects header changes once the connection is open.
                OutputStream os = httpConn.getOutputStream();
                os.write(contentBytes);
                os.flush();
                os.close();
            }
            //读取响应码和响应内容
            int code = httpConn.getResponseCode();
            // The body is read only when a callback exists. For error status codes getInputStream
            // throws, and since the catch block is empty the callback is then not called.
            if (callback != null) {
                String response = responseToString(httpConn.getInputStream());
                callback.onResponseCallback(code, response);
            }
        } catch (Exception e) {

        }
    }

    /**
     * @param headers  请求头信息
     * @param url      请求url
     * @param contents 请求数据
     * @param timeOut  超时设置
     * @param callback 回调接口
     */
    public static void request(HashMap<String, String> headers, String url, String contents, int timeOut, final Callback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(contents)) {
            Log.i(TAG, "request url or contents is null");
            return;
        }

        if (!SSRFCheckUtil.checkValidUrl(url)) {
            Log.d(TAG, "report url:" + url + " is not allowed by SSRF.");
            return;
        }
        try {
            URL mUrl = new URL(url);
            HttpURLConnection httpConn = (HttpURLConnection) mUrl.openConnection();
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setRequestMethod("POST");
            //设置超时时间
            httpConn.setReadTimeout(timeOut);
            httpConn.setConnectTimeout(timeOut);
            //允许输出和输入
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            //设置请求头信息
            for (Map.Entry<String, String> params : headers.entrySet()) {
                httpConn.setRequestProperty(params.getKey(), params.getValue());
            }
            httpConn.setRequestProperty("Charset", "UTF-8");
            httpConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpConn.setRequestProperty("accept", "application/json");

            if (contents == null || "".equals(contents.trim())) {
            } else {
                //设置post上传的数据，
                byte[] contentBytes = contents.getBytes();
                //设置请求头信息：Content-Length
                httpConn.setRequestProperty("Content-Length", String.valueOf(contentBytes.length));
                OutputStream os = httpConn.getOutputStream();
                os.write(contentBytes);
                os.flush();
                os.close();
            }
            //读取响应码和响应内容
            int code = httpConn.getResponseCode();
            if (callback != null) {
                String response = responseToString(httpConn.getInputStream());
                callback.onResponseCallback(code, response);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 将返回值转换成String
     *
     * @param inStream 输入流
     * @return 返回转换后的String
     */
    private static String responseToString(InputStream inStream) {
        String line;
        StringBuilder content = new StringBuilder();
        InputStreamReader inputStreamReader = new InputStreamReader(inStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        try {
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }

}
