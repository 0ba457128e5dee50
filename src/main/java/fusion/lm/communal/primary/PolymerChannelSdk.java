/*
 * Serves as the abstract base that each distribution-channel subclass extends to connect its
 * channel to the game SDK's common interface. initModule stores the activity and the game
 * listener, collects install-referrer data and connects Google Play Billing. After a one-time
 * permission grant it asks the subclass to initialise the channel, whose callback starts
 * connectServer's server init and then the game's initSuc. Login runs through loginChannel, server
 * verification in loginVerify, then notifyLoginSuc, which starts a one-minute heartbeat. Payment
 * creates a server order and then runs Google Play queries and purchase flows, handing completed
 * purchases to the subclass's payChannel. The flags hasInit, hasLogin, isEntryGame, isPaying and
 * hasLimit decide which calls may go ahead.
 */
package fusion.lm.communal.primary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.valtato.monitor.lmsdk.MonitorManage;
import com.google.common.collect.ImmutableList;

import fusion.lm.communal.JGCallbackManager;
import fusion.lm.communal.ReleaseSwitch;
import fusion.lm.communal.SdkCallBack;
import fusion.lm.communal.bean.BaseOrderId;
import fusion.lm.communal.bean.BaseResultInfo;
import fusion.lm.communal.bean.CheckRealNameInfo;
import fusion.lm.communal.bean.IOrder;
import fusion.lm.communal.bean.InitResult;
import fusion.lm.communal.bean.LogStatus;
import fusion.lm.communal.bean.ServerLoginResult;
import fusion.lm.communal.bean.UrlResult;
import fusion.lm.communal.element.AuthHandler;
import fusion.lm.communal.element.FusionChaActivity;
import fusion.lm.communal.element.NoticeActivity;
import fusion.lm.communal.primary.listenercallbacks.BaseListener;
import fusion.lm.communal.primary.listenercallbacks.IverifyListener;
import fusion.lm.communal.primary.listenercallbacks.PageFinishListener;
import fusion.lm.communal.primary.listenercallbacks.RealNameCallback;
import fusion.lm.communal.primary.listenercallbacks.dialogListener;
import fusion.lm.communal.primary.listenercallbacks.initListener;
import fusion.lm.communal.primary.listenercallbacks.loginStateListener;
import fusion.lm.communal.primary.listenercallbacks.payListener;
import fusion.lm.communal.ui.NoticeDialog;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.CheckAfStatus;
import fusion.lm.communal.utils.CrashHandler;
import fusion.lm.communal.utils.DataUtils;
import fusion.lm.communal.utils.EmulatorCheck;
import fusion.lm.communal.utils.MessageManager;
import fusion.lm.communal.utils.ThirdHelper;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.GsonUtil;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.NetWorkUtils;
import fusion.lm.communal.utils.various.PermissionHelper;
import fusion.lm.communal.utils.various.PhoneInfo;
import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.communal.utils.various.SharePreferencesUtil;
import fusion.lm.communal.utils.various.ThreadManager;
import fusion.lm.communal.utils.various.UIUtil;
import fusion.lm.means.callback.ActivityCallback;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionCreateUploadData;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUploadEventData;
import fusion.lm.means.proxy.FusionUserExtraData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道 sdk 的基类
 */
public abstract class PolymerChannelSdk implements CommonInterface, ActivityCallback {

    /**
     * Serves both as a handler message code and as the request code for startActivityForResult
     * when the payment activity is launched.
     */
    protected static final int TYPE_CHA_PAY = 200;
    /**
     * Message codes switched on by the main-thread handler below; background work posts these so
     * that dialogs and activity launches run on the UI thread.
     */
    private static final int TYPE_SHOW_DOWNTIME_DIALOG = 100;
    private static final int TYPE_SHOW_INIT_DIALOG = 101;
    private static final int TYPE_SHOW_UPDATE_DIALOG = 102;
    private static final int TYPE_CHECK_PACKAGE = 103;
    private static final int TYPE_PAY_CHANNEL = 300;
    protected static String TAG = "lmgame_sdk";
    /**
     * Delay in milliseconds between heartbeat runs: 60000 ms, which is one minute.
     */
    private static long HEARTBEATINTERVAL = 60000;
    /**
     * The game-facing listener, set in initModule. Every init, login, logout, pay and exit result
     * ends up here, mostly posted to the UI thread.
     */
    protected FusionsdkListener globalListener;
    private String moduleName;
    /**
     * Set once in initModule. It is the context for toasts, dialogs, preferences and the billing
     * client, so none of those work before initModule runs.
     */
    private Activity activity;
    /**
     * Set only after the server accepts a login in loginVerify. It is cleared by the channel's
     * failure and logout callbacks. loginVerify compares it with the new id so that a repeated
     * login for the same account is not reported twice.
     */
    private String user_id;
    /**
     * Server init response saved by connectServer. login refuses to run while it is null and
     * re-runs server init when it reports a ban.
     */
    private InitResult initResult;
    /**
     * Most recent role data from submitData. The heartbeat uses it for online-time uploads, and
     * verifyServiceToken uses it for purchases found without a current order.
     */
    private FusionUserExtraData roleParams = null;
    /**
     * Set to this in initModule and passed to every API helper call, which appears to read channel
     * and package details from it.
     */
    private CommonInterface commonInterface;
    private BillingClient billingClient;
    /**
     * True only after a billing setup callback returns OK. searchGood and pay check it before they
     * touch Google Play.
     */
    private boolean mIsServiceConnected;
    /**
     * Parameters of the latest order created by pay. Purchase verification, the cancel listener
     * and reportOrder read them; before the first pay they are null.
     */
    private FusionPayParams mParams;
    /**
     * Set to true whenever Google Play delivers a purchase update. While it is true, onResume
     * skips its purchase re-query. The callback in handlePurchase sets it back to false.
     */
    private boolean isGetGooglePlayCallBack = false;
    /**
     * Becomes true when the game reports data type 3 in submitData. It is cleared on login
     * failure, logout and exit, and onResume only re-queries purchases while it is true.
     */
    private boolean isEntryGame = false;
    /**
     * Heartbeat task run on the MessageManager handler. Each run checks whether the account is
     * banned, uploads role online time if a role is known, and then reposts itself, so it repeats
     * every minute until removeHeart cancels it.
     */
    private Runnable heartRunnable = new Runnable() {

        @Override
        public void run() {
            checkAccountStatus();
            if (roleParams != null) {
                uploadOnlineTimes(roleParams);
            }
            // Rescheduling at the end of each run is what keeps the cycle going. removeHeart and
            // onDestroy stop it by removing this pending callback.
            MessageManager.getInstance().getHandler().postDelayed(heartRunnable, HEARTBEATINTERVAL);
        }
    };
    Future<UrlResult> mUrlFuture = null;
    /**
     * Callback handed to the subclass's initChannel. Channel success does not reach the game
     * directly: it triggers the server init, and the game's initSuc fires only after that.
     */
    private initListener listener = new initListener() {

        /**
         * 渠道初始化成功
         *
         * @param param 返回的特有参数
         */
        @Override
        public void initSuc(final Map<String, String> param) {
            LmGameLogger.d(TAG, param != null ? param.toString() : "null");
            connectServer();
        }

        @Override
        public void initFailed(final String reason) {
            LmGameLogger.d(TAG, reason + "");

            // The channel's failure reason is prefixed and sent to the game on the UI thread. The
            // server init is not attempted in this case.
            UIUtil.runUI(activity, new Runnable() {

                @Override
                public void run() {
                    globalListener.initFailed("渠道初始化失败:" + reason);

                }
            });

        }
    };
    /**
     * Becomes true only when connectServer receives the success code. login, pay, submitData and
     * uploadEventData refuse to run without it, and exit then skips the channel's own exit dialog.
     */
    private boolean hasInit = false;

    private String updateUrlStr = "";

