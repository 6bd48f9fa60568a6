/*
 * Moves files between this device and a forward server over plain HTTP through Retrofit services
 * from RetrofitClient, and reports each outcome to a FileOperatorListener with a request id. A
 * file no bigger than the block size is uploaded in one asynchronous request; a larger one is cut
 * into blocks on a background thread, and each block is copied to a temp file and sent
 * synchronously with its byte offset, stopping at the first failing block. A plain download first
 * asks the server for a piece list; a worker thread then fetches the pieces one after another with
 * Range headers and writes each at its own offset into one file under Download. Each piece's
 * result goes as a Message to a main-looper Handler, which counts successes against the server's
 * piece count and reports once to the stored listener. A screenshot download streams a single
 * response into Pictures, and the shared instance hands each plain download to a fresh instance so
 * this per-download state is not shared.
 */
package com.vc.videosdk.utils

import android.annotation.SuppressLint
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.vc.videosdk.interfaces.FileOperatorListener
import com.vc.videosdk.net.LargeFileRequestBody
import com.vc.videosdk.net.RetrofitClient
import com.vc.videosdk.net.UploadFileService
import com.vc.videosdk.net.bean.FileMessageBean
import com.vc.videosdk.xlog.XLogUtil

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Private constructor: callers reach the class through the companion's instance, and downloadFile
 * on that shared object creates its own private instance for the actual work.
 */
class VcFileUtil private constructor() {

    private val TAG = "VcFileUtil_"
    private val TAG_ERROR = "VcFileUtil_Error_"

    //默认块大小
    private val DEFAULT_BLOCK_SIZE =
        50 * 1024L * 1024L

    //文件下载路径
    private val DOWNLOAD_FOLDER_PATH = Environment.getExternalStorageDirectory().path + "/Download"

    //文件下载路径
    private val DOWNLOAD_SCREENSHOT_FOLDER_PATH =
        Environment.getExternalStorageDirectory().path + "/Pictures"

    /**
     * Id of the download-info request; the Handler reports it for the whole download, not the
     * separate ids generated for each piece.
     */
    private var mDownloadFileRequestId: String? = null

    /**
     * Values put in Message.what by sendHandlerMessage and compared in handleMessage to tell a
     * finished piece from a failed one.
     */
    private var DO_SUCCESS = 0x0
    private val DO_FAIL = 0x1

    /**
     * Set by downloadFile and cleared by the Handler after its first success or failure report, so
     * later piece messages for the same download cause no second callback.
     */
    private var mFileOperatorListener: FileOperatorListener? = null
    /**
     * Built in init on the main looper, so piece results posted from the worker thread are handled
     * one at a time on the main thread.
     */
    private val mHandler: Handler
    private var downFileMd5 = ""
    /**
     * Number of pieces finished with 206 so far; reset to zero at the start of each downloadFile.
     */
    private var downSuccessSum = 0
    private var downFailSum = 0
    /**
     * Number of pieces the server announced; the Handler reports success when downSuccessSum
     * reaches it.
     */
    private var pieceCount = 0

    /**
     * Only downloadFile sets the listener that the Handler later reads.
     */
    private fun setFileOperatorListener(listener: FileOperatorListener?) {
        mFileOperatorListener = listener
    }

