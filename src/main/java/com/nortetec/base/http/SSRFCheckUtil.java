/*
 * Decides whether a URL may be requested: it must parse, use http or https, target a port in
 * COMMON_PORTS (80 and 443 unless more are added) and name a host exactly equal to a WHITELIST
 * entry. The sets are static and shared, so addCustomHost and addCustomPort widen the rules for
 * every later check in the process.
 */
package com.nortetec.base.http;

import android.text.TextUtils;
import android.util.Log;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SSRFCheckUtil {
    private static final String TAG = "SSRFCheckUtil";
    private static final Set<String> WHITELIST = new HashSet<>();
    private static final Set<Integer> COMMON_PORTS = new HashSet<>(Arrays.asList(80, 443));
    private static final List<String> ALLOW_PROTOCOLS = Arrays.asList("http", "https");

    static {
        WHITELIST.add("api1.service-a.example");
        WHITELIST.add("api2.service-a.example");
        WHITELIST.add("api3.service-a.example");
        WHITELIST.add("api4.service-a.example");
        WHITELIST.add("api5.service-a.example");
        WHITELIST.add("api1.service-b.example");
        WHITELIST.add("api1.service-c.example");
        WHITELIST.add("api2.service-c.example");
        WHITELIST.add("api6.service-a.example");
    }

    public static void addCustomHost(String host) {
        WHITELIST.add(host);
    }

    public static void addCustomPort(int port) {
        COMMON_PORTS.add(port);
    }

    /**
     * Runs the checks in the order scheme, port, host; the first failure is logged and returns
     * false. A null or unparseable URL fails at the scheme step.
     */
    public static boolean checkValidUrl(String url) {
        if (!checkProtocol(url)) {
            Log.e(TAG, "checkValidUrl: " + url + " not in http or https");
            return false;
        }

        if (!checkPort(url)) {
            Log.e(TAG, "checkValidUrl: " + url + " not in whitelist port");
            return false;
        }

        if (!checkWhitelist(url)) {
            Log.e(TAG, "checkValidUrl: " + url + " not in whitelist");
            return false;
        }
        return true;
    }

    private static boolean checkProtocol(String url) {
        try {
            String protocol = new URL(url).getProtocol();
            return ALLOW_PROTOCOLS.contains(protocol);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkPort(String url) {
        try {
            int port = new URL(url).getPort();
            if (port == -1) {
                String protocol = new URL(url).getProtocol();
                if (TextUtils.equals("http", protocol)) {
                    port = 80;
                } else if (TextUtils.equals("https", protocol)) {
                    port = 443;
                }

            }

            return (COMMON_PORTS.contains(port));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Host comparison is exact and case-sensitive, so subdomains or other spellings of a listed
     * name fail. Backslashes and '#' are turned into '/', which the built-in names lack, so such
     * hosts never match.
     */
    private static boolean checkWhitelist(String url) {
        try {
            String host = new URL(url).getHost();
            if (!TextUtils.isEmpty(host)) {
                String hostWithoutBadChars = host.replaceAll("[\\\\#]", "/");
                for (String whiteHost : WHITELIST) {
                    if (TextUtils.equals(hostWithoutBadChars, whiteHost)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }
}