    private String updateType = "";
    /**
     * Handler bound to the main looper. Background threads send messages here so that dialogs,
     * activity launches and the subclass's payChannel run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_SHOW_DOWNTIME_DIALOG:
                    String downtime_content = (String) msg.obj;
                    // Falls back to a built-in downtime text when the message carries none.
                    if (TextUtils.isEmpty(downtime_content)) {
                        downtime_content = "服务器停机中...";
                    }
                    new NoticeDialog(activity, "", downtime_content, "", null).show(1);
                    break;
                case TYPE_SHOW_INIT_DIALOG:
                    //显示初始化公告
                    InitResult.InitNotice init_notice = initResult.getInit_notice();
                    String title = init_notice.getTitle();
                    String content = init_notice.getContent();
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                        // A banned init result shows the notice in a different dialog mode from a
                        // normal notice, and only when both title and content are present.
                        int type = initResult.isBan() ? 2 : 1;
                        new NoticeDialog(activity, title, content, "", null).show(type);
                    }
                    break;

                case TYPE_SHOW_UPDATE_DIALOG:
                    String result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    LmGameLogger.e("lmgame_sdk" + result);
                    break;
                case TYPE_CHECK_PACKAGE:
                    // Sent two seconds after a successful login. The controller checks the package
                    // against the channel name and version, and reports restrictions through
                    // subControllerlistener, which can block login or end the process.
                    SubPackageController controller = new SubPackageController(subControllerlistener);
                    controller.check(activity, getChannelName(), getChannelVersion());
                    break;
                case TYPE_CHA_PAY:
                    // Expects a string array whose first entry is the page URL and which has at
                    // least three entries. A shorter array throws inside the try and is only
                    // logged.
                    final String[] param = (String[]) msg.obj;
                    // The listener and interface are set on static fields before the activity
                    // starts, so the new activity can reach them without passing them in the
                    // intent.
                    FusionChaActivity.setINafsdkListener(globalListener);
                    FusionChaActivity.setICommonInterface(commonInterface);
                    try {
                        Intent intent = new Intent(activity, FusionChaActivity.class);
                        intent.putExtra("url", param[0]);
                        intent.putExtra("", param[1]);
                        intent.putExtra("", param[2]);
                        activity.startActivityForResult(intent, TYPE_CHA_PAY);
                    } catch (Exception e) {
                        LmGameLogger.Ex(TAG, e);
                    }
                    break;
                case TYPE_PAY_CHANNEL:
                    DataUtils dataUtils = (DataUtils) msg.obj;
                    // When a purchase is verified before any pay call, mParams is null and
                    // getOrderId throws. The catch then runs payChannel again with a listener that
                    // has no order id.
                    try {
                        payChannel(activity, dataUtils, new MyPayListener(mParams.getOrderId()));
                    } catch (Exception e) {
                        payChannel(activity, dataUtils, new MyPayListener());
                    }

                    break;
            }
        }
    };
    /**
     * True between a verified login and a logout, login failure, exit or restriction. login and
     * pay check it, and logout does nothing while it is false.
     */
    private boolean hasLogin = false;

    /**
     * Callback handed to the subclass's loginChannel. A channel success only starts server
     * verification; failure and logout reset the session state and tell the game on the UI thread.
     */
    private loginStateListener iloginStateListener = new loginStateListener() {

        @Override
        public void onLoginSuc(Map<String, String> params, IverifyListener listener) {
            LmGameLogger.i(TAG, "渠道登录成功,开始验证...");
            // Verification runs asynchronously, and the game hears about success only after the
            // server confirms the account.
            loginVerify(params, listener);
        }

        @Override
        public void onLoginFailed(final String reason) {
            // Both flags are reset so that a new login call is not blocked by the hasLogin check,
            // and onResume stops re-querying purchases.
            hasLogin = false;
            isEntryGame = false;
            UIUtil.runUI(activity, new Runnable() {

                @Override
                public void run() {
                    globalListener.onLoginFailed(reason);
                }
            });
            user_id = "";
        }

        @Override
        public void onLogout(final boolean shouldRelogin) {
            hasLogin = false;
            isEntryGame = false;
            LmGameLogger.d(TAG, shouldRelogin + "");
            UIUtil.runUI(activity, new Runnable() {

                @Override
                public void run() {
                    globalListener.onLogout(shouldRelogin);
                }
            });
            // A channel-side logout also stops the heartbeat, so no ban checks or online-time
            // uploads run without a user.
            removeHeart();
            user_id = "";

        }

    };

    // 启动心跳
    public void reportHeart() {
        // Removing any pending run first keeps exactly one heartbeat queued. Without it, every
        // login would stack another one-minute cycle.
        if (heartRunnable != null) {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
            MessageManager.getInstance().getHandler().postDelayed(heartRunnable, HEARTBEATINTERVAL);
        }
    }

    // 结束心跳
    public void removeHeart() {
        if (heartRunnable != null) {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
        }
    }

