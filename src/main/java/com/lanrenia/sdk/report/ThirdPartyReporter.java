/*
 * Singleton for third-party reports. Each method sends the AnalyConfig fields first through
 * Reports.post and ends with the caller's ip. Compared with GameReporter, it adds a bind report
 * and a type field on login, bind and register. AnalyticsTest shows that type separating different
 * events that share one path.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.analytics.Analytics.AnalyConfig;

/**
 * Reports of analytics type 104, under /thirdparty. Each one carries the device's ip.
 */
public class ThirdPartyReporter {

    private static final ThirdPartyReporter instance = new ThirdPartyReporter();

    private ThirdPartyReporter() {
    }

    public static ThirdPartyReporter getInstance() {
        return instance;
    }

    public void reportDevice(AnalyConfig config, String uuid, String imei, String mac, String androidId, String ip) {
        Reports.post("/thirdparty/device", config, "uuid", uuid, "imei", imei, "mac", mac, "androidId", androidId,
                "ip", ip);
    }

    /**
     * type and country are passed through unchanged. In AnalyticsTest, both login and logout
     * arrive here, as type 1 and type 2.
     */
    public void reportLogin(AnalyConfig config, String uuid, String uid, String username, String type,
                            String country, String ip) {
        Reports.post("/thirdparty/login", config, "uuid", uuid, "uid", uid, "username", username, "type", type,
                "country", country, "ip", ip);
    }

    /**
     * Bind and unbind both reach this path in AnalyticsTest, told apart only by type 1 or 2.
     */
    public void reportBind(AnalyConfig config, String uuid, String uid, String username, String type, String ip) {
        Reports.post("/thirdparty/bind", config, "uuid", uuid, "uid", uid, "username", username, "type", type,
                "ip", ip);
    }

    /**
     * type is free text here. AnalyticsTest sees 1, 2 and the names of two social logins on this
     * path.
     */
    public void reportRegister(AnalyConfig config, String uuid, String uid, String username, String type,
                               String ip) {
        Reports.post("/thirdparty/register", config, "uuid", uuid, "uid", uid, "username", username, "type", type,
                "ip", ip);
    }

    public void reportCreateOrder(AnalyConfig config, String uuid, String uid, String username, String ip) {
        Reports.post("/thirdparty/order", config, "uuid", uuid, "uid", uid, "username", username, "ip", ip);
    }

    public void reportSwitchAccount(AnalyConfig config, String uuid, String uid, String username, String ip) {
        Reports.post("/thirdparty/switch", config, "uuid", uuid, "uid", uid, "username", username, "ip", ip);
    }

    public void reportRoleInfo(AnalyConfig config, String uid, String username, String sid, String roleId,
                               String roleName, String level, String ip) {
        // Unlike GameReporter's role report, this one carries roleId. Like it, it has no uuid.
        Reports.post("/thirdparty/role", config, "uid", uid, "username", username, "sid", sid, "roleId", roleId,
                "roleName", roleName, "level", level, "ip", ip);
    }

    public void reportPay(AnalyConfig config, String uuid, String uid, String username, String orderId,
                          String productId, String amount, String currency, String roleId, String sid, String ip) {
        // The largest report: ten fields after the config ones. Amount and currency are sent
        // exactly as the caller formatted them.
        Reports.post("/thirdparty/pay", config, "uuid", uuid, "uid", uid, "username", username, "orderId", orderId,
                "productId", productId, "amount", amount, "currency", currency, "roleId", roleId, "sid", sid,
                "ip", ip);
    }

    public void reportVersion(AnalyConfig config, String uuid, int vercode, String vername, String ip) {
        // vercode is sent in decimal, so 7 becomes vercode=7.
        Reports.post("/thirdparty/version", config, "uuid", uuid, "vercode", String.valueOf(vercode),
                "vername", vername, "ip", ip);
    }
}
