/*
 * Singleton for platform-type reports. Unlike GameReporter, it takes appId, tgKey and channelId as
 * plain arguments and sends them through the raw-field Reports.post. Each method therefore decides
 * where those fields sit.
 */
package com.lanrenia.sdk.report;

/**
 * Reports of analytics type 102, under /platform.
 */
public class PlatformReporter {

    private static final PlatformReporter instance = new PlatformReporter();

    private PlatformReporter() {
    }

    public static PlatformReporter getInstance() {
        return instance;
    }

    public void reportDevice(String appId, String tgKey, String uuid, String channelId, String imei, String mac,
                             String androidId) {
        // Sends the same fields as StandardReporter.reportDevice, but to its own path.
        Reports.post("/platform/device", "appId", appId, "tgKey", tgKey, "uuid", uuid, "channelId", channelId,
                "imei", imei, "mac", mac, "androidId", androidId);
    }

    /**
     * Product name and brand are sent as given. AnalyticsTest expects one details report whose
     * values equal Build.PRODUCT and Build.BRAND.
     */
    public void reportDetails(String appId, String tgKey, String uuid, String channelId, String productName,
                              String brand) {
        Reports.post("/platform/details", "appId", appId, "tgKey", tgKey, "uuid", uuid, "channelId", channelId,
                "productName", productName, "brand", brand);
    }

    public void reportSwitchAccount(String appId, String tgKey, String uuid, String channelId, String uid,
                                    String username) {
        Reports.post("/platform/switch", "appId", appId, "tgKey", tgKey, "uuid", uuid, "channelId", channelId,
                "uid", uid, "username", username);
    }

    /**
     * The role report has neither uuid nor channelId; only appId and tgKey precede the account and
     * role fields.
     */
    public void reportRoleInfo(String appId, String tgKey, String uid, String username, String sid, String roleName,
                               String level) {
        Reports.post("/platform/role", "appId", appId, "tgKey", tgKey, "uid", uid, "username", username,
                "sid", sid, "roleName", roleName, "level", level);
    }

    public void reportPay(String appId, String tgKey, String uuid, String channelId, String uid, String username,
                          String orderId, String amount) {
        // The amount arrives as text, so the caller decides its format, for example 4.99.
        Reports.post("/platform/pay", "appId", appId, "tgKey", tgKey, "uuid", uuid, "channelId", channelId,
                "uid", uid, "username", username, "orderId", orderId, "amount", amount);
    }
}
