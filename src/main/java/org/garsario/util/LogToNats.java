/*
 * Forwards WebRTC log messages to a NATS subject. The constructor starts a NatsImp connection with
 * this object as its event listener, and onNatsConnected sets the connect flag. onLogMessage
 * echoes each message to the Android log and queues a send on the static single-thread executor,
 * so all instances share one thread and tasks run in submission order. Sends that run before the
 * connection is up are dropped.
 */
package org.garsario.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.garsario.nats.NatsFactory;
import org.garsario.nats.NatsImp;
import org.webrtc.Loggable;
import org.webrtc.Logging;

public class LogToNats implements  Loggable, NatsFactory.NatsEvents {

    // 发送日志的通道主题
    private String room;
    // 会话服务器
    private NatsImp nats;
    // 连接情况
    private  boolean connect;
    // 发送日志的单线程执行器
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public LogToNats(String url, String room) {
        this.nats = new org.garsario.nats.NatsImp();
        this.room = room;
        this.nats.start(
                url,
                "123213",
                "123213",
                false,
              this);
    }
    public void close(){
        // Stopping on the same executor lets sends queued earlier finish first, and clearing
        // connect there makes any send queued afterwards skip publishing.
        executor.execute(()->{
            connect = false;
            nats.stop();
        });
    }

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        android.util.Log.d(tag, "onLogMessage:" + message);
        // 在后台线程发送日志
        executor.execute(()->{
            if(connect){
                android.util.Log.d("LogToNats",message);
                // Payload is severity:tag:message, e.g. LS_ERROR:PeerConnection:ice failed, sent
                // with room as the subject.
                nats.sendTo(severity+":"+tag+":"+message,room);
            }
        });
    }

    @Override
    public void onNatsConnected(String message) {
        android.util.Log.d("LogToNats","onNatsConnected");
        connect = true;
    }

    @Override
    public void onNatsDisConnected(String message) {
        android.util.Log.d("LogToNats","onNatsDisConnected");
    }

    @Override
    public void onNatsMessage(String subject, String message, String sub) {

    }
}
