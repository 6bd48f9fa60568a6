package org.garsario;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** For the agent's tests: its push-stream configuration file and a nats-server on loopback. */
public final class AgentTestSupport {
    public static final File CONFIG = new File("target/agent-test/push_stream_config").getAbsoluteFile();

    static {
        System.setProperty("org.garsario.push_stream_config", CONFIG.getPath());
        CONFIG.getParentFile().mkdirs();
    }

    private AgentTestSupport() {
    }

    public static void writeConfig(String json) throws IOException {
        Files.write(CONFIG.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static NatsServer nats;

    /** Debian's nats-server on a free loopback port, started once for all tests. */
    public static synchronized NatsServer nats() throws Exception {
        if (nats != null) {
            return nats;
        }
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String bin = new File("/usr/sbin/nats-server").exists() ? "/usr/sbin/nats-server" : "nats-server";
        Process process = new ProcessBuilder(bin, "-a", "127.0.0.1", "-p", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File(CONFIG.getParentFile(), "nats.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                nats = new NatsServer(process, "nats://127.0.0.1:" + port);
                return nats;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        process.destroy();
        throw new IOException("nats-server did not start");
    }

    public static final class NatsServer {
        public final Process process;
        public final String url;

        NatsServer(Process process, String url) {
            this.process = process;
            this.url = url;
        }
    }
}
