package com.vc.videosdk

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.enums.KeyType
import com.vc.videosdk.enums.VideoQuality
import com.vc.videosdk.interfaces.VcStreamListener
import com.vc.videosdk.keyboard.DeviceInfoBean
import com.vc.videosdk.utils.VideoInfoCalculateUtil
import com.vc.videosdk.xlog.XLogUtil
import java.nio.charset.StandardCharsets
import org.garsario.ClustersSurfaceView
import org.garsario.MediaStream
import org.webrtc.DataChannel

/**
 * 云机画面：WebRTC 拉流（org.garsario.ClustersSurfaceView，NATS 信令），事件经 VcStreamListener 回调到主线程
 */
class VcSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val TAG = "VcSurfaceView_"

    val mMainHandler: Handler = Handler(Looper.getMainLooper())
    var mVcStreamListener: VcStreamListener? = null
    private var mClustersSurfaceView: ClustersSurfaceView? = null

    fun setVcStreamListener(listener: VcStreamListener?) {
        mVcStreamListener = listener
    }

    /**
     * 开始拉流
     * [natsUrl]：信令服务 [sn]：云机编号 [iceServerUri]：打洞服务 [token]：云机控制令牌
     */
    fun startPlay(natsUrl: String, sn: String, iceServerUri: String?, token: String, width: Int, height: Int, quality: VideoQuality) {
        XLogUtil.d(TAG + "startPlay natsUrl:" + natsUrl + ",,,sn:" + sn + ",,,iceServerUri:" + iceServerUri + ",,,quality:" + quality)
        createClustersSurfaceView().start(natsUrl, "$sn.media", iceServerUri, "H264 Baseline", 30, quality.value,
            width, height, 0, 0, 0, token, StreamEvents())
    }

    fun stopPlay() {
        XLogUtil.d(TAG + "stopPlay")
        mClustersSurfaceView?.stop()
    }

    //调整云机画面分辨率，失败回调 videoSizeSettingFail
    fun setVideoSize(width: Int, height: Int, fps: Int) {
        val json = JSONObject()
        json["type"] = "setVideoSize"
        json["cardWidth"] = width
        json["cardHeight"] = height
        json["fps"] = fps
        mClustersSurfaceView?.send(json.toJSONString())
    }

    fun sendKeyEvent(keyType: KeyType) {
        val json = JSONObject()
        json["type"] = "keyEvent"
        json["keyCode"] = keyType.value
        mClustersSurfaceView?.send(json.toJSONString())
    }

    private fun createClustersSurfaceView(): ClustersSurfaceView {
        var view = mClustersSurfaceView
        if (view == null) {
            view = ClustersSurfaceView(context)
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            mClustersSurfaceView = view
        }
        return view
    }

    //由 Java 回调：参数可能为空（如初始化之前的 TerminalType）
    private inner class StreamEvents : MediaStream.MediaStreamClientEvents {
        override fun onAudioOpen() {}

        override fun onCameraOpen() {}

        //数据通道连上后告诉云机本端信息
        override fun onChannelConnect() {
            val login = DeviceInfoBean("login", Build.VERSION.RELEASE, VcOperateManager.getInstance().getDeviceId(), "")
            mClustersSurfaceView?.send(JSON.toJSONString(login))
        }

        override fun onChannelData(buffer: DataChannel.Buffer?, sessionId: String?) {
            if (buffer == null || buffer.binary) {
                return
            }
            val data = buffer.data.duplicate()
            val bytes = ByteArray(data.remaining())
            data.get(bytes)
            val message = String(bytes, StandardCharsets.UTF_8)
            XLogUtil.d(TAG + "onChannelData:" + message)
            try {
                val json = JSON.parseObject(message)
                if (json.getString("type") == "setVideoSizeRes" && json.getBooleanValue("succeed").not()) {
                    mMainHandler.post { mVcStreamListener?.videoSizeSettingFail(json.getString("msg")) }
                }
            } catch (e: Exception) {
                XLogUtil.e(TAG + "onChannelData Exception:" + e.message)
            }
        }

        override fun onConnectedError(sessionId: String?, errorMessage: String?) {
            XLogUtil.e(TAG + "onConnectedError sessionId:" + sessionId + ",,,errorMessage:" + errorMessage)
            mMainHandler.post { mVcStreamListener?.onAbnormalDisconnected() }
        }

        override fun onSelectedCandidatePairChanged(localType: String?, remoteType: String?, sessionId: String?) {}

        override fun onFirstFrameRendered() {
            mMainHandler.post { mVcStreamListener?.onFirstFrameRendered() }
        }

        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
            mMainHandler.post { mVcStreamListener?.onFrameResolutionChanged(videoWidth, videoHeight, rotation) }
        }

        override fun onIceConnected(sessionId: String?) {
            mMainHandler.post { mVcStreamListener?.onIceConnected(sessionId ?: "") }
        }

        override fun onIceDisconnected(sessionId: String?) {
            mMainHandler.post { mVcStreamListener?.onDisConnected(sessionId ?: "") }
        }

        override fun onDisConnected(sessionId: String?) {
            mMainHandler.post { mVcStreamListener?.onDisConnected(sessionId ?: "") }
        }

        override fun onStatsDeliverd(statsInfo: String?) {
            VideoInfoCalculateUtil.getRoundTripTime(statsInfo ?: "", StreamInfoForwarder(this@VcSurfaceView))
        }

        override fun onNatsData(topic: String?, message: String?): String {
            return ""
        }

        override fun onSimpleLog(logInfo: String?, type: ClustersSurfaceView.TerminalType?) {
            XLogUtil.d(TAG + type + " " + logInfo)
        }

        override fun onAuthResult(sessionId: String?, code: Int, message: String?) {
            mMainHandler.post { mVcStreamListener?.onAuthResult(sessionId ?: "", code, message ?: "") }
        }

        override fun onVideoInfo(videoinfo: String?) {}
    }
}
