/*
 * Finds a local IPv4 address to report by walking the network interfaces.
 */
package com.lanrenia.sdk.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtils {

    /**
     * The device's first non-loopback IPv4 address, "" if it has none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are taken in the platform's enumeration order. With several
            // non-loopback IPv4 addresses, the first one found wins, and IPv6 addresses are never
            // chosen.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged at warn level and ends in the empty result.
            Logger.warn("ip not readable: " + e);
        }
        return "";
    }
}
