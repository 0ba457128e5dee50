/*
 * Bridges the host game framework to the account, payment and statistics SDKs by overriding the
 * framework's lifecycle and channel hooks. onCreate runs first: it loads packaging parameters and
 * reads a manifest flag that decides whether the statistics SDK starts at once or is deferred.
 * initChannel then records the activity, initializes SdkCenterManager with screen and game data,
 * and registers a broadcast receiver. initChannel must run before any method that reads mActivity.
 * Login, logout, role data and the receiver together keep the floating view and the hasEnterGame
 * flag in step. Event uploads, order reports and exit forward their results to MonitorManage.
 */
package cn.lm.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;

import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.apiAndCallback.CommonCallBack;
import cn.lm.sdk.apiAndCallback.ExitCallback;
import cn.lm.sdk.apiAndCallback.InitCallback;
import cn.lm.sdk.apiAndCallback.LoginCallback;
import cn.lm.sdk.apiAndCallback.SdkCallBack;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.ui.apple.AppleUtils;
import cn.lm.sdk.ui.facebook.FaceBookUtils;
import cn.lm.sdk.ui.floatView.FlyingBall;
import cn.lm.sdk.ui.google.GoogleUtils;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.SynDataService;

import com.valtato.monitor.lmsdk.MonitorManage;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;

import fusion.lm.communal.JGCallbackManager;
import fusion.lm.communal.ReleaseSwitch;
import fusion.lm.communal.bean.ServerLoginResult;
import fusion.lm.communal.element.FusionChaActivity;
import fusion.lm.communal.primary.PolymerChannelSdk;
import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.primary.listenercallbacks.IverifyListener;
import fusion.lm.communal.primary.listenercallbacks.RealNameCallback;
import fusion.lm.communal.primary.listenercallbacks.dialogListener;
import fusion.lm.communal.primary.listenercallbacks.initListener;
import fusion.lm.communal.primary.listenercallbacks.loginStateListener;
import fusion.lm.communal.primary.listenercallbacks.payListener;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.DataUtils;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.CommonUtil;
import fusion.lm.communal.utils.various.GsonUtil;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.PermissionHelper;
import fusion.lm.communal.utils.various.SharePreferencesUtil;
import fusion.lm.means.callback.ActivityCallback;
import fusion.lm.means.callback.ApplicationCallback;
import fusion.lm.means.callback.ICommonCallBack;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionCreateUploadData;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUploadEventData;
import fusion.lm.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete subclasses must supply getNotifyUrl, which becomes notify_url in the signed pay
 * payload, and getPackageChannelInfo, which onCreate reads for plan, platform-name and package
 * overrides.
 */
public abstract class GameSdk extends PolymerChannelSdk implements ApplicationCallback, ActivityCallback {



    /**
     * Assigned only in initChannel. getLandscape, logoutChannel, changeLogo, getPayUrl, onDestroy
     * and the receiver all read it, so they depend on initChannel having run first.
     */
    private Activity mActivity;
    private Application mApplication;
    private ChangeUserReceiver changeUserReceiver;
    /**
     * Read from manifest metadata in onCreate, with false as the default. When true, statistics
     * SDK activation is gated by the stored "open_updata" value and by initStatisticsSdkType.
     */
    private boolean delayedActivation;
    /**
     * The login-state listener from the most recent loginChannel call. logoutChannel and
     * ChangeUserReceiver use it to report logouts, and both skip the report while it is still
     * null.
     */
    private loginStateListener listener;
    /**
     * Set from the login callback on success. The deprecated payChannel uses it as the payer uid,
     * and collectLogin and collectRegister report it.
     */
    private String userId;
    /**
     * Becomes true when role data of type 3 is submitted. It is reset to false on logout and on a
     * change-user broadcast.
     */
    private boolean hasEnterGame;
    private String orderId;


    @Override
    protected void initChannel(Activity activity, final initListener initListener) {


        mActivity = activity;
        // The default display's size feeds the floating-view start position passed to
        // SdkCenterManager.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if(display!= null){
            display.getSize(size);
        }else {
            // If there is no display, both coordinates fall back to 0 instead of leaving Point's
            // defaults undefined in meaning.
            size.x = 0;
            size.y = 0;
        }
        FileUtil.initCacheDirPath(activity);
        LongMaoinitInfo iniInfo = new LongMaoinitInfo();
        iniInfo.setFromId(PolymerParams.getInstance().getFusionPackageId());
        iniInfo.setGameId(PolymerParams.getInstance().getFusionPfGameId());
        iniInfo.setGameName(PolymerParams.getInstance().getFusionGameName());
        iniInfo.setPlanId(PolymerParams.getInstance().getTf_planId());

