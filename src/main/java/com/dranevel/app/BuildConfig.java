package com.dranevel.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dranevel.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "official";
    public static final int VERSION_CODE = 1173;
    public static final String VERSION_NAME = "1.1.73";
    public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
    public static final String HOST_URL = "https://service.example";
    public static final boolean LOG_ENABLE = true;
}
