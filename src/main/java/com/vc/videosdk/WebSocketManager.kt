/*
 * Keeps a process-wide registry of WebSocket connections keyed by instance id, and routes sends
 * and closes through it. The two addClient overloads first look for an open connection with the
 * same instance id and return it if one exists. Otherwise they build a ws URL, wrap a new
 * WebSocketClient whose callbacks forward to the caller's listener, register it as a ClientConnect
 * and start connecting; the preview overload also forwards binary frames. isConnected is the
 * shared lookup, and it drops matching entries whose socket is no longer open, so addClient and
 * getClientConnect both prune such entries. The send methods write only to open sockets, and the
 * close methods close open sockets and remove their entries.
 */
package com.vc.videosdk

import android.os.Looper
import com.vc.videosdk.interfaces.PreviewConnectListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.xlog.XLogUtil
import java.net.URI
import java.nio.ByteBuffer
import java.util.Collections
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * The private constructor means the only instance comes from getInstance in the companion object.
 */
class WebSocketManager private constructor() {
    /**
     * A synchronized list shared by every method. Single calls such as add, remove and contains
     * are guarded by the wrapper. Iteration is not covered by the wrapper, so the iterator loops
     * below lock on the list explicitly.
     */
    private var clients: MutableList<ClientConnect> = Collections.synchronizedList(mutableListOf<ClientConnect>())

    private val TAG = "WebSocketManager_"
    private val TAG_ERROR = "WebSocketManager_Error"
    
    fun addClient(instanceId: String, forwardServerAddress: String, ip: String,
                  token: String, deviceId: String,listener: WebSocketConnectListener
    ): ClientConnect? {
        try {
            // An entry for this instance id whose socket is open is returned unchanged, so no
            // second connection is opened. A matching entry that is not open is removed from the
            // list as a side effect of this check.
            var clientConnect = isConnected(instanceId)

            if (clientConnect != null) {
                return clientConnect
            }

            val connectUrl =
                "ws://" + forwardServerAddress + "/ws?ip=" + ip + "&Authorization=" + token + "&Device-ID=" + deviceId
            // The token is masked so that it never reaches the log
            val logUrl =
                "ws://" + forwardServerAddress + "/ws?ip=" + ip + "&Authorization=***" + "&Device-ID=" + deviceId
            XLogUtil.d("${TAG}connect connectUrl :" + logUrl + ",,,,forwardServerAddress:" + forwardServerAddress + ",,,instanceId:" + instanceId + ",,,deviceId:" + deviceId)

           
            // After connect() is called, the library delivers these callbacks, and each one is
            // passed straight to the listener. onOpen also logs using the masked URL.
            val client = object : WebSocketClient(URI.create(connectUrl)) {
                override fun onOpen(handshakedata: ServerHandshake) {
                    XLogUtil.d("${TAG}CONNECT OPEN  URL:${logUrl},,,打开连接:{$handshakedata.httpStatusMessage}")
                    listener.onOpen(handshakedata)
                }

                override fun onMessage(message: String) {
                    listener?.onRecMessage(message)
                }

                override fun onClose(code: Int, reason: String, remote: Boolean) {
                    listener?.onClose(code, reason, remote)
                }

                override fun onError(ex: Exception) {
                    listener?.onError(ex)
                }
            }

            // The entry is added before connect() is called. connect() returns without waiting for
            // the handshake, so the returned socket may not be open yet.
            clientConnect = ClientConnect(instanceId, ip, token, client)

            clients.add(clientConnect)
            client.connect()
            
            return clientConnect
        } catch (e: Exception) {
            // Any failure here, such as URI.create rejecting the built string, is logged, and the
            // caller receives null instead of an exception.
            XLogUtil.e("{${TAG_ERROR}}addClient Exception:${e.message}")
            return null
        }
    }