        // getLandscape reads orientation from mActivity, which is why mActivity is assigned above
        // before this call.
        iniInfo.setLandS(getLandscape(activity));
        iniInfo.setxLocation(size.x);
        // The view starts at the right edge and vertical middle. For example, a 1080x2400 display
        // gives x=1080 and y=1200.
        iniInfo.setyLocation(size.y/2);


        SdkCenterManager sdkCenterManager = SdkCenterManager.getInstance();

        sdkCenterManager.setDebuggable(ReleaseSwitch.SHOW_LOG);
        // Only code 0 counts as success. Any other code reaches initFailed with the message, and
        // the empty-string prefix turns a null message into the text "null".
        sdkCenterManager.init(activity, iniInfo, new InitCallback() {
            @Override
            public void callback(int code, String msg) {
                LmGameLogger.d(TAG, "code:" + code + " msg:" + msg);
                if (code == 0) {
                    initListener.initSuc(null);
                }else {
                    initListener.initFailed("" + msg);
                }
            }
        });
        // getChannelName also writes the channel name into PolymerParams as a side effect.
        SdkCenterManager.getInstance().setChannelName(getChannelName());
        changeUserReceiver = new ChangeUserReceiver();
        // One receiver listens for two actions, but onReceive acts only on the change-user action.
        // Pay-action broadcasts arrive and are ignored.
        IntentFilter intentFilter = new IntentFilter("cn.lm.change.user");
        intentFilter.addAction("cn.lm.sdk.pay.action");
        // From API 33 a dynamically registered receiver must declare whether it is exported. This
        // one is registered as not exported to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(changeUserReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(changeUserReceiver, intentFilter);
        }
        // When real-name verification finishes, the data is forwarded to globalListener with
        // result code 5.
        SdkCenterManager.getInstance().setCommonSdkCallBack(new CommonCallBack() {


            @Override
            public void realNameOnFinish(String data) {
                globalListener.onResult(5,data);
            }
        });
        /*
        * 统计sdk
        * */
        MonitorManage.getInstance().onLaunchApp(activity);
    }


    @Override
    public void initStatisticsSdkType(int status) {
        /**
         * 延迟激活开启且 status 为 1 时，初始化统计sdk并执行 onResume
         */
        LmGameLogger.v("lmgame_sdk", "initStatisticsSdkType status :"+status+" sdk延迟激活开关："+delayedActivation);


        // Runs only in delayed mode, and only when status is 1. Any other status, or immediate
        // mode, leaves the statistics SDK untouched. This completes the deferred start set up in
        // onCreate.
        if (delayedActivation&& status ==1) {

            // For the "yxzu" platform name, onCreate has already initialized in immediate mode, so
            // the init is not repeated here.
            if (!PolymerParams.getInstance().getTf_pfname().equals("yxzu")){
                MonitorManage.getInstance().collectInit(mApplication,getChannelName(),getChannelVersion(),false);
            }
            // The resume event is sent directly because the host activity's onResume has probably
            // already passed.
            MonitorManage.getInstance().onResume(mActivity);
        }

    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void uploadAccountTimes(Activity activity,long times) {

        // The upload result code and description go unchanged to globalListener, if one is set.
        SdkCallBack sdkCallBack = new SdkCallBack() {
            @Override
            public void callback(int code, String desc) {
                //时长上报数据
                if (globalListener != null){
                    globalListener.onResult(code, desc);
                }
            }
        };
        // The user id comes from the parent class's getUser_id(), not from the userId field set at
        // login.
        SdkCenterManager.getInstance().uploadAccountTimes(activity,getUser_id(), PolymerParams.getInstance().getFusionPfGameId(),times,sdkCallBack);
    }


    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
       /* *
         * 详解： 在前后台切换，onPause 会被执行
        * */
        MonitorManage.getInstance().onPause(activity);

        LmGameLogger.d(TAG, "onPause");
    }
    @Override
    public void onResume(Activity activity) {
        // The parent's onResume runs before the statistics SDK is told about the resume.
        super.onResume(activity);
        LmGameLogger.d(TAG, "onResume");

        // In immediate mode every resume is forwarded to the statistics SDK.
        if (!delayedActivation) {
            LmGameLogger.d(TAG, "onResume 正常激活媒体sdk");
            MonitorManage.getInstance().onResume( activity);

        } else {
            // In delayed mode a resume is forwarded only when the stored "open_updata" value is
            // exactly "1". An empty or "0" value suppresses it until initStatisticsSdkType runs.
            String openUP = SharePreferencesUtil.getString(activity, "open_updata", "");
            if (openUP.equals("1")){
                MonitorManage.getInstance().onResume( activity);
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 1110 are handed to PermissionHelper. Results for any other
        // request code are dropped.
        if (requestCode == 1110) {
            PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        LmGameLogger.d(TAG, "onDestroy");
        try {
            // All cleanup is inside one try block. If unregistering throws, for example because
            // the receiver was never registered, the later release and preference steps are
            // skipped and the exception is only logged.
            activity.unregisterReceiver(changeUserReceiver);
            SdkCenterManager.getInstance().DoRelease(activity);
            // The default preferences are opened through mActivity, so this depends on initChannel
            // having set it.
            SharedPreferences mGlobalPreference = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = mGlobalPreference.edit();
            // Clearing "sdk_uid" with a synchronous commit means the next launch does not see the
            // previous user's id.
            editor.putString("sdk_uid", "");
            editor.commit();
        } catch (Exception e) {
            LmGameLogger.Ex(TAG, e);
        }
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    protected void uploadEventDataFusion(final Activity activity, final FusionUploadEventData params) {

        String eventName = params.getEventName();
        // A level suffix is appended, so level 30 becomes "rolelevel30". Level 25 fails the
        // multiple-of-ten check below and returns before any request is sent.
        if (eventName.equals("rolelevel")) {
            eventName = (eventName + params.getRoleLevel());
            if (params.getRoleLevel() % 10 != 0) {
                LmGameLogger.e("请传入10的整数倍");
                return;
            }
        } else if (eventName.equals("vip_level")) {
            // A VIP level of 3 produces the event name "vip_level3". No restriction on the value
            // applies here.
            eventName = (eventName + params.getVipLevel());
        }

        String userId = params.getUserId();

        // With a non-empty user id the event is uploaded with that id, and on success it is also
        // reported to the statistics SDK. Otherwise the else branch uploads it without a user and
        // only logs the outcome.
        if (!TextUtils.isEmpty(eventName) && userId != null && !TextUtils.isEmpty(userId)) {

            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(activity).uploadEvent(params, userId, eventName), new ResponseListener<String>() {
                @Override
                public void onResponse(final String response) {

                    // An empty body is silently ignored: nothing is logged and no statistics call
                    // is made.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when "code" is missing. The catch below logs
                        // that, so no statistics call is made.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // The switch uses the raw event name from params, not the suffixed
                            // eventName. That lets "rolelevel30" and "vip_level3" still match
                            // their cases.
                            switch (params.getEventName()) {
                                case "get_married":
                                    LmGameLogger.i("事件上报成功,eventName::" + "get_married");
                                    MonitorManage.getInstance()
                                            .collectGetMarried(activity,  params.getServerId() , params.getRoleName() , params.getRoleId() , params.getServerName() , params.getRoleLevel() , 0 , params.getVipLevel() , params.getFighting() , params.getGuild_name() , params.getGuild_id());

                                    break;
                                case "join_the_alliance":
                                    LmGameLogger.i("事件上报成功,eventName::" + "join_the_alliance");
                                    MonitorManage.getInstance()
                                            .collectJoinAlliance(activity,  params.getServerId() , params.getRoleName() , params.getRoleId() , params.getServerName() , params.getRoleLevel() , 0 , params.getVipLevel() , params.getFighting() , params.getGuild_name() , params.getGuild_id());
                                    break;
                                case "rolelevel":
                                    if (params.getRoleLevel() % 10 != 0) {
                                        LmGameLogger.e("请传入10的整数倍");
                                        return;
                                    }
                                    // Reports the level-up with category 5 and passes 0 for
                                    // fighting power and an empty extra string.
                                    LmGameLogger.i("事件上报成功,eventName::" + "rolelevel" + params.getRoleLevel());
                                    /** =======================角色升级事件======================*
                                     *
                                     * 详解：  角色升级事件  monitor.collectLevel( 游戏类别 , 用户的游戏角色id  ,
                                     * 游戏角色名称 , 大区id  ,  大区名称 ,  游戏角色等级, 游戏角
                                     * 色战斗力 ,其他补充）
                                     * 说明：  游戏角色正常升级后上传  5=角色升级游戏类别
                                     */
                                    MonitorManage.getInstance()
                                            .collectLevel(activity, 5, params.getRoleId(), params.getRoleName(), params.getServerId(), params.getServerName(), params.getRoleLevel(), 0L, "");

                                    break;
                                case "tutorialCompletion":
                                    LmGameLogger.i("事件上报成功,eventName::" + "tutorialCompletion");

                                    // The pass count is sent as a string, along with the success
                                    // flag true and the event's own value.
                                    MonitorManage.getInstance().collectTutorialCompletion(activity, true, params.getCustomsPass() + "", params.getEventValue());
                                    break;
                                case "vip_level":
                                    LmGameLogger.i("事件上报成功,eventName::" + "vip_level");

                                    MonitorManage.getInstance()
                                            .collectVipLevel(activity,   params.getServerId() , params.getRoleName() , params.getRoleId() , params.getServerName() , params.getRoleLevel() , 0 , params.getVipLevel() , params.getFighting() , params.getGuild_name() , params.getGuild_id());
                                    break;
                                // Purchase and first-deposit events are only logged here. Their
                                // statistics calls are made in reportOrder instead.
                                case "purchase":
                                    LmGameLogger.i("事件上报成功,eventName::" + "purchase");
                                    break;
                                case "first_time_deposit":
                                    LmGameLogger.i("事件上报成功,eventName::" + "first_time_deposit");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            LmGameLogger.e("事件上报失败");
                        }
                    } catch (JSONException e) {
                        // A malformed response is printed and logged, and it ends processing for
                        // this event.
                        e.printStackTrace();
                        LmGameLogger.e(e.getMessage());
                    }

                }
            }, new ResponseErrorListener() {
                @Override
                public void onErrorResponse(Exception error) {
                    LmGameLogger.e(error.getMessage());
                }
            });
        } else {
            // Without a user id the upload happens only if the event name is non-empty. Success
            // and failure are both just logged.
            if (!TextUtils.isEmpty(eventName)) {
                // The anonymous listener captures a final copy because eventName was reassigned
                // above.
                final String finalEventName = eventName;
                HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(activity).uploadEvent(params, eventName), new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                LmGameLogger.e("事件上报成功,eventName:" + finalEventName);
                            } else {
                                LmGameLogger.e("事件上报失败,eventName:" + finalEventName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LmGameLogger.e(e.getMessage());
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        LmGameLogger.e(error.getMessage());
                    }
                });
            }
        }
    }

    public abstract String getNotifyUrl();

    @Override
    protected void loginChannel(final Activity activity, final loginStateListener listener) {
        // The listener is stored so that later logouts, from logoutChannel or a change-user
        // broadcast, can be reported through it.
        this.listener = listener;
        LmGameLogger.d(TAG, "listener:"+listener +" loginChannel:");
       /* *
        *
        * 详解： 游戏启动后，udid 第一次调用registOrLogin（）接口的时机。
        * */
        ApiClient.getInstance(activity).userRegLog("", 1);

        // The login view delivers its result through this callback. Only code 0 proceeds to
        // reporting and verification.
        SdkCenterManager.getInstance().showloginView(activity, new LoginCallback() {
            @Override
            public void callback(int code, String userid, String timer, String sign, String message, int age,int realNameStatus,int isVisitors) {
                LmGameLogger.d(TAG, "code:" + code + " userid:" + userid + " timer:" + timer + " sign:" + sign);
                if (code == 0) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // The userId field is updated only on success, so a failed attempt keeps the
                    // previous value.
                    userId = userid;

                    /**游戏登录成功事件上报 login_in
                     */
                    FusionCommonSdk.getInstance().FusionUploadEventType(activity, FusionCreateUploadData.createUploadData("login_in", userid));
                    /*
                    * 调用： monitor.collectLogin(登陆方式, 用户的id)
                    * */

                    String mode = "zhanghao";
                    // Maps the session's login-mode number to a label for collectLogin. Modes 0 to
                    // 4 have labels, and any other value keeps the initial "zhanghao".
                    switch (CallbackResultService.mSession.mode){
                        case 0:
                            mode = "zhanghao";
                            break;
                        case 1:
                            mode = "email";
                            break;
                        case 2:
                            mode = "google";
                            break;
                        case 3:
                            mode = "facebook";
                            break;
                        case 4:
                            mode = "app_store";
                            break;
                            default:
                                break;
                    }


                    MonitorManage.getInstance().collectLogin(mode ,userId);


                    // These entries are handed to the framework's login flow. Numeric values are
                    // turned into strings, and "game_id" is the fusion game id, not the platform
                    // game id used elsewhere.
                    hashMap.put("realNameStatus",String.valueOf(realNameStatus));
                    hashMap.put("age",String.valueOf(age));
                    hashMap.put("uid", userid);
                    hashMap.put("time", timer);
                    hashMap.put("sign", sign);
                    hashMap.put("channel", getChannelName());
                    hashMap.put("game_id", PolymerParams.getInstance().getFusionGameId());
                    hashMap.put("isVisitors",""+isVisitors);
                    // The framework calls onVerifySuccess after its own server check of the login
                    // data.
                    listener.onLoginSuc(hashMap, new IverifyListener() {
                        @Override
                        public Map<String, String> onVerifySuccess(ServerLoginResult loginResult) {
                            // The auto-login flag is set on every verified login, whether or not
                            // ext carries extra entries.
                            CommonUtil.setHasBeenAutoLogined(true);
                            Map<String, String> map = loginResult.getExt();
                            // Only a non-empty ext map can mark a new account. A login without
                            // extras reports nothing further.
                            if (!map.isEmpty()) {
                                /*
                                * 移动端注册上报 register
                                * */
                                LmGameLogger.d(TAG, "具有特殊参数 :" + map);
                                String type = map.get("type");
                                // Registration is reported only when the "type" entry equals
                                // "registerAndLogin". It is reported under the session id, and
                                // collectRegister receives the same mode label as at login.
                                if (type.equals("registerAndLogin")) {

                                    LmGameLogger.d(TAG, "register");
                                    FusionCommonSdk.getInstance().FusionUploadEventType(activity, FusionCreateUploadData.createUploadData("register", CallbackResultService.mSession.sessionId));
                                    String mode = "zhanghao";
                                    switch (CallbackResultService.mSession.mode){
                                        case 0:
                                            mode = "zhanghao";
                                            break;
                                        case 1:
                                            mode = "email";
                                            break;
                                        case 2:
                                            mode = "google";
                                            break;
                                        case 3:
                                            mode = "facebook";
                                            break;
                                        case 4:
                                            mode = "app_store";
                                            break;
                                        default:
                                            break;
                                    }
                                    /*
                                     * 新注册的帐号信息上报
                                     * 调用：  monitor.collectRegister(注册方式, 用户的id)
                                     * */

                                    MonitorManage.getInstance().collectRegister(mode, userId);
                                }
                            }

                            // No extra parameters are returned to the framework after
                            // verification.
                            return null;
                        }
                    });
                } else {
                    // Failure text combines the callback code and message, for example "code:2
                    // message:cancel".
                    listener.onLoginFailed("code:" + code + " message:" + message);
                }
            }
        });
    }

    @Override
    protected void logoutChannel(Activity activity,boolean isRelogin) {
        // Hides the floating view on mActivity, not on the activity passed in, and clears
        // hasEnterGame before the listener is notified.
        SdkCenterManager.getInstance().controlFlowView(mActivity, false);
        hasEnterGame = false;
        if (listener != null) {
            listener.onLogout(isRelogin);
        }
        // Third-party login bindings are dropped after the listener is told, so the next login
        // starts unbound.
        GoogleUtils.getInstance().logoutUnbindGoogleLogin();
        FaceBookUtils.getInstance().logoutUnbindFaceBookLogin();
        AppleUtils.getInstance().logoutAppleLogin();
    }



    @Override
    protected void submitChannelData(Activity activity, FusionUserExtraData params) {
        // Role data is always forwarded first. A null params reaches SdkCenterManager before the
        // null check below.
        SdkCenterManager.getInstance().submitRoleData(activity, params);
        // Data type 3 marks entering the game: only then is the floating view shown and
        // hasEnterGame set.
        if (params != null && params.getDataType() == 3) {
            hasEnterGame = true;
            SdkCenterManager.getInstance().controlFlowView(activity, true);
        }

    }

    @Override
    protected void changeLogo(String data) {
        LmGameLogger.d("changeLogo="+data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString with a "" default means any missing logo key becomes an empty string
            // rather than keeping its previous value.
            CallbackResultService.initResult.light_logo = jsonObject.optString("light_logo","");//logo浅色
            CallbackResultService.initResult.dark_logo = jsonObject.optString("dark_logo","");//logo深色
            CallbackResultService.initResult.login_logo = jsonObject.optString("login_logo","");//登录界面logo
            CallbackResultService.initResult.left_logo = jsonObject.optString("left_logo","");//提示框icon（左边）
            CallbackResultService.initResult.right_logo = jsonObject.optString("right_logo","");//提示框icon（右边）

            // The floating ball reloads from the shared initResult so it picks up the new logo
            // fields.
            FlyingBall.getInstance().reload(mActivity, CallbackResultService.initResult);
        } catch (JSONException e) {
            // The JSONObject constructor fails before any field is assigned, so invalid input
            // leaves all logos unchanged.
            e.printStackTrace();

        }

    }


    @Deprecated
    @Override
    protected void payChannel(final Activity activity, FusionPayParams params, final payListener listener) {
        // Fills a PayInfo from the order parameters. The caller's order id goes into callbackInfo
        // and the fusion order id into order_id.
        PayInfo payInfo = new PayInfo();
        payInfo.setUid(userId);
        payInfo.setAmount(params.getTotalPrice());
        payInfo.setCallbackInfo(params.getOrderId());
        payInfo.setServerId(""+params.getServerId());
        payInfo.setServerName(params.getServerName());
        payInfo.setRoleId(params.getRoleId());
        payInfo.setRoleName(params.getRoleName());
        payInfo.setTimestamp(""+System.currentTimeMillis());
        payInfo.setOrder_id(params.getFusionOrder().getOrder_id());

        // getPayUrl signs and encrypts the data, and the result is stored back on payInfo.
        String payUrl = getPayUrl(payInfo);
        LmGameLogger.d(TAG, "url:" + payUrl);
        payInfo.setPayUrl(payUrl);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected void reportOrder(Activity activity,String orderId,FusionPayParams mParams) {

        SdkCenterManager.getInstance().reportOrder(activity, orderId, new ICommonCallBack() {
            @Override
            public void onSuccess(int code, String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int firstCharge = jsonObject.getInt("first_charge");
                    // "money" is read as a string and parsed. A non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    float money = Float.parseFloat(jsonObject.getString("money"));
                    String cp_product_id = jsonObject.getString("cp_product_id");
                    int charge = jsonObject.getInt("charge");
                    LmGameLogger.e("准备上报");
                    // Nothing is reported unless "charge" is 1.
                    if(charge == 1 ){
                        LmGameLogger.i("进行充值上报");
                        // first_charge 0 reports a regular purchase and 1 reports a first deposit.
                        // Any other value reports nothing. Each report goes both to the statistics
                        // SDK, with fixed store and currency literals, and as a fusion event.
                        if(firstCharge == 0) {
                            LmGameLogger.i("非首充上报");
                            //非首充上报
                            MonitorManage.getInstance().collectPay(activity, "", "", cp_product_id, 1, orderId, "google_play", "USD", money);
                            FusionCommonSdk.getInstance().FusionUploadEventType(activity, FusionCreateUploadData.createUploadData("purchase", CallbackResultService.mSession.sessionId,mParams));
                        }else if(firstCharge == 1 ){
                            LmGameLogger.i("首充上报");
                            //首充上报
                            MonitorManage.getInstance().collectFirstTimeDeposit(activity, "", "", cp_product_id, 1, orderId, "google_play", "USD", money);
                            FusionCommonSdk.getInstance().FusionUploadEventType(activity, FusionCreateUploadData.createUploadData("first_time_deposit", CallbackResultService.mSession.sessionId,mParams));
                        }
                    }

                } catch (JSONException e) {
                    LmGameLogger.e("转换失败，上报失败");
                    // A parse failure is logged and then rethrown unchecked, so it propagates out
                    // of the callback.
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                LmGameLogger.e("code:"+code+",msg:"+msg);
            }
        });
    }

    @Override
    protected void payChannel(final Activity activity, DataUtils params, final payListener listener) {
        // A null params returns without calling the listener, so the caller gets neither success
        // nor failure.
        if (params==null){return;}
        SynDataService.getInstance().synPurchase(activity, params, new ICommonCallBack() {
            @Override
            public void onSuccess(int code, String msg) {
                // On success the raw message is first passed to JGCallbackManager with code
                // 251001, and then the pay listener is told.
                JGCallbackManager.sdkCallBack.callback(251001,msg);

                listener.onPaySuc("支付成功");
            }

            @Override
            public void onFailed(int code, String msg) {
                // The failure code and message are discarded, and the listener only gets a fixed
                // failure text.
                listener.onPayFail("支付失败");

            }
        });

    }



    public String getPayUrl(PayInfo payInfo) {
        // Registers this instance as the common interface for FusionChaActivity before the URL is
        // built.
        FusionChaActivity.setICommonInterface(this);

        // Starts from the framework's header map, which supplies "deviceId", copied below as
        // "device".
        Map<String, String> paramsMap = PolymerApiUtil.getHeadInfo(this);
        /**
         * 支付参数，签名为 md5(uid+server_id+server_name+role_id+callback_info+notify_url+timestamp+app_key)
         */
        paramsMap.put("uid",payInfo.getUid());//用户中心账号id
        paramsMap.put("server_id",payInfo.getServerId()+"");//游戏上配置的服id
        paramsMap.put("server_name",payInfo.getServerName());//游戏上配置的服名字
        paramsMap.put("role_id",payInfo.getRoleId());//游戏中角色Id
        paramsMap.put("user_name",payInfo.getRoleName());//游戏中角色名字
        paramsMap.put("fee",payInfo.getAmount()+"");//支付金额

        // callback_info carries the fusion order id, while cpOrderId carries the caller's order id
        // from callbackInfo.
        paramsMap.put("callback_info",payInfo.getOrder_id());//订单id
        paramsMap.put("cpOrderId",payInfo.getCallbackInfo());
        paramsMap.put("timestamp",payInfo.getTimestamp());// 当前时间戳
        paramsMap.put("sdk","android");// 填android
        paramsMap.put("device",paramsMap.get("deviceId"));// 设备信息
        paramsMap.put("app_name",mActivity.getPackageName());//安卓包名
        paramsMap.put("notify_url",getNotifyUrl());//  服务端回调地址
        paramsMap.put("game_id",PolymerParams.getInstance().getFusionPfGameId());//平台的游戏id
        paramsMap.put("app_key",PolymerParams.getInstance().getFusionAppKey());//平台的key

        // The signed fields, in order, are uid, server_id, server_name, role_id, callback_info,
        // notify_url, timestamp and app_key. Java string concatenation turns any null among them
        // into the text "null".
        String source = paramsMap.get("uid")+paramsMap.get("server_id")+ paramsMap.get("server_name")+ paramsMap.get("role_id")+ paramsMap.get("callback_info")+  paramsMap.get("notify_url")+ paramsMap.get("timestamp")+  paramsMap.get("app_key");
        String sign = MD5Provider.md5string(source);
        paramsMap.put("sign",sign);

        // The whole map, sign included, is serialized to JSON and encrypted below.
        String json = GsonUtil.GsonToString(paramsMap);
        // The key seed is the current time in whole seconds, which is different from the
        // millisecond timestamp inside the payload.
        String time = System.currentTimeMillis()/1000 + "";
        String time_md5 = MD5Provider.md5string(time);
        // If md5string returns 32 characters, doubling gives 64 and quadrupling that gives 256, so
        // the loop below never runs out of characters.
        String tempstr = time_md5 + time_md5;
        tempstr = tempstr + tempstr + tempstr + tempstr;
        // 每隔5个字符取一个，拼出16位密钥
        String newStr = new String();
        // Takes indices 0, 5, 10 and so on, up to 75, for 16 characters. Index 35 of the repeated
        // hash equals index 3, so later picks come from shifted positions in the same hash.
        for (int i = 0; i <= tempstr.length() - 1 && newStr.length() < 16; i += 5) {
            newStr += tempstr.charAt(i);
        }
        // The JSON is encrypted with the 16-character key, and the same seconds value goes out as
        // ts.
        String p = Encryption.encrypt(json, newStr);
        StringBuffer stringBuffer = new StringBuffer();

        String h5_pay = "";
        // With no base URL, h5_pay stays empty and the result starts directly with "&p=".
        if (!TextUtils.isEmpty(PolymerUrls.PARPY_URL)){
            h5_pay = PolymerUrls.PARPY_URL +"/v1/pay?";
        }
        // With a base B the result is B/v1/pay?&p=...&ts=..., with "&" right after "?".
        stringBuffer.append(h5_pay).append("&p="+p).append("&ts="+time);

        return stringBuffer.toString();
    }

    @Override
    protected boolean exitChannel(final Activity activity, final dialogListener listener) {

        // The exit view answers asynchronously. Code 0 confirms the exit and any other code
        // cancels it.
        SdkCenterManager.getInstance().showExitView(activity, new ExitCallback() {
            @Override
            public void onFinish(String msg, int code) {
                LmGameLogger.d(TAG, "code:" + code + " msg:" + msg);
                // The statistics SDK is told about the exit before the listener confirms it.
                if (code == 0) {
                    /*
                    * 详解：  游戏退出
                    * 调用：  Monitor.onExit(activity)
                    * */
                    MonitorManage.getInstance().onExit(activity);
                    listener.clickConfirm();
                }else {
                    listener.clickCancel();
                }
            }
        });
        // Returns true at once, before the user has chosen, to signal that this channel handles
        // the exit dialog itself.
        return true;
    }



    public abstract Map<String, String> getPackageChannelInfo();

    protected boolean getLandscape(Context context) {

        // A null context returns portrait (false). Otherwise the orientation is read from
        // mActivity, not from the context passed in.
        if(null == context){
            return false;
        }

        int orientation = mActivity.getResources().getConfiguration()
                .orientation;

        boolean landscape = false;// 是否横屏
        // Only ORIENTATION_LANDSCAPE counts. Portrait and undefined orientations both give false.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        return landscape;
    }

    @Override
    public int getChannelId() {
        // The channel id is always 0.
        return 0;
    }

    @Override
    public String getChannelName() {
        // Each call writes the fixed name into PolymerParams before returning it.
        String channelName = "jiugong";
        PolymerParams.getInstance().setChannelName(channelName);
        return channelName ;
    }

    @Override
    public String getChannelVersion() {
        // Each call writes the fixed version into PolymerParams before returning it.
        String version = "2.4";
        PolymerParams.getInstance().setChannelVersion(version);
        return version;
    }




    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback callback) {
        // The parent handles the call first, and then the callback, if non-null, gets the
        // real-name state and age from SdkCenterManager.
        super.onGetRealNameInfo(activity, callback);
        if(callback != null) {
            callback.onGetRealNameResult(SdkCenterManager.getInstance().isRealName(), SdkCenterManager.getInstance().getUserAge());
        }
    }

    @Override
    public void onCreate(Application application) {

        // SdkCenterManager gets the application before any channel parameters are read.
        SdkCenterManager.getInstance().onAppCreate(application);
        LmGameLogger.d(TAG, "application  onCreate");


        // A subclass may return null. In that case no parameters are overridden.
        Map<String, String> map = getPackageChannelInfo();
        if (map != null) {
            LmGameLogger.d(TAG, "channelMap getPlan_ID=" + map.get("tf_planid") + "\n getPlan_pfname=" + map.get("tf_pfname") + "\n getPackage_id=" + (map.get("package_id")) + "\n getUser_name=" + (map.get("user_name")));
            String tf_planId = map.get("tf_planid");
            String tf_pfname = map.get("tf_pfname");
            String package_id = map.get("package_id");
            String account = map.get("user_name");
            String password = map.get("password");
            LmGameLogger.d(TAG, "channelMap tf_planId=" + tf_planId + "\n tf_pfname=" + tf_pfname+ "\n package_id"+package_id+"\n account"+ account);
            // Only non-empty values overwrite PolymerParams, so missing keys keep whatever
            // defaults are already set.
            if (tf_planId != null && !TextUtils.isEmpty(tf_planId)) {
                PolymerParams.getInstance().setTf_planId(tf_planId);
            }
            if (tf_pfname != null && !TextUtils.isEmpty(tf_pfname)) {
                PolymerParams.getInstance().setTf_pfname(tf_pfname);
            }
            if (package_id != null && !TextUtils.isEmpty(package_id)) {
                PolymerParams.getInstance().setNaf_package_id(package_id);
            }
            if (account != null && !TextUtils.isEmpty(account) && password != null && !TextUtils.isEmpty(password)) {

            }

        }
        //从Manifest文件中读取是否延迟激活
        delayedActivation = ManifestUtil.getMetaBoolean(application, "fusion_statistics_active", false);
        LmGameLogger.d(TAG, "onCreate put_off_activity=" + delayedActivation);
        // The application is kept for initStatisticsSdkType, which completes a deferred init
        // later.
        mApplication = application;
        // The "yxzu" platform name always initializes in immediate mode, whatever the delayed flag
        // says.
        if (!PolymerParams.getInstance().getTf_pfname().equals("yxzu")){
            if (!delayedActivation) {
                LmGameLogger.d(TAG, "正常激活媒体sdk");
                MonitorManage.getInstance().collectInit(application,getChannelName(),getChannelVersion(),false);
            } else {

                /*
                *   延迟激活：本地 open_updata 为空或为0时以延迟模式初始化统计sdk，否则正常初始化
                * */
                String openUP = SharePreferencesUtil.getString(application, "open_updata", "");
                // For example, a stored value of "1" falls to the else branch and initializes in
                // immediate mode, even though delayed activation is on.
                if (openUP.equals("0")||TextUtils.isEmpty(openUP)){
                    MonitorManage.getInstance().collectInit(application,getChannelName(),getChannelVersion(),true);
                }else {
                    MonitorManage.getInstance().collectInit(application,getChannelName(),getChannelVersion(),false);
                }


            }
        }else {
            MonitorManage.getInstance().collectInit(application,getChannelName(),getChannelVersion(),false);
        }

    }

    @Override
    public void onAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }


    /**
     * Inner class, so it reads and resets the outer listener, hasEnterGame and mActivity directly.
     */
    private class ChangeUserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // intent.getAction() is compared as the receiver, so only the change-user action
            // triggers a logout.
            if (intent.getAction().equals("cn.lm.change.user")) {
                LmGameLogger.d(TAG, "ChangeUserRevice onReceive");
                // Before any login the listener is null, and the broadcast is ignored completely,
                // including the state reset.
                if (listener != null) {
                    // Clears hasEnterGame and reports a logout flagged as relogin, then hides the
                    // floating view on mActivity.
                    hasEnterGame = false;
                    listener.onLogout(true);
                    SdkCenterManager.getInstance().controlFlowView(mActivity, false);
                }
            }
        }
    }


}
