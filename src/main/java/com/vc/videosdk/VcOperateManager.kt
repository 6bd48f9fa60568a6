package com.vc.videosdk

import android.app.Application
import android.provider.Settings
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.bean.OperatorResult
import com.vc.videosdk.bean.ReqAppPreView
import com.vc.videosdk.bean.ReqAppRoot
import com.vc.videosdk.bean.ReqCleanAppData
import com.vc.videosdk.bean.ReqClipboard
import com.vc.videosdk.bean.ReqDisableApp
import com.vc.videosdk.bean.ReqEnableApp
import com.vc.videosdk.bean.ReqScreenShot
import com.vc.videosdk.bean.ReqSetScreenOrientation
import com.vc.videosdk.bean.ReqStartApp
import com.vc.videosdk.bean.ReqStopApp
import com.vc.videosdk.bean.ReqSysResolution
import com.vc.videosdk.bean.ReqSysRoot
import com.vc.videosdk.bean.ReqUnInstallApp
import com.vc.videosdk.bean.ReqVirtualLocation
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.custom.PreviewOperatorListener
import com.vc.videosdk.interfaces.PreviewConnectListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.message.MessageResult
import com.vc.videosdk.message.TimeoutMessageInfo
import com.vc.videosdk.utils.RequestIdCreatUtil
import com.vc.videosdk.xlog.XLogUtil
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * 云机操作：每个操作经 socket 发给实例的转发服务，规定时间内没有返回就回调超时
 */
class VcOperateManager private constructor() {

    companion object {
        private var singleInstance: VcOperateManager? = null

        private fun getSingleInstance(): VcOperateManager {
            if (singleInstance == null) {
                singleInstance = VcOperateManager()
            }
            return singleInstance!!
        }

        @Synchronized
        fun getInstance(): VcOperateManager {
            return getSingleInstance()
        }
    }

    val TAG: String = "VcOperateManager_"
    val TAG_ERROR: String = "VcOperateManager_Error_"

    private var mDeviceId: String = ""

    //预览连接打开时，操作经预览连接发出，返回由预览连接按 type 分发
    private val mPreviewConnectMap: ConcurrentHashMap<String, ClientConnect> = ConcurrentHashMap()
    private val mOperatorResultMap: ConcurrentHashMap<String, OperatorResult> = ConcurrentHashMap()

    fun init(app: Application) {
        XLogUtil.init()
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
        mDeviceId = if (TextUtils.isEmpty(androidId)) UUID.randomUUID().toString() else androidId
        XLogUtil.d(TAG + "init deviceId:" + mDeviceId)
    }

    fun getDeviceId(): String {
        return mDeviceId
    }

    fun parseMessage(instanceId: String, type: String, message: String): MessageResult {
        var requestId = ""
        return try {
            val jsonObj = JSON.parseObject(message)
            requestId = jsonObj.getString("request_id")
            val content = jsonObj.getJSONObject("content")
            val data = content?.getString("data") ?: if (content.isNullOrEmpty()) "" else content.toJSONString()
            MessageResult(requestId, jsonObj.getInteger("code"), jsonObj.getString("type"), jsonObj.getString("message"), data)
        } catch (e: Exception) {
            XLogUtil.e(TAG_ERROR + "parseMessage exception,,,type:" + type + ",,,Exception message:" + e.message + ",,,instanceId:" + instanceId + ",,,requestId:" + requestId)
            MessageResult(requestId, -1, "", "parseMessage exception", "")
        }
    }

    fun getOperatorResult(instanceId: String, type: String): OperatorResult? {
        return mOperatorResultMap[instanceId + "_" + type]
    }

    fun removeOperatorListener(instanceId: String, type: String) {
        mOperatorResultMap.remove(instanceId + "_" + type)
    }

    private fun sendByPreview(instanceId: String, ip: String, type: String, requestId: String, message: Any, timer: Timer, listener: OperatorListener): Boolean {
        val connect = mPreviewConnectMap[instanceId]
        if (connect == null || !connect.client.isOpen) {
            return false
        }
        mOperatorResultMap[instanceId + "_" + type] = OperatorResult(requestId, listener, timer)
        WebSocketManager.getInstance().sendMessage(connect.client, instanceId, ip, JSONObject.toJSONString(message))
        return true
    }