    /**
     * Follows the same reuse, build, register and connect flow as the overload above, but takes a
     * preview listener that also receives binary frames.
     */
    fun addClient(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        deviceId: String,
        listener: PreviewConnectListener
    ): ClientConnect? {
        try {
            var clientConnect = isConnected(instanceId)
            if (clientConnect != null) {
                return clientConnect
            }

            val connectUrl = "ws://" + forwardServerAddress +  "/ws?ip=" + ip + "&Authorization=" + token + "&Device-ID=" + deviceId
            // The token is masked so that it never reaches the log
            val logUrl = "ws://" + forwardServerAddress +  "/ws?ip=" + ip + "&Authorization=***" + "&Device-ID=" + deviceId
            XLogUtil.d("${TAG}connect connectUrl :${logUrl},,,,forwardServerAddress:$forwardServerAddress,,,instanceId:$instanceId,,,deviceId:$deviceId")
        
            val client = object : WebSocketClient(URI.create(connectUrl)) {
                override fun onOpen(handshakedata: ServerHandshake) {
                    XLogUtil.d("${TAG}CONNECT OPEN  URL:${logUrl},,,打开连接:{$handshakedata.httpStatusMessage}")
                    listener.onOpen(handshakedata)
                }

                override fun onMessage(message: String) {
                    listener?.onRecMessage(message)
                }
                // Binary frames go to the listener. The log records the remaining byte count and
                // whether the callback runs on the main looper.
                override fun onMessage(bytes: ByteBuffer) {
                    XLogUtil.d("${TAG}收到预览图数据:${bytes},,,,len:${bytes.remaining()},,,是否在主线程${Looper.getMainLooper() == Looper.myLooper()}")
                    listener.onMessage(bytes)
                }
                override fun onClose(code: Int, reason: String, remote: Boolean) {
                    listener?.onClose(code, reason, remote)
                }

                override fun onError(ex: Exception) {
                    listener?.onError(ex)
                }
            }

            clientConnect = ClientConnect(instanceId, ip, token, client)
            clients.add(clientConnect)
            client.connect()

            return clientConnect
        } catch (e: Exception) {
            XLogUtil.e("$TAG_ERROR" +"preview addClient Exception" + e.message)
            return null
        }
    }


    /**
     * Walks the list under its lock and returns the first entry with this id whose socket is open.
     * A matching entry that is not open is removed through the iterator, and the scan continues.
     * Returns null when no open match exists or when an exception is caught.
     */
    private fun isConnected(instanceId: String): ClientConnect? {
        try {
            synchronized(clients) {
                val iterator = clients.iterator()

                while (iterator.hasNext()) {
                    val clientConnect = iterator.next()

                    if (clientConnect != null && clientConnect.instanceId == instanceId) {
                        var client = clientConnect.client

                        if (client != null && client.isOpen) {
                            return clientConnect
                        } else {
                            iterator.remove()
                        }
                    }
                }
            }
        }catch (e:Exception){
            XLogUtil.e("${TAG_ERROR}isConnected Exception:${e.message}")
        }
      
        return null
    }


    fun getClientConnect(instanceId: String): ClientConnect? {
        // Public lookup built on isConnected, so it can also remove a closed entry for this id.
        return isConnected(instanceId)
    }


    /**
     * Broadcasts the text to every registered open socket; closed sockets are skipped without
     * logging.
     */
    fun sendMessage(message: String) {
        clients.forEach { clientConnect ->
            var client = clientConnect.client
            if (client.isOpen) {
                client.send(message)
            }
        }
    }

    /**
     * Entries are matched by id alone, so every entry with this id is tried. An entry whose socket
     * is closed is logged as a failure and not sent to.
     */
    fun sendMessage(message: String, instanceId: String) {
        clients.forEach { clientConnect ->
            if (instanceId == clientConnect.instanceId) {
                var client = clientConnect.client
                if (client.isOpen) {
                    client.send(message)
                    XLogUtil.d("${TAG}send message:${message},,,ip:{${clientConnect.ip}},,,,instanceId:${instanceId}")
                } else {
                    XLogUtil.e("${TAG_ERROR}send message fail:${message},,,ip:{${clientConnect.ip}},,,,instanceId:${instanceId}")
                }
            }
        }
    }


