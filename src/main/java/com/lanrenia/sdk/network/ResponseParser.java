/*
 * Hook that converts a response body before a callback receives it.
 */
package com.lanrenia.sdk.network;

/**
 * Turns a raw response into the object handed to onSuccess; key identifies the request's url.
 */
public interface ResponseParser {
    Object parse(String key, String response);
}
