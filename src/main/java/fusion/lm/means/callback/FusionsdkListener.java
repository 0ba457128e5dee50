package fusion.lm.means.callback;

/**
 * The game's callback for every result of the channel module.
 */
public interface FusionsdkListener {

    /**
     * 初始化成功
     */
    void initSuc(String data);

    /**
     * 初始化失败
     */
    void initFailed(String data);

    /**
     * 登录成功, json holds the login result
     */
    void onLoginSuc(String json);

    /**
     * 登录失败
     */
    void onLoginFailed(String msg);

    /**
     * 登出, isSwitch is true when switching account
     */
    void onLogout(boolean isSwitch);

    /**
     * 支付成功
     */
    void onPaySuc(String data);

    /**
     * 支付失败
     */
    void onPayFail(String data);

    /**
     * 退出游戏
     */
    void onExit();

    /**
     * 其他结果
     */
    void onResult(int code, String msg);
}