    @Override
    public void initModule(final Activity activity, FusionsdkListener globalListener) {
        try {
            LmGameLogger.d(TAG, "");
            this.globalListener = globalListener;
            commonInterface = this;
            this.activity = activity;
            AuthHandler.getInstance().init(activity);
            PermissionHelper.getInstance().init(activity);
            SharePreferencesUtil.getString(activity, "new_add", "1");
            // When the static-binary emulator check is true, the referrer lookup is skipped and
            // both referrer keys are stored with empty values, so later requests that send the
            // param map still carry them.
            if(!EmulatorCheck.checkStaticBin()){
                getGooglePlayInstallReferrer(activity);
            }else{
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put(collection_referrerUrl, "");
                paramMap.put(collection_appInstallTime, "");
                PolymerParams.getInstance().setParamMap(paramMap);
            }
            // A billing connection is started here so that purchases can be queried later. Its
            // outcome only sets mIsServiceConnected and does not hold up init.
            this.connectBillingClient();
            ThirdHelper.getInstance().setGoogleSignInClient(activity);

            CrashHandler.getInstance().tryReportLog(getChannelName(), getChannelVersion());
            // On first run the stored flag is not "1", so permissions are requested and the flag
            // is written in the permission callback. Later runs go straight to channel init.
            String isFirstHasPermission = SharePreferencesUtil.getString(activity, "hasPermission", "0");
            LmGameLogger.d("lmgame_sdk", "hasPermission==" + isFirstHasPermission);
            if (!isFirstHasPermission.equals("1")) {
                getPermission(mUrlFuture);
            } else {
                goChannelInit(mUrlFuture);
            }

        } catch (Exception e) {
            // Any exception here is only logged and shown as a toast; the game listener receives
            // no initFailed from this path.
            LmGameLogger.e(TAG, " init error... " + e.getMessage());
            UIUtil.toastShortOnMain(activity, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    private InstallReferrerClient referrerClient;

    /**
     * Connects to the Play install-referrer service. On success it stores the referrer URL and
     * install-begin time in the shared param map that connectServer later posts to the server.
     */
    public void getGooglePlayInstallReferrer(final Activity activity) {
        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        // 获取googleplay渠道来源信息
                        try {
                            // This call can throw RemoteException. In that case the catch only
                            // prints the stack trace, the param map is not set from this response,
                            // and the connection stays open.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();//来源地址
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();//点击时间
                            long appInstallTime = response.getInstallBeginTimestampSeconds();//首次安装时间

                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            LmGameLogger.e("onInstallReferrerSetupFinished:referrerUrl:" + referrerUrl
                                    + "\nreferrerClickTime：" + referrerClickTime + "\nappInstallTime：" + appInstallTime
                                    + "\ninstantExperienceLaunched:" + instantExperienceLaunched);

                            HashMap<String, String> paramMap = new HashMap<>();
                            paramMap.put(collection_referrerUrl, referrerUrl);
                            // The install-begin time is in seconds and is stored as a decimal
                            // string.
                            paramMap.put(collection_appInstallTime, appInstallTime + "");
                            PolymerParams.getInstance().setParamMap(paramMap);
                            referrerClient.endConnection();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available in the current Play Store app.
                        // 不支持的api

                        LmGameLogger.e(activity.getString(ResUtils.getInstance().getStringResByName("jgov_string_google_play_not_install_referrer_not_support")));
                        // On an unsupported Play Store, empty values are stored so that the keys
                        // exist just as in the emulator branch of initModule.
                        HashMap<String, String> paramMap = new HashMap<>();
                        paramMap.put(collection_referrerUrl, "");
                        paramMap.put(collection_appInstallTime, "");
                        PolymerParams.getInstance().setParamMap(paramMap);
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        referrerClient.endConnection();
                        getGooglePlayInstallReferrer(activity);
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                LmGameLogger.i(activity.getString(ResUtils.getInstance().getStringResByName("jgov_string_google_play_close_install_referrer")));
            }
        });

    }

    private void goChannelInit(final Future<UrlResult> future) {
        // Hops to a pool thread only to post back to the UI thread, so initChannel always runs on
        // the main thread with the shared initListener.
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    UIUtil.runUI(activity, new Runnable() {

                        @Override
                        public void run() {
                            initChannel(activity, listener);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        LmGameLogger.d(TAG, "onDestroy=======");
        try {
            // Removing the heartbeat keeps it from running ban checks and uploads against a
            // destroyed activity.
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据激活检查返回的 equal_date 值初始化统计 sdk, 由子类实现
     */
    public void initStatisticsSdkType(int openUpData) {

    }

    /**
     * Hook that receives the settings JSON in getUrlResult just before PolymerUrls is initialised
     * from it; the default does nothing.
     */
    protected void onSetUrl(String jsonUrl) {

    }

    private Future<UrlResult> getUrlResult() {
        // Runs on the shared thread pool and returns a Future. The settings JSON goes first to
        // onSetUrl and then to PolymerUrls.init, after which the crash log upload is retried with
        // the channel name and version.
        return ThreadManager.getInstance().getThreadPool().submit(new Callable<UrlResult>() {
            public UrlResult call() throws Exception {
                Map<String, String> map = new HashMap<String, String>(2);
                // Outside the online build the request is marked as a test with is_test=1.
                if (!ReleaseSwitch.ON_LINE) {
                    map.put("is_test", "1");
                }
                String tmp = new String(Base64.decode(new String(new char[]{}), 0));
                UrlResult url = PolymerApiUtil.postNafCommonApi(commonInterface, PolymerUrls.getInstance().getUrl(tmp, "api_url", "get_setting"), map, UrlResult.class);
                String json = url.buildJson();
                onSetUrl(json);
                PolymerUrls.getInstance().init(json);

                CrashHandler.getInstance().tryReportLog(getChannelName(), getChannelVersion());
                return url;
            }
        });
    }

    private void getPermission(final Future<UrlResult> getUrlFuture) {
        AuthHandler.getInstance().checkPermission(new AuthHandler.PermissionCallback() {

            @Override
            public void invoke() {
                // The flag is written only after permission handling completes, so an interrupted
                // first run asks again on the next launch.
                SharePreferencesUtil.setString(activity, "hasPermission", "1");
                goChannelInit(getUrlFuture);
            }
        });
    }

    /**
     * 连接服务器
     */
    protected void connectServer() {
        // 连接服务器
        // 请求网络参数
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // With no network, the toast and the init failure are reported before any request
                // is made.
                if (!NetWorkUtils.isNetworkAvailable(activity)) {
                    UIUtil.toastShortOnMain(activity, "检测到无网络...");
                    channelInitFail("");
                    return;
                }
                for (int i = 0; i < 3; i++) {
                    String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "init", "");
                    initResult = PolymerApiUtil.postNafCommonApi(commonInterface, url, PolymerParams.getInstance().getParamMap(), InitResult.class);

                    if (initResult == null) {
                        //初始化失败
                        channelInitFail("");
                        return;
                    }
                    if (initResult.getData() == null) {
                        //初始化失败
                        channelInitFail("");
                        return;
                    }
                    if (initResult.getData().getD() == null) {
                        //初始化失败
                        channelInitFail("");
                        return;
                    }

                    try {
                        // The d field is parsed as JSON and each key is optional. A malformed d
                        // throws JSONException, which skips the remaining keys, but the
                        // success-code check still runs.
                        JSONObject tfParam = new JSONObject(initResult.getData().getD());
                        if (tfParam.has("tf_planid")) {
                            PolymerParams.getInstance().setTf_planId(tfParam.getString("tf_planid"));
                        }
                        if (tfParam.has("")) {
                            PolymerParams.getInstance().setTf_pfname(tfParam.getString(""));
                        }
                        if (tfParam.has("package_id")) {
                            PolymerParams.getInstance().setNaf_package_id(tfParam.getString("package_id"));
                        }
                        if (tfParam.has("pay_url")) {
                            // The pay URL is stored on a static field of PolymerUrls, so it
                            // applies to every later user of that class.
                            PolymerUrls.PARPY_URL = tfParam.getString("pay_url");
                        }
                        // An af_status of "0" starts the CheckAfStatus reporting cycle with this
                        // SDK's interface.
                        if (tfParam.has("af_status") && tfParam.getString("af_status").equals("0")) {
                            CheckAfStatus.getInstance().reportHeart(commonInterface);
                        }
                        if (tfParam.has("is_register")) {
                            // 当is_register值为'1'时统计安装激活。
                            int is_register = tfParam.getInt("is_register");
                            LmGameLogger.v(TAG, is_register + "-->   0:不是初始化；1:是首次初始化");
                            // When is_register is 1, the server treats this as a first
                            // initialisation, and checkStatisticsSDK reports first-open and
                            // activation.
                            if (is_register == 1) { //0:不是初始化；1:是首次初始化
                                checkStatisticsSDK();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (initResult.getCode() == PolymerApiUtil.SUCCESS_CODE) {
                        break;
                    }
                    LmGameLogger.e(TAG, (i + 1) + "");
                }
                if (initResult.getCode() != PolymerApiUtil.SUCCESS_CODE) {
                    LmGameLogger.v(TAG, "initResult.getCode() :" + initResult.getCode());
                    UIUtil.toastShortOnMain(activity, "");
                    LmGameLogger.i(TAG, "");
                    channelInitFail("");
                    return;
                }
                LmGameLogger.d(TAG, "initResult:" + initResult);
                // Set before the notice page opens, so login and pay already pass their init
                // checks while the game is still waiting for initSuc.
                hasInit = true;

                if (initResult.getInit_notice() == null) {
                    LmGameLogger.v(TAG, "没有配置公告 init_notice == null");
                    notifyInitSuc();
                } else {
                    // When a notice is configured, the game's initSuc waits until the notice page
                    // reports it has finished.
                    NoticeActivity.startAnnouncementActivity(activity, initResult.getInit_notice().getNotice_cfg(), initResult.getInit_notice().getType_id(), new PageFinishListener() {
                        @Override
                        public void pageFinish() {
                            notifyInitSuc();
                        }
                    });
                }
            }
        });
    }

    private void notifyInitFail(final String msg) {
        // Posts the failure to the UI thread and does nothing when no game listener has been
        // stored yet.
        UIUtil.runUI(activity, new Runnable() {

            @Override
            public void run() {
                if (globalListener != null) {
                    if (TextUtils.isEmpty(msg)) {
                        globalListener.initFailed("");
                    } else {
                        globalListener.initFailed(msg);
                    }
                }
            }
        });
    }

    private void notifyInitSuc() {
        LmGameLogger.i(TAG, "回调cp  sdk初始化成功");
        // The success callback is posted to the UI thread because connectServer runs on a pool
        // thread.
        UIUtil.runUI(activity, new Runnable() {

            @Override
            public void run() {
                globalListener.initSuc("");
            }
        });
    }

    @Deprecated
    protected Map<String, String> getChannelInitSpecialParam() {
        return null;
    }

    /**
     * 调用渠道登录
     */
    @Override
    public void login(final Activity activity) {
        Log.d(TAG, "调起登录接口");
        if (initResult == null) {
            UIUtil.toastShortOnMain(activity, "");
            return;
        }
        if (initResult.isBan()) {
            LmGameLogger.i(TAG, "");
            connectServer();
            return;
        }
        if (!hasInit) {
            LmGameLogger.e(TAG, "未初始化成功...");
            UIUtil.toastShortOnMain(activity, "");
            return;
        }
        if (hasLogin) {
            UIUtil.toastShortOnMain(activity, "已处于登录状态,请先登出...");
            return;
        }
        if (hasLimit) {
            UIUtil.toastShortOnMain(activity, "无法执行登录操作");
            return;
        }
        loginChannel(activity, iloginStateListener);

    }

    /**
     * Keys for the install-referrer values in the shared param map. Both are always written, even
     * as empty values, by the emulator, unsupported and success paths.
     */
    private final static String collection_referrerUrl = "referrerUrl";
    private final static String collection_appInstallTime = "appInstallTime";

    /**
     * 获取渠道登录参数
     *
     * @param baseListener
     */
    protected void getLoginParams(final HashMap<String, String> datamap, final BaseListener baseListener) {

        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // This reads the captured parameter map, because the local variable of the same
                // name is only declared on the next line and shadows the parameter from then on.
                String data_gson = GsonUtil.GsonToString(datamap);
                HashMap<String, String> datamap = new HashMap<>();
                datamap.put("data", data_gson);
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "user", "channel_loginParams");
                BaseResultInfo loginResult = PolymerApiUtil.postNafCommonApi(commonInterface, url, datamap, BaseResultInfo.class);
                if (baseListener != null) {
                    if (loginResult == null || loginResult.getData() == null || TextUtils.isEmpty(loginResult.getData().getD())) {
                        baseListener.onResult("");
                    } else {
                        baseListener.onResult(loginResult.getData().getD());
                    }
                }
            }
        });
    }

    /**
     * Sends the channel's login parameters, as JSON under data, to the server's login endpoint on
     * a pool thread. Empty or null params return before any request, and the game then receives
     * neither success nor failure. A non-success code or a missing user id reports onLoginFailed.
     * A repeat of the current user id returns silently. Otherwise age, real-name status and
     * visitor flag are copied from the channel params before success is reported.
     */
    private void loginVerify(final Map<String, String> params, final IverifyListener listener) {

        if (params == null || params.isEmpty()) {
            LmGameLogger.e(TAG, "参数为空,停止验证");
            return;
        }
        final String data_gson = GsonUtil.GsonToString(params);
        final HashMap<String, String> datamap = new HashMap<>();
        datamap.put("data", data_gson);
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "user", "login");
                ServerLoginResult loginResult = PolymerApiUtil.postNafCommonApi(commonInterface, url, datamap, ServerLoginResult.class);
                LmGameLogger.d(TAG, url);
                LmGameLogger.d(TAG, loginResult + "");
                if (loginResult == null || loginResult.getCode() != PolymerApiUtil.SUCCESS_CODE) {
                    // The server's message is preferred for the toast when one is present.
                    if (loginResult != null && loginResult.getMsg() != null) {
                        UIUtil.toastShortOnMain(activity, loginResult.getMsg());
                    } else {
                        UIUtil.toastShortOnMain(activity, "");
                    }
                    LmGameLogger.i(TAG, "");
                    UIUtil.runUI(activity, new Runnable() {

                        @Override
                        public void run() {
                            globalListener.onLoginFailed("");
                        }
                    });
                    return;
                }
                if (TextUtils.isEmpty(loginResult.getUser_id())) {
                    LmGameLogger.i(TAG, "");
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onLoginFailed("");
                        }
                    });
                    return;
                }
                final String userIdTmp = loginResult.getUser_id();
                //登陆请求相同的uid,不重复回调到cp
                if (userIdTmp.equals(user_id)) {
                    LmGameLogger.d(TAG, "cur_userid is equals userid");
                    return;
                }
                // age, realNameStatus and isVisitors default to "0" when the channel does not
                // supply them, and are copied onto the login result for notifyLoginSuc.
                String age = "0";
                if (params.containsKey("age")) {
                    age = params.get("age");
                }
                String status = "0";
                if (params.containsKey("realNameStatus")) {
                    status = params.get("realNameStatus");
                }
                String isVisitors = "0";
                if (params.containsKey("isVisitors")) {
                    isVisitors = params.get("isVisitors");
                }

                loginResult.setAge(age);
                loginResult.setAdultStatus(status);
                loginResult.setIsVisitors(isVisitors);

                // user_id is assigned before notifyLoginSuc because that method reads the field to
                // fill the result map.
                user_id = userIdTmp;
                hasLogin = true;
                notifyLoginSuc(loginResult, listener);
                //  登录成功之后做的事情.
                if (!TextUtils.isEmpty(loginResult.getPurchase_retented())) {
                    if (loginResult.getPurchase_retented().equals("1")) {
                        FusionCommonSdk.getInstance().FusionUploadEventType(activity, FusionCreateUploadData.createUploadData("deposit_purchase2", user_id));
                        MonitorManage.getInstance().collectDepositPurchase2(activity);
                    }
                }
            }
        });

    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Builds the JSON the game receives on login. If the server names a different channel than
     * this subclass, channelVersion is reported as "1.0"; a missing f_channel falls back to this
     * channel's name. Extra entries returned by the verify listener are merged last and replace
     * base keys with the same name. The method then starts the heartbeat, posts the result on the
     * UI thread, and schedules the package check two seconds later.
     */
    private void notifyLoginSuc(ServerLoginResult loginResult, IverifyListener listener) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("user_id", user_id);
        resultMap.put("new_sign", loginResult.getNew_sign());
        resultMap.put("channelId", getChannelId() + "");
        String f_channel = loginResult.getF_channel();
        if (TextUtils.isEmpty(f_channel)) {
            f_channel = getChannelName();
        }
        String channelVersion = getChannelVersion();

        if (!f_channel.equals(getChannelName())) {
            channelVersion = "1.0";
        }
        resultMap.put("channelName", f_channel);
        resultMap.put("channelVersion", channelVersion);
        resultMap.put("packageId", PolymerParams.getInstance().getFusionPackageId());
        resultMap.put("time", loginResult.getTimestamp());
        resultMap.put("guid", loginResult.getGuid());
        resultMap.put("", loginResult.getCp_ext());
        resultMap.put("age", loginResult.getAge());
        resultMap.put("realNameStatus", loginResult.getAdultStatus());
        resultMap.put("isVisitors", loginResult.getIsVisitors());
        Map<String, String> onVerifySuccessSpecialParam = null;
        if (listener != null) {
            onVerifySuccessSpecialParam = listener.onVerifySuccess(loginResult);
        }
        // putAll lets listener-supplied values overwrite the base entries, for example a custom
        // channelName.
        if (listener != null && onVerifySuccessSpecialParam != null) {
            resultMap.putAll(onVerifySuccessSpecialParam);
        }

        final String resultJson = GsonUtil.GsonToString(resultMap);
        LmGameLogger.w(TAG, resultJson + "");

        reportHeart();

        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                globalListener.onLoginSuc(resultJson);
            }
        });

        // The package check is delayed by 2000 ms so it runs after the game has handled its login
        // callback.
        handler.sendEmptyMessageDelayed(TYPE_CHECK_PACKAGE, 2000);
    }

    @Override
    public void logout(Activity activity, boolean isRelogin) {
        if (!hasLogin) {
            LmGameLogger.e(TAG, "");
            return;
        }
        hasLogin = false;
        isEntryGame = false;
        LmGameLogger.i(TAG, "");
        logoutChannel(activity, isRelogin);
        removeHeart();
    }

    @Override
    public void submitData(Activity activity, final FusionUserExtraData params) {
        if (!hasInit) {
            LmGameLogger.e(TAG, "has not init ");
            return;
        }
        final int dataType = params.getDataType();
        // Other data types are not sent to the server here, but they are still stored as
        // roleParams and forwarded to submitChannelData.
        if (dataType == 2 || dataType == 3 || dataType == 4) {
            ThreadManager.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    DataDispatcher.sendData(commonInterface, params, user_id, dataType);
                    if (dataType == 2) {
                        //创角回调接口
                        DataDispatcher.sendData(commonInterface, params, user_id, 4);
                        FusionCommonSdk.getInstance().FusionUploadEventType(activity, FusionCreateUploadData.createUploadData("create_role", user_id, params));
                        // 创角成功上传事件
                        MonitorManage.getInstance().createRole(activity);
                    }
                }
            });
        }


        LmGameLogger.i(TAG, "start submitChannelData!" + dataType);
        this.roleParams = params;
        if (dataType == 3) {
            isEntryGame = true;
            queryGood();
        }
        submitChannelData(activity, params);
    }

    public static void setSdkCallback(SdkCallBack gmSdkcallback) {
        // Stores the callback in a static field, so there is one callback for the whole process
        // and each handlePurchase replaces the previous one.
        JGCallbackManager.sdkCallBack = gmSdkcallback;
    }

    /**
     * Packs a Google Play purchase for server verification and passes it to the main-thread
     * handler, which calls the subclass's DataUtils payChannel. With a current order, price and
     * order id come from mParams. Without one, the product, token and time are read from the
     * purchase's JSON, the price is "0", and the server and role fields come from roleParams.
     */
    private void verifyServiceToken(Purchase purchase) {//把购买凭证交给渠道向服务器端进行验证
        Message message = new Message();
        message.what = TYPE_PAY_CHANNEL;
        DataUtils dataUtils = new DataUtils();
        dataUtils.setPurchase(purchase);
        dataUtils.setCommonInterface(commonInterface);
        if (mParams != null) {
            dataUtils.setProductId(mParams.getProductId());
            dataUtils.setPrice(mParams.getTotalPrice() + "");
            dataUtils.setUserId(user_id);

            dataUtils.setOrderId(mParams.getFusionOrder().getOrder_id());
            dataUtils.setPurchaseToken(purchase.getPurchaseToken());
            dataUtils.setPurchaseTime(purchase.getPurchaseTime() + "");
        } else {

            try {
                // The purchase JSON must contain productId, purchaseToken and purchaseTime; a
                // missing key throws JSONException and leaves the remaining setters unapplied.
                JSONObject purchaseString = new JSONObject(purchase.getOriginalJson());

                String productId = purchaseString.getString("productId");
                String purchaseToken = purchaseString.getString("purchaseToken");
                String purchaseTime = purchaseString.getString("purchaseTime");
                dataUtils.setPrice("0");
                dataUtils.setOrderId("");
                dataUtils.setPurchaseToken(purchaseToken);
                dataUtils.setProductId(productId);
                dataUtils.setPurchaseTime(purchaseTime);

                dataUtils.setUserId(user_id);

                dataUtils.setServeId(roleParams.getServerId());
                dataUtils.setServerName(roleParams.getServerName());
                dataUtils.setRoleId(roleParams.getRoleId());
                dataUtils.setRoleName(roleParams.getRoleName());
                dataUtils.setRoleLevel(roleParams.getRoleLevel() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        message.obj = dataUtils;
        handler.sendMessage(message);
    }

    private void handlePurchase(final Purchase purchase) {  // 处理购买凭证
        verifyServiceToken(purchase);
        setSdkCallback(new SdkCallBack() {

            @Override
            public void callback(int code, String desc) {
                if (code == 251001) {
                    reportOrder(activity, purchase.getAccountIdentifiers().getObfuscatedAccountId(), mParams);
                    isGetGooglePlayCallBack = false;
                }
            }
        });
    }

    /**
     * Consumes the purchase token so that the same in-app product can be bought again. On OK it
     * reports the order to the channel; any other result calls the method again with the same
     * purchase.
     */
    public void consumeGood(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //消耗成功，可发放商品
                    LmGameLogger.e("onConsumeResponse_success:" + purchaseToken);
                    reportOrder(activity, purchase.getAccountIdentifiers().getObfuscatedAccountId(), mParams);
                } else {
                    LmGameLogger.e("onConsumeResponse_fail:" + purchaseToken);
                    consumeGood(purchase);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 根据待处理订单的透传信息(订单号, 金额)重建支付参数
     */
    public FusionPayParams dealPeningCall(Purchase purchase) {
        FusionPayParams fusionPayParams = new FusionPayParams();
        fusionPayParams.setProductId(purchase.getProducts().get(0));
        fusionPayParams.setTotalPrice(Integer.parseInt(purchase.getAccountIdentifiers().getObfuscatedProfileId()));
        fusionPayParams.setNafOrder(new BaseOrderId());
        fusionPayParams.getFusionOrder().setOrder_id(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        return fusionPayParams;
    }


    /**
     * Builds a details query for exactly one in-app product, using the product id from the pay
     * params.
     */
    public QueryProductDetailsParams getProduct(FusionPayParams fusionPayParams) {
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        // In order to use queryProductDetailsAsync,
                                        // you must set ProductId and ProductType.
                                        .setProductId(fusionPayParams.getProductId())
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        )
                )
                .build();
        return queryProductDetailsParams;
    }


    /**
     * 查询商品详情, 成功后发起购买流程
     *
     * @param fusionPayParams
     */
    public void searchGood(final FusionPayParams fusionPayParams) {
        LmGameLogger.e("searchGood");
        QueryProductDetailsParams queryProductDetailsParams = getProduct(fusionPayParams);
        LmGameLogger.i(fusionPayParams.getProductId() + "");
        if (!mIsServiceConnected) {
            return;
        }
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        // check billingResult
                        // process returned productDetailsList
                        LmGameLogger.i("onProductDetailsResponse：" + billingResult.getResponseCode());
                        LmGameLogger.i("onProductDetailsResponse：" + billingResult.getDebugMessage());
                        LmGameLogger.i("onProductDetailsResponse：" + productDetailsList);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            launchBillingFlow(productDetailsList, fusionPayParams);
                        } else {
                            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

    }

    /**
     * Used when the product-details feature is reported unsupported. It launches a flow from
     * legacy SkuDetails while still attaching the order id and price, so dealPeningCall and
     * handlePurchase can read them back.
     */
    void launchOldBillingFlow(FusionPayParams fusionPayParams, SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(fusionPayParams.getFusionOrder().getOrder_id())
                        .setObfuscatedProfileId(fusionPayParams.getTotalPrice() + "")
                        .build());
    }

    /**
     * 开始购买流程
     *
     * @param productDetailsList
     */
    public void launchBillingFlow(List<ProductDetails> productDetailsList, FusionPayParams fusionPayParams) {
        if (!productDetailsList.isEmpty()) {
            for (ProductDetails productDetail : productDetailsList) {
                // Reads the one-time offer details, which exist for in-app products as queried by
                // getProduct.
                LmGameLogger.e("product:" + productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice() + "," +
                        productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + "," + productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                LmGameLogger.e("productDetail:" + productDetail);
                String selectedOfferToken = "";
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetail)
                                        .setOfferToken(selectedOfferToken)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(fusionPayParams.getFusionOrder().getOrder_id())//透传到 Google Play 回调，用于 Google Play 订单与CP订单对应。
                        .setObfuscatedProfileId(fusionPayParams.getTotalPrice() + "")
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                BillingResult launchBillingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                // A launch failure is only logged; the result for the game comes through
                // purchasesUpdatedListener.
                if (launchBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LmGameLogger.i(launchBillingResult.getResponseCode() + "," + "," + launchBillingResult.getDebugMessage());
                }
            }
        }
    }

    @Override
    public void onResume(final Activity activity) {
        LmGameLogger.i("-----check-----");

        if (billingClient == null) {
            return;
        }
        if (!billingClient.isReady()) {
            return;
        }
        if (!isEntryGame) {
            return;
        }
        if (isGetGooglePlayCallBack) {
            return;
        }
        queryGood();

    }

    /**
     * Lists owned in-app purchases. Purchased ones go to handlePurchase for verification. Pending
     * ones have their parameters rebuilt and their purchase flow started again through searchGood.
     * A non-OK result or an empty list does nothing.
     */
    public void queryGood() {
        //登录查询购买记录
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                LmGameLogger.e("onQueryPurchasesResponse:" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }

                if (purchases.size() != 0) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {    //处于PURCHASED状态
                            handlePurchase(purchase);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {//处于PENDING状态

                            LmGameLogger.e("onQueryPurchasesResponse:Purchase.PurchaseState.PENDING");
                            if (purchase != null) {
                                searchGood(dealPeningCall(purchase));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the billing client only once, and only when an activity is stored. The client is
     * built with pending purchases enabled, so PENDING states can appear later. A connection is
     * started only while the client is not ready, and a failed setup or a disconnect calls
     * retryBillingServiceConnection.
     */
    public void connectBillingClient() {
        if (billingClient == null && activity != null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        if (null != billingClient && !billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    LmGameLogger.e("Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mIsServiceConnected = true;
                    } else {
                        mIsServiceConnected = false;
                        retryBillingServiceConnection();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    mIsServiceConnected = false;
                    retryBillingServiceConnection();
                }
            });
        }
    }

    public void retryBillingServiceConnection() {
        // The counter and success flag are one-element arrays because the anonymous listener can
        // only capture effectively final locals. The loop ends once a setup succeeds or more than
        // maxTries failures are counted, for example when tries reaches 4.
        int maxTries = 3;
        final int[] tries = {0};
        final boolean[] isConnectionEstablished = {false};
        do {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    tries[0]++;
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isConnectionEstablished[0] = true;
                        LmGameLogger.e("Billing connection retry succeeded.");
                    } else {
                        tries[0]++;
                        LmGameLogger.e("Billing connection retry failed:" + billingResult.getResponseCode() + ";msg:" + billingResult.getDebugMessage());
                    }
                }
            });
        } while (tries[0] <= maxTries && !isConnectionEstablished[0]);
    }

    /**
     * The user id is set only when someone is logged in, and the role fields only when pay params
     * are supplied.
     */
    private FusionUploadEventData createUploadData(String eventName, FusionPayParams fusionPayParams, String eventValue) {
        FusionUploadEventData uploadData = new FusionUploadEventData();
        if (!TextUtils.isEmpty(user_id))
            uploadData.setUserId(user_id);
        uploadData.setEventName(eventName);
        uploadData.setEventValue(eventValue);
        if (fusionPayParams != null) {

            uploadData.setServerId(fusionPayParams.getServerId());
            uploadData.setServerName(fusionPayParams.getServerName());
            uploadData.setRoleName(fusionPayParams.getRoleName());
            uploadData.setRoleId(fusionPayParams.getRoleId());
            uploadData.setRoleLevel(fusionPayParams.getRoleLevel());
        }
        return uploadData;
    }


    /**
     * Receives the results of purchase flows. The callback flag is set first so onResume holds
     * off. A cancel reports a pay failure to the game with the current order id. A disconnect
     * triggers a reconnect. An already-owned item is re-queried so its purchase gets verified.
     * Successful purchases go to handlePurchase, and pending ones start their flow again.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            isGetGooglePlayCallBack = true;
            LmGameLogger.e("onPurchasesUpdated:" + billingResult.getResponseCode());
            LmGameLogger.e("onPurchasesUpdated:" + billingClient.getConnectionState());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    LmGameLogger.e("onPurchasesUpdated:BillingClient.BillingResponseCode.USER_CANCELED," + billingClient.getConnectionState());
                    MyPayListener myPayListener = new MyPayListener(mParams.getOrderId());
                    myPayListener.onPayFail("USER_CANCELED");
                    //用户取消了购买
                    isPaying = false;
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    LmGameLogger.e("onPurchasesUpdated:BillingClient.BillingResponseCode.ERROR," + billingClient.getConnectionState());
                    isPaying = false;
                    retryBillingServiceConnection();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    //已购商品
                    isPaying = false;
                    queryGood();

                }

                return;
            }
            for (Purchase purchase : purchases) {
                // The values 1 and 2 are Purchase.PurchaseState PURCHASED and PENDING, the same
                // states queryGood matches by name.
                if (purchase.getPurchaseState() == 1) {
                    handlePurchase(purchase);
                    isPaying = false;
                } else if (purchase.getPurchaseState() == 2) {
                    LmGameLogger.e("onQueryPurchasesResponse:Purchase.PurchaseState.PENDING");
                    if (purchase != null) {
                        searchGood(dealPeningCall(purchase));
                    }
                }
            }


        }
    };
    /**
     * Blocks a second pay while one is running. It is cleared on every early return in pay, by
     * both MyPayListener callbacks, and by cancel, disconnect, already-owned and purchased
     * updates.
     */
    private boolean isPaying = false;

    /**
     * Builds the H5 pay URL for an order. The signature is the MD5 of uid, server id, server name,
     * role id, callback info, notify URL and timestamp, followed by the platform key. The map is
     * then serialised to JSON and encrypted with a 16-character key derived from the current time
     * in seconds. That same seconds value is also appended to the URL.
     */
    public String get_url(FusionPayParams par) {
        Map<String, String> map = PolymerApiUtil.getHeadInfo(this);
        map.put("uid", getUser_id());
        map.put("server_id", par.getServerId());
        map.put("server_name", par.getServerName());
        map.put("role_id", par.getRoleId());
        map.put("user_name", par.getRoleName());
        map.put("", par.getTotalPrice() + "");
        map.put("callback_info", par.getFusionOrder().getOrder_id());
        map.put("app_package", PolymerParams.getInstance().getFusionGameName());
        map.put("app_name", PolymerParams.getInstance().getFusionGameName());
        map.put("device", PhoneInfo.getInstance(FusionCommonSdk.getInstance().getContext()).deviceInfo);
        map.put("platform", getChannelVersion());
        map.put("system_language", PhoneInfo.getInstance(FusionCommonSdk.getInstance().getContext()).lang);
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("sdk", "android");
        map.put("", par.getOrderId());
        map.put("game_id", PolymerParams.getInstance().getFusionPfGameId());
        map.put("is_majia", "0");

        String url = PolymerUrls.getInstance().getUrl(3, "notify", "jiugong");
        map.put("notify_url", url);
        // Only the listed fields enter the signature, in this exact order. Changing the order or
        // adding a field changes the hash.
        String sign = MD5Provider.md5string(
                map.get("uid") + map.get("server_id")
                        + map.get("server_name") + map.get("role_id")
                        + map.get("callback_info") + map.get("notify_url") + map.get("timestamp") + PolymerParams.getInstance().getNafPfKey());
        map.put("sign", sign);
        String json = GsonUtil.GsonToString(map);
        LmGameLogger.d("lmgame_sdk", json + "");
        String tme = System.currentTimeMillis() / 1000 + "";
        String time_md5 = MD5Provider.md5string(tme);
        // tempstr ends up as eight copies of the hash. Taking every fifth character stops at 16
        // characters, at indices 0 through 75. So any hash of at least ten characters yields a
        // full 16-character key, and a shorter one yields a shorter key.
        String tempstr = time_md5 + time_md5;
        tempstr = tempstr + tempstr + tempstr + tempstr;
        String newStr = new String();
        for (int i = 0, temp = tempstr.length(); i <= temp - 1; i += 5) {
            if (newStr.length() < 16) {
                newStr += tempstr.charAt(i);

            } else {
                break;
            }
        }
        String encrypted = Encryption.encrypt(json, newStr);
        StringBuffer stringBuffer = new StringBuffer();
        String tmp = PolymerUrls.getInstance().getUrl(5, "", "");
        stringBuffer.append(tmp).append("" + encrypted)
                .append("" + tme);
        return stringBuffer.toString();
    }

    @Override
    public final void pay(final Activity activity, final FusionPayParams params) {
        if (isPaying) {
            return;
        }
        isPaying = true;
        queryGood();
        if (!hasInit) {
            UIUtil.toastShortOnMain(activity, "");
            LmGameLogger.d(TAG, "");
            isPaying = false;
            return;
        }
        if (!hasLogin) {
            UIUtil.toastShortOnMain(activity, "");
            LmGameLogger.d(TAG, "");
            isPaying = false;
            return;
        }

        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("", GsonUtil.GsonToString(getChannelOrderSpecialParam(params)));
                paramMap.put("user_id", user_id);
                paramMap.put("server_id", params.getServerId());
                paramMap.put("server_name", params.getServerName());
                paramMap.put("role_id", params.getRoleId());
                paramMap.put("role_name", params.getRoleName());
                paramMap.put("role_level", params.getRoleLevel() + "");
                paramMap.put("amount", params.getTotalPrice() + "");
                paramMap.put("notify_url", params.getCallBackUrl());
                paramMap.put("callback_info", params.getExtension());
                paramMap.put("cp_product_id", params.getProductId());
                String url1 = PolymerUrls.getInstance().getUrl(3, "pay", "make_order");
                // The response is parsed into the subclass's order type from getOrderClass. A null
                // response or a non-zero code clears isPaying and stops, and the code is shown as
                // a toast.
                IOrder iorder = PolymerApiUtil.postNafCommonApi(commonInterface, url1, paramMap, getOrderClass());

                if (iorder == null) {
                    isPaying = false;
                    return;
                }
                if (iorder.getCode() != 0) {
                    LmGameLogger.e(TAG, iorder.getCode() + "");
                    UIUtil.toastShortOnMain(activity, iorder.getCode() + "");
                    isPaying = false;
                    return;
                }
                LmGameLogger.i(TAG, "order:" + iorder);
                params.setNafOrder(iorder);
                String h5PayUrl = get_url(params);
                params.setH5PayUrl(h5PayUrl);
                // mParams is replaced only after the order exists, so purchase callbacks from this
                // point on use the new order.
                mParams = params;
                if (iorder != null && !TextUtils.isEmpty(iorder.getData().getD()) && !TextUtils.isEmpty(iorder.getData().getD())) {
                    try {
                        // All four getString calls run before any setter, so a missing key, such
                        // as chmethod, throws JSONException and neither the product id nor the
                        // order sign is applied.
                        JSONObject jsonObject = new JSONObject(iorder.getData().getD());
                        String productId = jsonObject.getString("product_id");
                        String orderSign = jsonObject.getString("order_sign");
                        jsonObject.getString("order_id");
                        jsonObject.getString("chmethod");
                        params.setProductId(productId);
                        params.getFusionOrder().setOrder_sign(orderSign);
                        LmGameLogger.e(productId + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                FusionCommonSdk.getInstance().FusionUploadEventType(activity, FusionCreateUploadData.createUploadData("add_to_payment", user_id, params));

                // The monitor receives the total price divided by 100 using integer division, so
                // 699 is reported as 6.
                MonitorManage.getInstance().collectAddPayment(activity, "", params.getProductName(), params.getProductId(), 1, System.currentTimeMillis() + "", "google_play", "", params.getTotalPrice() / 100);
                BillingResult billingResult = billingClient.isFeatureSupported("bbb");
                // When billing is disconnected, a reconnect is started and the game is told at
                // once that this payment failed. The supported-feature check is consulted only
                // while connected: an unsupported result reports a pay_fail event and uses the
                // legacy SKU flow, and any other result uses the product-details flow.
                if (!mIsServiceConnected) {
                    connectBillingClient();//重新连接Google服务;
                    new MyPayListener(params.getOrderId()).onPayFail("SERVICE_DISCONNECTED");
                } else {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        //上传谷歌支付失败
                        FusionCommonSdk.getInstance().FusionUploadEventType(activity, createUploadData("pay_fail", params, "BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED"));
                        querySkuDetailsAsync(params);
                    } else {
                        searchGood(params);
                    }
                }
            }
        });
    }

    /**
     * Legacy SKU query for the single product id. A flow is launched only for details whose SKU
     * matches exactly; no match or a failed query launches nothing.
     */
    void querySkuDetailsAsync(final FusionPayParams payParams) {
        List<String> skuList = new ArrayList<>();
        skuList.add(payParams.getProductId());

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (payParams.getProductId().equals(skuDetails.getSku())) {
                                    launchOldBillingFlow(payParams, skuDetails);//开启购买流程
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 获取支付的订单
     *
     * @return
     */
    protected Class<? extends IOrder> getOrderClass() {
        // Subclasses can override this to parse make_order responses into a richer IOrder type.
        return BaseOrderId.class;
    }

    /**
     * 获取支付下单时需要添加的额外参数
     *
     * @return
     */
    protected Map<String, String> getChannelOrderSpecialParam(FusionPayParams params) {
        // Subclasses can return channel-specific order fields. The default null is serialised by
        // Gson into the order request.
        return null;
    }

    /**
     * 调用渠道退出
     */
    @Override
    public void exit(final Activity activity) {
        dialogListener exitListener = new dialogListener() {

            @Override
            public void clickConfirm() {
                hasLogin = false;
                isEntryGame = false;
                LmGameLogger.d(TAG, "");
                UIUtil.runUI(activity, new Runnable() {

                    @Override
                    public void run() {
                        globalListener.onExit();
                    }
                });
            }

            @Override
            public void clickCancel() {
                LmGameLogger.d(TAG, "点击了取消退出");
            }

            @Override
            public void onDismiss() {
                LmGameLogger.d(TAG, "退出对话框消失");
            }
        };
        if (!hasInit || !exitChannel(activity, exitListener)) {
            LmGameLogger.d(TAG, "exitNormal");
            String titleText = activity.getString(getStringId(activity, "jgov_string_exit_game_title"));
            String actionText = activity.getString(getStringId(activity, "jgov_string_exit_game_actionText"));
            String cancelText = activity.getString(getStringId(activity, "jgov_string_exit_game_cancelText"));
            new NoticeDialog(activity, titleText, cancelText, actionText, exitListener).show(3);
        }
    }

    public static int getStringId(Context context, String resName) {
        // Looks up a string resource by name in the app's package. Resources.getIdentifier returns
        // 0 when the name does not exist, and getString then throws Resources.NotFoundException.
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    /**
     * Set only by a code-1 restriction and assigned nowhere else. Once set, login is refused for
     * the rest of this object's life.
     */
    boolean hasLimit = false;
    /**
     * Restriction result from the package check. Code 1 shows the message, or a default text, then
     * blocks login and logs the game out. Code 2 kills the process at once. Other codes are
     * ignored.
     */
    SubPackageController.Listener subControllerlistener = new SubPackageController.Listener() {
        @Override
        public void onRestrict(int code, String msg) {
            if (code == 1) {
                if (TextUtils.isEmpty(msg)) {
                    UIUtil.toastShortOnMain(activity, "游戏异常，请咨询开发商...");
                } else {
                    UIUtil.toastShortOnMain(activity, msg);
                }
                hasLimit = true;
                hasLogin = false;
                isEntryGame = false;
                if (globalListener != null) {
                    // Called directly, on whatever thread the controller reports from, not posted
                    // to the UI thread.
                    globalListener.onLogout(false);
                }

            } else if (code == 2) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    };

    @Override
    public String getGamePackageId() {
        return PolymerParams.getInstance().getFusionPackageId();
    }

    @Override
    public String getModuleName() {
        return this.moduleName;
    }

    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * 实名信息check
     *
     * @param activity
     * @param usercheck_real_info
     */
    @Override
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo usercheck_real_info) {

    }

    @Override
    public void uploadAccountTimes(Activity activity, long times) {
    }

    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback realNameCallback) {

    }

    /**
     * Every heartbeat posts the current user id to the forbids endpoint on a pool thread. The
     * response's data holds an encrypted payload and a timestamp. The key is derived from the
     * timestamp's doubled MD5 through getEncKey, with the last 13 characters dropped before
     * decryption. A decrypted code of 1001 logs the user out from this background thread.
     */
    private void checkAccountStatus() {
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Map<String, String> refreshMap = new HashMap<String, String>();
                refreshMap.put("user_id", getUser_id());
                Log.e(TAG, "checkAccountStatus");
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "user", "forbids");
                String result = PolymerApiUtil.postNafDataApi(commonInterface, url, refreshMap);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String data = dataObject.getString("");
                        String ts = dataObject.getString("");
                        String tsMD5 = MD5Provider.md5string(ts);
                        String key = PolymerApiUtil.getEncKey(tsMD5 + tsMD5, System.currentTimeMillis() + "");
                        // The key is cut by 13 characters before decryption, so the same cut must
                        // be kept if the key derivation changes.
                        String dataResult = Encryption.decrypt(data, key.substring(0, key.length() - 13));
                        Log.e(TAG, dataResult);
                        JSONObject jsonObjectDecrypt = new JSONObject(dataResult);
                        int code = jsonObjectDecrypt.getInt("code");
                        if (code == 1001) {
                            logout(activity, false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传在线时长
     */
    protected void uploadOnlineTimes() {
        Log.e(TAG, "uploadMonitorLog");
        Map<String, String> refreshMap = new HashMap<String, String>();
        refreshMap.put("user_id", getUser_id());
        refreshMap.put("game_id", PolymerParams.getInstance().getFusionGameId());
        String url = PolymerUrls.getInstance().getUrl("", "user", "user_online_time");
        String result = PolymerApiUtil.postNafDataApi(commonInterface, url, refreshMap);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String data = dataObject.getString("");
                String ts = dataObject.getString("");
                String tsMD5 = MD5Provider.md5string(ts);
                String key = PolymerApiUtil.getEncKey(tsMD5 + tsMD5, System.currentTimeMillis() + "");
                String dataResult = Encryption.decrypt(data, key.substring(0, key.length() - 13));
                Log.e(TAG, dataResult);
                JSONObject jsonObjectDecrypt = new JSONObject(dataResult);
                int code = jsonObjectDecrypt.getInt("code");
                if (code == 1001) {
                    logout(activity, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传log
     *
     * @param paramMap
     */
    protected void uploadMonitorLog(Map<String, String> paramMap) {
        // Posts the log map synchronously on the calling thread, tagged with the channel name and
        // version.
        Log.e(TAG, "uploadMonitorLog");
        String tmp = new String(Base64.decode(new String(new char[]{}), 0));
        PolymerApiUtil.postNafCommonApi(getChannelName(), getChannelVersion(), tmp, paramMap, LogStatus.class);
    }

    /**
     * 渠道上传log
     *
     * @param paramMap
     */
    protected void uploadMonitorChannel(Map<String, String> paramMap) {
        Log.e(TAG, "uploadMonitorChannel");
        String tmp = new String(Base64.decode(new String(new char[]{}), 0));
        Log.e(TAG, "uploadMonitorChannel url=" + tmp);
        PolymerApiUtil.postNafCommonApi(getChannelName(), getChannelVersion(), tmp, paramMap, LogStatus.class);
    }

    /**
     * 上报游戏活动
     *
     * @param paramMap
     */
    protected void uploadMonitorActivity(Map<String, String> paramMap) {
        Log.e(TAG, "uploadMonitorActivity");
        String tmp = new String(Base64.decode(new String(new char[]{}), 0));
        Log.e(TAG, "uploadMonitorActivity url=" + tmp);
        PolymerApiUtil.postNafCommonApi(getChannelName(), getChannelVersion(), tmp, paramMap, LogStatus.class);
    }

    /**
     * 二次确认订单结果
     *
     * @param listener
     */
    protected void checkOrderStatus(final String orderId, final BaseListener listener) {
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Map<String, String> refreshMap = new HashMap<String, String>();
                refreshMap.put("order_id", orderId);
                refreshMap.put("game_id", PolymerParams.getInstance().getFusionGameId());
                refreshMap.put("pf_game_id", PolymerParams.getInstance().getFusionPfGameId());
                refreshMap.put("package_id", getGamePackageId());
                refreshMap.put("channel", getChannelName());

                String url = PolymerUrls.getInstance().getUrl(3, "order", "channel_order_query");
                LogStatus result = PolymerApiUtil.postNafCommonApi(commonInterface, url, refreshMap, LogStatus.class);
                if (listener != null) {
                    if (result == null || result.getData() == null || result.getData().getD() == null) {
                        listener.onResult("");
                    } else {
                        listener.onResult(result.getData().getD());
                    }
                }
            }
        });
    }

    /**
     * 检查上报三方监测
     */
    protected void checkStatisticsSDK() {
        // Reports first-open events, then sends the stored first-install flag to the activation
        // check. Any equal_date in the reply is saved and passed to initStatisticsSdkType. The
        // flag is set to "0" at the end whatever the server replied, so a fresh install sends
        // newadd 1 once and 0 afterwards.
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 首次启动上传事件
                FusionCommonSdk.getInstance().FusionUploadEventType(activity, FusionCreateUploadData.createUploadData("first_open", ""));
                MonitorManage.getInstance().collectFirstOpen(activity);
                String iFirstInstall = SharePreferencesUtil.getString(activity, "new_add", "1"); //首装
                LmGameLogger.v(TAG, iFirstInstall + "-->   iFirstInstall");
                Map<String, String> refreshMap = new HashMap<String, String>();
                refreshMap.put("newadd", iFirstInstall);
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "check", "active");
                LogStatus result = PolymerApiUtil.postNafCommonApi(commonInterface, url, refreshMap, LogStatus.class);
                if (result != null) {
                    try {
                        if (result.getData() != null && result.getData().getD() != null) {
                            JSONObject equal_date_js = new JSONObject(result.getData().getD());
                            if (equal_date_js.has("equal_date")) {
                                int openUpData = equal_date_js.getInt("equal_date");
                                LmGameLogger.v("lmgame_sdk", "openUpData:" + openUpData);
                                SharePreferencesUtil.setString(activity, "open_updata", openUpData + "");
                                initStatisticsSdkType(openUpData);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                SharePreferencesUtil.setString(activity, "new_add", "0"); //非首装
            }
        });
    }

    /**
     * 渠道初始化失败
     */
    protected final void channelInitFail(final String msg) {
        // Final, so every failure path reaches the game the same way. On the main thread it calls
        // initFailed directly; from other threads it posts the call to the UI thread.
        final String ret;
        if (TextUtils.isEmpty(msg)) {
            ret = "";
        } else {
            ret = msg;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (globalListener != null) {
                globalListener.initFailed(ret);
            }
        } else {
            UIUtil.runUI(activity, new Runnable() {


                @Override

                public void run() {

                    if (globalListener != null) {

                        globalListener.initFailed(ret);
                    }
                }
            });
        }
    }

    /**
     * 上传角色在线时长
     *
     * @param roleData 角色信息
     */
    protected void uploadOnlineTimes(final FusionUserExtraData roleData) {
        // Posts the role and server ids to the total_time endpoint on a pool thread. The decrypted
        // reply is passed to changeLogo without checking any code.
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Log.e("lmgame_sdk", "uploadMonitorLog");
                Map<String, String> refreshMap = new HashMap<String, String>();
                refreshMap.put("user_id", getUser_id());
                refreshMap.put("game_id", PolymerParams.getInstance().getFusionGameId());
                refreshMap.put("role_id", roleData.getRoleId());
                refreshMap.put("server_id", roleData.getServerId());
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "role", "total_time");
                String result = PolymerApiUtil.postNafDataApi(commonInterface, url, refreshMap);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String data = dataObject.getString("");
                        String ts = dataObject.getString("");
                        String tsMD5 = MD5Provider.md5string(ts);
                        String key = PolymerApiUtil.getEncKey(tsMD5 + tsMD5, System.currentTimeMillis() + "");
                        String dataResult = Encryption.decrypt(data, key.substring(0, key.length() - 13));
                        Log.e("fusion_lm_sdk", dataResult);
                        JSONObject jsonObjectDecrypt = new JSONObject(dataResult);
                        changeLogo(jsonObjectDecrypt.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 渠道初始化成功
     *
     * @param param 渠道初始化成功后所返回的特殊参数
     */
    protected final void channelInitSuccess(final Map<String, String> param) {
        // An alternative to initListener for subclasses: it starts the same server init that
        // initSuc does.
        connectServer();
    }

    /**
     * 渠道登陆成功
     *
     * @param params 渠道登录成功后返回的特殊参数
     */
    protected final void channelLoginSuccess(final Map<String, String> params) {
        // Only logs. Server verification runs when the subclass calls onLoginSuc on the
        // loginStateListener.
        LmGameLogger.i(TAG, "渠道登录成功,开始验证...");
    }

    /**
     * 渠道登陆失败
     */
    protected final void channelLoginFail() {

    }

    /**
     * 渠道支付成功
     */
    protected final void channelPaySuccess() {

    }

    /**
     * 渠道支付失败
     */
    protected final void channelPayFail() {

    }

    /**
     * 通知渠道订单信息
     *
     * @param orderID
     * @param param
     */
    protected abstract void reportOrder(Activity activity, String orderID, FusionPayParams param);

    /**
     * Receives the decrypted online-time reply from each role heartbeat, on a pool thread.
     */
    protected abstract void changeLogo(String s);

    /**
     * 获取baseurl
     *
     * @return
     */
    protected final String getBaseUrl() {
        // Returns the base URL that PolymerUrls holds for the TYPE_RHA type.
        return PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_RHA).toString();
    }

    protected abstract void onCreate(Application application);

    /**
     * 渠道初始化
     *
     * @param activity 运行环境
     * @param listener 初始化回调
     */
    protected abstract void initChannel(Activity activity, initListener listener);

    /**
     * 渠道登陆
     *
     * @param activity 运行环境
     * @param listener 登录回调
     */
    protected abstract void loginChannel(Activity activity, loginStateListener listener);

    /**
     * 渠道登出
     *
     * @param activity 运行环境
     */
    protected abstract void logoutChannel(Activity activity, boolean isRelogin);

    /**
     * 退出接口
     *
     * @param activity
     * @param exitListener
     * @return false:不用通过sdk判断, 直接在SDK中弹框. true:通过sdk实现
     */
    protected abstract boolean exitChannel(final Activity activity, final dialogListener exitListener);

    /**
     * 渠道上报用户信息
     *
     * @param activity 运行环境
     * @param params
     */
    protected abstract void submitChannelData(Activity activity, FusionUserExtraData params);

    /**
     * 上报事件使用
     *
     * @param activity 运行环境
     * @param params
     */
    protected abstract void uploadEventDataFusion(Activity activity, FusionUploadEventData params);

    /**
     * 渠道调用发起充值
     *
     * @param activity   运行环境
     * @param params     插入参数
     * @param plistener  支付回调
     */
    protected abstract void payChannel(Activity activity, FusionPayParams params, payListener plistener);

    /**
     * Called on the main thread by the handler with a packed Google Play purchase, so the subclass
     * can verify it and report through the listener.
     */
    protected abstract void payChannel(Activity activity, DataUtils dataUtils, payListener plistener);


    @Override
    public void uploadEventData(Activity activity, FusionUploadEventData params) {
        if (!hasInit) {
            LmGameLogger.e(TAG, "has not init ");
            return;
        }
        uploadEventDataFusion(activity, params);
    }

    /**
     * Bridges subclass pay results to the game. Both callbacks clear isPaying and post a JSON
     * message to the UI thread holding this order id and the channel's text.
     */
    private class MyPayListener implements payListener {
        private String orderId;

        public MyPayListener(String orderId) {
            this.orderId = orderId;
        }

        public MyPayListener() {
        }

        @Override
        public void onPaySuc(final String msg) {
            LmGameLogger.w(TAG, msg + "");
            isPaying = false;
            UIUtil.runUI(activity, new Runnable() {

                @Override
                public void run() {
                    globalListener.onPaySuc(getRmsg(msg));
                }
            });
        }

        @Override
        public void onPayFail(final String msg) {
            LmGameLogger.w(TAG, msg + "");
            isPaying = false;
            UIUtil.runUI(activity, new Runnable() {

                @Override
                public void run() {
                    globalListener.onPayFail(getRmsg(msg));
                }
            });
        }

        protected String getRmsg(String ext) {
            final JSONObject jsonObject = new JSONObject();
            try {
                // With the no-argument constructor orderId is null, and JSONObject.put with a null
                // value leaves the key out, so the game's JSON has no orderId entry.
                jsonObject.put("orderId", orderId);
                jsonObject.put("", ext);
            } catch (Exception e) {
                LmGameLogger.Ex(TAG, e);
            }
            return jsonObject.toString();
        }
    }

}
