package com.vellara.server;

import static com.vellara.server.StandInServer.json;
import static com.vellara.server.StandInServer.ok;
import static com.vellara.server.StandInServer.table;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellara.server.StandInServer.Fail;
import com.vellara.server.StandInServer.Req;
import com.vellara.server.Store.Instance;
import com.vellara.server.Store.Transfer;
import com.vellara.server.Store.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend (see StandInServer): the user's cloud phones (list, rename, share, transfer,
 * move to a new machine), commands sent to them (reboot, reset, root, new device, screenshot,
 * script) and stream connection tokens.
 */
final class InstanceRoutes {

    /** The screenshot this stand-in hands out for every phone: a plain 90x160 PNG (screenshot.png beside this class). */
    private static final byte[] SCREENSHOT = screenshot();

    static void register(StandInServer server) {
        Store store = server.getStore();

        server.on("GET", "/p/myInstance/list", req -> {
            User user = req.user();
            int groupId = req.num("groupId", 0);
            List<Instance> list = new ArrayList<>();
            for (Instance instance : store.instances.values()) {
                String auth = auth(instance, user);
                if (auth != null && (groupId == 0 || instance.ownerId == user.userId && instance.groupId == groupId)) {
                    list.add(instance);
                }
            }
            Comparator<Instance> order = "expireTime".equals(req.str("orderByColumn"))
                    ? Comparator.comparingLong(i -> i.expire) : Comparator.comparingLong(i -> i.created);
            list.sort("desc".equals(req.str("isAsc")) ? order.reversed() : order);
            int pageNum = req.num("pageNum", 0);
            int pageSize = req.num("pageSize", 0);
            List<JsonObject> rows = new ArrayList<>();
            int from = pageNum > 0 && pageSize > 0 ? (pageNum - 1) * pageSize : 0;
            int to = pageNum > 0 && pageSize > 0 ? Math.min(list.size(), from + pageSize) : list.size();
            for (int i = from; i < to; i++) {
                rows.add(row(list.get(i), user));
            }
            JsonObject reply = table(rows);
            reply.addProperty("total", list.size());
            return reply;
        });
        server.on("GET", "/p/myInstance/refresh", req -> {
            User user = req.user();
            String refresh = user.refresh ? "1" : "0";
            user.refresh = false;
            return ok(json("refresh", refresh));
        });
        server.on("POST", "/p/myInstance", req -> {
            User user = req.user();
            String code = req.need("instanceCode", "缺少实例编号");
            for (Instance instance : store.instances.values()) {
                if (instance.ownerId == user.userId && code.equals(instance.instanceCode)) {
                    instance.name = req.need("name", "名称不能为空");
                    return ok();
                }
            }
            throw new Fail(500, "云手机不存在");
        });
        server.on("POST", "/p/myInstance/rename", req -> {
            String name = req.need("name", "名称不能为空");
            for (Instance instance : pick(store, req, true)) {
                instance.name = name;
            }
            return ok();
        });
        server.on("POST", "/p/myInstance/changeNewDevice", req -> {
            for (Instance instance : pick(store, req, true)) {
                instance.instanceCode = "VM" + store.newSecret().substring(0, 8).toUpperCase();
                instance.files.clear();
            }
            return ok();
        });
        server.on("POST", "/p/myInstance/device/auth", req -> {
            User user = req.user();
            User target = store.userByPhone(req.need("phoneNumber", "请输入手机号"));
            if (target == null) {
                throw new Fail(500, "该手机号未注册");
            }
            if (target.userId == user.userId) {
                throw new Fail(500, "不能授权给自己");
            }
            boolean allTime = "1".equals(req.str("deviceAuthType"));
            int duration = req.num("duration", 0);
            if (!allTime && duration <= 0) {
                throw new Fail(500, "请输入授权时长");
            }
            long length = duration * ("3".equals(req.str("durationType")) ? Store.DAY : Store.DAY / 24);
            for (Instance instance : pick(store, req, true)) {
                instance.sharedTo.put(target.userId,
                        allTime ? instance.expire : Math.min(instance.expire, System.currentTimeMillis() + length));
                store.addMessage(target.userId, "2", "<p>" + user.phoneNumber + " 向您授权了云手机 " + instance.name + "</p>");
            }
            target.refresh = true;
            return ok();
        });
        server.on("POST", "/p/myInstance/device/cancel/auth", req -> {
            for (Instance instance : pick(store, req, true)) {
                for (Integer userId : instance.sharedTo.keySet()) {
                    User shared = store.users.get(userId);
                    if (shared != null) {
                        shared.refresh = true;
                    }
                }
                instance.sharedTo.clear();
            }
            return ok();
        });
        server.on("POST", "/p/myInstance/changeBind", req -> {
            User user = req.user();
            User target = store.userByPhone(req.need("phoneNumber", "请输入手机号"));
            if (target == null) {
                throw new Fail(500, "该手机号未注册");
            }
            if (target.userId == user.userId) {
                throw new Fail(500, "不能转移给自己");
            }
            List<Instance> instances = pick(store, req, true);
            store.useSms(user.phoneNumber, 3, req.str("code"));
            for (Instance instance : instances) {
                instance.ownerId = target.userId;
                instance.groupId = store.defaultGroup(target).groupId;
                instance.sharedTo.clear();
                store.addTransfer(instance, user, target);
                store.addMessage(user.userId, "2", "<p>云手机 " + instance.jzyCode + " 已转移给 " + target.phoneNumber + "</p>");
                store.addMessage(target.userId, "2", "<p>" + user.phoneNumber + " 向您转移了云手机 " + instance.jzyCode + "</p>");
            }
            target.refresh = true;
            return ok();
        });
        server.on("GET", "/p/myInstance/transfer/records", req -> {
            User user = req.user();
            boolean received = "1".equals(req.str("distinguishType"));
            List<JsonObject> rows = new ArrayList<>();
            for (Transfer transfer : store.transfers) {
                if ((received ? transfer.toId : transfer.fromId) == user.userId) {
                    rows.add(json("jzyCode", transfer.jzyCode, "ownerPhoneNumber", transfer.ownerPhoneNumber,
                            "nowOwnerPhoneNumber", transfer.nowOwnerPhoneNumber, "createTime", Store.format(transfer.time)));
                }
            }
            return ok(rows);
        });

        server.on("POST", "/p/command/reboot", req -> {
            List<JsonObject> result = new ArrayList<>();
            for (Instance instance : pick(store, req, false)) {
                instance.reboots++;
                result.add(json("jzyCode", instance.jzyCode, "status", "success"));
            }
            return ok(result);
        });
        StandInServer.Route reset = req -> {
            List<JsonObject> result = new ArrayList<>();
            for (Instance instance : pick(store, req, !req.path.endsWith("/root"))) {
                instance.resets++;
                instance.files.clear();
                instance.commands.clear();
                instance.root = req.path.endsWith("/root");
                result.add(json("jzyCode", instance.jzyCode, "status", "success"));
            }
            return ok(result);
        };
        server.on("POST", "/p/command/reset", reset);
        server.on("POST", "/p/command/open/global/root", reset);
        server.on("POST", "/p/command/newPad", req -> {
            String brand = req.need("brand", "请选择品牌");
            String model = req.need("model", "请选择机型");
            for (Instance instance : pick(store, req, false)) {
                instance.brand = brand;
                instance.model = model;
                instance.files.clear();
            }
            return ok(brand + " " + model);
        });
        server.on("POST", "/p/command/screenshot/syn", req -> {
            List<JsonObject> result = new ArrayList<>();
            int expire = req.num("expireTime", 0);
            for (Instance instance : pick(store, req, false)) {
                String path = "/profile/screenshot/" + instance.jzyCode + "-" + store.newSecret() + ".png";
                store.images.put(path, SCREENSHOT);
                result.add(json("instanceCode", instance.instanceCode, "screenshotUrl", server.getUrl() + path,
                        "expireTime", expire));
            }
            return ok(result);
        });
        server.on("POST", "/p/command/script", req -> {
            String script = req.need("scriptText", "脚本不能为空");
            for (Instance instance : pick(store, req, false)) {
                instance.commands.add(script);
            }
            return ok();
        });

        server.on("POST", "/p/auth/device/connect", req -> {
            Instance instance = one(store, req, req.str("jzyCode"));
            String token = store.newSecret();
            store.connections.put(token, instance.jzyCode);
            long expire = System.currentTimeMillis() + req.num("onlineTime", 3600) * 1000L;
            List<JsonObject> success = new ArrayList<>();
            JsonObject connect = json("sessionId", req.str("uuid"), "serverToken", token, "padCode", instance.instanceCode,
                    "expireTime", Store.format(expire));
            if (instance.source == 3) {
                connect.add("streamResult", json("signalServerInfo", json("tcpAddr", store.bySignalServer)));
                connect.add("controlResult", json("forwardServer", Collections.singletonList(json("isp", 0, "publicIp", store.byForwardServer)),
                        "ip", instance.ip));
            }
            success.add(connect);
            return ok(json("successList", success));
        });
        server.on("POST", "/p/auth/device/unconnect", req -> {
            req.user();
            store.connections.remove(req.str("serverToken"));
            return ok();
        });
        server.on("POST", "/p/auth/device/key", req -> {
            Instance instance = one(store, req, req.str("jzyCode"));
            String accessKey = store.newSecret();
            String accessSecretKey = store.newSecret();
            store.connections.put(accessKey, instance.jzyCode);
            store.accessSecrets.put(accessKey, accessSecretKey);
            return ok(json("accessKey", accessKey, "accessSecretKey", accessSecretKey, "padCode", instance.instanceCode));
        });
    }

