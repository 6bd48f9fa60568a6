package org.garsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.nats.client.Connection;
import io.nats.client.Message;
import io.nats.client.Nats;
import io.nats.client.Subscription;

import org.garsario.android.ipc.IIpcInterface;
import org.garsario.android.ipc.IMessageCallback;
import org.garsario.remote.IpcService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.webrtc.DataChannel;

@RunWith(RobolectricTestRunner.class)
public class WebRTCServiceTest {
    private AgentTestSupport.NatsServer nats;
    private Connection viewer;
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        nats = AgentTestSupport.nats();
        AgentTestSupport.writeConfig("{\"signalAddress\":\"" + nats.url + "\",\"sn\":\"SN1\","
                + "\"turnIps\":[{\"externalIp\":\"127.0.0.2\",\"internalIp\":\"127.0.0.3\"}]}");
        viewer = Nats.connect(nats.url);
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        viewer.close();
    }

    private <T extends WebRTCService> T startService(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        services.add(controller);
        return controller.get();
    }

    /** Asks the agent on its media topic until it answers (it subscribes once connected). */
    private Message request(String subject, String body) throws Exception {
        for (int i = 0; i < 50; i++) {
            try {
                Message reply = viewer.request(subject, body.getBytes(StandardCharsets.UTF_8), Duration.ofMillis(200));
                if (reply != null) {
                    return reply;
                }
            } catch (Exception noRespondersYet) {
                // not subscribed yet
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void startsWithItsConfigurationAndAnswersOnNats() throws Exception {
        startService(WebRTCService.class);
        Message reply = request("SN1.media.viewer1", "{\"action\":\"version\"}");
        assertNotNull("the agent answers on <sn>.media.* at the configured server", reply);
        assertEquals(WebRTCVersion.kSourceTimestamp, new String(reply.getData(), StandardCharsets.UTF_8));
    }

    @Test
    public void viewerLoginIsAnsweredWithTurnCredentials() throws Exception {
        startService(WebRTCService.class);
        assertNotNull(request("SN1.media.probe", "{\"action\":\"version\"}"));
        Subscription all = viewer.subscribe(">");
        BlockingQueue<String> errors = new LinkedBlockingQueue<>();
        ClustersSurfaceView view = new ClustersSurfaceView(RuntimeEnvironment.getApplication());
        view.start(nats.url, "SN1.media", "127.0.0.2:3478", "H264 Baseline", 30, 2048, 720, 1280, 720, 1280, 320,
                "control-token", new RecordingClientEvents(errors));

        JSONObject publish = null;
        JSONObject answer = null;
        long end = System.currentTimeMillis() + 10000;
        while (answer == null && System.currentTimeMillis() < end) {
            Message m = all.nextMessage(Duration.ofMillis(500));
            if (m == null) {
                continue;
            }
            JSONObject json = new JSONObject(new String(m.getData(), StandardCharsets.UTF_8));
            if ("publish".equals(json.optString("action"))) {
                publish = json;
            } else if ("coturnAuth".equals(json.optString("action"))) {
                answer = json;
            }
        }
        assertNotNull("the viewer logs in with publish", publish);
        assertEquals("control-token", publish.getString("authToken"));
        assertNotNull("the agent answers with TURN credentials", answer);
        assertEquals("127.0.0.2:3478", answer.getString("uri"));
        long expiry = Long.parseLong(answer.getString("username"));
        assertTrue(expiry > System.currentTimeMillis() / 1000 + 86000);
        assertFalse(answer.getString("password").isEmpty());
        // the viewer then makes its peer connection; WebRTC's native library is missing here
        String error = errors.poll(10, TimeUnit.SECONDS);
        assertNotNull(error);
        assertTrue(error, error.contains("native library"));
        view.stop();
    }

    public static class RecordingService extends WebRTCService {
        final List<String> ipcMessages = new ArrayList<>();

        @Override
        public void onIpcMsg(String msg) {
            ipcMessages.add(msg);
            super.onIpcMsg(msg);
        }
    }

    private static DataChannel.Buffer text(String s) {
        return new DataChannel.Buffer(ByteBuffer.wrap(s.getBytes(StandardCharsets.UTF_8)), false);
    }

    @Test
    public void ipcClientControlsWhatItReceives() throws Exception {
        ServiceController<IpcService> ipcController = Robolectric.buildService(IpcService.class).create();
        IIpcInterface ipc = IIpcInterface.Stub.asInterface(ipcController.get().onBind(new Intent("org.garsario.android.ipc.IIpcInterface")));
        List<String> received = new ArrayList<>();
        ipc.setMessageCallback(new IMessageCallback.Stub() {
            @Override
            public void onMsgCallback(String msg) {
                received.add(msg);
            }

            @Override
            public void onDataCallback(byte[] data) {
            }
        });
        RecordingService service = startService(RecordingService.class);
        String touch = "{\"type\":\"touch\",\"x\":10,\"y\":20}";
        String keys = "{\"type\":\"keyboard\",\"data\":{\"KeyBoardData\":\"hi\",\"position\":0}}";

        service.onChannelData(text(touch), "viewer");
        ipc.sendMessage("recvTouch");
        service.onChannelData(text(touch), "viewer");
        service.onChannelData(text(keys), "viewer");
        ipc.sendMessage("recvInputMethod");
        service.onChannelData(text(keys), "viewer");
        ipc.sendMessage("notRecvTouch");
        ipc.sendMessage("notRecvInputMethod");
        service.onChannelData(text(touch), "viewer");
        service.onChannelData(text(keys), "viewer");
        ipc.sendMessage("{\"type\":\"groupControl\"}");

        List<String> expected = new ArrayList<>();
        expected.add(touch);
        expected.add(keys);
        assertEquals(expected, received);
        assertEquals(1, service.ipcMessages.size());
        assertEquals("{\"type\":\"groupControl\"}", service.ipcMessages.get(0));
        ipcController.destroy();
    }
}
