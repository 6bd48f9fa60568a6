/*
 * Handles one preview WebSocket connection to an instance. When the socket opens it sends a
 * sys_preview_start request; it then splits incoming binary data into framed pictures for the
 * preview listener and routes text replies. State is shared through Ref holders passed in by the
 * caller: clientConnect supplies the connection, webSocketClient receives the raw client on open,
 * and isSendResult is true while the start result is still unreported. The first text reply, close
 * or error that arrives while the flag is true reports that result and clears the flag. After
 * that, text replies complete whichever pending operation for the same instance matches their
 * type, looked up through the VcOperateManager.
 */
package com.vc.videosdk

import android.graphics.BitmapFactory

import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.bean.OperatorResult
import com.vc.videosdk.bean.ReqSysPreviewStart
import com.vc.videosdk.custom.PreviewOperatorListener
import com.vc.videosdk.interfaces.PreviewConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil

import java.nio.ByteBuffer

import kotlin.jvm.internal.Ref

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

//socket 预览连接接口回调
class SysPreviewStartConnectListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private var webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val operateManager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val interval: String,
    private val width: String,
    private val height: String,
    private val quality: String,
    private val timeout: Int,
    private var isSendResult: Ref.BooleanRef,
    private val listener: PreviewOperatorListener
) : PreviewConnectListener {
    /**
     * Runs when the handshake finishes. The request is built from the interval, size and quality
     * strings and the timeout given at construction, serialized with fastjson, and sent through
     * the shared WebSocketManager together with the instance id and ip.
     */
    override fun onOpen(handshakeData: ServerHandshake) {
        if (clientConnect.element != null) {
            // Storing the client in the shared ref lets the code that created this listener reach
            // the same socket later. If getClient returns null, the ref stays null and nothing is
            // sent, with no log.
            webSocketClient.element = clientConnect.element!!.getClient()
            if (webSocketClient.element != null) {
                //预览
                val reqPreviewStart = ReqSysPreviewStart(interval, width, height, quality)
                // requestId ties the eventual reply back to this call, and sys_preview_start is
                // also the type passed to parseMessage in onRecMessage.
                val messageInfo = MessageInfo(requestId, "sys_preview_start", reqPreviewStart, timeout)
                WebSocketManager.getInstance().sendMessage(
                    webSocketClient.element,
                    instanceId,
                    ip,
                    JSONObject.toJSONString(messageInfo)
                )
            }
        } else {
            // Without a connection object nothing is sent and isSendResult stays true, so the
            // start result can only be reported later by onRecMessage, onClose or onError, if any
            // of them runs.
            XLogUtil.e(
                operateManager.TAG_ERROR + "sysPreviewStart sendMessage fail," +
                        "clientConnect==null,,,instanceId=" + instanceId
                        + ",,,ip=" + ip + ",,,requestId:" + requestId
            )
        }
    }

    /**
     * Text frames carry JSON replies. Each one is parsed once and then handled in one of two
     * modes, chosen by the shared isSendResult flag.
     */
    override fun onRecMessage(message: String) {
        XLogUtil.d(operateManager.TAG + "sysPreviewStart 收到服务端返回 message:" + message)
        // parseMessage gets the instance id and the type sys_preview_start. The returned object
        // supplies code, type, message and data for every branch below.
        val messageResult = operateManager.parseMessage(instanceId, "sys_preview_start", message)
        // The flag is true only until a reply, close, error or stop timeout clears it, so the
        // first reply arriving while it is still true is taken as the answer to the start request.
        if (isSendResult.element) {
            // Here the parsed type goes in the fourth argument and the message text in the fifth,
            // whereas the operation branches below pass message and data in those places.
            listener.operatorResult(
                requestId,
                instanceId,
                messageResult.code,
                messageResult.type,
                messageResult.message
            )
        } else {
            // Later replies are matched by type against operations still pending for this
            // instance. A type with no branch here has no effect beyond the flag being cleared at
            // the end.
            if (messageResult.type == "sys_preview_stop") {
                // A pending entry, when present, holds the caller's listener, its requestId and a
                // timeout timer, all registered under this instance id and type.
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_preview_stop")
                val listener = operatorResult?.listener
                // Cancelling first keeps the timeout task from also reporting once the real reply
                // has arrived. With no entry, both the cancel and the callback are skipped.
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    // The entry is removed before the callback runs, so the entry is already gone
                    // by the time the listener is invoked.
                    operateManager.removeOperatorListener(instanceId, "sys_preview_stop")
                    // The callback gets the reply's code, message and data plus the requestId
                    // stored with the entry, not this listener's requestId, so the caller can
                    // match it to the request that registered it.
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
                // A stop reply also ends the preview: the connection is closed even when no stop
                // operation was pending or its listener was null.
                val connect = clientConnect.element
                if (connect != null) {
                    WebSocketManager.getInstance().closeConnect(connect)
                }
            } else if (messageResult.type == "app_start") {
                // app_start and every following branch repeat the stop pattern with their own type
                // key, but without closing the connection. A new reply type needs its own branch,
                // using the same key string in both get and remove.
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_start")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_start")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "app_stop") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_stop")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_stop")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "app_uninstall") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_uninstall")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_uninstall")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "app_hide") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_hide")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_hide")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "app_display") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_display")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_display")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "app_root") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_root")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_root")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }

            } else if (messageResult.type == "sys_root") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_root")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "sys_root")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "virtual_location") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "virtual_location")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "virtual_location")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "sys_resolution") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_resolution")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "sys_resolution")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }

            } else if (messageResult.type == "sys_dpi") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_dpi")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "sys_dpi")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }

            } else if (messageResult.type == "sys_clipboard") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_clipboard")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "sys_clipboard")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }

            } else if (messageResult.type == "app_enable") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_enable")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_enable")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "app_disable") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_disable")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_disable")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "app_data_clean") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_data_clean")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_data_clean")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }

            } else if (messageResult.type == "sys_screenshot") {
                // Screenshot replies are handled as text like the others. Only the preview stream
                // uses the binary onMessage path.
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_screenshot")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "sys_screenshot")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "sys_get_screen_orientation") {
                // The key string must be spelled identically in getOperatorResult and
                // removeOperatorListener, since both look the entry up by instance id and this
                // type.
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_get_screen_orientation")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(
                        instanceId,
                        "sys_get_screen_orientation"
                    )
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }

            } else if (messageResult.type == "sys_set_screen_orientation") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_set_screen_orientation")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(
                        instanceId,
                        "sys_set_screen_orientation"
                    )
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }
            } else if (messageResult.type == "app_preview") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "app_preview")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "app_preview")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }


            } else if (messageResult.type == "sys_new_device") {
                val operatorResult: OperatorResult? =
                    operateManager.getOperatorResult(instanceId, "sys_new_device")
                val listener = operatorResult?.listener
                operatorResult?.timer?.cancel()
                if (listener != null) {
                    operateManager.removeOperatorListener(instanceId, "sys_new_device")
                    listener.operatorResult(
                        operatorResult.requestId,
                        instanceId,
                        messageResult.code,
                        messageResult.message,
                        messageResult.data
                    )
                }


            }

        }
        // Cleared after every text reply, whichever branch ran. From then on replies go to pending
        // operations, and onClose and onError no longer call the preview listener.
        isSendResult.element = false
    }

    /**
     * Runs when the socket closes from either side. It releases the connection through the manager
     * and reports a failure only if the start result is still owed.
     */
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d(
            operateManager.TAG + "sysPreviewStart connect " +
                    "onClose code:" + code + ",,,,,reason:" + reason + ",,,remote:" + remote
                    + ",,,instanceId:" + instanceId + ",,,ip:" + ip + ",,,requestId:" + requestId
        )
        val connect = clientConnect.element
        if (connect != null) {
            WebSocketManager.getInstance().closeConnect(connect)
        }

        if (isSendResult.element) {
            // Reports code -1 with an empty fourth argument and the close reason in the last one.
            // For example, reason "bye" gives " connect onClose:bye", with the leading space.
            listener.operatorResult(requestId, instanceId, -1, "", " connect onClose:" + reason)
        }
        // Clearing the flag keeps a later onError for the same connection from sending a second
        // failure report.
        isSendResult.element = false
    }

    /**
     * Mirrors onClose for transport errors: it logs, closes the connection, and reports -1 with
     * the exception message only if the start result is still owed.
     */
    override fun onError(ex: Exception) {
        XLogUtil.e(
            operateManager.TAG_ERROR
                    + "sysPreviewStart onError Exception:" + ex.message
                    + ",,,,,,instanceId" + instanceId + ",,,,,,ip" + ip
                    + ",,,requestId:" + requestId
        )

        val connect = clientConnect.element
        if (connect != null) {
            WebSocketManager.getInstance().closeConnect(connect)
        }
        if (isSendResult.element) {
            listener.operatorResult(requestId, instanceId, -1, "", "connect onError:" + ex.message)
        }

        // Once the flag is cleared, a later onClose for the same socket still logs and closes, but
        // does not call the listener.
        isSendResult.element = false


    }

    // Frame layout: head byte, 4-byte length, type byte, payload, tail byte
    override fun onMessage(byteBuffer: ByteBuffer) {

        // The framing takes 7 bytes (head, four length bytes, type, tail). A parse therefore
        // starts only while more than 7 bytes remain, that is, with room for at least one payload
        // byte. Seven or fewer trailing bytes are left unread when the loop ends.
        while (byteBuffer.remaining() > 7) {
            // The start offset is saved so a failed parse can restart one byte further on. mark
            // records the same point for reset.
            val position: Int = byteBuffer.position()
            byteBuffer.mark()
            val head = byteBuffer.get()
            // -56 as a signed byte is 0xC8. Any other byte is logged and passed over, since get
            // has already moved past it.
            if (head == (-56).toByte()) {
                // getInt reads in the buffer's byte order, big-endian by default. For example,
                // bytes 00 00 01 00 give a length of 256.
                val length: Int = byteBuffer.getInt()
                val type = byteBuffer.get()
                // After head, length and type have been read, what remains must hold the payload
                // plus the tail byte. With 257 bytes left, a length of 256 passes and 257 fails; a
                // negative length always fails.
                if (length < 0 || length > byteBuffer.remaining() - 1) {
                    // Length does not fit in the remaining bytes: resume scanning one byte after the previous start
                    byteBuffer.reset()
                    // Reset followed by position + 1 makes the scan resynchronise byte by byte. A
                    // payload byte that happens to equal the head value can then be tried as a new
                    // frame start.
                    byteBuffer.position(position + 1)
                    continue
                }
                // The payload is copied out before the tail is checked, so even a frame later
                // rejected allocates an array of its length.
                val data = ByteArray(length)
                byteBuffer.get(data)
                val tail = byteBuffer.get()
                // -55 is 0xC9. The payload is used only when the tail byte matches, and type bytes
                // other than the picture and control constants are consumed without any action.
                if (tail == (-55).toByte()) {
                    if (type == Constant.PICTURE_TYPE) {
                        XLogUtil.d(
                            operateManager.TAG + "sysPreviewStart " +
                                    "收到完整图片数据,,,,,,instanceId" + instanceId + ",,,,,,ip" + ip
                                    + ",,,requestId:" + requestId
                        )
                        // The whole payload is decoded as one encoded image. decodeByteArray
                        // returns null for bytes it cannot decode, and !! then throws out of
                        // onMessage.
                        val bp = BitmapFactory.decodeByteArray(data, 0, data.size)
                        listener.previewData(bp!!)
                    } else if (type == Constant.CONTROL_TYPE) {
                        // Control frames are only logged; their payload is read and then
                        // discarded.
                        XLogUtil.d(
                            operateManager.TAG
                                    + "收到控制数据,,,,,,instanceId" + instanceId + ",,,,,,ip" + ip
                                    + ",,,requestId:" + requestId
                        )
                    }
                } else {
                    // Not a valid frame: resume scanning one byte after the previous start
                    byteBuffer.reset()
                    // Same resynchronisation as the length check: the frame starting at position
                    // is dropped and scanning resumes at the next byte.
                    byteBuffer.position(position + 1)
                }
            } else {
                // No reset is needed here, because only the head byte was read. The loop continues
                // from the following byte.
                XLogUtil.e(
                    operateManager.TAG_ERROR +
                            "sysPreviewStart 预览图数据 读取帧头异常 ==> head:" + head + ",,,,,,instanceId"
                            + instanceId + ",,,,,,ip" + ip + ",,,requestId:" + requestId
                )
            }
        }
    }


}
