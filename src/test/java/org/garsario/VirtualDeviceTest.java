package org.garsario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.ixrevo.proxysdk.SharedBufferClient;
import com.ixrevo.proxysdk.VirtualDeviceHal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.audio.JavaAudioDeviceModule;

@RunWith(RobolectricTestRunner.class)
public class VirtualDeviceTest {
    private final List<String> notified = new ArrayList<>();
    private VirtualDevice device;

    @Before
    public void setUp() {
        device = new VirtualDevice((peer, type, action, v1, v2, v3) ->
                notified.add(peer + " " + type + " " + action + " " + v1 + " " + v2 + " " + v3));
        device.start(RuntimeEnvironment.getApplication());
        device.addClient("viewer");
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void microphoneTakesWholePeriodsOnceStarted() {
        byte[] half = new byte[960];
        Arrays.fill(half, (byte) 7);
        JavaAudioDeviceModule.AudioSamples samples = new JavaAudioDeviceModule.AudioSamples(2, 2, 48000, half);
        device.onWebRtcAudioTrackSamplesReady(samples);
        assertEquals("nothing pushed before the microphone starts", 0, VirtualDeviceHal.frames(SharedBufferClient.kVirMicrophone));

        // a phone app opens the microphone: 48 kHz, 2 channels, 480-frame periods (1920 bytes)
        VirtualDeviceHal.report(SharedBufferClient.kVirMicrophone, 1, 48000, 2, 480);
        assertEquals("viewer 1 1 48000 2 480", notified.get(0));
        device.onWebRtcAudioTrackSamplesReady(samples);
        assertEquals(0, VirtualDeviceHal.frames(SharedBufferClient.kVirMicrophone));
        device.onWebRtcAudioTrackSamplesReady(samples);
        assertEquals(1, VirtualDeviceHal.frames(SharedBufferClient.kVirMicrophone));
        byte[] period = new byte[1920];
        Arrays.fill(period, (byte) 7);
        assertArrayEquals(period, VirtualDeviceHal.lastFrame(SharedBufferClient.kVirMicrophone));

        VirtualDeviceHal.report(SharedBufferClient.kVirMicrophone, 0, 0, 0, 0);
        device.onWebRtcAudioTrackSamplesReady(samples);
        device.onWebRtcAudioTrackSamplesReady(samples);
        assertEquals(1, VirtualDeviceHal.frames(SharedBufferClient.kVirMicrophone));
        assertEquals("viewer 1 0 0 0 0", notified.get(1));
    }

    @Test
    public void microphoneCarriesSamplesOverPeriodBoundaries() {
        VirtualDeviceHal.report(SharedBufferClient.kVirMicrophone, 1, 48000, 2, 480);
        JavaAudioDeviceModule.AudioSamples samples =
                new JavaAudioDeviceModule.AudioSamples(2, 2, 48000, new byte[1440]);
        device.onWebRtcAudioTrackSamplesReady(samples);
        device.onWebRtcAudioTrackSamplesReady(samples);
        assertEquals(1, VirtualDeviceHal.frames(SharedBufferClient.kVirMicrophone));
        device.onWebRtcAudioTrackSamplesReady(samples);
        assertEquals(2, VirtualDeviceHal.frames(SharedBufferClient.kVirMicrophone));
    }

    @Test
    public void cameraStartAndStopReachTheViewer() {
        VirtualDeviceHal.report(SharedBufferClient.kVirCamera, 2, 640, 480, 30);
        VirtualDeviceHal.report(SharedBufferClient.kVirCamera, 0, 0, 0, 0);
        assertEquals(Arrays.asList("viewer 0 2 640 480 30", "viewer 0 0 0 0 0"), notified);
    }

    @Test
    public void cameraStartReachesTheViewerAfterRestart() {
        device.stop();
        device.start(RuntimeEnvironment.getApplication());
        VirtualDeviceHal.report(SharedBufferClient.kVirCamera, 2, 640, 480, 30);
        assertEquals(Arrays.asList("viewer 0 2 640 480 30"), notified);
    }
}
