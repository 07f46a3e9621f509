/*
 * Reads device identifiers for the device reports. Each one falls back to an empty string when a
 * permission, service or interface is unavailable. getUuid is computed from getAndroidId, so the
 * two always belong to the same device.
 */
package com.lanrenia.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Device ids read for the device report. None of them returns null: an id that can't be read is "".
 */
public class DeviceIds {

    /**
     * Stable across launches: the name-based UUID of the Android id.
     */
    public static String getUuid(Context context) {
        // nameUUIDFromBytes builds a type 3 (MD5-based) UUID. The Android id a1b2 therefore always
        // maps to the same UUID, which AnalyticsTest checks.
        return UUID.nameUUIDFromBytes(getAndroidId(context).getBytes(Charset.forName("UTF-8"))).toString();
    }

    public static String getImei(Context context) {
        // Checked first, so a denied phone-state permission returns "" without touching
        // TelephonyManager.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26 (O); older releases offer only getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // A SecurityException from the call also ends as an empty id.
            return "";
        }
    }

    /**
     * The wlan0 hardware address as aa:bb:cc:dd:ee:ff.
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // An absent interface and an absent hardware address both lead to "".
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // The colon goes only before bytes after the first. %02x prints a negative byte in
                // unsigned form, so {0x02, -1} gives 02:ff.
                mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
