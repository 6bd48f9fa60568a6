/*
 * Manages one WebSocket channel, registered with WebSocketManager under the instance id plus
 * "-topic". Over it the SDK subscribes to pushed topics, sends one-shot device commands and
 * streams sensor readings. buildConnect must run first: it stores the token, forward address and
 * ip and creates mClientConnect. Every send method checks that field and, when it is null, either
 * reports failure to its listener or only logs. Command listeners wait in mOperatorListenerMap
 * under a fixed key per command until onRecMessage sees a reply of the matching type, while topic
 * pushes and subscription replies go to the SubscribeTopicListener. Commands travel as fastjson
 * text and sensor readings as small big-endian binary frames.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.bean.ReqClipboard
import com.vc.videosdk.bean.ReqScreenShot
import com.vc.videosdk.bean.ReqSettingBlow
import com.vc.videosdk.bean.ReqSettingShake
import com.vc.videosdk.bean.ReqSubscribeTopic
import com.vc.videosdk.bean.ReqTransmissAppMessage
import com.vc.videosdk.bean.ReqVirtualLocation
import com.vc.videosdk.interfaces.BarStatusListener
import com.vc.videosdk.interfaces.FileOperatorListener
import com.vc.videosdk.interfaces.ScreenOrientationListener
import com.vc.videosdk.interfaces.ScreenShotListener
import com.vc.videosdk.interfaces.StreamOperatorListener
import com.vc.videosdk.interfaces.SubscribeTopicListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.message.MessageResult
import com.vc.videosdk.message.TimeoutMessageInfo
import com.vc.videosdk.utils.RequestIdCreatUtil
import com.vc.videosdk.utils.VcFileUtil
import com.vc.videosdk.xlog.XLogUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import org.java_websocket.handshake.ServerHandshake

/**
 * Process-wide singleton; the private constructor forces every caller through getInstance, so all
 * callers share one connection, one listener map and one set of sensor baselines.
 */
class TopicManager private constructor() {

    /**
     * Lazy singleton holder. Creation happens only inside the synchronized getInstance, so two
     * threads racing on first use cannot build two managers.
     */
    companion object {
        private var singleInstance: TopicManager? = null

        /**
         * Creates the instance on first call and returns the cached one afterwards. It is
         * unsynchronized on its own and is only reached through getInstance.
         */
        private fun getSingleInstance(): TopicManager {
            if (singleInstance == null) {
                singleInstance = TopicManager()
            }
            return singleInstance!!
        }

        /**
         * Synchronized on the companion object, which makes the null check and assignment in
         * getSingleInstance atomic.
         */
        @Synchronized
        fun getInstance(): TopicManager {
            return getSingleInstance()
        }
    }

    val TAG: String = "TopicManager_"
    val TAG_ERROR: String = "TopicManager_Error_"

    /**
     * Keys into mOperatorListenerMap, one per command kind. They are only used inside this class
     * and need not match the reply type strings; for example, the hide-bar key differs from the
     * "sys_hide_bar" reply type that onRecMessage switches on.
     */
    private val SETTING_BLOW_RESULT_KEY = "setttingBlowResult"
    private val SETTING_SHAKE_RESULT_KEY = "setttingShakeResult"
    private val SETTING_GPS_RESULT_KEY = "setttingGpsResult"
    private val SETTING_CLIP_BOARD_RESULT_KEY = "setClipBoardResult"
    private val HIDE_BAR_RESULT_KEY = "hideBarResult"
    private val DISPLAY_BAR_RESULT_KEY = "displayBarResult"
    private val GET_BAR_STATUS_KEY = "sys_get_bar_status"
    private val GET_SCREEN_ORIENTATION_KEY = "sys_get_screen_orientation"
    private val SYS_SCREEN_SHOT_KEY = "sysScreenshot"
    /**
     * Holds at most one pending listener per key. A second call of the same command before its
     * reply overwrites the first listener, and replies are routed by message type, not request_id.
     * Entries are never removed after a reply, so a later stray reply of that type reaches the
     * last registered listener again. Values have different interface types and are cast in the
     * matching onRecMessage branch.
     */
    private val mOperatorListenerMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap<String, Any>()

    /**
     * Receives topic pushes, subscription results and send-to-app failures. It is set by
     * buildConnect and cleared by disconnect; the subscribe methods use ?. so they go silent once
     * it is null.
     */
    private var mSubscribeTopicListener: SubscribeTopicListener? = null
    /**
     * Non-null only between a successful buildConnect and a close, error-close or disconnect.
     * Every send path reads it with !! after the null check, so it must not be cleared by another
     * thread between those reads.
     */
    private var mClientConnect: ClientConnect? = null

    /**
     * Stored so the screenshot download started from onRecMessage can reuse the same token, ip and
     * forward address that opened the socket.
     */
    private var mControlToken: String = ""
    private var mForwardServerAddress: String = ""
    private var mIp: String = ""

