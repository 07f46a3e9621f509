/*
 * Resolves the install channel from manifest meta-data, with a fallback chosen by the caller.
 */
package com.lanrenia.sdk.util;

import android.content.Context;

import com.lanrenia.sdk.utils.MetaDataReader;

public class ChannelUtils {

    /**
     * The game's meta-data com.lanrenia.sdk.ChannelId, else defChannel.
     */
    public static String getChannel(Context context, String defChannel) {
        String channel = MetaDataReader.getMetaData(context, "com.lanrenia.sdk.ChannelId");
        // Only an absent key falls back to defChannel. A value present in the manifest is returned
        // as it is.
        return channel == null ? defChannel : channel;
    }
}
