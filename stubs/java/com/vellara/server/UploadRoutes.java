package com.vellara.server;

import static com.vellara.server.StandInServer.json;
import static com.vellara.server.StandInServer.ok;

import com.google.gson.JsonObject;
import com.vellara.server.Store.Instance;
import com.vellara.server.Store.Upload;
import com.vellara.server.Store.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in backend (see StandInServer): upload credentials, the daily upload quota, the upload
 * history and sending an uploaded file to phones.
 */
final class UploadRoutes {

    /** 每日上传次数 */
    static final int DAILY_UPLOADS = 20;

    static void register(StandInServer server) {
        Store store = server.getStore();

        server.on("GET", "/p/oss/info", req -> {
            req.user();
            return ok(json("accessKeyId", "STS." + store.newSecret(), "accessKeySecret", store.newSecret(),
                    "securityToken", store.newSecret()));
        });
        server.on("GET", "/p/oss/check", req -> {
            User user = req.user();
            String sign = req.need("sign", "缺少文件签名");
            Upload existing = null;
            for (Upload upload : store.uploads) {
                if (upload.userId == user.userId && upload.sign.equals(sign)) {
                    existing = upload;
                }
            }
            return ok(json("exist", existing != null, "uploadUrl", existing == null ? null : existing.downloadUrl,
                    "total", String.valueOf(DAILY_UPLOADS), "dayNumber", String.valueOf(uploadsToday(user))));
        });
        server.on("GET", "/p/user/upload/record", req -> {
            User user = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (Upload upload : store.uploads) {
                if (upload.userId == user.userId) {
                    rows.add(0, json("fileName", upload.fileName, "fileSize", String.valueOf(upload.fileSize),
                            "objectName", upload.objectName, "downloadUrl", upload.downloadUrl, "sign", upload.sign));
                }
            }
            return ok(json("uploadRecords", rows));
        });
        server.on("POST", "/p/command/file/transfer", req -> {
            User user = req.user();
            String url = req.need("fileUrl", "缺少文件地址");
            String sign = req.need("sign", "缺少文件签名");
            if (uploadsToday(user) >= DAILY_UPLOADS) {
                throw new StandInServer.Fail(500, "今日上传已达上限");
            }
            List<Instance> instances = InstanceRoutes.pick(store, req, false);
            Upload upload = null;
            for (Upload item : store.uploads) {
                if (item.userId == user.userId && item.sign.equals(sign)) {
                    upload = item;
                }
            }
            if (upload == null) {
                upload = new Upload();
                upload.userId = user.userId;
                upload.fileName = req.need("fileName", "缺少文件名");
                upload.fileSize = Long.parseLong(req.need("fileSize", "缺少文件大小"));
                upload.objectName = req.str("objectName");
                upload.downloadUrl = url;
                upload.sign = sign;
                store.uploads.add(upload);
            }
            for (Instance instance : instances) {
                instance.files.add(upload.fileName);
            }
            user.uploadsToday = uploadsToday(user) + 1;
            user.uploadDay = Store.day(System.currentTimeMillis());
            return ok(json("fileName", upload.fileName, "instanceCount", instances.size()));
        });
    }

    private static int uploadsToday(User user) {
        return Store.day(System.currentTimeMillis()).equals(user.uploadDay) ? user.uploadsToday : 0;
    }
}
