package com.zallazo.sdk;

import android.app.Activity;

import com.zallazo.sdk.utils.Arrays;

/**
 * 九宫用户模块封装类
 */
public class JiugongUser implements IUser {
    /**
     * Only these names report as supported. The other interface methods below are empty or return
     * false.
     */
    private String[] supportedMethods = new String[]{"login", "switchLogin", "submitExtraData", "exit", "logout"};

    public JiugongUser(Activity activity) {
        // Initialisation starts as soon as this module is constructed. An explicit login() before
        // init finishes starts nothing, because the state is StateIniting.
        JiugongSDK.getInstance().initOnCreate();
    }

    /**
     * 登出账号
     */
    @Override
    public void logout() {
        JiugongSDK.getInstance().logout();
    }

    /**
     * 登录
     */
    @Override
    public void login() {
        JiugongSDK.getInstance().login();
    }

    /**
     * 切换账号
     */
    @Override
    public void switchLogin() {
        JiugongSDK.getInstance().switchLogin();
    }

    /**
     * 上传数据
     *
     * @param extraData 上报数据
     */
    @Override
    public void submitExtraData(UserExtraData extraData) {
        JiugongSDK.getInstance().submitExtraData(extraData);
    }

    /**
     * 退出
     */
    @Override
    public void exit() {
        JiugongSDK.getInstance().sdkExit();
    }

    /**
     * 自定义接口
     *
     * @param loginCustomStr 该接口没有定义
     */
    @Override
    public void loginCustom(String loginCustomStr) {
    }

    /**
     * 展示账号中心
     */
    @Override
    public boolean showAccountCenter() {
        // Always false; no account center is shown.
        return false;
    }

    /**
     * 提交激活码
     *
     * @param code 激活码
     */
    @Override
    public void postGiftCode(String code) {
    }

    /**
     * 实名注册
     */
    @Override
    public void realNameRegister() {
    }

    /**
     * 查询防沉迷
     */
    @Override
    public void queryAntiAddiction() {
    }

    /**
     * 查询商品信息
     */
    @Override
    public void queryProducts() {
    }

    /**
     * 是否支持某个接口
     *
     * @param param 接口名
     */
    @Override
    public boolean isSupportMethod(String param) {
        return Arrays.contain(supportedMethods, param);
    }
}