    /**
     * Opens the topic connection and wires its callbacks. Calling it again replaces mClientConnect
     * and the listener without closing the earlier client here.
     */
    fun buildConnect(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        controlToken: String,
        listener: SubscribeTopicListener
    ) {
        mControlToken = controlToken
        mForwardServerAddress = forwardServerAddress
        mIp = ip
        mSubscribeTopicListener = listener
        // The "-topic" suffix keeps this client separate from other clients WebSocketManager may
        // hold for the same instance id.
        mClientConnect =
            WebSocketManager.getInstance()
                .addClient(
                    instanceId + "-topic",
                    forwardServerAddress,
                    ip,
                    controlToken,
                    VcOperateManager.getInstance().getDeviceId(),
                    object : WebSocketConnectListener {
                        // Signals success only; no subscription is made automatically, so the
                        // caller must invoke the subscribe methods after connectResult(true).
                        override fun onOpen(handshakedata: ServerHandshake) {
                            XLogUtil.d(TAG + "connect success")
                            listener?.connectResult(true)
                        }

                        // Central dispatcher for all incoming text. The "type" field selects the
                        // branch, and unknown types, unknown topics or replies with no registered
                        // listener are dropped, in the last case with an error log. Any exception
                        // thrown in a branch, including the !! checks below, is caught at the end,
                        // so a malformed reply never reaches its listener.
                        override fun onRecMessage(message: String) {
                            XLogUtil.d(TAG + "onRecMessage message:" + message)
                            try {
                                // A message that is not a JSON object, or has no "type", fails
                                // here or matches no branch and ends in the catch block or is
                                // ignored.
                                val jsonObj: JSONObject = JSON.parseObject(message)
                                val type = jsonObj.getString("type")

                                when (type) {
                                    "publish_topic" -> {
                                        // A push without a "content" object yields null here, and
                                        // the next line throws into the outer catch.
                                        val content = jsonObj.getJSONObject("content")
                                        val topic = content.getString("topic")
                                        when (topic) {
                                            "clipboard_transmission" -> {
                                                // Clipboard pushes carry "data" as a plain string,
                                                // passed through unchanged and possibly null if
                                                // absent.
                                                val data = content.getString("data")
                                                listener.clipboardCallback(data)
                                            }

                                            "message_transmission" -> {
                                                // Message pushes nest an object holding
                                                // "package_name" and "message", unlike the clipboard
                                                // and brightness pushes whose "data" is a scalar.
                                                val data = content.getJSONObject("data")
                                                val packageName = data.getString("package_name")
                                                val messageStr = data.getString("message")
                                                listener.messageCallback(
                                                    packageName,
                                                    messageStr
                                                )
                                            }

                                            "screen_brightness" -> {
                                                // Brightness arrives as an integer; a missing value
                                                // gives a null Integer that is passed on as it is.
                                                val data = content.getInteger("data")
                                                listener.screenBrightChange(data)
                                            }
                                        }
                                    }

                                    "subscribe_topic" -> {
                                        // Re-parses the raw text to read request_id, code and
                                        // message; code 0 counts as success. If parsing fails,
                                        // parseMessage returns code -1, so the listener still
                                        // hears a failure instead of nothing.
                                        val messageResult = parseMessage(message)
                                        val requestId: String = messageResult.request_id
                                        val code: Int = messageResult.code
                                        val mssage: String = messageResult.message
                                        val content = jsonObj.getJSONObject("content")
                                        val topic = content.getString("topic")
                                        // The topic in the reply picks which subscribe result
                                        // callback fires; a reply for any other topic is ignored.
                                        when (topic) {
                                            "clipboard_transmission" -> {
                                                listener.subClipboardTransmissResult(
                                                    code == 0,
                                                    mssage,
                                                    requestId
                                                )
                                            }

                                            "message_transmission" -> {
                                                listener.subMessageTransmissResult(
                                                    code == 0,
                                                    mssage,
                                                    requestId
                                                )
                                            }

                                            "screen_brightness" -> {
                                                listener.subScreenBrightResult(
                                                    code == 0,
                                                    mssage,
                                                    requestId
                                                )
                                            }
                                        }
                                    }

                                    "sys_hide_bar" -> {
                                        // Same pattern for every simple command reply below: look
                                        // up the listener parked under the command's key, turn
                                        // code 0 into success and forward message and request_id.
                                        // The entry stays in the map afterwards.
                                        if (mOperatorListenerMap.get(HIDE_BAR_RESULT_KEY) != null) {
                                            val messageResult = parseMessage(message)
                                            // This local listener shadows the
                                            // SubscribeTopicListener parameter of buildConnect
                                            // inside this branch; the cast assumes hideBar stored
                                            // a StreamOperatorListener under this key.
                                            val listener = mOperatorListenerMap
                                                .get(HIDE_BAR_RESULT_KEY) as StreamOperatorListener
                                            listener.onCallback(
                                                messageResult.code == 0,
                                                messageResult.message,
                                                messageResult.request_id
                                            )
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "hideBar callback fail,listener==null")
                                        }
                                    }

                                    "sys_display_bar" -> {
                                        // The display-bar reply is handled exactly like hide-bar
                                        // but looks up its own key, so a pending hide and display
                                        // do not overwrite each other.
                                        if (mOperatorListenerMap.get(DISPLAY_BAR_RESULT_KEY) != null) {
                                            val messageResult = parseMessage(message)
                                            val listener = mOperatorListenerMap
                                                .get(DISPLAY_BAR_RESULT_KEY) as StreamOperatorListener
                                            listener.onCallback(
                                                messageResult.code == 0,
                                                messageResult.message,
                                                messageResult.request_id
                                            )
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "displayBar callback fail,listener==null")
                                        }
                                    }

                                    "sys_clipboard" -> {
                                        // The clipboard-set reply; its "sys_clipboard" type
                                        // differs from the "clipboard_transmission" topic that
                                        // carries pushed clipboard contents.
                                        if (mOperatorListenerMap
                                                .get(SETTING_CLIP_BOARD_RESULT_KEY) != null
                                        ) {
                                            val messageResult = parseMessage(message)
                                            val listener = mOperatorListenerMap
                                                .get(SETTING_CLIP_BOARD_RESULT_KEY) as StreamOperatorListener
                                            listener.onCallback(
                                                messageResult.code == 0,
                                                messageResult.message,
                                                messageResult.request_id
                                            )
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "setClipBoard callback fail,listener==null")
                                        }
                                    }

                                    "virtual_location" -> {
                                        // Replies of type "virtual_location" answer setttingGps.
                                        if (mOperatorListenerMap.get(SETTING_GPS_RESULT_KEY) != null
                                        ) {
                                            val messageResult = parseMessage(message)
                                            val listener = mOperatorListenerMap
                                                .get(SETTING_GPS_RESULT_KEY) as StreamOperatorListener
                                            listener.onCallback(
                                                messageResult.code == 0,
                                                messageResult.message,
                                                messageResult.request_id
                                            )
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "setttingGps callback fail,listener==null")
                                        }
                                    }

                                    "sys_blow" -> {
                                        if (mOperatorListenerMap.get(SETTING_BLOW_RESULT_KEY) != null
                                        ) {
                                            val messageResult = parseMessage(message)
                                            val listener = mOperatorListenerMap
                                                .get(SETTING_BLOW_RESULT_KEY) as StreamOperatorListener
                                            listener.onCallback(
                                                messageResult.code == 0,
                                                messageResult.message,
                                                messageResult.request_id
                                            )
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "setttingBlow callback fail,listener==null")
                                        }
                                    }

                                    "sys_shake" -> {
                                        if (mOperatorListenerMap
                                                .get(SETTING_SHAKE_RESULT_KEY) != null
                                        ) {
                                            val messageResult = parseMessage(message)
                                            val listener = mOperatorListenerMap
                                                .get(SETTING_SHAKE_RESULT_KEY) as StreamOperatorListener
                                            listener.onCallback(
                                                messageResult.code == 0,
                                                messageResult.message,
                                                messageResult.request_id
                                            )
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "setttingShake callback fail,listener==null")
                                        }
                                    }

