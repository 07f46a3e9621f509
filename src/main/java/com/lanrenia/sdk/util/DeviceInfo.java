/*
 * Reads the device's product name and brand straight from the android.os.Build constants.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

    public static String getProductName(Context context) {
        return Build.PRODUCT;
    }

    public static String getProductBrand(Context context) {
        return Build.BRAND;
    }
}
