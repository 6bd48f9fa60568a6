/*
 * Reads a JSON report that holds a "stats" array of WebRTC statistics and works out display
 * figures: frame size, frame rate, round-trip time, receive rate, packet loss and decode time. It
 * passes these to a VideoInfoListener. getRoundTripTime reads the array through getJsonArray and
 * toJsonElement and groups the entries by type. It then follows the transport's selected candidate
 * pair to the local and remote candidates. Rate and loss are differences from counters this object
 * keeps from the previous call, so the first call compares against zero and reports should arrive
 * in order.
 */
package com.vc.videosdk.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.xlog.XLogUtil
import java.text.DecimalFormat

object VideoInfoCalculateUtil {
    private const val TAG = "VideoInfoCalculateUtil_"

    /**
     * Holds the previous transport timestampUs, in microseconds. A value of zero means there was
     * no earlier report, and the rate calculation is skipped.
     */
    private var lastReportTime: Long = 0

    private var lastBytesReceived: Int = 0
    private var lastPacketsLost: Int = 0
    private var lastPacketsReceived: Int = 0

    private var connectStatus:Int = 0//连接方式 0-未知 1-直连 2-中转

    /**
     * 获取往返时间(ms)
     */
    fun getRoundTripTime(info: String,listener: VideoInfoListener): Long {
        // Returns the round-trip time in milliseconds. If any step throws, it returns 0 without
        // calling the listener, and the stored counters may be only partly updated.
        var roundTripTime:Float = 0.0f
        try {
            var receivePerSecond = 0
            var widthOut: Int? = 0
            var heightOut: Int? = 0
            var frameRateOut: String? = "0"
            var roundTripTimeOut: Float = 0f
            var decodeTimeOut: String = "0"
            var packetLossRate: Double = 0.0
            val stats = getJsonArray(info, "stats")
            val candidatePairList = HashMap<String?, JSONObject?>()
            val localList = HashMap<String, JSONObject>()
            val remoteList = HashMap<String, JSONObject>()
            var transport: JSONObject? = null
            var videoInbound: JSONObject? = null
            var audioInbound: JSONObject? = null

            // A missing "stats" array makes the !! throw into the catch, which returns 0. When
            // several entries share a type, the last transport or inbound-rtp entry wins.
            for (i in 0 until stats!!.size) {
                // 将每个字符串转换为 JSONObject, 遍历对象
                val stat = JSONObject.parseObject(stats[i].toString())

                val type = stat.getString("type")
                val id = stat.getString("id")

                if (type.equals("transport")) {
                    transport = stat
                }

                if (type == "candidate-pair") {
                    candidatePairList[id] = stat
                }

                if (type == "local-candidate") {
                    localList[id!!] = stat!!
                }

                if (type == "remote-candidate") {
                    remoteList[id!!] = stat!!
                }

                if (type == "inbound-rtp") {
                    val inboundMediaType = stat?.getString("kind")

                    if (inboundMediaType == "video") {
                        videoInbound = stat
                    }
                    if (inboundMediaType == "audio") {
                        audioInbound = stat
                    }
                }
            }

            val selectedId = transport?.getString("selectedCandidatePairId")
            var localAddress = ""
            var remoteAddress = ""
            // 查找 candidate-pair 对象
            for (candidatePairInfo in candidatePairList.values) {

                // Only the pair whose id equals the transport's selectedCandidatePairId supplies
                // the round-trip time and the two candidate ids used below.
                if (candidatePairInfo?.getString("id") == selectedId) {
                    roundTripTimeOut = candidatePairInfo!!.getFloat("currentRoundTripTime")
                    localAddress = candidatePairInfo.getString("localCandidateId")
                    remoteAddress = candidatePairInfo.getString("remoteCandidateId")
                }
            }

            // 计算接收速率
            val timestamp = transport?.getLong("timestampUs")
            val currentBytes = transport?.getInteger("bytesReceived")

            val currentPackets = transport?.getInteger("packetsReceived") ?: 0

            // 拿 视频帧率， 宽高 ， 视频解码时延
            widthOut = videoInbound?.getInteger("frameWidth")
            heightOut = videoInbound?.getInteger("frameHeight")
            frameRateOut = videoInbound?.getString("framesPerSecond")

            decodeTimeOut = if (videoInbound != null) {
                val totalDecodeTime: Double =  videoInbound.getDouble("totalDecodeTime")
                val framesDecoded: Int? = videoInbound.getInteger("framesDecoded")

                // Works out totalDecodeTime * 10000 / framesDecoded, formatted to one decimal. For
                // example, 0.5 over 100 frames gives "50.0". A missing framesDecoded makes the !!
                // throw.
                val decodeTime = framesDecoded!!.let{
                    val value = totalDecodeTime * 10000 / framesDecoded

                    if (value > 0) {
                        DecimalFormat("#.0").format(value)
                    } else {
                        "0"
                    }
                }
                decodeTime.toString()
            } else {
                "0"
            }

            val audioPacketLost = audioInbound?.getInteger("packetsLost") ?: 0
            val videoPacketLost = videoInbound?.getInteger("packetsLost") ?: 0



            // Divides the packets lost since the last report by the packets received plus lost
            // since then, times 100. For example, 5 newly lost and 95 newly received gives 5.0.
            // When neither count changed, the result is 0/0 = NaN, which the > 0 test below turns
            // into "0".
            packetLossRate = (videoPacketLost!! + audioPacketLost!! - lastPacketsLost).toDouble() / (currentPackets - lastPacketsReceived + (videoPacketLost + audioPacketLost - lastPacketsLost)) * 100

            lastPacketsLost = videoPacketLost + audioPacketLost
            lastPacketsReceived = currentPackets

            // 计算 速率

            if (lastReportTime > 0) {
                // Gives KB per second: the byte change over the microsecond change, times
                // 1,000,000, divided by 1024. For example, 1,024,000 bytes over 1,000,000 µs gives
                // 1000. Negative results are clamped to 0.
                val bytesDiff = (currentBytes!! - lastBytesReceived).toFloat()

                receivePerSecond = (bytesDiff / (timestamp!! - lastReportTime) * 1000000 / 1024).toInt()

                if (receivePerSecond < 0) {
                    receivePerSecond = 0
                }
            }

            // The byte count is stored even on the first report, so the next call has a baseline.
            // A missing bytesReceived throws here.
            lastBytesReceived = currentBytes!!
            if (timestamp != null) {
                lastReportTime = timestamp
            }

            // 查找 candidate 对象
            var localCandidateType = ""
            var remoteCandidateType = ""
            for (localCandidateInfo in localList.values) {

                if (localCandidateInfo.getString("id").equals(localAddress)) {
                    localCandidateType = localCandidateInfo.getString("candidateType")
                    try {
                        val relatedAddress: String = localCandidateInfo.getString("relatedAddress")
                    } catch (e: Exception) {

                    }
                }
            }

            for (remoteCandidateInfo in remoteList.values) {

                if (remoteCandidateInfo.getString("id").equals(remoteAddress)) {
                    remoteCandidateType = remoteCandidateInfo.getString("candidateType").toString()
                    remoteCandidateInfo.getString("ip").toString()
                }
            }

            // A relay candidate on either side sets connectStatus to 2, otherwise it is set to 1.
            // The label shows the remote candidate type.
            val internetAddress = if (localCandidateType == "relay" || remoteCandidateType == "relay") {
                connectStatus = 2
                "中转 $remoteCandidateType"
            } else {
                connectStatus = 1
                "P2P $remoteCandidateType"
            }

            val lostPackageRate = if (packetLossRate > 0) {
                DecimalFormat("#.0").format(packetLossRate)
            } else {
                "0"
            }
            // currentRoundTripTime is in seconds, so 0.045 becomes 45 ms. The value stays 0 when
            // no selected pair matched.
            roundTripTime = roundTripTimeOut * 1000
            listener.callbackStatus(widthOut,heightOut, frameRateOut, roundTripTime, receivePerSecond, lostPackageRate, decodeTimeOut)

        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
        return roundTripTime.toLong()
    }

    /**
     * @param json 原始json字符串
     * @return JSONObject
     */
    fun toJsonElement(json: String?): JSONObject? {
        try {
            // A null argument becomes the text "null" through Kotlin's toString on a nullable
            // value. Parse exceptions are logged and give null.
            return JSON.parseObject(json.toString().trim())
        } catch (e: Exception) {
            e.printStackTrace()
            XLogUtil.e(TAG + "toJsonElement Exception:" + e.stackTraceToString())
        }
        return null
    }


    /**
     * 获取最外层JSONArray数据, json对象：key把外层包装过的,最后获取到的可能是JSONArray
     * @param key 键
     * @return JsonArray 数组
     */


    fun getJsonArray(json: String?, key: String):JSONArray?{
        // Returns null when the text does not parse, when the key is absent or when reading the
        // array throws, so callers must check for null.
        var ecamDatas: JSONArray? = null
        var jsonObject: JSONObject? = null
        try {
            jsonObject = toJsonElement(json)
            if(null != jsonObject){
                ecamDatas = jsonObject.getJSONArray(key)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            XLogUtil.e(TAG + "getJsonArray Exception:"+e.stackTraceToString())
        }
        return ecamDatas
    }

    /**
     * Receives one set of figures for each successful getRoundTripTime call. Frame fields are null
     * when there is no video inbound-rtp entry, and delay is in milliseconds.
     */
    interface VideoInfoListener {

        fun callbackStatus(frameWidth: Int?, frameHeight:Int?, frameRate:String?, delay:Float, receivePerSecond:Int, packetLossRate:String, decodeTime:String)
    }
}
