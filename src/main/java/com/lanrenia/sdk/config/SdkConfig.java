/*
 * Process-wide settings kept in public static fields with no locking. Reports reads serverUrl
 * afresh on every post.
 */
package com.lanrenia.sdk.config;

/**
 * SDK-wide settings. The game may set serverUrl before initWithConfig to point the reports at its
 * collection server.
 */
public class SdkConfig {

    public static boolean debug = false;

    /**
     * Logger copies this value once, when Logger is first loaded, so a later change here does not
     * reach Logger's tag.
     */
    public static String logTag = "AnalyAgent";

    /**
     * Base URL of the collection server that every report is posted to.
     */
    public static String serverUrl = "http://localhost:8080";

    /**
     * No default channel: a game without the ChannelId meta-data must pass its channel.
     */
    public static String getDefaultChannel() {
        return "";
    }
}