                                    "sys_get_bar_status" -> {
                                        // Bar status is read straight from the raw JSON instead of
                                        // parseMessage, because the status value lives inside
                                        // "content".
                                        if (mOperatorListenerMap.get(GET_BAR_STATUS_KEY) != null) {
                                            val listener =
                                                mOperatorListenerMap.get(GET_BAR_STATUS_KEY) as BarStatusListener
                                            val code = jsonObj.getInteger("code")
                                            // A missing or non-zero code gives status -1 without
                                            // touching "content". With code 0 and {"status":1} in
                                            // content the listener gets 1.
                                            val status = if (code == null || code != 0) -1 else {
                                                val content = jsonObj.getJSONObject("content")
                                                content.getInteger("status")
                                            }
                                            val requestId = jsonObj.getString("request_id")
                                            val msg = jsonObj.getString("message")
                                            // If code is 0 but content lacks "status", the !!
                                            // throws, the outer catch logs it and the listener is
                                            // not called.
                                            listener.onResult(status!!, msg, requestId)
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "getBarStatus callback fail,listener==null")
                                        }
                                    }

                                    "sys_get_screen_orientation" -> {
                                        if (mOperatorListenerMap.get(GET_SCREEN_ORIENTATION_KEY) != null) {
                                            val listener =
                                                mOperatorListenerMap.get(GET_SCREEN_ORIENTATION_KEY) as ScreenOrientationListener
                                            val code = jsonObj.getInteger("code")
                                            // Same rule as bar status: -1 on a missing or non-zero
                                            // code, otherwise content's "orientation".
                                            val orientation = if (code == null || code != 0) -1 else {
                                                val content = jsonObj.getJSONObject("content")
                                                content.getInteger("orientation")
                                            }
                                            val requestId = jsonObj.getString("request_id")
                                            // A reply without "message" throws here and is
                                            // swallowed by the outer catch, so the orientation
                                            // listener is not called.
                                            val msg = jsonObj.getString("message")!!
                                            listener.onResult(orientation!!, msg, requestId)
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "getScreenOrientation callback fail,listener==null")
                                        }
                                    }

                                    "sys_screenshot" -> {
                                        // A screenshot reply either fails immediately or starts a
                                        // download; in both cases the listener fires once with a
                                        // file path, or with an empty string on failure.
                                        if (mOperatorListenerMap.get(SYS_SCREEN_SHOT_KEY) != null) {
                                            val listener =
                                                mOperatorListenerMap.get(SYS_SCREEN_SHOT_KEY) as ScreenShotListener
                                            val code = jsonObj.getInteger("code")
                                            val msg = jsonObj.getString("message")
                                            val requestId = jsonObj.getString("request_id")
                                            // A missing or non-zero code reports failure with an
                                            // empty path. If message or request_id is missing, the
                                            // !! throws before the listener runs.
                                            if (code == null || code != 0) {
                                                XLogUtil.e(TAG_ERROR + "sysScreenshot callback fail,message:" + msg + ",,,ip:" + ip + ",,,requestId:" + requestId)
                                                listener.onResult(false, msg!!, requestId!!, "")
                                                // Returns from onRecMessage itself, skipping the
                                                // download below; nothing follows the when block, so
                                                // no other handling is skipped.
                                                return
                                            }

                                            val data = jsonObj.getJSONObject("content")
                                            // The "data" string is what the download call
                                            // receives; a missing "data" throws here and is caught
                                            // by the outer handler.
                                            val dataStr = data.getString("data")!!
                                            if (dataStr.isNotEmpty()) {
                                                // The download runs with the token, ip and forward
                                                // address stored by buildConnect. Its callbacks, not
                                                // this reply, decide the final result, so the
                                                // listener may fire after onRecMessage returns.
                                                VcFileUtil.instance
                                                    .downloadScreenshotFile(
                                                        dataStr,
                                                        mControlToken,
                                                        mIp,
                                                        mForwardServerAddress,
                                                        object : FileOperatorListener {
                                                            // Progress is not forwarded; ScreenShotListener only
                                                            // gets the final result.
                                                            override fun onProgress(progressValue: Int) {
                                                            }

                                                            override fun onSuccess(
                                                                message: String,
                                                                requestId: String,
                                                                filePath: String
                                                            ) {
                                                                // Forwards the message, request id and local path
                                                                // that the download reports, not the values from the
                                                                // server reply.
                                                                listener.onResult(true, message, requestId, filePath)
                                                            }

                                                            override fun onFail(message: String, requestId: String) {
                                                                XLogUtil.e(TAG_ERROR + "sysScreenshot download fail,message:" + message + ",,,ip:" + ip + ",,,requestId:" + requestId)
                                                                listener.onResult(false, message, requestId, "")
                                                            }
                                                        }
                                                    )
                                            } else {
                                                // An empty "data" string is reported as a failed
                                                // download with a fixed message and the server's
                                                // request_id.
                                                XLogUtil.e(TAG_ERROR + "sysScreenshot callback fail,filePath is null,message:" + msg + ",,,ip:" + ip + ",,,requestId:" + requestId)
                                                listener.onResult(
                                                    false,
                                                    "filePath is null,download fail ",
                                                    requestId!!,
                                                    ""
                                                )
                                            }
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "sysScreenshot callback fail,listener==null")
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                // Catches parse errors and every !! failure above; the affected
                                // callback is never invoked, so callers waiting on it get no
                                // answer.
                                XLogUtil.e(TAG_ERROR + "onRecMessage parse message Exception:" + e.stackTraceToString())
                            }
                        }

                        // Releases the client through WebSocketManager and clears mClientConnect,
                        // so every later send takes its not-connected branch until buildConnect
                        // runs again.
                        override fun onClose(code: Int, reason: String, remote: Boolean) {
                            XLogUtil.e(TAG_ERROR + "connect onClose code:" + code + ",,,reason:" + reason + ",,,remote:" + remote)
                            if (mClientConnect != null) {
                                WebSocketManager.getInstance().closeConnect(mClientConnect!!)
                                mClientConnect = null
                            }
                            listener?.connectResult(false)
                        }

                        // Closes the client but leaves mClientConnect set and does not notify the
                        // listener here; those steps happen in onClose.
                        override fun onError(ex: Exception) {
                            XLogUtil.e(TAG_ERROR + "connect onError Exception:" + ex.message)
                            if (mClientConnect != null) {
                                WebSocketManager.getInstance().closeConnect(mClientConnect!!)
                            }
                        }
                    })
    }

    /**
     * Asks the server to push clipboard changes. The reply arrives in onRecMessage's
     * "subscribe_topic" branch and goes to subClipboardTransmissResult with the same request id.
     */
    fun subscribeClipboardTopic() {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "subscribeClipboardTopic requestId:" + requestId)
        val subscribeTopic = ReqSubscribeTopic(
            "clipboard_transmission"
        )
        // Subscribe requests pass 30000 as the last MessageInfo argument, where the one-shot
        // commands below pass 15000.
        val messageInfo = MessageInfo(
            requestId, "subscribe_topic", subscribeTopic, 30000
        )
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            // The failure is reported synchronously with the freshly made request id; if
            // disconnect already cleared the listener, only the log line remains.
            mSubscribeTopicListener?.subClipboardTransmissResult(
                false,
                "connection error,subscribe clipboard fail",
                requestId
            )
            XLogUtil.e(TAG_ERROR + "subscribeClipboardTopic fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * Same flow as the clipboard subscription; its reply goes to subScreenBrightResult, and later
     * brightness pushes go to screenBrightChange.
     */
    fun subscribeScreenBrightnessTopic() {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "subscribeScreenBrightnessTopic requestId:" + requestId)
        val subscribeTopic = ReqSubscribeTopic(
            "screen_brightness"
        )
        val messageInfo = MessageInfo(
            requestId, "subscribe_topic", subscribeTopic, 30000
        )
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            mSubscribeTopicListener?.subScreenBrightResult(
                false,
                "connection error,subscribe screen bright fail",
                requestId
            )
            XLogUtil.e(TAG_ERROR + "subscribeScreenBrightnessTopic fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * Same flow again; its reply goes to subMessageTransmissResult, and later pushes go to
     * messageCallback.
     */
    fun subscribeMessageTransmissTopic() {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "subscribeMessageTransmissTopic requestId:" + requestId)
        val subscribeTopic = ReqSubscribeTopic(
            "message_transmission"
        )
        val messageInfo = MessageInfo(
            requestId, "subscribe_topic", subscribeTopic, 30000
        )
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            mSubscribeTopicListener?.subMessageTransmissResult(
                false,
                "connection error,subscribe message transmiss fail",
                requestId
            )
            XLogUtil.e(TAG_ERROR + "subscribeMessageTransmissTopic fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * Sends a text message for the given package. No listener is registered and no reply type is
     * handled for "app_message_transmission", so success is never reported back.
     */
    fun sendMessageToApp(packageName: String, message: String) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sendMessageToApp requestId:" + requestId + ",,,packageName:" + packageName + ",,,message:" + message)
        val subscribeTopic = ReqTransmissAppMessage(
            packageName, message
        )
        // The request object is named subscribeTopic but carries the package name and message for
        // "app_message_transmission".
        val messageInfo = MessageInfo(
            requestId, "app_message_transmission", subscribeTopic, 30000
        )
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            // Without a connection the error text comes through messageCallback, the same callback
            // used for incoming app messages, with the target package name as sender.
            mSubscribeTopicListener?.messageCallback(
                packageName,
                "connection error,send message to app fail"
            )
            XLogUtil.e(TAG_ERROR + "sendMessageToApp fail mClientConnect==null,,,requestId:" + requestId + ",,,packageName:" + packageName + ",,,message:" + message)
        }
    }

    /**
     * Does nothing when mClientConnect is already null. After onClose has cleared it,
     * mSubscribeTopicListener stays set and entries in mOperatorListenerMap are kept in every
     * case.
     */
    fun disconnect() {
        if (mClientConnect != null) {
            WebSocketManager.getInstance().closeConnect(mClientConnect!!)
            mClientConnect = null
            // Clearing the listener here silences the subscribe methods' failure callbacks until
            // buildConnect sets a new one.
            mSubscribeTopicListener = null
        }
    }


    // Sensor values are sent at most every 100 ms, and only when their rate of change exceeds a per-sensor threshold.
    private var lastAccelerometerX = 0f
    private var lastAccelerometerY = 0f
    private var lastAccelerometerZ = 0f

    /**
     * Time in ms of the last sample that passed the 100 ms gate. Its starting value of 0 makes the
     * first call pass the gate with an elapsed time equal to the whole current clock value.
     */
    private var lastAccelerometerUpdate: Long = 0


    private var lastMagneticFieldX = 0f
    private var lastMagneticFieldY = 0f
    private var lastMagneticFieldZ = 0f

    private var lastMagneticFieldUpdate: Long = 0


    private var lastOrientationX = 0f
    private var lastOrientationY = 0f
    private var lastOrientationZ = 0f

    private var lastOrientationUpdate: Long = 0


    private var lastGyroscopeX = 0f
    private var lastGyroscopeY = 0f
    private var lastGyroscopeZ = 0f

    private var lastGyroscopeUpdate: Long = 0

    private var lastLinearAccelerationX = 0f
    private var lastLinearAccelerationY = 0f
    private var lastLinearAccelerationZ = 0f
    private var lastLinearAccelerationUpdate: Long = 0

    private var lastRotationVectorX = 0f
    private var lastRotationVectorY = 0f
    private var lastRotationVectorZ = 0f
    private var lastRotationVectorUpdate: Long = 0

    private var lastGravityX = 0f
    private var lastGravityY = 0f
    private var lastGravityZ = 0f
    private var lastGravityUpdate: Long = 0


    /**
     * Sends a 3-axis frame when at least 100 ms have passed and the summed change rate exceeds 30.
     * Samples in between are dropped and not buffered.
     */
    fun sendGyroscopeSensorData(x: Float, y: Float, z: Float) {
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastGyroscopeUpdate
        // The gate uses the stored timestamp read into lastUpdate before it is overwritten. On the
        // very first call the elapsed value is the full clock reading, so the rate is near zero
        // and that sample only sets the baseline.
        if (currentTime - lastUpdate > 100) {
            lastGyroscopeUpdate = currentTime
            // Rate is |sum of axes now - sum before| / elapsed ms * 10000. Example: a sum moving
            // by 0.40 over 120 ms gives 33.3 > 30 and is sent, while 0.30 over 120 ms gives 25 and
            // is not. Because only the sum is compared, +1 on x with -1 on y counts as no change.
            if (Math.abs(x + y + z - lastGyroscopeX - lastGyroscopeY - lastGyroscopeZ) / (currentTime - lastUpdate) * 10000 > 30) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendGyroscopeSensorData requestId:" + requestId + ",,,x:" + x + ",,,y:" + y + ",,,z:" + z)
                // Frame layout: 2-byte type, 4-byte length, then three 4-byte floats, 2 + 4 + 12 =
                // 18 bytes, all big-endian.
                val payload = ByteBuffer.allocate(18).apply {
                    order(ByteOrder.BIG_ENDIAN)
                    putShort(17) //type = 17
                    putInt(12) //length = 12
                    putFloat(x) //x
                    putFloat(y) //y
                    putFloat(z) //z
                    // flip sets the limit to the 18 written bytes and rewinds the position to 0,
                    // so the sender reads the frame from its start.
                    flip()
                }
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                        payload
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendGyroscopeSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            // The baseline updates whenever the 100 ms gate passes, even when nothing was sent, so
            // the next check compares with the last sampled values, not the last sent ones.
            lastGyroscopeX = x
            lastGyroscopeY = y
            lastGyroscopeZ = z
        }
    }

    /**
     * Same throttle as the gyroscope with a threshold of 100. A sum change of 2.0 over 150 ms
     * gives 133 and is sent; 1.2 over 150 ms gives 80 and is dropped.
     */
    fun sendOrientationSensorData(x: Float, y: Float, z: Float) {
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastOrientationUpdate
        if (currentTime - lastUpdate > 100) {
            lastOrientationUpdate = currentTime
            // Frame type 16 distinguishes this reading from the other 3-axis sensors that share
            // the 18-byte layout.
            if (Math.abs(x + y + z - lastOrientationX - lastOrientationY - lastOrientationZ) / (currentTime - lastUpdate) * 10000 > 100) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendOrientationSensorData requestId:" + requestId + ",,,x:" + x + ",,,y:" + y + ",,,z:" + z)
                val payload = ByteBuffer.allocate(18).apply {
                    order(ByteOrder.BIG_ENDIAN)
                    putShort(16) //type = 16
                    putInt(12) //length = 12
                    putFloat(x) //x
                    putFloat(y) //y
                    putFloat(z) //z
                    flip()
                }
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                        payload
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendOrientationSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            lastOrientationX = x
            lastOrientationY = y
            lastOrientationZ = z
        }
    }

    /**
     * Same throttle with threshold 30 and frame type 15. A change of 0.5 over 200 ms gives 25 and
     * is dropped; 0.7 over 200 ms gives 35 and is sent.
     */
    fun sendMagneticFieldSensorData(x: Float, y: Float, z: Float) {
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastMagneticFieldUpdate
        if (currentTime - lastUpdate > 100) {
            lastMagneticFieldUpdate = currentTime
            // The time since the last gated sample sits in the denominator, so the same change
            // sent after a longer pause yields a lower rate and may fall under the threshold.
            if (Math.abs(x + y + z - lastMagneticFieldX - lastMagneticFieldY - lastMagneticFieldZ) / (currentTime - lastUpdate) * 10000 > 30) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendMagneticFieldSensorData requestId:" + requestId + ",,,x:" + x + ",,,y:" + y + ",,,z:" + z)
                val payload = ByteBuffer.allocate(18).apply {
                    order(ByteOrder.BIG_ENDIAN)
                    putShort(15) //type = 15
                    putInt(12) //length = 12
                    putFloat(x) //x
                    putFloat(y) //y
                    putFloat(z) //z
                    flip()
                }
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                        payload
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendMagneticFieldSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            lastMagneticFieldX = x
            lastMagneticFieldY = y
            lastMagneticFieldZ = z
        }
    }

    /**
     * Same throttle with threshold 60 and frame type 14.
     */
    fun sendAccelerometerSensorData(x: Float, y: Float, z: Float) {
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastAccelerometerUpdate
        if (currentTime - lastUpdate > 100) {
            lastAccelerometerUpdate = currentTime
            // The comparison is strict: a change of 0.9 over 150 ms gives exactly 60 and is
            // dropped, while 1.0 over 150 ms gives 66.7 and is sent.
            if (Math.abs(x + y + z - lastAccelerometerX - lastAccelerometerY - lastAccelerometerZ) / (currentTime - lastUpdate) * 10000 > 60) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendAccelerometerSensorData requestId:" + requestId + ",,,x:" + x + ",,,y:" + y + ",,,z:" + z)
                val payload = ByteBuffer.allocate(18).apply {
                    order(ByteOrder.BIG_ENDIAN)
                    putShort(14) //type = 14
                    putInt(12) //length = 12
                    putFloat(x) //x
                    putFloat(y) //y
                    putFloat(z) //z
                    flip()
                }
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                        payload
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendAccelerometerSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            lastAccelerometerX = x
            lastAccelerometerY = y
            lastAccelerometerZ = z
        }
    }


    /**
     * Requests a screenshot; the result arrives through onRecMessage's "sys_screenshot" branch,
     * which may also start a file download before the listener fires.
     */
    fun sysScreenshot(quality: Int, disable: Boolean = false, listener: ScreenShotListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sysScreenshot requestId:" + requestId + ",,,disable:" + disable + ",,,ScreenShotListener:" + listener)
        val screenShot = ReqScreenShot(quality, disable)
        // quality and disable go into the request body unchanged; no range is checked here.
        val messageInfo = MessageInfo(requestId, "sys_screenshot", screenShot, 15000)
        if (mClientConnect != null) {
            // The listener is stored before the send so a fast reply already finds it; a second
            // screenshot request before the first reply replaces it.
            mOperatorListenerMap[SYS_SCREEN_SHOT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            listener.onResult(false, "not connected,sysScreenshot fail", requestId, "")
            XLogUtil.e(TAG_ERROR + "sysScreenshot fail mClientConnect==null,,,requestId:" + requestId + ",,,ScreenShotListener:" + listener)
        }
    }


    /**
     * Same throttle with threshold 2 and frame type 22. A change of 0.03 over 120 ms gives 2.5 and
     * is sent; 0.02 over 120 ms gives 1.67 and is dropped.
     */
    fun sendRotationVectorSensorData(x: Float, y: Float, z: Float) {
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastRotationVectorUpdate
        if (currentTime - lastUpdate > 100) {
            lastRotationVectorUpdate = currentTime
            if (Math.abs(x + y + z - lastRotationVectorX - lastRotationVectorY - lastRotationVectorZ) / (currentTime - lastUpdate) * 10000 > 2) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendRotationVectorSensorData requestId:" + requestId + ",,,x:" + x + ",,,y:" + y + ",,,z:" + z)
                val payload = ByteBuffer.allocate(18).apply {
                    order(ByteOrder.BIG_ENDIAN)
                    putShort(22) //type = 22
                    putInt(12) //length = 12
                    putFloat(x) //x
                    putFloat(y) //y
                    putFloat(z) //z
                    flip()
                }
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                        payload
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendRotationVectorSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            lastRotationVectorX = x
            lastRotationVectorY = y
            lastRotationVectorZ = z
        }
    }

    /**
     * Same throttle with threshold 60 and frame type 21. A change of 0.7 over 110 ms gives 63.6
     * and is sent.
     */
    fun sendLinearAccelerationSensorData(x: Float, y: Float, z: Float) {
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastLinearAccelerationUpdate
        if (currentTime - lastUpdate > 100) {
            lastLinearAccelerationUpdate = currentTime
            if (Math.abs(x + y + z - lastLinearAccelerationX - lastLinearAccelerationY - lastLinearAccelerationZ) / (currentTime - lastUpdate) * 10000 > 60) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendLinearAccelerationSensorData requestId:" + requestId + ",,,x:" + x + ",,,y:" + y + ",,,z:" + z)
                val payload = ByteBuffer.allocate(18).apply {
                    order(ByteOrder.BIG_ENDIAN)
                    putShort(21) //type = 21
                    putInt(12) //length = 12
                    putFloat(x) //x
                    putFloat(y) //y
                    putFloat(z) //z
                    flip()
                }
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                        payload
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendLinearAccelerationSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            lastLinearAccelerationX = x
            lastLinearAccelerationY = y
            lastLinearAccelerationZ = z
        }
    }

    /**
     * Unlike the 3-axis senders this one has no time gate or change check, so every call produces
     * a frame and a log line.
     */
    fun sendProximitySensorData(distanceValue: Float) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sendProximitySensorData requestId:" + requestId + ",,,distanceValue:" + distanceValue)
        // Single-value frame: 2-byte type, 4-byte length, one 4-byte float, 2 + 4 + 4 = 10 bytes.
        val payload = ByteBuffer.allocate(10).apply {
            order(ByteOrder.BIG_ENDIAN)
            putShort(20) //type = 20
            putInt(4) //length = 4
            putFloat(distanceValue) //distanceValue
            flip()
        }
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                payload
            )
        } else {
            XLogUtil.e(TAG_ERROR + "sendProximitySensorData fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * Unthrottled single-value frame with type 19; every call is sent when connected.
     */
    fun sendPressureSensorData(pressureValue: Float) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sendPressureSensorData requestId:" + requestId + ",,,pressureValue:" + pressureValue)
        val payload = ByteBuffer.allocate(10).apply {
            order(ByteOrder.BIG_ENDIAN)
            putShort(19) //type = 19
            putInt(4) //length = 4
            putFloat(pressureValue) //pressureValue
            flip()
        }
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                payload
            )
        } else {
            XLogUtil.e(TAG_ERROR + "sendPressureSensorData fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * Unthrottled single-value frame with type 18; every call is sent when connected.
     */
    fun sendLightSensorData(lightLevel: Float) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sendLightSensorData requestId:" + requestId + ",,,lightLevel:" + lightLevel)
        val payload = ByteBuffer.allocate(10).apply {
            order(ByteOrder.BIG_ENDIAN)
            putShort(18) //type = 18
            putInt(4) //length = 4
            putFloat(lightLevel) //lightLevel
            flip()
        }
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                payload
            )
        } else {
            XLogUtil.e(TAG_ERROR + "sendLightSensorData fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * Same throttle with threshold 40 and frame type 13.
     */
    fun sendGravitySensorData(x: Float, y: Float, z: Float) {
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastGravityUpdate
        if (currentTime - lastUpdate > 100) {
            lastGravityUpdate = currentTime
            // A change of 0.5 over 110 ms gives 45.5 and is sent, while the same change over 150
            // ms gives 33.3 and is dropped.
            if (Math.abs(x + y + z - lastGravityX - lastGravityY - lastGravityZ) / (currentTime - lastUpdate) * 10000 > 40) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendGravitySensorData requestId:" + requestId + ",,,x:" + x + ",,,y:" + y + ",,,z:" + z)
                val payload = ByteBuffer.allocate(18).apply {
                    order(ByteOrder.BIG_ENDIAN)
                    putShort(13) //type = 13
                    putInt(12) //length = 12
                    putFloat(x) //x
                    putFloat(y) //y
                    putFloat(z) //z
                    flip()
                }
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                        payload
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendGravitySensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            lastGravityX = x
            lastGravityY = y
            lastGravityZ = z
        }
    }


    /**
     * Pulls the common reply fields from the raw text for the subscribe and simple command
     * branches. It never throws: any failure yields code -1 and a fixed message.
     */
    private fun parseMessage(message: String): MessageResult {
        var result: MessageResult
        var requestId = ""
        try {
            val jsonObj = JSON.parseObject(message)
            // request_id is read first, so if a later step throws, the fallback result still
            // carries the id; if this read fails, the fallback keeps the empty starting value.
            requestId = jsonObj.getString("request_id")
            // A reply without "code" gives a null Integer here; if building MessageResult then
            // throws, the catch returns code -1.
            val code = jsonObj.getInteger("code")
            val msg = jsonObj.getString("message")
            val type = jsonObj.getString("type")
            // The last constructor argument is always passed as an empty string here.
            result = MessageResult(requestId, code, type, msg, "")
        } catch (e: Exception) {
            // Error results use code -1, which every caller treats as failure because only 0
            // counts as success.
            XLogUtil.e(TAG_ERROR + "parseMessage exception,,,Exception message:" + e.message + ",,,requestId:" + requestId)
            result = MessageResult(
                requestId, -1,
                "", "parseMessage exception", ""
            )
        }
        return result
    }


    /**
     * Sends the hide-bar command; the reply of type "sys_hide_bar" calls the listener's
     * onCallback.
     */
    fun hideBar(listener: StreamOperatorListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "hideBar requestId:" + requestId)
        // Commands without a body use TimeoutMessageInfo, which carries only the id, type and the
        // 15000 value.
        val messageInfo = TimeoutMessageInfo(requestId, "sys_hide_bar", 15000)
        if (mClientConnect != null) {
            // Stored before sending so the reply can find it; without a connection the listener is
            // called at once and the map is left alone.
            mOperatorListenerMap[HIDE_BAR_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,hideBar fail", requestId)
            XLogUtil.e(TAG_ERROR + "hideBar fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * Mirror of hideBar with its own key and the "sys_display_bar" type, so the two can be pending
     * together.
     */
    fun displayBar(listener: StreamOperatorListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "displayBar requestId:" + requestId)
        val messageInfo = TimeoutMessageInfo(requestId, "sys_display_bar", 15000)
        if (mClientConnect != null) {
            mOperatorListenerMap[DISPLAY_BAR_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,displayBar fail", requestId)
            XLogUtil.e(TAG_ERROR + "displayBar fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * Sets the remote clipboard to content; the reply of type "sys_clipboard" calls the listener.
     */
    fun setClipBoard(content: String, listener: StreamOperatorListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "setClipBoard requestId:" + requestId)
        val clipboard = ReqClipboard(content)
        val messageInfo = MessageInfo(requestId, "sys_clipboard", clipboard, 15000)
        if (mClientConnect != null) {
            mOperatorListenerMap[SETTING_CLIP_BOARD_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,setClipBoard fail", requestId)
            XLogUtil.e(TAG_ERROR + "setClipBoard fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * Asks for the screen orientation; the reply handler gives -1 on failure and the content's
     * orientation value on success.
     */
    fun getScreenOrientation(listener: ScreenOrientationListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "getScreenOrientation requestId:" + requestId + ",,,ScreenOrientationListener:" + listener)
        val messageInfo = TimeoutMessageInfo(
            requestId,
            "sys_get_screen_orientation",
            15000
        )
        if (mClientConnect != null) {
            mOperatorListenerMap[GET_SCREEN_ORIENTATION_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            // -1 is the same failure value the reply handler uses for a missing or non-zero code.
            listener.onResult(-1, "not connected,getScreenOrientation fail", requestId)
            XLogUtil.e(TAG_ERROR + "getScreenOrientation fail mClientConnect==null,,,requestId:" + requestId + ",,,ScreenOrientationListener:" + listener)
        }
    }

    /**
     * Asks for the bar status; the reply handler gives -1 on failure and the content's status
     * value on success, and the failure below also uses -1.
     */
    fun getBarStatus(listener: BarStatusListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "getBarStatus requestId:" + requestId + ",,,BarStatusListener:" + listener)
        val messageInfo = TimeoutMessageInfo(requestId, "sys_get_bar_status", 15000)
        if (mClientConnect != null) {
            mOperatorListenerMap[GET_BAR_STATUS_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            listener.onResult(-1, "not connected,getBarStatus fail", requestId)
            XLogUtil.e(TAG_ERROR + "getBarStatus fail mClientConnect==null,,,requestId:" + requestId + ",,,BarStatusListener:" + listener)
        }
    }

    /**
     * Sends longitude and latitude as given, as strings with no parsing or range check here; the
     * reply of type "virtual_location" calls the listener.
     */
    fun setttingGps(
        longitude: String,
        latitude: String,
        listener: StreamOperatorListener
    ) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "setttingGps requestId:" + requestId + ",,,longitude:" + longitude + ",,,latitude:" + latitude)
        val messageInfo = MessageInfo(
            requestId,
            "virtual_location",
            ReqVirtualLocation(longitude, latitude),
            15000
        )
        if (mClientConnect != null) {
            mOperatorListenerMap[SETTING_GPS_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,settting gps fail", requestId)
            XLogUtil.e(TAG_ERROR + "setttingGps fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * Sends an integer value with the "sys_blow" command; no range is checked here, and the reply
     * of the same type calls the listener.
     */
    fun setttingBlow(value: Int, listener: StreamOperatorListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "setttingBlow requestId:" + requestId)
        val blow = ReqSettingBlow(value)
        val messageInfo = MessageInfo(requestId, "sys_blow", blow, 15000)
        if (mClientConnect != null) {
            mOperatorListenerMap[SETTING_BLOW_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,settting blow fail", requestId)
            XLogUtil.e(TAG_ERROR + "setttingBlow fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * Sends an integer value with the "sys_shake" command; the local is named blow but holds a
     * ReqSettingShake.
     */
    fun setttingShake(value: Int, listener: StreamOperatorListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "setttingShake requestId:" + requestId)
        val blow = ReqSettingShake(value)
        val messageInfo = MessageInfo(requestId, "sys_shake", blow, 15000)
        if (mClientConnect != null) {
            mOperatorListenerMap[SETTING_SHAKE_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client, mClientConnect!!.instanceId, mClientConnect!!.ip,
                JSONObject.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,settting shake fail", requestId)
            XLogUtil.e(TAG_ERROR + "setttingShake fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

}
