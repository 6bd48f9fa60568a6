/*
 * Sends report data as a multipart/form-data POST using HttpURLConnection. uploadFormFile
 * validates the URL, takes the file path and "type" out of the caller's map (mutating it), then
 * calls writeParams to write each remaining entry as a text part. For type STAT_INFO it then
 * writes only the closing boundary; for other types it zips the path, writeFile streams the zip as
 * a file part followed by the closing boundary, and the zip is deleted. The response body is read
 * through responseToString and logged, and every failure is logged rather than thrown.
 */
package com.nortetec.base.uplog;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.util.Utils;
import com.nortetec.base.http.SSRFCheckUtil;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.base.util.ZipUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class HttpUploadUtil {

    private static final String TAG = "HttpUploadUtil";

    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final int HTTP_TIMEOUT = 8 * 1000;

    // 日志文件最大尺寸
    private static final int MAX_FILE_SZIE = 100 * 1000 * 1000;

    /**
     * If key_name is absent from formFields, file is null and endsWith throws; the outer catch
     * logs it before any connection is opened.
     */
    public static final void uploadFormFile(String urlPath, Map<String, String> formFields, String key_name) {

        // 检查目标URL是否合法，避免SSRF攻击
        if (!SSRFCheckUtil.checkValidUrl(urlPath)) {
            Log.d(TAG, "ErrorInfo report url:" + urlPath + " is not allowed by SSRF.");
            // Returns silently to the caller, with nothing sent.
            return;
        }

        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            String file = formFields.get(key_name);
            String type = formFields.get("type");
            String logFileName = "";
            if (file.endsWith("evaData.log")) {
                // 此处表示上传eva log
                logFileName = file;
            } else {
                // For any other path, the value from Utils.getFileName is appended to the path to
                // locate the file and also becomes the name reported in the upload.
                String timeStamp = Utils.getFileName(file);
                file += timeStamp;
                logFileName = timeStamp;
            }
            //移除上传的文件
            formFields.remove(key_name);
            // Removed before writeParams, so neither the local path nor the type is sent as a
            // plain text field.
            formFields.remove("type");

            // 内容边界
            String BOUNDARY = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            // 不自动重定向，避免SSRF攻击
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            // 8000 ms applies to each read and separately to the connect.
            conn.setReadTimeout(HTTP_TIMEOUT);
            conn.setConnectTimeout(HTTP_TIMEOUT);

            // Required before getOutputStream can be used to write a request body.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary here must match the one written before each part and in the closing
            // delimiter.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            conn.setRequestProperty("accept", "application/json");
            conn.setRequestProperty("Charset", "UTF-8");

            conn.connect();

            out = new DataOutputStream(conn.getOutputStream());

            // 写入表单参数
            writeParams(formFields, BOUNDARY, out);

            // A STAT_INFO upload has no file part, so the form is closed straight after the
            // fields.
            if ("STAT_INFO".equals(type)) {
                try {
                    // 结束标记
                    out.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
                    out.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {

                SWLog.v(22, "logFileName: " + file);
                // 创建zip
                String tarZipFileDir = file + ".zip";
                // The zip is written next to the source, e.g. "/logs/a1" becomes "/logs/a1.zip".
                ZipUtil.zipFolder(file, tarZipFileDir);
                // 通过IO流写入log文件内容
                writeFile(key_name, logFileName + ".zip", tarZipFileDir, BOUNDARY, out);
                // Deletion happens only if execution reaches this line; an exception caught by the
                // outer handler leaves the zip on disk.
                CommonUtils.removeFile(tarZipFileDir);
            }

            // 获取请求结果
            int res = conn.getResponseCode();
            // getResponseCode completes the request. Only 200 reads the normal stream; if
            // getErrorStream returns null, the reader constructor throws and the outer catch logs
            // it.
            String strResult = HttpURLConnection.HTTP_OK == res ? responseToString(conn.getInputStream()) : responseToString(conn.getErrorStream());

            SWLog.v(22, "uploadFormFile url: " + urlPath);
            SWLog.v(22, "uploadFormFile responseCode: " + res + ", content: " + strResult);
        } catch (Exception e) {
            // The method returns void, so callers cannot tell success from failure.
            SWLog.ex("uploadFormFile fail", e);
        } finally {
            // The stream is closed before disconnect, each step in its own guard.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Each entry becomes "--boundary", a Content-Disposition line with the key, a blank line, then
     * the value. An empty or null map writes nothing, so a STAT_INFO request with no fields
     * carries only the closing boundary.
     */
    private static void writeParams(Map<String, String> params, String boundary, OutputStream outStream) {
        if (null == params || params.isEmpty() || TextUtils.isEmpty(boundary) || null == outStream) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX).append(boundary).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
            sb.append(LINE_END);
            // A null value is appended as the text "null".
            sb.append(entry.getValue()).append(LINE_END);
        }
        try {
            outStream.write(sb.toString().getBytes());
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the part header with the file name and Content-Type, then the file body, then CRLF,
     * then the closing boundary, so the file part is always the last part of the form.
     */
    private static void writeFile(String key_name, String fileName, String filePath,
                                  String boundary, OutputStream outStream) {
        if (null == outStream || TextUtils.isEmpty(boundary)) {
            // An early return here also skips the closing boundary.
            return;
        }
        // 组装分块上传请求头部信息
        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX).append(boundary).append(LINE_END);
        sb.append("Content-Disposition: form-data; name=\"").append(key_name).append("\"; ");
        sb.append("filename=\"").append(fileName).append("\"").append(LINE_END);
        sb.append("Content-Type:text/xml").append(LINE_END).append(LINE_END);

        // 发送文件数据
        InputStream in = null;
        try {
            outStream.write(sb.toString().getBytes());
        } catch (IOException e) {

        }

        try {
            in = new FileInputStream(filePath);
            // For a FileInputStream, available is used as the file size. Example: 150,000,000
            // bytes fails the 100,000,000 limit and sends the size notice instead of the content.
            int fileSize = in.available();
            if (fileSize < MAX_FILE_SZIE && fileSize > 0) {
                // Copies in 8 KB chunks until read returns -1.
                byte[] data = new byte[1024 * 8];
                int length;
                while ((length = in.read(data)) != -1) {
                    outStream.write(data, 0, length);
                }
            } else if (fileSize <= 0) {
                // An empty file sends a short text notice in place of any content.
                outStream.write("日志文件为空".getBytes());
            } else {
                outStream.write("日志文件大于100m".getBytes());
            }
            outStream.write(LINE_END.getBytes());
        } catch (Exception e) {
            try {
                // If opening or reading fails, for example when the zip does not exist, a notice
                // and CRLF are written so that the part still ends before the closing boundary.
                outStream.write("获取日志文件失败".getBytes());
                outStream.write(LINE_END.getBytes());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 上传结束结尾标识
        try {
            // Reached on every path after the early return, whether the file was sent, replaced by
            // a notice or failed.
            outStream.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
            outStream.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Joins the body lines with their line breaks dropped, then closes the buffered reader, the
     * inner reader and the stream, each in its own guard so one failure does not skip the others.
     */
    private static String responseToString(InputStream input) {
        // 读取报文体
        InputStreamReader inputStreamReader = new InputStreamReader(input);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder builder = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }
}
