package com.vellara.server;

import static com.vellara.server.StandInServer.json;
import static com.vellara.server.StandInServer.ok;
import static com.vellara.server.StandInServer.table;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellara.server.StandInServer.Fail;
import com.vellara.server.StandInServer.Req;
import com.vellara.server.Store.Instance;
import com.vellara.server.Store.Order;
import com.vellara.server.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in backend (see StandInServer): packages, orders (buy and renew), the payment signatures
 * and activation codes (printed at its start, for phones of each source). Payment providers can't
 * be reached: an order stays unpaid until {@link Store#payOrder} is called (by a test's own call only).
 */
final class OrderRoutes {

    static void register(StandInServer server) {
        Store store = server.getStore();
        String features = "<p>[{\"label\":\"8核CPU\",\"icon\":\"\"},{\"label\":\"4G运存\",\"icon\":\"\"},{\"label\":\"64G存储\",\"icon\":\"\"}]</p>";
        store.addPackage(json("id", 1, "name", "标准型·月卡", "instanceGrade", "2", "days", 30, "currentPrice", 2990,
                "showPrice", 3990, "cornerMarkName", "热销", "contentDesc", features,
                "packagePurchaseList", new JsonObject[]{json("name", "首月特惠", "currentPrice", 990, "showPrice", 2990)},
                "packagePreferentialList", new JsonObject[]{json("instanceNumber", 5, "price", 2690),
                        json("instanceNumber", 10, "price", 2390)}));
        store.addPackage(json("id", 2, "name", "标准型·季卡", "instanceGrade", "2", "days", 90, "currentPrice", 7990,
                "showPrice", 11970, "contentDesc", features, "packagePreferentialList", new JsonObject[0]));
        store.addPackage(json("id", 3, "name", "高配型·月卡", "instanceGrade", "3", "days", 30, "currentPrice", 4990,
                "showPrice", 5990, "contentDesc", features, "packagePreferentialList", new JsonObject[0]));
        store.addPackage(json("id", 4, "name", "游戏多开·月卡", "instanceGrade", "0", "appId", 101, "days", 30,
                "currentPrice", 3990, "showPrice", 4990, "contentDesc", "<p>游戏专属挂机云手机</p>",
                "packagePreferentialList", new JsonObject[0]));
        for (int i = 0; i < 3; i++) {
            store.addActivationCode("2", 30, 1);
        }
        store.addActivationCode("2", 30, 2);
        store.addActivationCode("2", 30, 3);

        server.on("GET", "/p/package/category", req -> ok(new JsonObject[]{
                json("label", "标准型", "instanceGrade", "2"), json("label", "高配型", "instanceGrade", "3"),
                json("label", "游戏", "instanceGrade", "0")}));
        server.on("GET", "/p/package/list", req -> {
            String grade = req.need("instanceGrade", "请选择套餐类型");
            JsonArray packages = new JsonArray();
            JsonArray apps = new JsonArray();
            for (JsonObject pack : store.packages) {
                if (!grade.equals(pack.get("instanceGrade").getAsString())) {
                    continue;
                }
                if (pack.has("appId")) {
                    apps.add(json("appId", pack.get("appId").getAsInt(), "appName", "王者荣耀", "appIcon", "",
                            "smallSysInstancePackageVOList", new JsonObject[]{pack}));
                } else {
                    packages.add(pack);
                }
            }
            return ok(json("packageList", packages, "appList", apps));
        });
        server.on("GET", "/p/order/check/first", req -> ok(json("satisfy", firstPurchase(store, req.user()))));
        server.on("POST", "/p/order/create", req -> {
            User user = req.user();
            JsonObject pack = store.getPackage(req.num("packageId", 0));
            int quantity = quantity(req.num("quantity", 0));
            Order order = newOrder(store, user, pack, 0, quantity);
            order.romVersion = req.str("romVersion");
            if (firstPurchase(store, user) && pack.has("packagePurchaseList")) {
                int first = pack.getAsJsonArray("packagePurchaseList").get(0).getAsJsonObject().get("currentPrice").getAsInt();
                order.totalPrice = first * quantity;
            }
            return ok(json("orderId", order.orderId));
        });
        server.on("POST", "/p/order/renew", req -> {
            User user = req.user();
            JsonObject pack = store.getPackage(req.num("packageId", 0));
            List<Instance> instances = InstanceRoutes.pick(store, req, true);
            Order order = newOrder(store, user, pack, 1, quantity(req.num("quantity", 0)));
            order.instanceQuantity = instances.size();
            for (JsonElement tier : pack.getAsJsonArray("packagePreferentialList")) {
                if (order.quantity * instances.size() >= tier.getAsJsonObject().get("instanceNumber").getAsInt()) {
                    order.unitPrice = tier.getAsJsonObject().get("price").getAsInt();
                }
            }
            order.totalPrice = order.unitPrice * order.quantity * instances.size();
            instances.forEach(instance -> order.instances.add(instance.jzyCode));
            return ok(json("orderId", order.orderId));
        });
        server.on("GET", "/p/order/list", req -> {
            User user = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (Order order : store.orders.values()) {
                if (order.userId == user.userId) {
                    rows.add(0, row(order));
                }
            }
            return table(rows);
        });
        server.on("GET", "/p/order/detail", req -> ok(row(own(store, req))));
        server.on("GET", "/p/order/cancel", req -> {
            Order order = own(store, req);
            if (order.orderStatus != 1) {
                throw new Fail(500, "订单状态不可取消");
            }
            order.orderStatus = 6;
            return ok();
        });
        server.on("GET", "/p/pay/ali/get/transit", req -> {
            req.user();
            return ok(json("body", sign(store, req.need("body", "缺少待签名内容"))));
        });
        server.on("POST", "/p/pay/wx/get/transit", req -> {
            Order order = own(store, req);
            if (order.orderStatus != 1) {
                throw new Fail(500, "订单已失效");
            }
            String nonce = store.newSecret();
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            String prepayId = "wx" + order.orderId;
            return ok(json("appId", "YOUR_WX_APP_ID", "partnerId", "YOUR_WX_PARTNER_ID", "prepayId", prepayId,
                    "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", timeStamp,
                    "sign", sign(store, prepayId + nonce + timeStamp)));
        });

        StandInServer.Route activation = req -> {
            User user = req.user();
            List<String[]> items = new ArrayList<>();
            for (JsonElement item : req.list("activationCodes")) {
                items.add(new String[]{item.getAsString(), null});
            }
            JsonObject instance = req.obj("instance");
            if (instance != null) {
                items.forEach(item -> item[1] = instance.get("jzyCode").getAsString());
            }
            for (JsonElement item : req.list("instance")) {
                JsonObject renew = item.getAsJsonObject();
                items.add(new String[]{renew.get("activationCode").getAsString(),
                        renew.getAsJsonObject("instance").get("jzyCode").getAsString()});
            }
            if (items.isEmpty()) {
                throw new Fail(500, "请输入激活码");
            }
            int success = 0;
            List<JsonObject> fails = new ArrayList<>();
            for (String[] item : items) {
                String grade = store.activationCodes.get(item[0]);
                Instance target = item[1] == null ? null : store.instances.get(item[1]);
                if (grade == null) {
                    fails.add(json("activationCode", item[0], "msg", "激活码无效或已使用"));
                } else if (item[1] != null && (target == null || target.ownerId != user.userId)) {
                    fails.add(json("activationCode", item[0], "msg", "云手机不存在"));
                } else {
                    store.activationCodes.remove(item[0]);
                    if (target == null) {
                        store.addInstance(user, grade, 30).source = store.activationSources.get(item[0]);
                    } else {
                        target.expire = Math.max(target.expire, System.currentTimeMillis()) + 30 * Store.DAY;
                    }
                    success++;
                }
            }
            return ok(json("successTotal", success, "failTotal", fails.size(), "failDetails", fails));
        };
        server.on("POST", "/p/activation/add", activation);
        server.on("POST", "/p/activation/renew", activation);
        server.on("POST", "/p/activation/renew/batch", activation);
    }

    static boolean firstPurchase(Store store, User user) {
        for (Order order : store.orders.values()) {
            if (order.userId == user.userId && order.orderType == 0 && order.orderStatus == 2) {
                return false;
            }
        }
        return true;
    }

    private static int quantity(int quantity) {
        if (quantity < 1 || quantity > 500) {
            throw new Fail(500, "购买数量须为1-500");
        }
        return quantity;
    }

    private static Order newOrder(Store store, User user, JsonObject pack, int type, int quantity) {
        Order order = new Order();
        order.orderId = store.newOrderId();
        order.userId = user.userId;
        order.packageId = pack.get("id").getAsInt();
        order.packageName = pack.get("name").getAsString();
        order.productName = "云手机";
        order.created = System.currentTimeMillis();
        order.orderType = type;
        order.quantity = quantity;
        order.unitPrice = pack.get("currentPrice").getAsInt();
        order.totalPrice = order.unitPrice * quantity;
        store.orders.put(order.orderId, order);
        return order;
    }

    private static Order own(Store store, Req req) {
        User user = req.user();
        Order order = store.orders.get(req.need("orderId", "缺少订单号"));
        if (order == null || order.userId != user.userId) {
            throw new Fail(500, "订单不存在");
        }
        return order;
    }

    static JsonObject row(Order order) {
        return json("orderId", order.orderId, "packageName", order.packageName, "productName", order.productName,
                "createTime", Store.format(order.created), "orderStatus", order.orderStatus,
                "orderType", order.orderType, "quantity", order.quantity, "instanceQuantity", order.instanceQuantity,
                "unitPrice", order.unitPrice, "totalPrice", order.totalPrice);
    }

    /** The server's signature of a payment request (HMAC-SHA256 with its own key). */
    private static String sign(Store store, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(store.payKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }
}
