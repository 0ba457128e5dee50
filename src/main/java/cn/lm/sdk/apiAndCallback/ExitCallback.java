package cn.lm.sdk.apiAndCallback;

/**
 * Result of the exit dialog: code 0 = exit the game, 2 = keep playing.
 */
public interface ExitCallback {

    void onFinish(String msg, int code);
}
