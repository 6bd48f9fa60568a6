package com.vellara.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in backend state (see StandInServer): users, tokens, SMS codes, cloud phones, groups,
 * orders, points, messages, shares, transfers and uploads, all in memory. Routes read and change
 * it under the store's lock.
 */
public final class Store {

    public static final int SMS_CODE_LENGTH = 6;
    public static final long DAY = 24L * 60 * 60 * 1000;

    public static final class User {
        public int userId;
        public String phoneNumber;
        public String userName;
        public String nickName;
        public String password;
        public String avatar;
        public String email;
        public String sex;
        /** 积分 */
        public int totalPoints;
        public int usePoints;
        public List<Long> signDays = new ArrayList<>();
        /** 实例列表有变化，客户端需刷新 */
        public boolean refresh;
        public int uploadsToday;
        public String uploadDay;
        /** 默认分组：列表第一项，不能删除 */
        public int defaultGroupId;
    }

    public static final class Instance {
        public String jzyCode;
        public String instanceCode;
        public String name;
        public int ownerId;
        /** 1 Bd 2 Hy 3 By */
        public int source = 1;
        public long expire;
        public long created;
        public int groupId;
        public String instanceGrade = "2";
        public int customization;
        public int appId;
        public String onlineStatus = "ONLINE";
        public String maintainStatus = "NORMAL";
        public String brand;
        public String model;
        public boolean root;
        public int reboots;
        public int resets;
        /** 被授权用户 → 授权截止时间 */
        public Map<Integer, Long> sharedTo = new LinkedHashMap<>();
        public List<String> commands = new ArrayList<>();
        public List<String> files = new ArrayList<>();
        /** source 3: the phone's address behind the forward server */
        public String ip;
    }

    public static final class Group {
        public int groupId;
        public int userId;
        public String groupName;
        public int orderNum;
    }

    public static final class Message {
        public int userId;
        public long time;
        /** 0 公告 1 活动 2 设备 */
        public String msgType;
        public String msgContent;
        public boolean read;
    }

    public static final class Order {
        public String orderId;
        public int userId;
        public int packageId;
        public String packageName;
        public String productName;
        public long created;
        /** 1 待支付 2 已支付 3 已完成 6 已取消 */
        public int orderStatus = 1;
        /** 0 购买 1 续费 */
        public int orderType;
        public int quantity;
        public int instanceQuantity = 1;
        public int unitPrice;
        public int totalPrice;
        public String romVersion;
        public int payType;
        public List<String> instances = new ArrayList<>();
    }

    public static final class Transfer {
        public String jzyCode;
        public int fromId;
        public int toId;
        public String ownerPhoneNumber;
        public String nowOwnerPhoneNumber;
        public long time;
    }

    public static final class Upload {
        public int userId;
        public String fileName;
        public long fileSize;
        public String objectName;
        public String downloadUrl;
        public String sign;
    }

    public static final class Redemption {
        public int userId;
        public int points;
        /** 0 续费 1 新机 */
        public String pointType;
        public long time;
        public String instanceCode;
        public String durationType;
        public int duration;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    /** phone + "/" + type → code */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Instance> instances = new LinkedHashMap<>();
    /** source 3 phones: their forward server and NATS signalling server (host:port) on this machine */
    public String byForwardServer = "";
    public String bySignalServer = "";
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final List<Upload> uploads = new ArrayList<>();
    public final List<Redemption> redemptions = new ArrayList<>();
    /** 头像等上传的图片，路径 → 内容 */
    public final Map<String, byte[]> images = new HashMap<>();
    /** 未使用的激活码 → 实例等级 */
    public final Map<String, String> activationCodes = new LinkedHashMap<>();
    /** 激活码 → 所开云机的来源（1 Bd 2 Hy 3 By） */
    public final Map<String, Integer> activationSources = new HashMap<>();
    /** 客户端类型 → 最新版本 {clientType, versionNO, md5, uploadUrl, updateLog} */
    public final Map<String, com.google.gson.JsonObject> releases = new HashMap<>();
    /** 连接令牌 → 实例 */
    public final Map<String, String> connections = new HashMap<>();
    /** 连接密钥 → 签名密钥（Hy 开放接口验签用） */
    public final Map<String, String> accessSecrets = new HashMap<>();

    /** 套餐（id, name, instanceGrade, days, currentPrice, showPrice, ...） */
    public final List<com.google.gson.JsonObject> packages = new ArrayList<>();
    /** 支付签名密钥 */
    public final String payKey = UUID.randomUUID().toString();

    private final StandInServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextUserId = 10001;
    private int mNextInstance = 1;
    private int mNextGroupId = 1;
    private int mNextOrder = 1;

    Store(StandInServer server) {
        mServer = server;
    }

    public void log(String line) {
        mServer.log(line);
    }

    public User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phoneNumber.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public User addUser(String phone) {
        User user = new User();
        user.userId = mNextUserId++;
        user.phoneNumber = phone;
        user.userName = phone;
        user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.put(user.userId, user);
        addMessage(user.userId, "0", "<p>欢迎使用云手机，" + user.nickName + "！</p>");
        return user;
    }

