/*
 * Sends app and game events to Firebase Analytics. initMonitor stores the context and gets the
 * FirebaseAnalytics instance; each method that logs an event uses that instance, so initMonitor
 * must run first. Collect methods build a Bundle, using Firebase's standard event and parameter
 * names where the code uses them (login, sign-up, purchase, level-up) and custom names otherwise,
 * then call logEvent. The payment methods share one bundle layout with a fixed affiliation, the
 * amount as a double and the current time as text. tfLog and tfChannel pass string maps to
 * MonitorManage on background threads.
 */
package com.valtato.monitor.lmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsCollect extends MonitorListener {


    private String channelName = "";
    private String channelVersion = "";
    /**
     * Set to the account by collectLogin and collectRegister; whichever of the two ran last wins.
     */
    private String userId = "";
    private boolean sdkDelayInit = true;
    private static final String TAG = "motitor_sdk";
    Map<String, Object> conversionData = null;
    private Context mContext;
    /**
     * Null until initMonitor runs; every logEvent call in this class goes through it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void initMonitor(Application context, String channelName, String channelVersion, boolean sdkDelayInit) {
        this.channelName = channelName;
        this.channelVersion = channelVersion;
        this.sdkDelayInit = sdkDelayInit;
        this.mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    void onLaunchApp(Context context) {

    }

    @Override
    public void collectLogin(String type, String account) {
        userId = account;
        Bundle bundle = new Bundle();
        // The login method goes under Firebase's standard METHOD parameter; the account is kept
        // only in userId.
        bundle.putString(FirebaseAnalytics.Param.METHOD, type);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);


    }

    @Override
    public void collectRegister(String type, String account) {
        userId = account;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, type);
        // Sign-up uses the same METHOD parameter under the standard SIGN_UP event.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }


    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    public static void login() {
    }

    public static void createGameRole() {
    }

    public static void checkOut() {

    }

    public static void addCart() {
    }

    public static void addPaymentChannel() {
    }


    public static void viewContent() {
    }

    public static void addToFavorite() {
    }


    public static void finishQuest() {
    }

    public static void bindSocialMediaAccount() {
    }

    public static void updateLevel() {
    }


    @Override
    public void collectTutorialCompletion(Context context, boolean tutorialSuccess, String tutorialID, String tutorialName) {

        Bundle bundle = new Bundle();
        // Logged with an empty bundle; the tutorial ID, name and success flag are not attached.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
    }

    @Override
    public void collectFirstOpen(Context context) {
        Map<String, Object> eventValue = new HashMap<>();

    }

    @Override
    public void collectAddPayment(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency) {

        Bundle bundle = new Bundle();
        // The affiliation is always this fixed label, whatever channelName is passed in.
        bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store");
        // The amount is put as a number with the digits of its text (9.99f becomes 9.99); time
        // and IDs are put as strings.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(currency + ""));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productID);
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderID);
        bundle.putString(FirebaseAnalytics.Param.START_DATE, System.currentTimeMillis() + "");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle);
    }

    @Override
    public void collectVipLevel(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int roleVipLevel, int roleProfessionLevel, String consortiaOrGuild, int consortiaOrGuildID) {
        Map<String, Object> eventValue = new HashMap<>();
        Bundle bundle = new Bundle();
        // The event name includes the level: roleVipLevel 5 logs vip_level5, with an empty bundle.
        mFirebaseAnalytics.logEvent("vip_level" + roleVipLevel, bundle);
    }

    @Override
    public void collectJoinAlliance(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int gameVipLevel, int roleProfessionLevel, String consortiaName, int consortiaID) {
        Bundle bundle = new Bundle();
        bundle.putString("guild_name", consortiaName);
        // Bundle values are strings here, so consortiaID 42 is sent as "42".
        bundle.putString("guild_id", consortiaID + "");
        mFirebaseAnalytics.logEvent("join_the_alliance", bundle);
    }

    @Override
    public void collectGetMarried(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int gameVipLevel, int roleProfessionLevel, String consortiaOrGuild, int consortiaOrGuildID) {
        Map<String, Object> eventValue = new HashMap<>();
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("get_married", bundle);
    }

    @Override
    public void collectDepositPurchase2(Context context) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("purchase_2_retented_users", bundle);
    }

    @Override
    public void createRole(Context context) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("create_role", bundle);
    }

    @Override
    public void collectPay(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store");
        // Same bundle layout and amount conversion as collectAddPayment, sent as Firebase's
        // standard PURCHASE event.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(currency + ""));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productID);
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderID);
        bundle.putString(FirebaseAnalytics.Param.START_DATE, System.currentTimeMillis() + "");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);

    }

    @Override
    void collectVerifyBuy(Context context, String lmVCode, String lmVStr, String lmVData, float price, String orderId) {
        LmGameLogger.i(TAG, "Purchase successful!");
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("some_parameter", "some_value");

    }

    @Override
    public void onExit(Context context) {

    }

    @Override
    public void collectOrderId(Context context, String productType, String productName, String productID, float currency) {

    }

    @Override
    void collectLevel(Context appContext, int type, String uid, String roleId, String roleName, String serverId, String serverName, int level, long roleCTime, String score) {
        // Same multiple-of-ten rule as the AppsFlyer collector: 30 is logged as LEVEL_UP with
        // LEVEL "30", while 35 only writes an error log.
        if (level % 10 != 0) {
            Log.e("collectLeval", "please upload correct level");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LEVEL, level + "");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);

    }

    @Override
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void collectFirstTimeDeposit(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store");
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(currency + ""));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productID);
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderID);
        bundle.putString(FirebaseAnalytics.Param.START_DATE, System.currentTimeMillis() + "");

        // Same layout as collectPay, logged under the custom event name first_time_deposit.
        mFirebaseAnalytics.logEvent("first_time_deposit", bundle);
    }

    @Override
    public void collectDeposit(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency) {

    }

    /**
     * Each call starts a new thread that builds user_id, type, money (only for type 3) and a fixed
     * pf_name, then passes the map to MonitorManage.setMapData; separate calls arrive in no fixed
     * order.
     */
    public void tfLog(final String userId, final int type, final float money) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("user_id", userId);
                paramMap.put("type", "" + type);
                if (type == 3) {
                    paramMap.put("money", "" + money);
                }
                paramMap.put("pf_name", "toutiao");
                MonitorManage.getInstance().setMapData(paramMap);
            }
        }.start();
    }

    /**
     * Runs on its own thread like tfLog and passes the channel string unchanged under
     * channel_parameters to setChannelMapData.
     */
    public void tfChannel(String channelParameters) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("channel_parameters", channelParameters);
                paramMap.put("pf_name", "toutiao");
                MonitorManage.getInstance().setChannelMapData(paramMap);
            }
        }.start();
    }
}
