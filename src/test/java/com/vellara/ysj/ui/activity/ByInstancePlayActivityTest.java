package com.vellara.ysj.ui.activity;

import static com.vellara.ysj.StandIn.waitFor;
import static com.vellara.ysj.ui.Screens.dialog;
import static com.vellara.ysj.ui.Screens.item;
import static com.vellara.ysj.ui.Screens.tapChild;
import static com.vellara.ysj.ui.Screens.tapItem;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.TopicManager;
import com.vc.videosdk.interfaces.SubscribeTopicListener;
import com.vellara.server.StandInServer;
import com.vellara.server.Store;
import com.vellara.ysj.StandIn;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.ui.dialog.ClipboardDialog;

import org.garsario.AgentTestSupport;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import io.nats.client.Connection;
import io.nats.client.Message;
import io.nats.client.Nats;
import io.nats.client.Subscription;

/** A phone of source 3 opened from the home list plays in ByInstancePlayActivity; its clipboard goes through the forward server. */
@RunWith(RobolectricTestRunner.class)
public class ByInstancePlayActivityTest {

    private StandInServer mServer;
    private Connection mNats;
    private Store.Instance mPhone;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startServer();
        Store.User user = StandIn.signIn(mServer, "13800000003");
        String nats = AgentTestSupport.nats().url;
        Store store = mServer.getStore();
        synchronized (store) {
            store.bySignalServer = nats.substring("nats://".length());
            mPhone = store.addInstance(user, "2", 30);
            mPhone.source = 3;
        }
        mNats = Nats.connect(nats);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
        AppApplication.mInstance.init();
    }

    @After
    public void tearDown() throws Exception {
        mNats.close();
        mServer.stop();
    }

    private ByInstancePlayActivity openFromTheList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_instance_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        tapItem(list, 0);
        return StandIn.next(ByInstancePlayActivity.class);
    }

    @Test
    public void thePlayerAsksThePhonesAgentForTheStreamWithTheControlToken() throws Exception {
        Subscription agent = mNats.subscribe(mPhone.instanceCode + ".media.*");
        ByInstancePlayActivity player = openFromTheList();
        Message[] publish = new Message[1];
        waitFor(() -> {
            try {
                return (publish[0] = agent.nextMessage(Duration.ofMillis(50))) != null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        JSONObject json = new JSONObject(new String(publish[0].getData(), StandardCharsets.UTF_8));
        assertEquals("publish", json.getString("action"));
        synchronized (mServer.getStore()) {
            assertEquals(mPhone.jzyCode, mServer.getStore().connections.get(json.getString("authToken")));
        }
        // WebRTC's native library is not here: the peer connection fails and the player says so and closes
        waitFor(player::isFinishing);
        assertEquals("云机连接异常，已断开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardTextGoesToTheByPhoneThroughItsForwardServer() throws Exception {
        BlockingQueue<String> pushed = new ArrayBlockingQueue<>(4);
        TopicManager.Companion.getInstance().buildConnect(mPhone.instanceCode, mServer.getStore().byForwardServer, mPhone.ip, "token",
                new SubscribeTopicAdapter(pushed));
        assertEquals("connected", pushed.poll(10, TimeUnit.SECONDS));
        TopicManager.Companion.getInstance().subscribeClipboardTopic();
        assertEquals("subscribed", pushed.poll(10, TimeUnit.SECONDS));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new ClipboardDialog.Builder(home, new ByInstancePlayActivity.ClipBoard(mPhone.instanceCode, mServer.getStore().byForwardServer,
                mPhone.ip, "token", (requestId, instanceId, code, message, data) -> { })).show();
        RecyclerView rows = dialog().findViewById(R.id.rv_clipboard);
        ((EditText) item(rows, 0).findViewById(R.id.et_content)).setText("云机剪贴板");
        tapChild(rows, 0, R.id.et_copy);
        assertEquals("云机剪贴板", pushed.poll(10, TimeUnit.SECONDS));
        TopicManager.Companion.getInstance().disconnect();
    }

    /** The topic channel's events: connected, subscribed, then each pushed clipboard text. */
    private static final class SubscribeTopicAdapter implements SubscribeTopicListener {
        private final BlockingQueue<String> mEvents;

        SubscribeTopicAdapter(BlockingQueue<String> events) {
            mEvents = events;
        }

        public void connectResult(boolean isConnected) { mEvents.add(isConnected ? "connected" : "closed"); }
        public void subScreenBrightResult(boolean isSubSuccess, String message, String requestId) { }
        public void screenBrightChange(int value) { }
        public void subClipboardTransmissResult(boolean isSubSuccess, String message, String requestId) { mEvents.add(isSubSuccess ? "subscribed" : message); }
        public void clipboardCallback(String content) { mEvents.add(content); }
        public void subMessageTransmissResult(boolean isSubSuccess, String message, String requestId) { }
        public void messageCallback(String packageName, String message) { }
    }
}
