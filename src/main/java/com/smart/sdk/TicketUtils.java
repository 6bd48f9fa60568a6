package com.smart.sdk;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 连接票据与IP校验
 */
public class TicketUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * @return 本次连接的唯一票据：应用编号-时间戳-随机串
     */
    public static String createTicket(int appNo) {
        return appNo + "-" + System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
