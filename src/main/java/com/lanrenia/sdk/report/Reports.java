/*
 * Shared sender behind every reporter. It turns alternating name/value arguments into an ordered
 * map and hands them to RequestManager with a callback that only logs.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.analytics.Analytics.AnalyConfig;
import com.lanrenia.sdk.config.SdkConfig;
import com.lanrenia.sdk.network.RequestManager;
import com.lanrenia.sdk.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one report as a form POST to SdkConfig.serverUrl + path and logs the outcome.
 */
final class Reports {

    private Reports() {
    }

    /**
     * Sends the config's appId, tgKey and channelId ahead of the given fields.
     */
    static void post(String path, AnalyConfig config, String... fields) {
        // Six extra slots hold the three config pairs. With config 1/k/c and fields {uuid, U}, the
        // array becomes appId,1,tgKey,k,channelId,c,uuid,U.
        String[] all = new String[fields.length + 6];
        all[0] = "appId";
        all[1] = config.appId;
        all[2] = "tgKey";
        all[3] = config.tgKey;
        all[4] = "channelId";
        all[5] = config.channelId;
        System.arraycopy(fields, 0, all, 6, fields.length);
        post(path, all);
    }

    /**
     * fields are name, value, name, value, ...
     */
    static void post(String path, String... fields) {
        // LinkedHashMap keeps argument order, so the server sees the fields as written. A repeated
        // name keeps its first position but takes the last value. An odd count of fields throws
        // ArrayIndexOutOfBoundsException.
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        // The base url is read on every call, so changing serverUrl redirects all later reports.
        final String url = SdkConfig.serverUrl + path;
        RequestManager.getInstance().post(url, params, new RequestManager.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // Example counts these log lines by their "report " prefix and " sent: " text.
                Logger.info("report " + url + " sent: " + response);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.warn("report " + url + " failed: " + e);
            }
        }, false);
    }
}