    /** "0" own, "1" own and shared out, "2" shared to the user; null when the user may not see it. */
    static String auth(Instance instance, User user) {
        if (instance.ownerId == user.userId) {
            return instance.sharedTo.isEmpty() ? "0" : "1";
        }
        Long until = instance.sharedTo.get(user.userId);
        return until != null && until > System.currentTimeMillis() ? "2" : null;
    }

    static JsonObject row(Instance instance, User user) {
        String auth = auth(instance, user);
        return json("jzyCode", instance.jzyCode, "instanceCode", instance.instanceCode, "name", instance.name,
                "auth", auth, "source", instance.source,
                "expireTime", Store.format("2".equals(auth) ? instance.sharedTo.get(user.userId) : instance.expire),
                "createTime", Store.format(instance.created), "onlineStatus", instance.onlineStatus,
                "maintainStatus", instance.maintainStatus, "instanceGrade", instance.instanceGrade,
                "customization", instance.customization, "appId", instance.appId,
                "groupId", instance.groupId);
    }

    /** The phones the request names ("instances" or "instance": {source, jzyCode}). */
    static List<Instance> pick(Store store, Req req, boolean ownerOnly) {
        User user = req.user();
        List<JsonElement> items = new ArrayList<>();
        req.list("instances").forEach(items::add);
        if (req.obj("instance") != null) {
            items.add(req.obj("instance"));
        }
        if (items.isEmpty()) {
            throw new Fail(500, "请选择云手机");
        }
        List<Instance> result = new ArrayList<>();
        for (JsonElement item : items) {
            result.add(find(store, user, item.getAsJsonObject().get("jzyCode").getAsString(), ownerOnly));
        }
        return result;
    }

    static Instance one(Store store, Req req, String jzyCode) {
        if (jzyCode == null) {
            throw new Fail(500, "请选择云手机");
        }
        return find(store, req.user(), jzyCode, false);
    }

    private static Instance find(Store store, User user, String jzyCode, boolean ownerOnly) {
        Instance instance = store.instances.get(jzyCode);
        String auth = instance == null ? null : auth(instance, user);
        if (auth == null) {
            throw new Fail(500, "云手机不存在：" + jzyCode);
        }
        if (ownerOnly && "2".equals(auth)) {
            throw new Fail(500, "被授权设备不可操作：" + jzyCode);
        }
        return instance;
    }

    private static byte[] screenshot() {
        try (InputStream in = InstanceRoutes.class.getResourceAsStream("screenshot.png")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
