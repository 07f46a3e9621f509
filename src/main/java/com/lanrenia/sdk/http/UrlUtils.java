/*
 * Helpers for requests: one builds a percent-encoded query string from a parameter map, the other
 * derives a short key from a url.
 */
package com.lanrenia.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

    /**
     * "?k=v&..." with keys and values URL-encoded as UTF-8; "" for null or empty params.
     */
    public static String buildQuery(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The first pair gets '?' and every later pair '&', in the map's iteration order.
                // For example {a=1, b=x y} gives ?a=1&b=x+y, because URLEncoder turns a space into
                // a plus sign.
                query.append(query.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * A short key that is the same for the same url in every run.
     */
    public static String toKey(String url) {
        // String.hashCode is defined by the language, so the key is stable across runs. Different
        // urls can still share a key, and a negative hash prints as eight hex digits.
        return Integer.toHexString(url.hashCode());
    }
}