    public String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.userId);
        return token;
    }

    /** Ends every session of the user. */
    public void dropTokens(int userId) {
        tokens.values().removeIf(id -> id == userId);
    }

    /** "Sends" an SMS code: it is written to the server's log. */
    public String sendSms(String phone, int type) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < SMS_CODE_LENGTH; i++) {
            code.append(mRandom.nextInt(10));
        }
        smsCodes.put(phone + "/" + type, code.toString());
        log("SMS to " + phone + " (type " + type + "): code " + code);
        return code.toString();
    }

    /** The last code sent to the phone for the type, or null. */
    public synchronized String getSmsCode(String phone, int type) {
        return smsCodes.get(phone + "/" + type);
    }

    /** Checks and uses up an SMS code. */
    public void useSms(String phone, int type, String code) {
        if (code == null || code.isEmpty()) {
            throw new StandInServer.Fail(500, "请输入验证码");
        }
        if (!code.equals(smsCodes.get(phone + "/" + type))) {
            throw new StandInServer.Fail(500, "验证码错误");
        }
        smsCodes.remove(phone + "/" + type);
    }

    public void addMessage(int userId, String type, String html) {
        Message message = new Message();
        message.userId = userId;
        message.time = System.currentTimeMillis();
        message.msgType = type;
        message.msgContent = html;
        messages.add(message);
    }

    public Instance addInstance(User owner, String grade, int days) {
        Instance instance = new Instance();
        int n = mNextInstance++;
        instance.jzyCode = String.format(Locale.ROOT, "JZY%06d", n);
        instance.instanceCode = String.format(Locale.ROOT, "VM%08d", 10000000 + n);
        instance.name = "云手机" + n;
        instance.ip = "10.8." + (n / 256 % 256) + "." + (n % 256);
        instance.ownerId = owner.userId;
        instance.instanceGrade = grade;
        instance.created = System.currentTimeMillis();
        instance.expire = instance.created + days * DAY;
        instance.groupId = defaultGroup(owner).groupId;
        instances.put(instance.jzyCode, instance);
        owner.refresh = true;
        return instance;
    }

    /** Records that the phone went from one user to another. */
    public void addTransfer(Instance instance, User from, User to) {
        Transfer transfer = new Transfer();
        transfer.jzyCode = instance.jzyCode;
        transfer.fromId = from.userId;
        transfer.toId = to.userId;
        transfer.ownerPhoneNumber = from.phoneNumber;
        transfer.nowOwnerPhoneNumber = to.phoneNumber;
        transfer.time = System.currentTimeMillis();
        transfers.add(transfer);
    }

    public Group addGroup(User user, String name, int orderNum) {
        Group group = new Group();
        group.groupId = mNextGroupId++;
        group.userId = user.userId;
        group.groupName = name;
        group.orderNum = orderNum;
        groups.put(group.groupId, group);
        return group;
    }

    public void addPackage(com.google.gson.JsonObject pack) {
        packages.add(pack);
    }

    public com.google.gson.JsonObject getPackage(int id) {
        for (com.google.gson.JsonObject pack : packages) {
            if (pack.get("id").getAsInt() == id) {
                return pack;
            }
        }
        throw new StandInServer.Fail(500, "套餐不存在");
    }

    /** A new activation code for a phone of the grade, days and source; written to the log. */
    public synchronized String addActivationCode(String grade, int days, int source) {
        String code = "AC" + newSecret().substring(0, 10).toUpperCase(Locale.ROOT);
        activationCodes.put(code, grade);
        activationSources.put(code, source);
        log("activation code " + code + " (grade " + grade + ", " + days + " days, source " + source + ")");
        return code;
    }

    /**
     * Marks a pending order paid, as the payment provider's notice would, and delivers it: new
     * phones for a purchase, more time for a renewal. Only a test's own call does this.
     */
    public synchronized void payOrder(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.orderStatus != 1) {
            throw new IllegalStateException("no pending order " + orderId);
        }
        User user = users.get(order.userId);
        com.google.gson.JsonObject pack = getPackage(order.packageId);
        int days = pack.get("days").getAsInt();
        if (order.orderType == 0) {
            for (int i = 0; i < order.quantity; i++) {
                Instance instance = addInstance(user, pack.get("instanceGrade").getAsString(), days);
                if (pack.has("appId")) {
                    instance.customization = 1;
                    instance.appId = pack.get("appId").getAsInt();
                }
            }
        } else {
            for (String jzyCode : order.instances) {
                Instance instance = instances.get(jzyCode);
                if (instance != null) {
                    instance.expire = Math.max(instance.expire, System.currentTimeMillis()) + order.quantity * days * DAY;
                }
            }
            user.refresh = true;
        }
        order.orderStatus = 2;
        addMessage(user.userId, "1", "<p>订单 " + orderId + " 支付成功</p>");
    }

    /** The user's default group, made on first use: new and transferred phones go there. */
    public Group defaultGroup(User user) {
        Group group = groups.get(user.defaultGroupId);
        if (group == null) {
            group = addGroup(user, "默认分组", 0);
            user.defaultGroupId = group.groupId;
        }
        return group;
    }

    public String newOrderId() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", mNextOrder++);
    }

    public String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
    }

    public static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(time));
    }
}