    private fun operate(
        name: String, type: String, instanceId: String, forwardServerAddress: String, ip: String, token: String,
        timeout: Int, listener: OperatorListener, message: (String) -> Any,
        timerTask: (AtomicReference<Boolean?>, String) -> TimerTask,
        connectListener: (AtomicReference<ClientConnect?>, AtomicReference<WebSocketClient?>, String, Timer, AtomicReference<Boolean?>) -> WebSocketConnectListener
    ) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + name + " requestId:" + requestId + ",,,instanceId:" + instanceId + ",,,ip:" + ip)
        val isSendResult = AtomicReference<Boolean?>(true)
        val timer = Timer()
        timer.schedule(timerTask(isSendResult, requestId), timeout.toLong())
        if (sendByPreview(instanceId, ip, type, requestId, message(requestId), timer, listener)) {
            return
        }
        connect(instanceId, forwardServerAddress, ip, token) { cc, ws -> connectListener(cc, ws, requestId, timer, isSendResult) }
    }

    //每个操作一条连接，listener 在连接打开后发出请求
    private fun connect(
        instanceId: String, forwardServerAddress: String, ip: String, token: String,
        listener: (AtomicReference<ClientConnect?>, AtomicReference<WebSocketClient?>) -> WebSocketConnectListener
    ) {
        val clientConnect = AtomicReference<ClientConnect?>()
        val webSocketClient = AtomicReference<WebSocketClient?>()
        val connected = CountDownLatch(1)
        clientConnect.set(
            WebSocketManager.getInstance().addClient(
                instanceId, forwardServerAddress, ip, token, getDeviceId(),
                openAfter(connected, listener(clientConnect, webSocketClient))
            )
        )
        connected.countDown()
    }

    //连接可能在 addClient 返回（clientConnect 赋值）之前就已打开：等赋值后再回调 onOpen
    private fun openAfter(connected: CountDownLatch, listener: WebSocketConnectListener): WebSocketConnectListener {
        return object : WebSocketConnectListener by listener {
            override fun onOpen(handshakedata: ServerHandshake) {
                connected.await()
                listener.onOpen(handshakedata)
            }
        }
    }

    fun startApp(instanceId: String, forwardServerAddress: String, ip: String, token: String, packageName: String, timeout: Int, listener: OperatorListener) =
        operate("startApp", "app_start", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "app_start", ReqStartApp(packageName), timeout) },
            { isSendResult, requestId -> StartAppTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> StartAppConnectListener(cc, ws, this, instanceId, ip, requestId, packageName, timeout, timer, isSendResult, listener) })

    fun stopApp(instanceId: String, forwardServerAddress: String, ip: String, token: String, packageName: String, timeout: Int, listener: OperatorListener) =
        operate("stopApp", "app_stop", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "app_stop", ReqStopApp(packageName), timeout) },
            { isSendResult, requestId -> StopAppTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> StopAppConnectListener(cc, ws, this, instanceId, ip, requestId, packageName, timeout, timer, isSendResult, listener) })

    fun unInstallApp(instanceId: String, forwardServerAddress: String, ip: String, token: String, packageName: String, timeout: Int, listener: OperatorListener) =
        operate("unInstallApp", "app_uninstall", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "app_uninstall", ReqUnInstallApp(packageName), timeout) },
            { isSendResult, requestId -> UnInstallAppTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> UnInstallAppConnectListener(cc, ws, this, instanceId, ip, requestId, packageName, timeout, timer, isSendResult, listener) })

    fun hideApp(instanceId: String, forwardServerAddress: String, ip: String, token: String, timeout: Int, listener: OperatorListener) =
        operate("hideApp", "app_hide", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { TimeoutMessageInfo(it, "app_hide", timeout) },
            { isSendResult, requestId -> HideAppTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> HideAppConnectListener(cc, ws, this, instanceId, ip, requestId, timeout, timer, isSendResult, listener) })

    fun displayApp(instanceId: String, forwardServerAddress: String, ip: String, token: String, timeout: Int, listener: OperatorListener) =
        operate("displayApp", "app_display", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { TimeoutMessageInfo(it, "app_display", timeout) },
            { isSendResult, requestId -> DisplayAppTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> DisplayAppConnectListener(cc, ws, this, instanceId, ip, requestId, timeout, timer, isSendResult, listener) })

    fun rootApp(instanceId: String, forwardServerAddress: String, ip: String, token: String, rootSwitch: Int, packageList: List<String>, timeout: Int, listener: OperatorListener) =
        operate("rootApp", "app_root", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "app_root", ReqAppRoot(rootSwitch, packageList), timeout) },
            { isSendResult, requestId -> RootAppTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> RootAppConnectListener(cc, ws, this, instanceId, ip, requestId, rootSwitch, packageList, timeout, timer, isSendResult, listener) })

    fun enableApp(instanceId: String, forwardServerAddress: String, ip: String, token: String, packageName: String, timeout: Int, listener: OperatorListener) =
        operate("enableApp", "app_enable", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "app_enable", ReqEnableApp(packageName), timeout) },
            { isSendResult, requestId -> EnableAppTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> EnableAppConnectListener(cc, ws, this, instanceId, ip, requestId, packageName, timeout, timer, isSendResult, listener) })

    fun disableApp(instanceId: String, forwardServerAddress: String, ip: String, token: String, packageName: String, timeout: Int, listener: OperatorListener) =
        operate("disableApp", "app_disable", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "app_disable", ReqDisableApp(packageName), timeout) },
            { isSendResult, requestId -> DisableAppTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> DisableAppConnectListener(cc, ws, this, instanceId, ip, requestId, packageName, timeout, timer, isSendResult, listener) })

    fun cleanAppData(instanceId: String, forwardServerAddress: String, ip: String, token: String, packageName: String, timeout: Int, listener: OperatorListener) =
        operate("cleanAppData", "app_data_clean", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "app_data_clean", ReqCleanAppData(packageName), timeout) },
            { isSendResult, requestId -> CleanAppDataTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> CleanAppDataConnectListener(cc, ws, this, instanceId, ip, requestId, packageName, timeout, timer, isSendResult, listener) })

    fun setAppPreView(instanceId: String, forwardServerAddress: String, ip: String, token: String, packageName: String, opt: Int, timeout: Int, listener: OperatorListener) =
        operate("setAppPreView", "app_preview", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "app_preview", ReqAppPreView(packageName, opt), timeout) },
            { isSendResult, requestId -> SetAppPreViewTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> SetAppPreViewConnectListener(cc, ws, this, instanceId, ip, requestId, packageName, opt, timeout, timer, isSendResult, listener) })

    fun systemRoot(instanceId: String, forwardServerAddress: String, ip: String, token: String, rootSwitch: Int, timeout: Int, listener: OperatorListener) =
        operate("systemRoot", "sys_root", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "sys_root", ReqSysRoot(rootSwitch), timeout) },
            { isSendResult, requestId -> SystemRootTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> SystemRootConnectListener(cc, ws, this, instanceId, ip, requestId, rootSwitch, timeout, timer, isSendResult, listener) })

    fun virtualLocation(instanceId: String, forwardServerAddress: String, ip: String, token: String, longitude: String, latitude: String, timeout: Int, listener: OperatorListener) =
        operate("virtualLocation", "virtual_location", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "virtual_location", ReqVirtualLocation(longitude, latitude), timeout) },
            { isSendResult, requestId -> VirtualLocationTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> VirtualLocationConnectListener(cc, ws, this, instanceId, ip, requestId, longitude, latitude, timeout, timer, isSendResult, listener) })

    fun sysResolution(instanceId: String, forwardServerAddress: String, ip: String, token: String, width: String, height: String, timeout: Int, listener: OperatorListener) =
        operate("sysResolution", "sys_resolution", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "sys_resolution", ReqSysResolution(Integer.parseInt(width), Integer.parseInt(height)), timeout) },
            { isSendResult, requestId -> SysResolutionTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> SysResolutionConnectListener(cc, ws, this, instanceId, ip, requestId, width, height, timeout, timer, isSendResult, listener) })

    fun clipBoard(instanceId: String, forwardServerAddress: String, ip: String, token: String, content: String, timeout: Int, listener: OperatorListener) =
        operate("clipBoard", "sys_clipboard", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "sys_clipboard", ReqClipboard(content), timeout) },
            { isSendResult, requestId -> ClipBoardTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> ClipBoardConnectListener(cc, ws, this, instanceId, ip, requestId, content, timeout, timer, isSendResult, listener) })

    fun sysScreenshot(instanceId: String, forwardServerAddress: String, ip: String, token: String, quality: Int, disable: Boolean, timeout: Int, listener: OperatorListener) =
        operate("sysScreenshot", "sys_screenshot", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "sys_screenshot", ReqScreenShot(quality, disable), timeout) },
            { isSendResult, requestId -> SysScreenshotTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> SysScreenshotConnectListener(cc, ws, this, instanceId, ip, requestId, quality, disable, timeout, timer, isSendResult, listener) })

    fun getScreenOrientation(instanceId: String, forwardServerAddress: String, ip: String, token: String, timeout: Int, listener: OperatorListener) =
        operate("getScreenOrientation", "sys_get_screen_orientation", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { TimeoutMessageInfo(it, "sys_get_screen_orientation", timeout) },
            { isSendResult, requestId -> GetScreenOrientationTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> GetScreenOrientationConnectListener(cc, ws, this, instanceId, ip, requestId, timeout, timer, isSendResult, listener) })

    fun setScreenOrientation(instanceId: String, forwardServerAddress: String, ip: String, token: String, orientation: Int, timeout: Int, listener: OperatorListener) =
        operate("setScreenOrientation", "sys_set_screen_orientation", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { MessageInfo(it, "sys_set_screen_orientation", ReqSetScreenOrientation(orientation), timeout) },
            { isSendResult, requestId -> SetScreenOrientationTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> SetScreenOrientationConnectListener(cc, ws, this, instanceId, ip, requestId, orientation, timeout, timer, isSendResult, listener) })

    fun getStreamQualityConfig(instanceId: String, forwardServerAddress: String, ip: String, token: String, timeout: Int, listener: OperatorListener) =
        operate("getStreamQualityConfig", "sys_get_stream_quality_config", instanceId, forwardServerAddress, ip, token, timeout, listener,
            { TimeoutMessageInfo(it, "sys_get_stream_quality_config", timeout) },
            { isSendResult, requestId -> GetStreamQualityConfigTimerTask(listener, isSendResult, requestId, instanceId, this, ip) },
            { cc, ws, requestId, timer, isSendResult -> GetStreamQualityConfigConnectListener(cc, ws, this, instanceId, ip, requestId, timeout, timer, isSendResult, listener) })

    //开启实时预览：连接保持打开，之后的操作经它发出
    fun sysPreviewStart(instanceId: String, forwardServerAddress: String, ip: String, token: String, interval: String, width: String, height: String, quality: String, timeout: Int, listener: PreviewOperatorListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sysPreviewStart requestId:" + requestId + ",,,instanceId:" + instanceId + ",,,ip:" + ip)
        val isSendResult = Ref.BooleanRef()
        isSendResult.element = true
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val webSocketClient = Ref.ObjectRef<WebSocketClient?>()
        val connected = CountDownLatch(1)
        val previewListener = SysPreviewStartConnectListener(clientConnect, webSocketClient, this, instanceId, ip, requestId, interval, width, height, quality, timeout, isSendResult, listener)
        clientConnect.element = WebSocketManager.getInstance().addClient(
            instanceId, forwardServerAddress, ip, token, getDeviceId(),
            object : PreviewConnectListener by previewListener {
                override fun onOpen(handshakedata: ServerHandshake) {
                    connected.await()
                    previewListener.onOpen(handshakedata)
                }
            }
        )
        clientConnect.element?.let { mPreviewConnectMap[instanceId] = it }
        connected.countDown()
    }

    fun sysPreviewStop(instanceId: String, forwardServerAddress: String, ip: String, token: String, timeout: Int, listener: OperatorListener) {
        val requestId = RequestIdCreatUtil.creatId("sys_preview_stop")
        XLogUtil.d(TAG + "sysPreviewStop requestId:" + requestId + ",,,instanceId:" + instanceId + ",,,ip:" + ip)
        val timer = Timer()
        val isSendPreviewResult = Ref.BooleanRef()
        isSendPreviewResult.element = true
        timer.schedule(SysPreviewStopTimerTask(listener, isSendPreviewResult, requestId, instanceId, this, ip), timeout.toLong())
        if (sendByPreview(instanceId, ip, "sys_preview_stop", requestId, TimeoutMessageInfo(requestId, "sys_preview_stop", timeout), timer, listener)) {
            mPreviewConnectMap.remove(instanceId)
            return
        }
        val isSendResult = AtomicReference<Boolean?>(true)
        connect(instanceId, forwardServerAddress, ip, token) { cc, ws ->
            SysPreviewStopConnectListener(cc, ws, this, instanceId, ip, requestId, timeout, timer, isSendResult, listener)
        }
    }
}
