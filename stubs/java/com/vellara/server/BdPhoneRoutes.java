package com.vellara.server;

import static com.vellara.server.StandInServer.json;

import com.vellara.server.StandInServer.Fail;
import com.vellara.server.Store.Instance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend (see StandInServer): the Bd play SDK's connect API (BgsSdk's openApiHost +
 * /sdk/instance/cloud-phone-connect) and the Bd cloud phones' control link. A stream connection
 * token from /p/auth/device/connect opens its phone if the phone is online: the answer sends the
 * SDK's engine (tcp stream mode) to this server's control port, where each line an engine sends is
 * logged as "bd <padCode>: <line>"; {@link #send} hands an event to a phone's engine. The phone
 * answers only the keyboard switch ("keyboard n" with its state, event 258).
 */
public final class BdPhoneRoutes {

    private static final Map<StandInServer, BdPhoneRoutes> LINKS = Collections.synchronizedMap(new WeakHashMap<>());

    private final StandInServer mServer;
    private ServerSocket mControl;
    private final Map<String, PrintWriter> mEngines = new ConcurrentHashMap<>();

    private BdPhoneRoutes(StandInServer server) {
        mServer = server;
    }

    static void register(StandInServer server) {
        BdPhoneRoutes routes = new BdPhoneRoutes(server);
        LINKS.put(server, routes);
        Store store = server.getStore();
        server.on("POST", "/sdk/instance/cloud-phone-connect", req -> {
            String jzyCode = store.connections.get(req.str("serverToken"));
            Instance instance = jzyCode != null ? store.instances.get(jzyCode) : null;
            if (instance == null) {
                throw new Fail(330301, "serverToken is invalid");
            }
            if (!"ONLINE".equals(instance.onlineStatus)) {
                throw new Fail(330302, "instance is not online");
            }
            Object control = json("controlIp", "127.0.0.1", "controlPort", routes.controlPort());
            Object phone = json("instanceCode", instance.instanceCode, "sessionId", store.newSecret(),
                    "streamModeList", new String[]{"4"},
                    "controlList", new Object[]{json("controlInfoList", new Object[]{control})});
            return json("code", 0, "msg", "success", "data", json("successList", new Object[]{phone}));
        });
    }

    /** The control link of the server's Bd phones. */
    public static BdPhoneRoutes of(StandInServer server) {
        return LINKS.get(server);
    }

    /** Sends an event "what arg1 arg2 text" to the engine playing the phone; false if none is. */
    public boolean send(String padCode, String event) {
        PrintWriter engine = mEngines.get(padCode);
        if (engine != null) {
            engine.println(event);
        }
        return engine != null;
    }

    private synchronized int controlPort() throws IOException {
        if (mControl == null) {
            mControl = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = mControl.accept();
                        Thread link = new Thread(() -> serve(socket), "bd-phone-link");
                        link.setDaemon(true);
                        link.start();
                    }
                } catch (IOException e) {
                    mServer.log("bd control link closed: " + e);
                }
            }, "bd-phone-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return mControl.getLocalPort();
    }

    /** The engine's first line is "login <padCode> ..."; the phone's events go back on the socket. */
    private void serve(Socket socket) {
        String padCode = null;
        PrintWriter out = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            out = new PrintWriter(socket.getOutputStream(), true);
            for (String line; (line = in.readLine()) != null; ) {
                if (padCode == null && line.startsWith("login ")) {
                    padCode = line.split(" ")[1];
                    mEngines.put(padCode, out);
                }
                if (line.startsWith("keyboard ")) {
                    out.println("258 " + line.substring(9) + " 0");
                }
                mServer.log("bd " + padCode + ": " + line);
            }
        } catch (IOException e) {
            mServer.log("bd " + padCode + ": " + e);
        } finally {
            if (padCode != null) {
                mEngines.remove(padCode, out);
            }
        }
    }
}
