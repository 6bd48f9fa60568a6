package org.garsario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the agent's start (build/run-agent.sh). Starts WebRTCService under Robolectric with
 * the push-stream configuration named by -Dorg.garsario.push_stream_config and keeps it running
 * (for -Dagent.seconds, else until stopped).
 */
@RunWith(RobolectricTestRunner.class)
public class WebRTCServiceRun {
    @Test
    public void run() throws InterruptedException {
        Robolectric.buildService(WebRTCService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + Long.getLong("agent.seconds", Long.MAX_VALUE / 2000) * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }
}
