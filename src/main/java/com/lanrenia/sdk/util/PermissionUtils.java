/*
 * Interprets the result array from a permission request.
 */
package com.lanrenia.sdk.util;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True when there is at least one result and every one is granted.
     */
    public static boolean allGranted(int[] grantResults) {
        // An empty array counts as not granted. This also covers a request that ended before the
        // user answered.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
