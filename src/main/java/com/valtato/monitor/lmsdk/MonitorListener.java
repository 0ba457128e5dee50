/*
 * Defines the callbacks each analytics collector implements, so a caller can pass the same
 * lifecycle and game events to AppsFlyerCollect, FirebaseAnalyticsCollect or any other subclass
 * through one type. initMonitor is the setup call: both of these collectors store the context or
 * SDK handle it prepares, so it has to come before the collect methods. Methods without the public
 * modifier are package-private and can be called only from this package, while the public ones are
 * open to any caller.
 */
package com.valtato.monitor.lmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public abstract class MonitorListener {

    abstract void initMonitor(Application context, String channelName, String channelVersion, boolean sdkDelayInit);

    abstract void onLaunchApp(Context context);

    abstract void collectLogin(String loginMethod, String accountName);

    abstract void collectRegister(String registerMethod, String accountName);

    abstract void onResume(Context context);

    abstract void onPause(Context context);

    abstract void onExit(Context context);

    /**
     * AppsFlyerCollect passes the three lmV strings and the price to AppsFlyer's in-app purchase
     * validation; FirebaseAnalyticsCollect only writes a log line.
     */
    abstract void collectVerifyBuy(Context context, String lmVCode, String lmVStr, String lmVData, float price, String orderId);

    abstract void collectOrderId(Context context, String productType, String productName, String productID, float currencyAmount);

    //创角  选择区服
    public static final int TYPE_SELECT_SERVER = 1;
    public static final int TYPE_CREATE_ROLE = 2;

    //进入游戏
    public static final int TYPE_ENTER_GAME = 3;

    //升级
    public static final int TYPE_LEVEL_UP = 4;

    //退出游戏
    public static final int TYPE_EXIT_GAME = 5;

    //任务
    public static final int TYPE_TASK = 6;

    //荣誉
    public static final int TYPE_HONOR = 7;

    //vip升级
    public static final int TYPE_VIP_UP = 8;

    /**
     * level has to be a multiple of ten for either collector to send anything; any other value
     * only produces an error log.
     */
    abstract void collectLevel(Context context, int type, String uid, String roleId, String roleName, String serverId, String serverName, int level, long roleCTime, String score);

    abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void collectTutorialCompletion(Context context, boolean tutorialSuccess, String tutorialID, String tutorialName);

    public abstract void collectFirstOpen(Context context);

    /**
     * For the payment methods, currency is the amount and currencyType the currency code; both
     * collectors send currency as revenue or value and currencyType as the currency.
     */
    public abstract void collectAddPayment(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency);

    public abstract void collectVipLevel(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int roleVipLevel, int roleProfessionLevel, String consortiaOrGuild, int consortiaOrGuildID);

    public abstract void collectJoinAlliance(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int gameVipLevel, int roleProfessionLevel, String consortiaName, int consortiaID);

    public abstract void collectGetMarried(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int gameVipLevel, int roleProfessionLevel, String consortiaOrGuild, int consortiaOrGuildID);

    public abstract void collectDepositPurchase2(Context context);

    public abstract void createRole(Context context);

    abstract void collectPay(Context context,String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency);
    /**
     * collectPay, collectFirstTimeDeposit and collectDeposit take the same nine arguments; the
     * AppsFlyer collector sends them under three different event names with identical keys.
     */
    public abstract void collectFirstTimeDeposit(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency);

    public abstract void collectDeposit(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency);


}
