/*
 * Eagerly created singleton that gives the game its SDK settings from the manifest. It caches
 * nothing: each getter rereads the package's meta-data through MetaDataReader, so it returns null
 * while the key is absent.
 */
package com.lanrenia.sdk.api;

import android.content.Context;

import com.lanrenia.sdk.utils.MetaDataReader;

/**
 * The game's SDK settings, read from its manifest.
 */
public class AcehandSDK {

    private static final AcehandSDK instance = new AcehandSDK();

    private AcehandSDK() {
    }

    public static AcehandSDK getInstance() {
        return instance;
    }

    /**
     * The meta-data com.lanrenia.sdk.AdjustAppToken.
     */
    public String getAdjustAppToken(Context context) {
        return MetaDataReader.getMetaData(context, "com.lanrenia.sdk.AdjustAppToken");
    }
}
