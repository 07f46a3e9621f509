/*
 * Callback contract through which the game learns how SDK initialization ended.
 */
package com.lanrenia.sdk.analytics;

/**
 * Implemented by the game: told once initWithConfig has finished, with "success" or "fail".
 */
public interface InitListener {
    void onFinish(int status, String msg);
}
