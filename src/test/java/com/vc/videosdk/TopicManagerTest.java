package com.vc.videosdk;

import static org.junit.Assert.assertEquals;

import com.vc.forward.ForwardServer;
import com.vc.videosdk.interfaces.SubscribeTopicListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TopicManagerTest {

    @Test
    public void clipboardSetOnThePhoneIsPushedToSubscribers() throws Exception {
        VcOperateManager.Companion.getInstance().init(RuntimeEnvironment.getApplication());
        ForwardServer server = new ForwardServer(0);
        BlockingQueue<String> events = new ArrayBlockingQueue<>(10);
        TopicManager.Companion.getInstance().buildConnect("i-1", server.getAddress(), "10.0.0.9", "token", new SubscribeTopicListener() {
            public void connectResult(boolean isConnected) { events.add("connected " + isConnected); }
            public void subScreenBrightResult(boolean isSubSuccess, String message, String requestId) { }
            public void screenBrightChange(int value) { }
            public void subClipboardTransmissResult(boolean isSubSuccess, String message, String requestId) { events.add("subscribed " + isSubSuccess); }
            public void clipboardCallback(String content) { events.add("clipboard " + content); }
            public void subMessageTransmissResult(boolean isSubSuccess, String message, String requestId) { }
            public void messageCallback(String packageName, String message) { }
        });
        assertEquals("connected true", events.poll(10, TimeUnit.SECONDS));
        TopicManager.Companion.getInstance().subscribeClipboardTopic();
        assertEquals("subscribed true", events.poll(10, TimeUnit.SECONDS));

        VcOperateManager.Companion.getInstance().clipBoard("i-1", server.getAddress(), "10.0.0.9", "token", "from the phone", 5000,
                (requestId, instanceId, code, message, data) -> { });
        assertEquals("clipboard from the phone", events.poll(10, TimeUnit.SECONDS));
        TopicManager.Companion.getInstance().disconnect();
        server.stop();
    }

    @Test
    public void subscribingAfterTheServerWentAwayFailsAtOnce() throws Exception {
        VcOperateManager.Companion.getInstance().init(RuntimeEnvironment.getApplication());
        ForwardServer server = new ForwardServer(0);
        BlockingQueue<String> events = new ArrayBlockingQueue<>(10);
        TopicManager.Companion.getInstance().buildConnect("i-1", server.getAddress(), "10.0.0.9", "token", new SubscribeTopicListener() {
            public void connectResult(boolean isConnected) { events.add("connected " + isConnected); }
            public void subScreenBrightResult(boolean isSubSuccess, String message, String requestId) { }
            public void screenBrightChange(int value) { }
            public void subClipboardTransmissResult(boolean isSubSuccess, String message, String requestId) { events.add("subscribed " + isSubSuccess); }
            public void clipboardCallback(String content) { }
            public void subMessageTransmissResult(boolean isSubSuccess, String message, String requestId) { }
            public void messageCallback(String packageName, String message) { }
        });
        assertEquals("connected true", events.poll(10, TimeUnit.SECONDS));
        server.stop();
        assertEquals("connected false", events.poll(10, TimeUnit.SECONDS));

        TopicManager.Companion.getInstance().subscribeClipboardTopic();
        assertEquals("subscribed false", events.poll(1, TimeUnit.SECONDS));
        TopicManager.Companion.getInstance().disconnect();
    }
}
