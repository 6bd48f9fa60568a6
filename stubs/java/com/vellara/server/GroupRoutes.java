package com.vellara.server;

import static com.vellara.server.StandInServer.json;
import static com.vellara.server.StandInServer.ok;
import static com.vellara.server.StandInServer.table;

import com.google.gson.JsonObject;
import com.vellara.server.StandInServer.Fail;
import com.vellara.server.StandInServer.Req;
import com.vellara.server.Store.Group;
import com.vellara.server.Store.Instance;
import com.vellara.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend (see StandInServer): the user's phone groups and moving phones between them.
 */
final class GroupRoutes {

    static void register(StandInServer server) {
        Store store = server.getStore();

        server.on("GET", "/p/group/list", req -> {
            User user = req.user();
            store.defaultGroup(user);
            List<Group> groups = new ArrayList<>();
            for (Group group : store.groups.values()) {
                if (group.userId == user.userId) {
                    groups.add(group);
                }
            }
            groups.sort(Comparator.comparingInt(group -> group.orderNum));
            List<JsonObject> rows = new ArrayList<>();
            for (Group group : groups) {
                int size = 0;
                for (Instance instance : store.instances.values()) {
                    if (instance.ownerId == user.userId && instance.groupId == group.groupId) {
                        size++;
                    }
                }
                rows.add(json("groupId", group.groupId, "groupName", group.groupName, "orderNum", group.orderNum,
                        "size", size));
            }
            return table(rows);
        });
        server.on("POST", "/p/group", req -> {
            User user = req.user();
            store.addGroup(user, name(store, req, user, 0), req.num("orderNum", 0));
            return ok();
        });
        server.on("PUT", "/p/group", req -> {
            User user = req.user();
            Group group = own(store, user, req.num("groupId", 0));
            group.groupName = name(store, req, user, group.groupId);
            group.orderNum = req.num("orderNum", group.orderNum);
            return ok();
        });
        server.on("DELETE", "/p/group/*", req -> {
            User user = req.user();
            int groupId;
            try {
                groupId = Integer.parseInt(req.path.substring(req.path.lastIndexOf('/') + 1));
            } catch (NumberFormatException e) {
                throw new Fail(500, "分组不存在");
            }
            own(store, user, groupId);
            if (groupId == store.defaultGroup(user).groupId) {
                throw new Fail(500, "默认分组不能删除");
            }
            store.groups.remove(groupId);
            for (Instance instance : store.instances.values()) {
                if (instance.ownerId == user.userId && instance.groupId == groupId) {
                    instance.groupId = user.defaultGroupId;
                }
            }
            return ok();
        });
        server.on("POST", "/p/group/move", req -> {
            User user = req.user();
            int groupId = own(store, user, req.num("groupId", user.defaultGroupId)).groupId;
            for (Instance instance : InstanceRoutes.pick(store, req, true)) {
                instance.groupId = groupId;
            }
            return ok();
        });
    }

    private static Group own(Store store, User user, int groupId) {
        Group group = store.groups.get(groupId);
        if (group == null || group.userId != user.userId) {
            throw new Fail(500, "分组不存在");
        }
        return group;
    }

    private static String name(Store store, Req req, User user, int exceptId) {
        String name = req.need("groupName", "请输入分组名称").trim();
        for (Group group : store.groups.values()) {
            if (group.userId == user.userId && group.groupId != exceptId && group.groupName.equals(name)) {
                throw new Fail(500, "分组名称已存在");
            }
        }
        return name;
    }
}
