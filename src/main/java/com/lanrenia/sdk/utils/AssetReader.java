/*
 * Loads a bundled asset as text and logs through Log2 when the asset can't be read.
 */
package com.lanrenia.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    /**
     * The asset's text read as UTF-8, null if it can't be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4 KB chunks until read returns -1, so an asset of any size is read in full
            // before decoding.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte UTF-8 character split across two
            // chunks stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log2.warn("asset " + name + " not readable: " + e);
            return null;
        }
    }
}
