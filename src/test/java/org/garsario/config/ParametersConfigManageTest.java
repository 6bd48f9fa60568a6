package org.garsario.config;

import static org.junit.Assert.assertEquals;

import org.garsario.AgentTestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParametersConfigManageTest {
    private static final java.io.File FILE = AgentTestSupport.CONFIG; // sets the config path first
    private final ParametersConfigManage config = ParametersConfigManage.getInstance();

    @After
    public void tearDown() {
        config.onStopObsConfigFile();
    }

    @Test
    public void changesToTheWatchedFileArePickedUp() throws Exception {
        AgentTestSupport.writeConfig("{\"signalAddress\":\"nats://127.0.0.1:1\",\"sn\":\"SN1\",\"mediaAuthApi\":\"\","
                + "\"turnIps\":[{\"externalIp\":\"127.0.0.2\",\"internalIp\":\"127.0.0.3\"}]}");
        config.initObsConfigFile();
        assertEquals("SN1", config.getSn());
        assertEquals("127.0.0.3", config.getInternalIp("127.0.0.2"));

        Thread.sleep(100); // the observer's debounce
        AgentTestSupport.writeConfig("{\"signalAddress\":\"nats://127.0.0.1:2\",\"sn\":\"SN2\",\"mediaAuthApi\":\"http://127.0.0.1:3/auth\","
                + "\"turnIps\":[{\"externalIp\":\"127.0.0.4\",\"internalIp\":\"127.0.0.5\"}]}");
        long end = System.currentTimeMillis() + 10000;
        while (!"SN2".equals(config.getSn()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("SN2", config.getSn());
        assertEquals("nats://127.0.0.1:2", config.getSignalAddress());
        assertEquals("http://127.0.0.1:3/auth", config.getMediaAuthApi());
        assertEquals("127.0.0.5", config.getInternalIp("127.0.0.4"));
        assertEquals("an address no longer listed is gone", null, config.getInternalIp("127.0.0.2"));
    }
}
