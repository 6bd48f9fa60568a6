package com.vellara.server;

import static com.vellara.server.StandInServer.json;
import static com.vellara.server.StandInServer.ok;

import com.google.gson.JsonObject;
import com.vellara.server.StandInServer.Fail;
import com.vellara.server.Store.Message;
import com.vellara.server.Store.User;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend (see StandInServer): accounts, SMS codes, sign-in, passwords, profile and
 * avatar, the message center and the app version.
 */
final class AccountRoutes {

    /** 0 登录 2 忘记密码 3 转移 4 注销 5 修改密码 */
    private static final int SMS_LOGIN = 0, SMS_FORGET = 2, SMS_TRANSFER = 3, SMS_DELETE = 4, SMS_PASSWORD = 5;

    static void register(StandInServer server) {
        Store store = server.getStore();

        server.on("POST", "/p/sms/code", req -> {
            String phone = req.need("phone", "请输入手机号");
            int type = req.num("type", SMS_LOGIN);
            if (!phone.matches("^1[3-9]\\d{9}$")) {
                throw new Fail(500, "手机号格式不正确");
            }
            if ((type == SMS_FORGET || type == SMS_PASSWORD) && store.userByPhone(phone) == null) {
                throw new Fail(500, "该手机号未注册");
            }
            if ((type == SMS_TRANSFER || type == SMS_DELETE) && !req.user().phoneNumber.equals(phone)) {
                throw new Fail(500, "手机号与当前账号不一致");
            }
            store.sendSms(phone, type);
            return ok();
        });
        server.on("POST", "/p/sms/check", req -> ok(json("checkCode",
                req.str("code") != null && req.str("code").equals(store.getSmsCode(req.str("phoneNumber"), SMS_TRANSFER)))));

        server.on("POST", "/p/login/code", req -> {
            String phone = req.need("phone", "请输入手机号");
            store.useSms(phone, SMS_LOGIN, req.str("code"));
            User user = store.userByPhone(phone);
            if (user == null) {
                user = store.addUser(phone);
            }
            return ok(json("token", store.newToken(user)));
        });
        server.on("POST", "/p/login", req -> {
            String username = req.need("username", "请输入账号");
            User user = store.userByPhone(username);
            if (user == null || user.password == null || !user.password.equals(req.str("password"))) {
                throw new Fail(500, "用户不存在或密码错误");
            }
            JsonObject reply = ok();
            reply.addProperty("token", store.newToken(user));
            return reply;
        });
        server.on("POST", "/logout", req -> {
            store.tokens.remove(req.getToken());
            return ok();
        });

        server.on("GET", "/p/user/info", req -> {
            User user = req.user();
            return ok(json("userId", user.userId, "userName", user.userName, "nickName", user.nickName,
                    "phoneNumber", user.phoneNumber, "avatar", user.avatar, "email", user.email, "sex", user.sex));
        });
        server.on("POST", "/p/user/forget/password", req -> {
            String phone = req.need("phone", "请输入手机号");
            User user = store.userByPhone(phone);
            if (user == null) {
                throw new Fail(500, "该手机号未注册");
            }
            String password = checkPassword(req.str("password"));
            store.useSms(phone, SMS_FORGET, req.str("code"));
            user.password = password;
            store.dropTokens(user.userId);
            store.addMessage(user.userId, "0", "<p>您的登录密码已重置</p>");
            return ok();
        });
        server.on("POST", "/p/user/up/password", req -> {
            User user = req.user();
            String password = checkPassword(req.str("newPassword"));
            store.useSms(user.phoneNumber, SMS_PASSWORD, req.str("code"));
            user.password = password;
            store.addMessage(user.userId, "0", "<p>您的登录密码已修改</p>");
            return ok();
        });
        server.on("DELETE", "/p/user/cancel", req -> {
            User user = req.user();
            store.useSms(user.phoneNumber, SMS_DELETE, req.str("code"));
            store.users.remove(user.userId);
            store.dropTokens(user.userId);
            store.instances.values().removeIf(instance -> instance.ownerId == user.userId);
            store.instances.values().forEach(instance -> instance.sharedTo.remove(user.userId));
            store.groups.values().removeIf(group -> group.userId == user.userId);
            store.messages.removeIf(message -> message.userId == user.userId);
            return ok();
        });
        server.on("POST", "/p/user/up/profile", req -> {
            User user = req.user();
            if (req.str("nickName") != null) {
                if (req.str("nickName").trim().isEmpty()) {
                    throw new Fail(500, "昵称不能为空");
                }
                user.nickName = req.str("nickName").trim();
            }
            if (req.str("email") != null) {
                if (!req.str("email").isEmpty() && !req.str("email").matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
                    throw new Fail(500, "邮箱格式不正确");
                }
                user.email = req.str("email");
            }
            if (req.str("sex") != null) {
                user.sex = req.str("sex");
            }
            return ok();
        });
        StandInServer.Route image = req -> {
            User user = req.user();
            byte[] bytes = req.files.get("image");
            if (bytes == null || bytes.length == 0) {
                throw new Fail(500, "上传图片不能为空");
            }
            String path = "/profile/avatar/" + user.userId + "/" + store.newSecret() + ".png";
            store.images.put(path, bytes);
            if (req.path.equals("/user/up/avatar")) {
                user.avatar = path;
            }
            JsonObject reply = ok();
            reply.addProperty("imgUrl", path);
            return reply;
        };
        server.on("POST", "/user/up/avatar", image);
        server.on("POST", "/update/image", image);
        server.on("GET", "/profile/*", req -> {
            byte[] bytes = store.images.get(req.path);
            if (bytes == null) {
                throw new Fail(404, "文件不存在");
            }
            return bytes;
        });

        server.on("GET", "/p/message/list", req -> {
            User user = req.user();
            // 每类消息一条：最新一条的内容，msgFlag 为该类未读数；读取后置为已读
            Map<String, JsonObject> latest = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (int i = store.messages.size() - 1; i >= 0; i--) {
                Message message = store.messages.get(i);
                if (message.userId != user.userId) {
                    continue;
                }
                latest.putIfAbsent(message.msgType, json("createTime", Store.format(message.time),
                        "msgContent", message.msgContent, "msgType", message.msgType));
                unread.merge(message.msgType, message.read ? 0 : 1, Integer::sum);
                message.read = true;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, JsonObject> entry : latest.entrySet()) {
                entry.getValue().addProperty("msgFlag", String.valueOf(unread.get(entry.getKey())));
                rows.add(entry.getValue());
            }
            return ok(rows);
        });

        // 最新版本：比应用当前版本 (1.1.73) 高一版，安装包由本服务提供
        byte[] apk = "stand-in apk 1.1.74".getBytes(StandardCharsets.UTF_8);
        store.images.put("/profile/download/app-1.1.74.apk", apk);
        store.releases.put("android", json("clientType", "android", "versionNO", "android-1.1.74",
                "md5", md5(apk), "uploadUrl", server.getUrl() + "/profile/download/app-1.1.74.apk",
                "updateLog", "修复已知问题 优化连接速度"));
        server.on("GET", "/p/version/info", req -> {
            JsonObject release = store.releases.get(req.need("clientType", "缺少客户端类型"));
            if (release == null) {
                throw new Fail(500, "暂无该客户端的版本信息");
            }
            return ok(release);
        });
    }

    private static String checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw new Fail(500, "密码长度须为6-20位");
        }
        return password;
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