    /**
     * Sends on the given client directly, without consulting the registry. A null or closed client
     * is logged as a failure, and exceptions thrown by send are caught and logged.
     */
    fun sendMessage(client: WebSocketClient?, instanceId: String, ip: String, message: String) {
        try {
            if (client != null && client.isOpen) {
                client.send(message)
                XLogUtil.d("${TAG}send message:${message},,,instanceId:${instanceId},,,ip:${ip}")
            } else {
                XLogUtil.e("${TAG}send message fail:${message},,,instanceId:${instanceId},,,ip:${ip},,,connectStatus:{${client?.isOpen}}")
            }
        }catch (e:Exception){
            XLogUtil.e("$TAG_ERROR" + "sendMessage Exception:" + e.message)
        }
       
    }

    /**
     * Binary counterpart of the method above. The client must be non-null here, and the buffer is
     * handed to the library as is.
     */
    fun sendMessage(client: WebSocketClient, instanceId: String, ip: String, buffer: ByteBuffer) {
        try {
            if (client.isOpen) {
                client.send(buffer)
                XLogUtil.d("${TAG}send message buffer:${buffer},,,instanceId:${instanceId},,,ip:${ip}")
            } else {
                XLogUtil.e("${TAG}send buffer message fail:${buffer},,,instanceId:${instanceId},,,ip:${ip},,,connectStatus:{${client.isOpen}}")
            }
        }catch (e:Exception){
            XLogUtil.e("$TAG_ERROR" + "sendMessage Exception:" + e.message)
        }
    }


    //所有
    fun closeAll() {
        // Closes every open socket, then clears the list, so no entry remains, open or not.
        clients.forEach { clientConnect ->
            var client = clientConnect.client
            if (client.isOpen) {
                client.close()
            }
        }
        clients.clear()
    }

    //关闭
    fun closeConnect(clientConnect: ClientConnect) {
        // Acts only on entries that are in the registry: it closes the socket if open, then
        // removes the entry. A ClientConnect that is not in the list is ignored.
        try {
            if (clients.contains(clientConnect)) {
                var client = clientConnect.client
                if (client != null && client.isOpen) {
                    XLogUtil.d("${TAG}closeConnect:$clientConnect")
                    client.close()
                }
                clients.remove(clientConnect)
            }
        }catch (e:Exception){
            XLogUtil.e("$TAG_ERROR" + "closeConnect Exception:" + e.message+",,,stackTraceToString:"+e.stackTraceToString()+",,,clientConnect:" + clientConnect)
        }
    }

    fun closeConnectFromInstanceIdList(instanceIdList: ArrayList<String>) {
        try {
            // The lock is held because entries are removed through the iterator. Every entry whose
            // id is in the given list is removed; open sockets are closed first, and already
            // closed ones are removed without a close call.
            synchronized(clients) {
                val iterator = clients.iterator()

                while (iterator.hasNext()) {
                    val clientConnect = iterator.next()

                    if (clientConnect != null && instanceIdList.contains(clientConnect.instanceId)) {
                        var client = clientConnect.client

                        if (client != null && client.isOpen) {
                            client.close()
                            XLogUtil.d("${TAG}closeConnectFromInstanceIdList client.close() ip:${clientConnect.ip},,,instanceId:${clientConnect.instanceId}")
                        }
                        iterator.remove()
                    }
                }
            }
        } catch (e: Exception) {
            XLogUtil.e("$TAG_ERROR" + "closeConnectFromInstanceIdList Exception:" + e.message)
        }
    }



    companion object {
        
        /**
         * Created lazily on the first getInstance call and kept for the life of the process.
         */
        private var singleInstance: WebSocketManager? = null

        private fun getSingleInstance(): WebSocketManager {
            if (singleInstance == null) {
                singleInstance = WebSocketManager()
            }

            return singleInstance as WebSocketManager
        }

        
        @Synchronized
        fun getInstance(): WebSocketManager {
            return getSingleInstance()
        }
    }
}
