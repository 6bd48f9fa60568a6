package com.vc.videosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.vc.forward.ForwardServer;
import com.vc.videosdk.custom.OperatorListener;
import com.vc.videosdk.custom.PreviewOperatorListener;
import com.vc.videosdk.interfaces.FileOperatorListener;
import com.vc.videosdk.utils.VcFileUtil;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class VcOperateManagerTest {
    private static final String IP = "10.0.0.8";
    private static final String TOKEN = "control-token";

    private ForwardServer server;
    private String address;
    private final String instanceId = UUID.randomUUID().toString();
    private final VcOperateManager manager = VcOperateManager.Companion.getInstance();

    @Before
    public void setUp() throws Exception {
        manager.init(RuntimeEnvironment.getApplication());
        server = new ForwardServer(0);
        address = server.getAddress();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Result of one operation: code, message, data. */
    private String[] call(Consumer<OperatorListener> operation) throws Exception {
        BlockingQueue<String[]> results = new ArrayBlockingQueue<>(4);
        operation.accept((requestId, id, code, message, data) -> results.add(new String[]{String.valueOf(code), message, data}));
        return await(results);
    }

    private static <T> T await(BlockingQueue<T> queue) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = queue.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no result");
    }

    private String transfer(boolean upload, String path) throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        FileOperatorListener listener = listener(results);
        if (upload) {
            VcFileUtil.Companion.getInstance().uploadFile(path, TOKEN, IP, "file", address, listener);
        } else {
            VcFileUtil.Companion.getInstance().downloadFile(path, TOKEN, IP, address, listener);
        }
        return await(results);
    }

    private static FileOperatorListener listener(BlockingQueue<String> results) {
        return new FileOperatorListener() {
            @Override
            public void onProgress(int progressValue) {
            }

            @Override
            public void onSuccess(String message, String requestId, String filePath) {
                results.add("ok " + filePath);
            }

            @Override
            public void onFail(String message, String requestId) {
                results.add("fail " + message);
            }
        };
    }

    private static void assertResult(String[] result, int code, String message) {
        assertEquals(Arrays.toString(result), String.valueOf(code), result[0]);
        assertEquals(message, result[1]);
    }

    @Test
    public void appOperationsChangeThePhone() throws Exception {
        String game = "com.example.game";
        File apk = File.createTempFile("upload", ".tmp");
        File named = new File(apk.getParentFile(), game + ".apk");
        Files.write(named.toPath(), new byte[]{1, 2, 3});
        assertEquals("ok " + named.getPath(), transfer(true, named.getPath()));

        assertResult(call(l -> manager.startApp(instanceId, address, IP, TOKEN, game, 5000, l)), 0, "success");
        assertResult(call(l -> manager.stopApp(instanceId, address, IP, TOKEN, game, 5000, l)), 0, "success");
        assertResult(call(l -> manager.disableApp(instanceId, address, IP, TOKEN, game, 5000, l)), 0, "success");
        assertResult(call(l -> manager.startApp(instanceId, address, IP, TOKEN, game, 5000, l)), 1, "app disabled");
        assertResult(call(l -> manager.enableApp(instanceId, address, IP, TOKEN, game, 5000, l)), 0, "success");
        assertResult(call(l -> manager.cleanAppData(instanceId, address, IP, TOKEN, game, 5000, l)), 0, "success");
        assertResult(call(l -> manager.rootApp(instanceId, address, IP, TOKEN, 1, Collections.singletonList(game), 5000, l)), 0, "success");
        assertResult(call(l -> manager.setAppPreView(instanceId, address, IP, TOKEN, game, 1, 5000, l)), 0, "success");
        assertResult(call(l -> manager.hideApp(instanceId, address, IP, TOKEN, 5000, l)), 0, "success");
        assertResult(call(l -> manager.displayApp(instanceId, address, IP, TOKEN, 5000, l)), 0, "success");
        assertResult(call(l -> manager.unInstallApp(instanceId, address, IP, TOKEN, game, 5000, l)), 0, "success");
        assertResult(call(l -> manager.startApp(instanceId, address, IP, TOKEN, game, 5000, l)), 1, "app not installed");
    }

    @Test
    public void systemSettingsAreKeptAndReadBack() throws Exception {
        assertResult(call(l -> manager.systemRoot(instanceId, address, IP, TOKEN, 1, 5000, l)), 0, "success");
        assertResult(call(l -> manager.virtualLocation(instanceId, address, IP, TOKEN, "116.39", "39.90", 5000, l)), 0, "success");
        assertResult(call(l -> manager.clipBoard(instanceId, address, IP, TOKEN, "copied", 5000, l)), 0, "success");
        assertResult(call(l -> manager.sysResolution(instanceId, address, IP, TOKEN, "1080", "1920", 5000, l)), 0, "success");
        assertTrue(call(l -> manager.getStreamQualityConfig(instanceId, address, IP, TOKEN, 5000, l))[2].contains("\"width\":1080"));
        assertResult(call(l -> manager.setScreenOrientation(instanceId, address, IP, TOKEN, 1, 5000, l)), 0, "success");
        assertEquals("{\"orientation\":1}", call(l -> manager.getScreenOrientation(instanceId, address, IP, TOKEN, 5000, l))[2]);
    }

    @Test
    public void screenshotIsDownloadedFromThePhone() throws Exception {
        String[] shot = call(l -> manager.sysScreenshot(instanceId, address, IP, TOKEN, 80, false, 5000, l));
        assertResult(shot, 0, "success");
        String saved = transfer(false, shot[2]);
        assertTrue(saved, saved.startsWith("ok ") && saved.endsWith(new File(shot[2]).getName()));
        byte[] png = Files.readAllBytes(new File(saved.substring(3)).toPath());
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void downloadReplacesALargerLocalFileOfTheSameName() throws Exception {
        File named = new File(File.createTempFile("upload", ".tmp").getParentFile(), instanceId + ".txt");
        Files.write(named.toPath(), new byte[]{1, 2, 3});
        transfer(true, named.getPath());
        String phonePath = "/sdcard/Download/" + named.getName();
        File saved = new File(transfer(false, phonePath).substring(3));
        Files.write(saved.toPath(), new byte[1000]); // an older, larger local copy

        assertEquals("ok " + saved.getPath(), transfer(false, phonePath));
        assertEquals(3, saved.length());
    }

    @Test
    public void overlappingDownloadsEachReachTheirOwnListener() throws Exception {
        File dir = File.createTempFile("upload", ".tmp").getParentFile();
        File a = new File(dir, instanceId + "-a.txt");
        File b = new File(dir, instanceId + "-b.txt");
        Files.write(a.toPath(), new byte[]{1});
        Files.write(b.toPath(), new byte[]{2, 2});
        transfer(true, a.getPath());
        transfer(true, b.getPath());
        BlockingQueue<String> first = new ArrayBlockingQueue<>(4);
        BlockingQueue<String> second = new ArrayBlockingQueue<>(4);
        VcFileUtil.Companion.getInstance().downloadFile("/sdcard/Download/" + a.getName(), TOKEN, IP, address, listener(first));
        VcFileUtil.Companion.getInstance().downloadFile("/sdcard/Download/" + b.getName(), TOKEN, IP, address, listener(second));

        assertTrue(await(first).endsWith(a.getName()));
        assertTrue(await(second).endsWith(b.getName()));
    }

    @Test
    public void missingFileAndRefusedTokenReportErrors() throws Exception {
        assertTrue(transfer(false, "/sdcard/Download/none.txt").startsWith("fail 文件不存在"));
        assertResult(call(l -> manager.startApp(instanceId, address, IP, "", "com.example.game", 5000, l)),
                -1, " connect onClose:Authorization failed");
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        WebSocketServer silent = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) { }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { }
        };
        silent.start();
        while (silent.getPort() == 0) {
            Thread.sleep(10);
        }
        String[] result = call(l -> manager.hideApp(instanceId, "127.0.0.1:" + silent.getPort(), IP, TOKEN, 500, l));
        assertResult(result, -2, "callback_message_time_out");
        silent.stop(500);
    }

    @Test
    public void operationsGoOverAnOpenPreview() throws Exception {
        BlockingQueue<Object> preview = new ArrayBlockingQueue<>(100);
        manager.sysPreviewStart(instanceId, address, IP, TOKEN, "200", "72", "128", "50", 5000, new PreviewOperatorListener() {
            @Override
            public void operatorResult(String requestId, String id, int code, String type, String message) {
                preview.add(code);
            }

            @Override
            public void previewData(Bitmap bitmap) {
                preview.add(bitmap);
            }
        });
        assertEquals(0, await(preview));
        assertTrue(await(preview) instanceof Bitmap);
        assertResult(call(l -> manager.displayApp(instanceId, address, IP, TOKEN, 5000, l)), 0, "success");
        assertResult(call(l -> manager.sysPreviewStop(instanceId, address, IP, TOKEN, 5000, l)), 0, "success");
    }
}
