package com.zallazo.sdk;

/** Stand-in for the OnlySDK framework's user module interface, as the plug-in implements it. */
public interface IUser {
    void login();

    void logout();

    void switchLogin();

    void submitExtraData(UserExtraData extraData);

    void exit();

    void loginCustom(String loginCustomStr);

    boolean showAccountCenter();

    void postGiftCode(String code);

    void realNameRegister();

    void queryAntiAddiction();

    void queryProducts();

    boolean isSupportMethod(String method);
}
