package com.vellara.server;

import static com.vellara.server.StandInServer.json;
import static com.vellara.server.StandInServer.ok;
import static com.vellara.server.StandInServer.table;

import com.google.gson.JsonObject;
import com.vellara.server.StandInServer.Fail;
import com.vellara.server.Store.Instance;
import com.vellara.server.Store.Redemption;
import com.vellara.server.Store.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in backend (see StandInServer): daily sign-in points and spending them on new phones or
 * renewals.
 */
final class PointsRoutes {

    /** 每次签到获得的积分 */
    static final int SIGN_POINTS = 10;

    static void register(StandInServer server) {
        Store store = server.getStore();
        // 兑换规则：pointNumber 积分兑换 duration 个 durationType (2 小时, 3 天)
        List<JsonObject> renewRules = new ArrayList<>();
        renewRules.add(json("pointName", "标准型", "pointNumber", 100, "durationType", "3", "duration", 1, "instanceGrade", "2"));
        renewRules.add(json("pointName", "高配型", "pointNumber", 200, "durationType", "3", "duration", 1, "instanceGrade", "3"));
        List<JsonObject> newRules = new ArrayList<>();
        newRules.add(json("pointName", "标准型", "pointNumber", 100, "durationType", "3", "duration", 1, "instanceGrade", "2"));
        newRules.add(json("pointName", "高配型", "pointNumber", 200, "durationType", "3", "duration", 1, "instanceGrade", "3"));

        server.on("GET", "/p/points/count", req -> {
            User user = req.user();
            return ok(json("signNumber", user.signDays.size(), "totalPoints", user.totalPoints,
                    "usePoints", user.usePoints, "remainingPoints", user.totalPoints - user.usePoints,
                    "duration", streak(user)));
        });
        server.on("GET", "/p/points/sign", req -> {
            User user = req.user();
            long now = System.currentTimeMillis();
            if (!user.signDays.isEmpty() && Store.day(user.signDays.get(user.signDays.size() - 1)).equals(Store.day(now))) {
                throw new Fail(500, "今日已签到");
            }
            user.signDays.add(now);
            user.totalPoints += SIGN_POINTS;
            return ok();
        });
        server.on("GET", "/p/points/sign/records", req -> {
            User user = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (Long day : user.signDays) {
                rows.add(0, json("signTime", Store.format(day), "pointNumber", SIGN_POINTS));
            }
            return table(rows);
        });
        server.on("GET", "/p/points/list", req -> ok("1".equals(req.str("pointType")) ? newRules : renewRules));
        server.on("POST", "/p/points/redemption/device", req -> {
            User user = req.user();
            JsonObject rule = rule(newRules, req.need("instanceGrade", "请选择实例等级"));
            Redemption redemption = redeem(store, user, rule, req.num("redemptionNumber", 0) * 10, "1");
            Instance instance = store.addInstance(user, rule.get("instanceGrade").getAsString(), 0);
            instance.expire += length(rule, redemption.points);
            redemption.instanceCode = instance.instanceCode;
            return ok();
        });
        server.on("POST", "/p/points/redemption", req -> {
            User user = req.user();
            Instance instance = InstanceRoutes.pick(store, req, true).get(0);
            JsonObject rule = rule(renewRules, instance.instanceGrade);
            Redemption redemption = redeem(store, user, rule, req.num("redemptionNumber", 0) * 10, "0");
            instance.expire = Math.max(instance.expire, System.currentTimeMillis()) + length(rule, redemption.points);
            redemption.instanceCode = instance.instanceCode;
            user.refresh = true;
            return ok();
        });
        server.on("GET", "/p/points/redemption/records", req -> {
            User user = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (Redemption r : store.redemptions) {
                if (r.userId == user.userId) {
                    rows.add(0, json("redemptionPointNumber", r.points, "pointType", r.pointType,
                            "redemptionTime", Store.format(r.time), "instanceCode", r.instanceCode,
                            "durationType", r.durationType, "redemptionDuration", r.duration));
                }
            }
            return table(rows);
        });
    }

    private static JsonObject rule(List<JsonObject> rules, String grade) {
        for (JsonObject rule : rules) {
            if (rule.get("instanceGrade").getAsString().equals(grade)) {
                return rule;
            }
        }
        throw new Fail(500, "该等级暂不支持积分兑换");
    }

    private static Redemption redeem(Store store, User user, JsonObject rule, int points, String type) {
        int price = rule.get("pointNumber").getAsInt();
        if (points < price || points % price != 0) {
            throw new Fail(500, "兑换积分须为" + price + "的整数倍");
        }
        if (points > user.totalPoints - user.usePoints) {
            throw new Fail(500, "积分不足");
        }
        user.usePoints += points;
        Redemption redemption = new Redemption();
        redemption.userId = user.userId;
        redemption.points = points;
        redemption.pointType = type;
        redemption.time = System.currentTimeMillis();
        redemption.durationType = rule.get("durationType").getAsString();
        redemption.duration = points / price * rule.get("duration").getAsInt();
        store.redemptions.add(redemption);
        return redemption;
    }

    private static long length(JsonObject rule, int points) {
        long unit = "3".equals(rule.get("durationType").getAsString()) ? Store.DAY : Store.DAY / 24;
        return points / rule.get("pointNumber").getAsInt() * rule.get("duration").getAsInt() * unit;
    }

    /** 连续签到天数（到今天或昨天为止） */
    private static int streak(User user) {
        int days = 0;
        long day = System.currentTimeMillis();
        for (int i = user.signDays.size() - 1; i >= 0; i--) {
            String signed = Store.day(user.signDays.get(i));
            if (days == 0 && !signed.equals(Store.day(day))) {
                day -= Store.DAY;
            }
            if (!signed.equals(Store.day(day))) {
                break;
            }
            days++;
            day -= Store.DAY;
        }
        return days;
    }
}