    /**
     * The listener gets onSuccess with the local path or onFail with a message, together with the
     * request id made here; an empty path fails before any id exists.
     */
    fun uploadFile(
        filePath: String,
        token: String,
        ip: String,
        uploadType: String,
        forwardServerAddress: String,
        listener: FileOperatorListener
    ) {
        // Fails at once with an empty request id, since none has been generated yet.
        if (filePath.isEmpty()) {
            listener.onFail("filePath is empty", "")
            XLogUtil.e(TAG + "uploadFile fail filePath is empty,,,ip:" + ip + ",,,filePath:" + filePath)
            return
        }
        val baseUrl = "http://$forwardServerAddress"
        // One id serves every block of this upload and goes to each service built for it.
        val requestId = RequestIdCreatUtil.creatId()
        val uploadBeginTime = System.currentTimeMillis()
        XLogUtil.d(
            TAG + "uploadFile begin filePath:" + filePath + ",,,ip:"
                    + ip + ",,,requestId:" + requestId + ",,,baseUrl:" + baseUrl
        )
        val file = File(filePath)
        // A directory is rejected; a path that does not exist is not caught here, because
        // File.length() returns 0 for it, so it takes the single-request branch.
        if (file.isDirectory) {
            XLogUtil.d(
                TAG + "uploadFile fail:The uploaded file should be a file,,,filePath:" + filePath +
                        ",,,ip:" + ip + ",,,requestId:" + requestId
            )
            listener.onFail("The uploaded file should be a file", requestId)
            return
        }
        val blockSize = DEFAULT_BLOCK_SIZE
        val fileLen = file.length()
        // The boundary is inclusive: a file of exactly 52,428,800 bytes (50 MiB) still goes in one
        // request.
        if (fileLen <= DEFAULT_BLOCK_SIZE) {
            try {
                val uploadFileRequestBodyListener = UploadFileRequestBodyListener(listener)
                //断点续传上传请求文件体
                val requestBody =
                    LargeFileRequestBody(file, uploadFileRequestBodyListener)
                // The fourth argument is the byte offset, as in the block loop below; a whole file
                // always starts at "0".
                val uploadFileService: UploadFileService =
                    RetrofitClient.getUploadFileService(
                        baseUrl,
                        token,
                        requestId,
                        "0",
                        uploadType
                    )
                val call = uploadFileService.uploadFile(ip, file.name, requestBody)
                // Asynchronous, so uploadFile returns before the result; the callbacks below
                // deliver it.
                call.enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        val code = response.code()
                        val uploadEndTime = System.currentTimeMillis()
                        XLogUtil.d(
                            TAG + "uploadFile onResponse code:" + code + ",,,requestId:" + requestId +
                                    ",,,ip:" + ip + ",,,耗时:" + (uploadEndTime - uploadBeginTime)
                        )
                        // Only 201 counts as success; any other status, 200 included, is turned
                        // into a message by parseUploadErrorMsg.
                        if (code == 201) {
                            listener.onSuccess("success", requestId, filePath)
                        } else {
                            val errMsg = parseUploadErrorMsg(code)
                            XLogUtil.e(
                                TAG_ERROR + "uploadFile fail " + " code:" + code +
                                        ",,,requestId:" + requestId + ",,,ip:" + ip + ",,,filePath:" + filePath +
                                        ",,,errMsg:" + errMsg + ",,,message:" + response.message()
                            )
                            listener.onFail(errMsg, requestId)
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        XLogUtil.e(
                            (TAG_ERROR + "uploadFile onFailure message:"
                                    + t.stackTraceToString() + ",,,requestId:" + requestId + ",,,ip:"
                                    + ip + ",,,filePath:" + filePath)
                        )
                        listener.onFail("uploadFile onFailure message:" + t.message, requestId)
                    }
                })
            } catch (e: java.lang.Exception) {
                // Catches failures while building the body or the call; the listener receives the
                // full stack trace as its message.
                XLogUtil.e(
                    (TAG_ERROR + "uploadFile Exception:"
                            + e.stackTraceToString() + ",,,requestId:" + requestId + ",,,filePath:"
                            + filePath + ",,,ip:" + ip)
                )
                listener.onFail("uploadFile Exception :" + e.stackTraceToString(), requestId)
            }
        } else {
            // A separate thread is needed because each block is sent with blocking execute, and
            // blocks are read and sent strictly one after another.
            Thread({
                val blockFileDouble = fileLen.toDouble() / blockSize.toDouble()
                try {
                    // Rounded up so the remainder gets its own block: 120 MiB / 50 MiB = 2.4,
                    // giving 3 blocks of 50, 50 and 20 MiB.
                    val blockFileNum = Math.ceil(blockFileDouble).toInt()
                    XLogUtil.d(
                        TAG + "blockFileNum:" + blockFileNum + ",,,," +
                                "fileLen:" + fileLen + ",,,blockSize:" + blockSize +
                                ",,,requestId:" + requestId + ",,,ip:" + ip
                    )
                    // One holder is shared by every block listener of this upload, so they see the
                    // same progress value across blocks.
                    val blockProgress = AtomicReference<Int?>()
                    var offSet: Long = 0
                    var requestSuccessSum = 0
                    for (i in 0 until blockFileNum) {
                        var blockFileLen = blockSize
                        // Shortens only the last block: for a 120 MiB file, i = 2 leaves 120 − 100
                        // = 20 MiB, which is less than 50 MiB.
                        if (fileLen - (i * blockSize) < blockFileLen) {
                            blockFileLen = fileLen - (i * blockSize)
                        }
                        // blockFileLen never exceeds 50 MiB here, so the Int conversion keeps its
                        // value; a null result aborts the whole upload.
                        val fileData = getFileData(filePath, offSet, blockFileLen.toInt())
                        if (fileData == null) {
                            XLogUtil.e(TAG_ERROR +"upload 第" +(i + 1) +
                                "块 block file fail" +"---getFileData return null ,offSet:" + offSet +
                                        ",,,blockFileLen:" + blockFileLen + ",,,blockFileNum:" +blockFileNum +
                                        ",,,filePath:" + filePath +",,,requestId:" +requestId +",,,ip:" + ip)
                            listener.onFail("getFileData return null", requestId);
                            return@Thread
                        }
                        // The block bytes are written to a temp file because LargeFileRequestBody
                        // is built from a File.
                        val tempFile = convertStreamToTempFile(fileData)
                        if (tempFile == null) {
                            XLogUtil.e(
                                TAG_ERROR + "upload 第" +
                                        (i + 1) + "块 block file fail" +
                                        "---convertStreamToTempFile return null ,offSet:" + offSet +
                                        ",,,blockFileLen:" + blockFileLen + ",,,blockFileNum:" + blockFileNum +
                                        ",,,filePath:" + filePath + ",,,requestId:" + requestId +
                                        ",,,ip:" + ip
                            )
                            listener.onFail("convert Stream To TempFile  return null", requestId)
                            return@Thread
                        }
                        val uploadBlockRequestBodyListener =
                            UploadBlockRequestBodyListener(i, blockFileNum, blockProgress, listener)
                        val requestBody = LargeFileRequestBody(
                            tempFile,
                            uploadBlockRequestBodyListener
                        )
                        // A new service is built per block with that block's starting offset,
                        // which tells the server where these bytes go.
                        val uploadFileService =
                            RetrofitClient.getUploadFileService(
                                baseUrl,
                                token,
                                requestId,
                                offSet.toString(),
                                uploadType
                            )
                        // Advanced before the request, so the log line below already shows the
                        // start of the next block rather than this one.
                        offSet += blockFileLen //下一个分片的偏移量

                        val call = uploadFileService.uploadFile(ip, file.name, requestBody)
                        // Blocks until the server answers, so the next block is not read until
                        // this one has a status.
                        val response = call.execute()
                        val code = response.code()
                        XLogUtil.d(
                            (TAG + "upload 第" +  (i + 1) + "块 block file,offSet:" + offSet +
                                        ",,,blockFileLen:" + blockFileLen + ",,,blockFileNum:" + blockFileNum +
                                        ",,,fileLen:" + fileLen + ",,,filePath:" + filePath +
                                        ",,,fileData size:" + fileData.size +
                                        ",,,requestId:" + requestId + ",,,ip:" + ip + ",,,code:" + code)
                        )
                        // Removes the temp copy once a status has arrived, whether the block
                        // succeeded or not.
                        tempFile.delete()
                        if (code == 201) {
                            // Every failure breaks out of the loop, so the count can only equal
                            // blockFileNum when all blocks returned 201, and that triggers the
                            // single onSuccess.
                            requestSuccessSum++
                            if (requestSuccessSum == blockFileNum) {
                                val uploadEndTime = System.currentTimeMillis()
                                XLogUtil.d(
                                    TAG + "upload all block file success,blockFileNum:" + blockFileNum +
                                            ",,,requestId:" + requestId + ",,,耗时:" + (uploadEndTime - uploadBeginTime)
                                )
                                listener.onSuccess("success", requestId, filePath)
                                break
                            }
                        } else {
                            // The first non-201 block ends the upload; blocks already accepted by
                            // the server stay where they are.
                            val errMsg = parseUploadErrorMsg(code)
                            XLogUtil.e(
                                TAG_ERROR + "upload 第" + (i + 1) + "块" + " block file fail" +
                                        " result code:" + code +
                                        ",,,requestId:" + requestId + ",,,errMsg:" + errMsg +
                                        ",,,message:" + response.message()
                            )
                            listener.onFail(errMsg, requestId)
                            break
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from reading, copying or sending a block ends the thread with
                    // one onFail carrying the stack trace.
                    listener?.onFail("uploadFile fail Exception:" + e.stackTraceToString(), requestId)
                    XLogUtil.e(
                        TAG_ERROR + "uploadFile Exception:" + e.stackTraceToString() +
                                ",,,requestId:" + requestId + ",,,filePath:" + filePath + ",,,ip:" + ip
                    )
                }
            }).start()
        }
    }

    //下载web端截图在电脑上
    fun downloadScreenshotFile(
        filePath: String,
        token: String,
        ip: String,
        forwardServerAddress: String,
        listener: FileOperatorListener
    ) {
        // Same guard as uploadFile: no request id exists yet, so an empty one is reported.
        if (filePath.isEmpty()) {
            listener.onFail("filePath is empty", "")
            XLogUtil.e(TAG_ERROR + "downloadScreenshotFile fail filePath is empty,,,ip:" + ip + ",,,filePath:" + filePath)
            return
        }
        val baseUrl = "http://$forwardServerAddress"
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(
            TAG + "downloadScreenshotFile begin filePath:" + filePath + ",,,ip:"
                    + ip + ",,,requestId:" + requestId + ",,,baseUrl:" + baseUrl
        )
        // The server path travels in the request body under the key file_path, while ip is passed
        // as its own argument.
        val map = HashMap<String, Any>()
        map["file_path"] = filePath
        val headersMap = HashMap<String, String>()
        headersMap["Authorization"] = token
        headersMap["X-Request-ID"] = requestId
        headersMap["Content-Type"] = "application/json"
        headersMap["Range"] = ""
        RetrofitClient.resetDownloadFileService()
        val call =
            RetrofitClient.getDownloadService(baseUrl).downloadSmallFile(headersMap, ip, map)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    val code = response.code()
                    XLogUtil.d(
                        TAG + "downloadScreenshotFile onResponse code:" +
                                code + ",,,ip:" + ip + ",,,requestId:" + requestId
                                + ",,,filePath:" + filePath
                    )
                    // Only 200 leads to saving the file; other statuses go through
                    // parseDownloadErrorMsg.
                    if (code == 200) {
                        val responseBody = response.body()
                        if (responseBody != null) {
                            var totalSize = 0
                            var lastProgress = 0
                            val bufferSize = 1024
                            // Creates Pictures and any missing parent folders before the file is
                            // opened.
                            val file = File(DOWNLOAD_SCREENSHOT_FOLDER_PATH)
                            if (!file.exists()) {
                                file.mkdirs()
                            }
                            val inputStream = responseBody.byteStream()
                            // Saves under the last path segment, replacing any existing file of
                            // that name: "/a/b/shot.png" becomes Pictures/shot.png.
                            val fileName = getFileNameWithPath(filePath)
                            val savePath = DOWNLOAD_SCREENSHOT_FOLDER_PATH + File.separator + fileName
                            val fileOutputStream = FileOutputStream(savePath)
                            val buffer = ByteArray(bufferSize)
                            var n: Int
                            val contentLength = responseBody.contentLength()
                            while (true) {
                                n = inputStream.read(buffer)
                                if (n == -1) break
                                fileOutputStream.write(buffer, 0, n)
                                totalSize += n
                                // Whole-number percent of the announced length: 512 of 2048 bytes
                                // gives 25; it is reported only when it changes, so at most one
                                // callback per percent.
                                val currentProgress = (totalSize * 100f / contentLength).toInt()
                                if (lastProgress != currentProgress) {
                                    listener?.onProgress(currentProgress)
                                    lastProgress = currentProgress
                                }
                            }
                            listener?.onSuccess("success", requestId, savePath)
                            XLogUtil.d(
                                TAG + "downloadScreenshotFile success" +
                                        ",,,ip:" + ip + ",,,requestId:" + requestId + ",,,filePath:" + filePath
                            )
                            fileOutputStream.flush()
                            fileOutputStream.close()
                            inputStream.close()
                        }
                    } else {
                        val errMsg = parseDownloadErrorMsg(code)
                        XLogUtil.e(
                            TAG_ERROR + "downloadScreenshotFile fail " +
                                    "errMsg:" + errMsg
                                    + ",,,message:" + response.message() + ",,,ip:" + ip + ",,,filePath:" + filePath
                        )
                        listener?.onFail(errMsg, requestId)
                    }
                } catch (e: Exception) {
                    // Errors while reading the stream or writing the file are reported with the
                    // exception message only.
                    listener?.onFail("downloadScreenshotFile Exception:" + e.message, requestId)
                    XLogUtil.e(
                        TAG_ERROR + "downloadScreenshotFile Exception:" + e.stackTraceToString() +
                                ",,,ip:" + ip + ",,,requestId:" + requestId + ",,,filePath:" + filePath
                    )
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                listener?.onFail("downloadScreenshotFile onFailure :" + t.message, requestId)
                XLogUtil.e(
                    TAG_ERROR + "downloadScreenshotFile onFailure message:" + t.message +
                            ",,,ip:" + ip + ",,,requestId:" + requestId + ",,,filePath:" + filePath
                )
            }
        })
    }

    // 调用业务服务接口，获取文件的下载信息
    fun downloadFile(
        filePath: String,
        token: String,
        ip: String,
        forwardServerAddress: String,
        listener: FileOperatorListener
    ) {
        // Rejected before the singleton check, so an empty path is never handed to a new instance.
        if (filePath.isEmpty()) {
            listener.onFail("filePath is empty", "")
            XLogUtil.e(TAG_ERROR + "downloadFile fail filePath is empty,,,ip:" + ip + ",,,filePath:" + filePath)
            return
        }
        //每次下载用自己的实例：分片计数、请求ID和监听不被同时进行的下载覆盖
        if (this === singleInstance) {
            // The new object is not singleInstance, so the nested call runs the code below; its
            // own Handler then hears only about this download's pieces.
            VcFileUtil().downloadFile(filePath, token, ip, forwardServerAddress, listener)
            return
        }
        // Reset before the info request so the Handler compares fresh counts; pieceCount stays 0
        // until the server's answer arrives.
        pieceCount = 0
        downSuccessSum = 0
        setFileOperatorListener(listener)
        val baseUrl = "http://$forwardServerAddress"
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(
            TAG + "downloadFile " + " 获取文件下载信息filePath:" + filePath + ",,,ip:"
                    + ip + ",,,requestId:" + requestId + ",,,baseUrl:" + baseUrl
        )
        // Saved for the Handler, which reports the whole download's success or failure under this
        // id.
        mDownloadFileRequestId = requestId
        val headersMap = HashMap<String, String>()
        headersMap["Authorization"] = token
        headersMap["X-Request-ID"] = requestId
        headersMap["Content-Type"] = "application/json"
        headersMap["Range"] = ""
        RetrofitClient.resetDownloadFileService()
        // The reply is a FileMessageBean carrying the file's md5, the piece count and a list of
        // pieces with begin and end offsets.
        val call =
            RetrofitClient.getDownloadService(baseUrl).getDownloadFileMsg(headersMap, ip, filePath)
        call.enqueue(object : Callback<FileMessageBean?> {
            override fun onResponse(
                call: Call<FileMessageBean?>,
                response: Response<FileMessageBean?>
            ) {
                val code = response.code()
                val body = response.body()
                XLogUtil.d(
                    TAG + "downloadFile 返回文件下载信息---file_md5:"
                            + body?.file_md5 + ",,,piece_count:" + body?.piece_count + ",,,code:"
                            + code + ",,,requestId:" + requestId + ",,,ip:" + ip
                )
                // On 200 the pieces are fetched on a new thread, because doDownloadFile waits
                // synchronously for each piece's response.
                if (code == 200) {
                    val thread = Thread {
                        if (body != null) {
                            downFileMd5 = body.file_md5
                            // Set before any piece is requested, so no piece message can reach the
                            // Handler while the count is still 0.
                            pieceCount = body.piece_count
                            val piecesList = body.pieces
                            for (i in piecesList.indices) {
                                val piecesBean = piecesList[i]
                                // Builds an HTTP Range value from the piece's begin and end as the
                                // server sent them; pieceSize only serves as the progress
                                // denominator in doDownloadFile.
                                val range = ("bytes=" + piecesBean.begin + "-" + piecesBean.end)
                                val pieceSize = piecesBean.end - piecesBean.begin
                                // Pieces run one after another on this single thread in list
                                // order, with a 1-based number, so piece 1 is always written
                                // first.
                                doDownloadFile(
                                    baseUrl, ip,
                                    i + 1, pieceCount, filePath, token, range, piecesBean.begin,
                                    pieceSize, listener
                                )
                            }
                        }
                    }
                    thread.start()
                } else {
                    val errMsg = parseDownloadErrorMsg(code)
                    listener?.onFail(errMsg, requestId)
                    XLogUtil.e(
                        TAG_ERROR + "downloadFile get download File Msg error," +
                                "Please check  the file path is correct" +
                                ",,,,requestId:" + requestId + ",,,ip:" + ip + ",,,filePath:" + filePath
                                + ",,,errMsg:" + errMsg
                    )
                }
            }

            override fun onFailure(call: Call<FileMessageBean?>, t: Throwable) {
                XLogUtil.e(
                    TAG_ERROR + "downloadFile get download File Msg onFailure message:" + t.message +
                            ",,,requestId:" + requestId + ",,,ip:" + ip + ",,,filePath:" + filePath
                )
                // A transport failure of the info request reports a fixed message with this
                // download's request id.
                listener?.onFail("下载文件失败-请求接口异常", requestId)
            }
        })
    }

    /**
     * Fetches one piece synchronously, writes it into the shared target file at startPosition,
     * reports progress for the whole file and posts DO_SUCCESS or DO_FAIL to the Handler.
     */
    private fun doDownloadFile(
        baseUrl: String,
        ip: String,
        pieceNum: Int,
        pieceCount: Int,
        filePath: String,
        token: String,
        range: String,
        startPosition: Long,
        fileSize: Long,
        listener: FileOperatorListener?
    ) {
        // Each piece gets its own request id, separate from the id the listener finally receives.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(
            TAG + "doDownloadFile begin filePath:" + filePath + ",,,requestId:" + requestId +
                    ",,,pieceCount:" + pieceCount + ",,,pieceNum:" + pieceNum + ",,,range:" + range +
                    ",,,ip:" + ip
        )
        val map = HashMap<String, Any>()
        map["file_path"] = filePath
        val headersMap = HashMap<String, String>()
        headersMap["Authorization"] = token
        headersMap["X-Request-ID"] = requestId
        headersMap["Content-Type"] = "application/json"
        // Adds the Range header only when a range is given; downloadFile always passes one.
        if (range.isNotEmpty()) {
            headersMap["Range"] = range
        }
        val callLoadBody =
            RetrofitClient.getDownloadService(baseUrl).downloadFile(headersMap, ip, map).execute()
        var scales = 0
        var rafAccessFile: RandomAccessFile? = null
        try {
            val code = callLoadBody.code()
            XLogUtil.d(
                TAG + "doDownloadFile onResponse code:"
                        + code + ",,,requestId:" + requestId + ",,,range:" + range + ",,,pieceCount:"
                        + pieceCount + ",,,pieceNum:" + pieceNum + ",,,filePath:"
                        + filePath + ",,,ip:" + ip
            )
            // Only 206 Partial Content is accepted, since each request asks for a byte range.
            if (code == 206) {
                val responseBody = callLoadBody.body()
                if (responseBody == null) {
                    return
                }
                val file = File(DOWNLOAD_FOLDER_PATH)
                if (!file.exists()) {
                    file.mkdirs()
                }
                val fileName = getFileNameWithPath(filePath)
                // Every piece writes to the same file, named after the last segment of the server
                // path, under the Download folder.
                val f = File(DOWNLOAD_FOLDER_PATH + File.separator + fileName)
                if (!f.exists()) {
                    f.createNewFile()
                }
                val inputS = responseBody.byteStream()
                rafAccessFile = RandomAccessFile(f, "rw")
                // Piece 1 truncates the file so bytes left from an earlier file of the same name
                // are dropped; later pieces must keep what earlier pieces wrote.
                if (pieceNum == 1) {
                    rafAccessFile.setLength(0)
                }
                // Writing at the piece's own begin offset puts each piece in its place regardless
                // of what the file held before.
                rafAccessFile.seek(startPosition)
                var beginTemp = 0L
                val buffer = ByteArray(4096)
                var sum = 0
                var lastProgress = 0
                while (inputS.read(buffer).also { sum = it } > 0) {
                    rafAccessFile.write(buffer, 0, sum)
                    beginTemp += sum.toLong()
                    // Percent of this piece received so far, with fileSize as the piece length.
                    scales = (beginTemp * 100f / fileSize).toInt()
                    // Maps piece progress onto the whole file: with 4 pieces, piece 2 at 50% gives
                    // (0.5 + 1) / 4 × 100 = 37.5, reported as 37.
                    val currentProgress =
                        ((scales / 100f + (pieceNum - 1)) / pieceCount * 100).toInt()
                    if (lastProgress != currentProgress) {
                        listener?.onProgress(currentProgress)
                        lastProgress = currentProgress
                    }
                }
                inputS.close()
                rafAccessFile.close()
                XLogUtil.d(
                    TAG + "doDownloadFile success " + ",,,ip:" + ip + ",,,requestId:" + requestId +
                            ",,,pieceNum:" + pieceNum + ",,,pieceCount:" + pieceCount + ",,,range:" + range +
                            ",,,length:" + responseBody.contentLength() + ",,,filePath:" + filePath
                )
                // Each finished piece posts the file path; the Handler uses it only when the last
                // expected success arrives.
                sendHandlerMessage(DO_SUCCESS, f.path)
            } else {
                val errMsg = parseDownloadErrorMsg(code)
                XLogUtil.e(
                    TAG_ERROR + "doDownloadFile fail " + ",,,ip:" + ip + ",,,requestId:" +
                            requestId + ",,,pieceNum:" + pieceNum + ",,,pieceCount:" + pieceCount +
                            ",,,range:" + range + ",,,filePath:" + filePath + ",,,errMsg:" + errMsg
                )
                // Non-206 statuses post a failure, and the Handler reports the first failure and
                // drops the listener.
                sendHandlerMessage(DO_FAIL, "")
            }
        } catch (e: Exception) {
            // Stream or file errors also count as a failed piece.
            sendHandlerMessage(DO_FAIL, "")
            XLogUtil.e(
                TAG_ERROR + "doDownloadFile Exception:" + e.stackTraceToString() +
                        ",,,ip:" + ip + ",,,requestId:" + requestId + ",,,pieceNum:" + pieceNum +
                        ",,,pieceCount:" + pieceCount + ",,,range:" + range + ",,,filePath:" + filePath
            )
        }
    }

    /**
     * 分片读取本地文件
     *
     * @param filePath 文件绝对路径
     * @param offSet   偏移量
     * @param fileLen  读取长度
     */
    private fun getFileData(filePath: String, offSet: Long, fileLen: Int): ByteArray? {
        // Maps only the requested region read-only and copies it out, so only this block is held
        // in a heap array rather than the whole file.
        var mappedByteBuffer: MappedByteBuffer?
        var fileReader: RandomAccessFile? = null
        try {
            fileReader = RandomAccessFile(filePath, "r")
            mappedByteBuffer =
                fileReader.channel.map(FileChannel.MapMode.READ_ONLY, offSet, fileLen.toLong())
            val bytes = ByteArray(fileLen)
            // Copies exactly fileLen bytes from the mapped region into the array.
            mappedByteBuffer[bytes]
            return bytes
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure opening, mapping or copying yields null, and uploadFile then aborts the
            // upload.
            return null
        } finally {
            // Closing the file does not invalidate the mapping, but the bytes have already been
            // copied to the array by this point.
            if (fileReader != null) {
                try {
                    fileReader.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns the text after the last '/': "/sdcard/a/b.txt" gives "b.txt", an empty path gives
     * "", and a path without '/' gives "DEFAULT_NAME".
     */
    private fun getFileNameWithPath(path: String): String {
        if (TextUtils.isEmpty(path)) {
            return ""
        }
        val lastIndex = path.lastIndexOf("/")
        var fileName = "DEFAULT_NAME"
        if (-1 != lastIndex) {
            fileName = path.substring(lastIndex + 1)
        }
        return fileName
    }

    private fun callUploadComplete(fileName: String, requestId: String, token: String) {
        val uploadFileService = RetrofitClient.getUploadFileService("", token, requestId, "", "")
        val call = uploadFileService.uploadComplete(fileName)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                val code = response.code()
                val message: String = response.message()
                XLogUtil.d(
                    TAG + "callUploadComplete onResponse code:" + code +
                            ",,,message:" + message + ",,,requestId:" + requestId
                )
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                XLogUtil.d(
                    (TAG + "callUploadComplete  onFailure message:"
                            + t.message + ",,,requestId:" + requestId)
                )
            }
        })
    }

    @SuppressLint("HandlerLeak")
    private fun sendHandlerMessage(result: Int, filePath: String) {
        // Message.obtain takes a message from the shared pool instead of allocating one each time.
        val msg = Message.obtain()
        msg.what = result
        msg.obj = filePath
        // Hands the result to the main-looper Handler, so the counters and listener of this
        // download are touched from one thread.
        mHandler.sendMessage(msg)
    }

    /**
     * Codes not listed keep the generic unknown-error text; every message ends with the numeric
     * code.
     */
    private fun parseUploadErrorMsg(code: Int): String {
        var errMsg = "未知异常,code:$code"
        if (code == 400) {
            errMsg = "请求参数不完整或无效,code:$code"
            //请求参数不完整或无效
        } else if (code == 401) {
            errMsg = "token校验失败,code:$code"
            //token校验失败
        } else if (code == 404) {
            errMsg = "文件上传进度记录未找到,code:$code"
            //文件上传进度记录未找到
        } else if (code == 405) {
            errMsg = "请求方法不允许,code:$code"
            //请求方法不允许
        } else if (code == 413) {
            errMsg = "请求的范围超出文件大小范围,code:$code"
            //请求的范围超出文件大小范围
        } else if (code == 500) {
            errMsg = "服务器内部错误,code:$code"
            //服务器内部错误
        }
        return errMsg
    }

    /**
     * Same scheme for download statuses, with the download server's own set of codes, including
     * 403, 416 and 422.
     */
    private fun parseDownloadErrorMsg(code: Int): String {
        val errMsg = when (code) {
            400 -> "请求无效,缺少参数或参数错误,code:$code"
            //请求无效,缺少参数或参数错误
            401 -> "token校验失败,code:$code"
            //token校验失败
            403 -> "文件路径不在允许范围内,code:$code"
            //文件路径不在允许范围内
            404 -> "文件不存在,code:$code"
            //文件不存在
            416 -> "请求的范围超出文件大小范围,code:$code"
            //请求的范围超出文件大小范围
            422 -> "下载的路径是目录，或者文件有问题,code:$code"
            //下载的路径是目录，或者文件有问题
            500 -> "服务器错误,code:$code"
            //服务器错误
            else -> "未知异常,code:$code"
        }
        return errMsg
    }

    /**
     * 将字节数组转换为文件
     */
    private fun convertStreamToTempFile(byteArray: ByteArray): File? {
        // Copies the bytes into a new file in the system's default temporary directory; uploadFile
        // deletes it after the block is sent.
        var inputStream: ByteArrayInputStream? = null
        var outputStream: FileOutputStream? = null
        var tempFile: File? = null
        try {
            inputStream = ByteArrayInputStream(byteArray)
            tempFile = File.createTempFile("temp", ".tmp")
            outputStream = FileOutputStream(tempFile)
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
            outputStream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            // On a copy error the partly written temp file is removed.
            tempFile?.delete() // 如果发生异常，删除临时文件
        } finally {
            try {
                outputStream?.close()
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return tempFile
    }

    companion object {
        /**
         * Created on first use by the getter below.
         */
        private var singleInstance: VcFileUtil? = null
        private val singleVcFileUtils: VcFileUtil?
            get() {
                if (singleInstance == null) {
                    singleInstance = VcFileUtil()
                }
                return singleInstance
            }

        /**
         * The synchronized getter is the only public way to the lazy creation above, so two
         * threads cannot create two shared instances.
         */
        @get:Synchronized
        val instance: VcFileUtil
            get() = singleVcFileUtils!!
    }

    init {
        // Runs handleMessage on the main thread for every piece result posted by
        // sendHandlerMessage.
        mHandler = object : Handler(Looper.getMainLooper()) {
            @SuppressLint("LongLogTag")
            override fun handleMessage(msg: Message) {
                val result = msg.what
                // A success is reported only when the count reaches the server's piece count, so
                // for 3 pieces the third DO_SUCCESS triggers onSuccess.
                if (result == DO_SUCCESS) {
                    downSuccessSum++
                    if (downSuccessSum == pieceCount) {
                        // Every piece posts the same path, so the one from the last success names
                        // the complete file.
                        val filePathS = msg.obj.toString() //拼接后的文件路径
                        XLogUtil.d(TAG + "handleMessage down file success filePath:" + filePathS)
                        if (mFileOperatorListener != null) {
                            mFileOperatorListener!!.onSuccess("success", mDownloadFileRequestId!!, filePathS)
                        }
                        mFileOperatorListener = null
                    }
                } else if (result == DO_FAIL) {
                    // The first failure is reported, then the listener is cleared, so later
                    // failures or successes of this download are not reported.
                    if (mFileOperatorListener != null) {
                        mFileOperatorListener!!.onFail("down file fail", mDownloadFileRequestId!!)
                    }
                    mFileOperatorListener = null
                }
            }
        }
    }
}
