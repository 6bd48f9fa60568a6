package com.vellara.server;

import static com.vellara.server.StandInServer.json;

import com.smart.gateway.GatewayStandIn;
import com.vellara.server.StandInServer.Fail;
import com.vellara.server.Store.Instance;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import lib.net.util.HttpClient;

/**
 * Stand-in backend (see StandInServer): the Hy play SDK's open API (CloudPhoneSdk's openApiHost +
 * /sdk/instance/phone-connect). The request is signed with an access key and secret from
 * /p/auth/device/key (headers x-access-key, x-timestamp, x-signature); an unknown key, a wrong
 * signature or another phone is refused with code 60309001. An online phone is answered with a
 * session on this server's Hy gateway (a GatewayStandIn on loopback, tcp stream mode).
 */
public final class HyPhoneRoutes {

    private static final Map<StandInServer, HyPhoneRoutes> LINKS = Collections.synchronizedMap(new WeakHashMap<>());

    private GatewayStandIn mGateway;

    static void register(StandInServer server) {
        HyPhoneRoutes routes = new HyPhoneRoutes();
        LINKS.put(server, routes);
        Store store = server.getStore();
        server.on("POST", "/sdk/instance/phone-connect", req -> {
            String accessKey = req.headers.getFirst("x-access-key");
            String secret = accessKey != null ? store.accessSecrets.get(accessKey) : null;
            Instance instance = secret != null ? store.instances.get(store.connections.get(accessKey)) : null;
            if (instance == null || !instance.instanceCode.equals(req.str("instanceNo"))
                    || !HttpClient.sign(secret, req.headers.getFirst("x-timestamp") + req.rawBody).equals(req.headers.getFirst("x-signature"))) {
                throw new Fail(60309001, "accessKey is invalid");
            }
            if (!"ONLINE".equals(instance.onlineStatus)) {
                throw new Fail(60309002, "instance is not online");
            }
            Object stream = json("webSocketDomain", "127.0.0.1", "webSocketPort", routes.gateway().getPort());
            return json("code", 0, "msg", "success", "data", json("instanceNo", instance.instanceCode,
                    "sessionId", store.newSecret(), "userId", req.str("userId"), "streamStrategyList", new String[]{"4"},
                    "streamInfo", stream));
        });
    }

    /** The Hy routes of a server. */
    public static HyPhoneRoutes of(StandInServer server) {
        return LINKS.get(server);
    }

    /** The gateway the server's Hy phones stream from, started on first use. */
    public synchronized GatewayStandIn gateway() throws InterruptedException {
        if (mGateway == null) {
            mGateway = GatewayStandIn.start(0);
        }
        return mGateway;
    }
}
