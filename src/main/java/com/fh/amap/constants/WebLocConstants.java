package com.fh.amap.constants;

/**
 * 定位库的配置
 * The app info is recorded by WebLocProvider at start. The base URL, the 16-character AES key and
 * the channel belong to the app that embeds the library: it sets them before its first request.
 */
public class WebLocConstants {

    private static String appPackage = "";
    private static String appVersionName = "";
    private static int appVersionCode;

    private static String baseUrl;
    private static String aesKey;
    private static String appChannel = "";

    public static String getAppPackage() {
        return appPackage;
    }

    public static void setAppPackage(String appPackage) {
        WebLocConstants.appPackage = appPackage;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static void setAppVersionName(String appVersionName) {
        WebLocConstants.appVersionName = appVersionName;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static void setAppVersionCode(int appVersionCode) {
        WebLocConstants.appVersionCode = appVersionCode;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        WebLocConstants.baseUrl = baseUrl;
    }

    public static String getAesKey() {
        return aesKey;
    }

    public static void setAesKey(String aesKey) {
        WebLocConstants.aesKey = aesKey;
    }

    public static String getAppChannel() {
        return appChannel;
    }

    public static void setAppChannel(String appChannel) {
        WebLocConstants.appChannel = appChannel;
    }
}
