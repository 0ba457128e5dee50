/*
 * Sends app and game events to AppsFlyer. initMonitor must run first: it stores the application
 * context, registers a conversion listener through init, calls start, and then fills Distribute's
 * AppsFlyer ID if it is still empty. Conversion attributes arrive later in the listener, which
 * copies them as strings into a map shared through Distribute. Each collect method turns its
 * arguments into an event name and a value map and passes them to logEvent; some also attach a
 * request listener that only logs success or failure. tfLog and tfChannel each run on their own
 * thread and pass string maps to MonitorManage.
 */
package com.valtato.monitor.lmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerCollect extends MonitorListener {


    private String channelName = "";
    private String channelVersion = "";
    /**
     * Set to the account by collectLogin and collectRegister, so it holds whichever of the two ran
     * last.
     */
    private String userId = "";
    private boolean sdkDelayInit = true;
    private static final String TAG = "motitor_sdk";
    /**
     * Last map received by onConversionDataSuccess; it stays null until that callback has run at
     * least once.
     */
    Map<String, Object> conversionData = null;
    /**
     * Application context saved by initMonitor; collectLogin and collectRegister log through it,
     * so they need initMonitor to have run first.
     */
    private Context mContext;

    @Override
    public void initMonitor(Application context, String channelName, String channelVersion, boolean sdkDelayInit) {
        this.channelName = channelName;
        this.channelVersion = channelVersion;
        this.sdkDelayInit = sdkDelayInit;
        this.mContext = context;
        // Registers af_push_link as the key the SDK reads from push payloads to find a deep link.
        AppsFlyerLib.getInstance().addPushNotificationDeepLinkPath("af_push_link");
        // Dev key comes from the manifest meta-data entry appsflyer_appkey and is used by both
        // init and start.
        String devKey = ManifestUtil.getMetaString(mContext, "appsflyer_appkey");
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setDebugLog(true);
        // Created on each initMonitor call and captured by the listener, so every conversion
        // callback adds to the same map that Distribute holds, and a repeated key overwrites its
        // earlier value.
        HashMap<String, String> params = new HashMap<>();
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                // Each value is stored as its text, so a Boolean true becomes "true" and a null
                // value becomes "null".
                for (String attrName : conversionDataMap.keySet()) {
                    LmGameLogger.i(TAG, "Conversion attribute: " + attrName + " = " + conversionDataMap.get(attrName));
                    params.put(attrName,conversionDataMap.get(attrName)+"");
                }
                // Hands over the same map instance each time, so Distribute sees later additions
                // without another set call.
                Distribute.getInstance().setParamsMap(params);
                // The branches only change what is logged: "Non-organic" with is_first_launch
                // "true" logs a first launch, and any other af_status value is logged as organic.
                final String status = conversionDataMap.get("af_status").toString();
                LmGameLogger.i(TAG, "status: " + status);
                if (status.equals("Non-organic")) {
                    if (conversionDataMap.get("is_first_launch").toString().equals("true")) {
                        LmGameLogger.i(TAG, "Conversion: First Launch");
                    } else {
                        LmGameLogger.i(TAG, "Conversion: Not First Launch");
                    }
                } else {
                    LmGameLogger.i(TAG, "Conversion: This is an organic install.");
                }
                conversionData = conversionDataMap;
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LmGameLogger.i(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                LmGameLogger.i(TAG, "onAppOpenAttribution: This is fake call.");

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LmGameLogger.i(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        // init has to come before start so that the conversion listener is registered when start
        // begins fetching attribution.
        appsFlyer.init(devKey, conversionListener, context);
        appsFlyer.start(context, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LmGameLogger.i(TAG, "start-onSuccess");
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                LmGameLogger.e(TAG, "start-onError");

            }
        });
        // The UID is read only when no earlier run has stored one in Distribute.
        String id = Distribute.getInstance().getAppsFlyerId();
        if (TextUtils.isEmpty(id)) {
            getAppsFlyerId(context);
        }

    }

    // attempts made to read the AppsFlyer ID
    public static int getAfCounts = 0;
    /**
     * Reads the AppsFlyer UID at most three times in all, recursing at once with no delay whenever
     * the result is empty, and stores the first non-empty value in Distribute. Trace with no UID
     * available: the counter values 0, 1 and 2 pass the check and become 1, 2 and 3; at 3 the
     * check fails and the error is logged. The counter is static and nothing here resets it, so
     * once it reaches 3, every later call returns immediately, even on a new instance.
     */
    public void getAppsFlyerId(Context context) {
        if (getAfCounts > 2) {
            LmGameLogger.e(TAG, "获取不了appsFlyerId");
            return;
        }
        getAfCounts++;
        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        if (TextUtils.isEmpty(appsFlyerUID) || appsFlyerUID == null) {
            getAppsFlyerId(context);
        } else {
            Distribute.getInstance().setAppsFlyerId(appsFlyerUID);
            LmGameLogger.i(TAG, "appsFlyerId:" + appsFlyerUID);
        }
    }

    @Override
    void onLaunchApp(Context context) {

    }

    @Override
    public void collectLogin(String type, String account) {
        userId = account;
        Map<String, Object> eventValue = new HashMap<>();
        // Sends af_login with an empty value map; the login type is not attached.
        AppsFlyerLib.getInstance().logEvent(mContext, "af_login",
                eventValue, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LmGameLogger.i(TAG, "collectLogin-onSuccess");
                    }

                    @Override
                    public void onError(int i, String s) {
                        LmGameLogger.e(TAG, "collectLogin-onError" + ",code:" + i + ",msg:" + s);
                    }
                });


    }

    @Override
    public void collectRegister(String type, String account) {
        userId = account;
        Map<String, Object> eventValue = new HashMap<>();
        // The registration method goes in as af_registration_method; the account is kept only in
        // userId.
        eventValue.put("af_registration_method", type);
        AppsFlyerLib.getInstance().logEvent(mContext, "af_complete_registration",
                eventValue, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LmGameLogger.i(TAG, "collectRegister-onSuccess");
                    }

                    @Override
                    public void onError(int i, String s) {
                        LmGameLogger.e(TAG, "collectRegister-onError" + ",code:" + i + ",msg:" + s);
                    }
                });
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
        Map<String, Object> eventValue = new HashMap<>();
        // The tutorial name is sent under af_content_id and the ID under af_tutorial_id.
        eventValue.put("af_success", tutorialSuccess);
        eventValue.put("af_tutorial_id", tutorialID);
        eventValue.put("af_content_id", tutorialName);
        AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", eventValue);
    }

    @Override
    public void collectFirstOpen(Context context) {
        Map<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(context, "first_open", eventValue);
    }

    @Override
    public void collectAddPayment(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency) {
        Map<String, Object> eventValue = new HashMap<>();
        // Only the event name is sent; none of the payment arguments are attached.
        AppsFlyerLib.getInstance().logEvent(context, "add_to_payment", eventValue);
    }

    @Override
    public void collectVipLevel(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int roleVipLevel, int roleProfessionLevel, String consortiaOrGuild, int consortiaOrGuildID) {
        Map<String, Object> eventValue = new HashMap<>();
        // The level is part of the event name: roleVipLevel 3 logs vip_level3, so each VIP level
        // is a separate event.
        AppsFlyerLib.getInstance().logEvent(context, "vip_level"+roleVipLevel, eventValue);
    }

    @Override
    public void collectJoinAlliance(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int gameVipLevel, int roleProfessionLevel, String consortiaName, int consortiaID) {
        Map<String, Object> eventValue = new HashMap<>();
        // The guild name is put as a String and the guild ID as a boxed Integer.
        eventValue.put("guild_name",consortiaName);
        eventValue.put("guild_id",consortiaID);
        AppsFlyerLib.getInstance().logEvent(context, "join_the_alliance", eventValue);
    }

    @Override
    public void collectGetMarried(Context context, String zoneID, String zoneName, String roleID, String roleName, int roleLevel, int roleBalance, int gameVipLevel, int roleProfessionLevel, String consortiaName, int consortiaID) {
        Map<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(context, "get_married", eventValue);
    }

    @Override
    public void collectDepositPurchase2(Context context) {
        Map<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(context, "purchase&_2_retented_users", eventValue);
    }

    @Override
    public void createRole(Context context) {
        Map<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(context, "create_role", eventValue);
    }

    @Override
    public void collectPay(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency) {
        Map<String, Object> eventValue = new HashMap<>();
        // Same payload as collectFirstTimeDeposit and collectDeposit: orderID fills both
        // af_order_id and af_receipt_id, and event_time is wall-clock milliseconds taken at the
        // call.
        eventValue.put("af_revenue",currency);
        eventValue.put("af_currency",currencyType);
        eventValue.put("af_quantity",productNumber);
        eventValue.put("af_content_id",productID);
        eventValue.put("af_order_id",orderID);
        eventValue.put("af_receipt_id",orderID);
        eventValue.put("event_time",System.currentTimeMillis());
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
    }

    @Override
    void collectVerifyBuy(Context context, String lmVCode, String lmVStr, String lmVData, float price, String orderId) {
        LmGameLogger.i(TAG, "Purchase successful!");
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("some_parameter", "some_value");
        // The price is passed as its text (9.99f becomes "9.99") together with a fixed one-entry
        // extra-parameter map; the three lmV values are passed through in their argument order.
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context, lmVCode, lmVStr, lmVData,
                price + "", orderId, eventValue);
    }

    @Override
    public void onExit(Context context) {

    }

    @Override
    public void collectOrderId(Context context, String productType, String productName, String productID, float currency) {

    }

    @Override
    void collectLevel(Context appContext, int type, String uid, String roleId, String roleName, String serverId, String serverName, int level, long roleCTime, String score) {
        // Only multiples of ten are logged: 20 becomes the event rolelevel20, while 25 is rejected
        // with an error log. Java's remainder keeps the sign of the dividend, so 0 and -10 pass
        // and -15 is rejected.
        if (level % 10 != 0) {
            Log.e("collectLeval", "please upload correct level");
            return;
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level", level);
        eventValue.put("af_score", score);
        AppsFlyerLib.getInstance().logEvent(appContext, "rolelevel" + level, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LmGameLogger.i(TAG, "collectLeval-onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                LmGameLogger.e(TAG, "collectLeval-onError" + ",code:" + i + ",msg:" + s);
            }
        });
    }

    @Override
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void collectFirstTimeDeposit(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency) {
        Map<String, Object> eventValue = new HashMap<>();
        // Same keys and values as collectPay; only the event name first_time_deposit differs.
        eventValue.put("af_revenue", currency);
        eventValue.put("af_currency", currencyType);
        eventValue.put("af_quantity", productNumber);
        eventValue.put("af_content_id", productID);
        eventValue.put("af_order_id", orderID);
        eventValue.put("af_receipt_id", orderID);
        eventValue.put("event_time", System.currentTimeMillis());
        AppsFlyerLib.getInstance().logEvent(context, "first_time_deposit", eventValue);
    }

    @Override
    public void collectDeposit(Context context, String productType, String productName, String productID, int productNumber, String orderID, String channelName, String currencyType, float currency) {
        Map<String, Object> eventValue = new HashMap<>();
        // Same keys and values as collectPay, sent under the event name deposit.
        eventValue.put("af_revenue", currency);
        eventValue.put("af_currency", currencyType);
        eventValue.put("af_quantity", productNumber);
        eventValue.put("af_content_id", productID);
        eventValue.put("af_order_id", orderID);
        eventValue.put("af_receipt_id", orderID);
        eventValue.put("event_time", System.currentTimeMillis());
        AppsFlyerLib.getInstance().logEvent(context, "deposit", eventValue);
    }

    public void tfLog(final String userId, final int type, final float money) {
        // Starts a new thread on each call, so separate calls reach MonitorManage in no fixed
        // order, and an exception thrown there stays on that thread.
        new Thread() {
            @Override
            public void run() {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("user_id", userId);
                paramMap.put("type", "" + type);
                // money is added only for type 3; for any other type the map holds just user_id,
                // type and pf_name.
                if (type == 3) {
                    paramMap.put("money", "" + money);
                }
                paramMap.put("pf_name", "toutiao");
                MonitorManage.getInstance().setMapData(paramMap);
            }
        }.start();
    }

    public void tfChannel(String channelParameters) {
        // Uses the same threading as tfLog; the channel string goes in unchanged under
        // channel_parameters.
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
