package cn.lm.sdk.apiAndCallback;

/**
 * Result of the red dot poll: which floating ball items have news.
 */
public interface RedDotUpdateCallback {

    void onFinish(boolean tweetsUpdate, boolean packUpdate);
}
