/*
 * Singleton holding the only standard-type report, a device report. Its appId, tgKey and channelId
 * arrive as plain arguments and go through the raw-field Reports.post.
 */
package com.lanrenia.sdk.report;

/**
 * Reports of analytics type 103, under /standard.
 */
public class StandardReporter {

    private static final StandardReporter instance = new StandardReporter();

    private StandardReporter() {
    }

    public static StandardReporter getInstance() {
        return instance;
    }

    public void reportDevice(String appId, String tgKey, String uuid, String channelId, String imei, String mac,
                             String androidId) {
        Reports.post("/standard/device", "appId", appId, "tgKey", tgKey, "uuid", uuid, "channelId", channelId,
                "imei", imei, "mac", mac, "androidId", androidId);
    }
}
