/*
 * Singleton that turns game-type events into form POSTs. Each method passes a fixed path, the
 * AnalyConfig and its own name/value pairs to Reports.post, which puts appId, tgKey and channelId
 * first. No method returns anything: the server's answer is only logged by the callback in
 * Reports.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.analytics.Analytics.AnalyConfig;

/**
 * Reports of analytics type 101, under /game.
 */
public class GameReporter {

    private static final GameReporter instance = new GameReporter();

    private GameReporter() {
    }

    public static GameReporter getInstance() {
        return instance;
    }

    public void reportDevice(AnalyConfig config, String uuid, String imei, String mac, String androidId) {
        // The fields go out in the order written here, after the three config fields.
        Reports.post("/game/device", config, "uuid", uuid, "imei", imei, "mac", mac, "androidId", androidId);
    }

    public void reportLogin(AnalyConfig config, String uuid, String uid, String username) {
        Reports.post("/game/login", config, "uuid", uuid, "uid", uid, "username", username);
    }

    public void reportRegister(AnalyConfig config, String uuid, String uid, String username) {
        Reports.post("/game/register", config, "uuid", uuid, "uid", uid, "username", username);
    }

    public void reportCreateOrder(AnalyConfig config, String uuid, String uid, String username) {
        // The order report carries only the account fields, with no order details.
        Reports.post("/game/order", config, "uuid", uuid, "uid", uid, "username", username);
    }

    public void reportSwitchAccount(AnalyConfig config, String uuid, String uid, String username) {
        Reports.post("/game/switch", config, "uuid", uuid, "uid", uid, "username", username);
    }

    /**
     * Unlike the other reports of this type, the role report sends no uuid.
     */
    public void reportRoleInfo(AnalyConfig config, String uid, String username, String sid, String roleName,
                               String level) {
        Reports.post("/game/role", config, "uid", uid, "username", username, "sid", sid, "roleName", roleName,
                "level", level);
    }

    public void reportPay(AnalyConfig config, String uuid, String uid, String username, String orderId,
                          String amount) {
        Reports.post("/game/pay", config, "uuid", uuid, "uid", uid, "username", username, "orderId", orderId,
                "amount", amount);
    }

    public void reportVersion(AnalyConfig config, String uuid, int vercode, String vername) {
        // The version code is sent as decimal text, so 7 goes out as vercode=7.
        Reports.post("/game/version", config, "uuid", uuid, "vercode", String.valueOf(vercode), "vername", vername);
    }
}
