/*
 * Acts as a single shared entry point between the game and the channel SDK: one lazily created
 * instance holds a channel module and a last-known context. onApplicationCreate builds the channel
 * module, and only in the main process, so it must run before FusionInit and the other business
 * calls. Each business call checks that module, logs and returns when it is null, and otherwise
 * delegates to it and writes an SdkFileUtil marker for the call. Activity and application
 * lifecycle callbacks go straight to FusionPlatformLifecycle. optcApi reaches channel-specific
 * methods by reflection.
 */
package fusion.lm.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import fusion.lm.communal.bean.CheckRealNameInfo;
import fusion.lm.communal.primary.listenercallbacks.RealNameCallback;
import fusion.lm.communal.utils.CrashHandler;
import fusion.lm.communal.utils.various.CommonUtil;
import fusion.lm.communal.utils.various.DevicesUtils;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.PhoneInfo;
import fusion.lm.communal.utils.various.SdkFileUtil;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.module.ModuleFactory;

import java.lang.reflect.Method;

/**
 * SDK代理类
 *
 */
public class FusionCommonSdk {

    /**
     * Log tag shared by the android Log calls and the LmGameLogger calls below.
     */
    private static final String TAG = "lmgame_sdk";
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread cannot
     * see the reference before the object is fully built.
     */
    private volatile static FusionCommonSdk instance = null;

    /**
     * Assigned only in onApplicationCreate, so it stays null in non-main processes and before that
     * call; every delegating method guards against null.
     */
    private CommonInterface channelModule;

    /**
     * Last known context, overwritten by onApplicationAttachBaseContextInApplication,
     * onApplicationCreate, FusionInit, onPause and onResume; getContext returns null if none of
     * these has run yet.
     */
    private Context context;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static FusionCommonSdk getInstance() {
        if (instance == null) {
            synchronized (FusionCommonSdk.class) {
                if (instance == null) {
                    instance = new FusionCommonSdk();
                }
            }
        }
        return instance;
    }

    private FusionCommonSdk() {
    }

    /**
     * sdk初始化调用，检查sdk信息及初始化渠道
     *
     * @param act
     */
    public void FusionInit(Activity act, FusionsdkListener listener) {
        // A null activity or listener only logs and returns, so the caller gets no initFailed
        // callback in these cases.
        if (act == null) {
            Log.e(TAG, "FusionCommonSdk -> init, activity 参数为空!");
            return;
        }

        if (listener == null) {
            Log.e(TAG, "FusionCommonSdk -> init listener 参数为空!");
            return;
        }
        // The context is stored before the module check, so it is set even when init then fails.
        context = act.getApplicationContext();

        // The only failure reported through the listener: the module is missing because
        // onApplicationCreate has not run in this process or the factory returned null.
        if (channelModule == null) {
            listener.initFailed("拉起 渠道sdk失败");
            return;
        }
        // Here the marker is written before delegating; exit, pay, checkRealNameInfo,
        // uploadAccountTimes and onGetRealNameInfo write theirs after the module call.
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_INIT, act);
        channelModule.initModule(act, listener);
    }

    /**
     * FusionExit
     * 退出接口调用
     */
    public void FusionExit(Activity act) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> exit,channelModule == null");
            return;
        }
        // Exit is handed to the channel first, and the SDK_EXIT marker is written afterwards.
        channelModule.exit(act);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_EXIT, act);
    }

    /**
     * FusionLogin
     * 登录接口调用
     */
    public void FusionLogin(Activity act) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> login,channelModule == null");
            return;
        }
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_LOGIN, act);
        channelModule.login(act);
    }

    /**
     * FusionLogout
     * 登出/账号注销调用
     */
    public void FusionLogout(Activity act, boolean changeUser) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> logout,channelModule == null");
            return;
        }
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_LOGOUT, act);
        channelModule.logout(act, changeUser);
    }

    /**
     * FusionSubmitData
     * 数据采集接口调用
     *
     * @param data 游戏数据
     */
    public void FusionSubmitData(Activity act, FusionUserExtraData data) {
        // Data is checked before the module, so a null argument is logged even when no module
        // exists.
        if (data == null) {
            Log.e(TAG, "FusionCommonSdk -> submitData,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> submitExtraData,channelModule == null");
            return;
        }
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_COLLECT_DATA, act);
        channelModule.submitData(act, data);
    }

    /**
     * FusionUploadEventType
     * 上传游戏数据接口调用
     *
     * @param data 游戏数据
     */
    public void FusionUploadEventType(Activity act, FusionUploadEventData data) {
        // Same guard order as FusionSubmitData: a null event is rejected before the module is
        // looked at.
        if (data == null) {
            Log.e(TAG, "FusionCommonSdk -> uploadData,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> uploadData,channelModule == null");
            return;
        }

        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_UPLOAD_EVENT_TYPE, act);

        channelModule.uploadEventData(act, data);
    }

    /**
     * FusionPay
     * 支付调用
     *
     * @param params 支付参数
     */
    public void FusionPay(Activity act, FusionPayParams params) {
        // Params are checked only for null here; FusionPayParams.verify is not called on this
        // path.
        if (params == null) {
            Log.e(TAG, "FusionCommonSdk -> pay,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> pay,channelModule == null");
            return;
        }
        channelModule.pay(act, params);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_PAY, act);
    }

    /**
     * getChannelId
     *
     * @return channelID
     */
    public int getChannelId() {
        // Without a module the caller gets 0 instead of a channel id.
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> getChannelId,channelModule == null");
            return 0;
        }
        return channelModule.getChannelId();
    }

    /**
     * getChannelName
     *
     * @return 渠道名
     */
    public String getChannelName() {
        // Falls back to an empty name; the version and package getters below fall back to "0".
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> getChannelName,channelModule == null");
            return "";
        }
        return channelModule.getChannelName();
    }

    /**
     * 获取渠道version
     *
     * @return 渠道版本
     */
    public String getChannelVersion() {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getChannelVersion();
    }

    /**
     * 获取包名信息
     *
     * @return 包名ID
     */
    public String getPackageId() {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getGamePackageId();
    }

    /**
     * Only an Activity context is accepted; an application context throws a checked Exception,
     * which callers must catch.
     */
    public String getUtma(Context context) throws Exception {
        if (context instanceof Activity) {
            PhoneInfo phoneInfo = PhoneInfo.getInstance(context);
            return phoneInfo.generateUtma();
        } else {
            throw new Exception("FusionCommonSdk -> getUtma,context 不是一个Activity对象");
        }
    }


    /**
     * 实名认证查询
     *
     * @param act 传入activity
     */
    public void checkRealNameInfo(Activity act, CheckRealNameInfo info) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> checkRealNameInfo,channelModule == null");
            return;
        }
        channelModule.checkRealNameInfo(act, info);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_CHECK_REAL_NAME_INFO, act);
    }

    /**
     * 上传使用时长接口
     *
     * @param times 时长
     */
    public void uploadAccountTimes(Activity act, long times) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> uploadAccountTimes,channelModule == null");
            return;
        }
        channelModule.uploadAccountTimes(act, times);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_UPLOAD_ACCOUNT_TIMES, act);
    }

    /**
     * 监听 实名认证 监听回调
     *
     * @param act      传入activity
     * @param callBack 回调接口
     */
    public void onGetRealNameInfo(Activity act, RealNameCallback callBack) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> onGetRealNameInfo,channelModule == null");
            return;
        }
        channelModule.onGetRealNameInfo(act, callBack);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_GET_REAL_NAME_INFO, act);
    }

    /**
     * Invoke in the application attachBaseContext
     *
     * @param application
     * @param base
     */
    public void onApplicationAttachBaseContextInApplication(Application application, Context base) {
        // Runs before Application.onCreate, so the base context becomes the stored context until
        // onApplicationCreate replaces it.
        context = base;
        FusionPlatformLifecycle.getInstance().onApplicationAttachBaseContext(application, base);
    }


    /**
     * Invoke in the application onCreate; only runs in the main process
     *
     * @param application
     */
    public void onApplicationCreate(Application application) {
        // The process name is compared with the package name, so a secondary process such as
        // "pkg:remote" returns here and never creates a channel module.
        if (!application.getPackageName().equals(CommonUtil.getCurrentProcessName(application))) {
            return;
        }
        CrashHandler.getInstance().init(application);
        DevicesUtils.initAdid(application);
        context = application.getApplicationContext();
        // The only place channelModule is set; all the business methods depend on this having run.
        channelModule = ModuleFactory.getInstance()
                .getChannelModule(application);
        // Lifecycle setup runs after the module exists.
        FusionPlatformLifecycle.getInstance().onApplicationCreate(application);
        // Facebook debug mode is turned off, while app-event logging behavior is still added.
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /**
     * the method invoke when application Configuration Changed
     *
     * @param application
     * @param newConfig
     */
    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        FusionPlatformLifecycle.getInstance().onApplicationConfigurationChanged(application, newConfig);
    }

    /**
     * the method invoke when application Terminate
     */
    public void onApplicationTerminate(Application application) {
        FusionPlatformLifecycle.getInstance().onTerminate(application);
    }


    /**
     * onActivityResult
     *
     * @param act
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        FusionPlatformLifecycle.getInstance().onActivityResult(act, requestCode, resultCode, data);
    }


    /**
     * onBackPressed
     *
     * @param act
     */
    public void onBackPressed(Activity act) {
        FusionPlatformLifecycle.getInstance().onBackPressed(act);
    }


    /**
     * onConfigurationChanged
     *
     * @param act
     * @param newConfig
     */
    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        // The only forwarder that drops null arguments instead of passing them on.
        if (act == null || newConfig == null) {
            return;
        }
        FusionPlatformLifecycle.getInstance().onConfigurationChanged(act, newConfig);
    }


    /**
     * onStart
     *
     * @param act
     */
    public void onStart(Activity act) {
        FusionPlatformLifecycle.getInstance().onStart(act);
    }


    /**
     * onPause invoke in the Activity onPause
     *
     * @param act
     */
    public void onPause(Activity act) {
        FusionPlatformLifecycle.getInstance().onPause(act);
        // onPause and onResume both refresh the stored context from the current activity's
        // application context.
        context = act.getApplicationContext();
    }


    /**
     * onResume invoke in the Activity onResume
     *
     * @param act
     */
    public void onResume(Activity act) {
        FusionPlatformLifecycle.getInstance().onResume(act);
        context = act.getApplicationContext();
    }

    /**
     * onNewIntent invoke in the Activity onNewIntent
     *
     * @param act
     * @param newIntent
     */
    public void onNewIntent(Activity act, Intent newIntent) {
        FusionPlatformLifecycle.getInstance().onNewIntent(act, newIntent);
    }

    /**
     * onRequestPermissionsResult
     *
     * @param act
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        FusionPlatformLifecycle.getInstance().onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }


    /**
     * onStop
     *
     * @param act
     */
    public void onStop(Activity act) {
        FusionPlatformLifecycle.getInstance().onStop(act);
    }


    /**
     * onDestroy
     *
     * @param act
     */
    public void onDestroy(Activity act) {
        FusionPlatformLifecycle.getInstance().onDestroy(act);
    }


    /**
     * onRestart
     *
     * @param act
     */
    public void onRestart(Activity act) {
        FusionPlatformLifecycle.getInstance().onRestart(act);
    }


    /**
     * onWindowFocusChanged
     *
     * @param act
     * @param hasFocus
     */
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        FusionPlatformLifecycle.getInstance().onWindowFocusChanged(act, hasFocus);
    }



    /**
     * onSaveInstanceState
     *
     * @param act
     * @param outState
     */
    public void onSaveInstanceState(Activity act, Bundle outState) {
        FusionPlatformLifecycle.getInstance().onSaveInstanceState(act, outState);
    }


    /**
     * onRestoreInstanceState
     *
     * @param act
     * @param savedInstanceState
     */
    public void onRestoreInstanceState(Activity act, Bundle savedInstanceState) {
        FusionPlatformLifecycle.getInstance().onRestoreInstanceState(act, savedInstanceState);
    }

    /**
     * getcontext
     *
     */
    public Context getContext() {
        return context;
    }

    /**
     * 通过反射调用渠道模块中名为 type 的特殊方法
     */
    public void optcApi(String type, String params) {
        // Does nothing when no module exists.
        if (channelModule != null) {
            try {
                // The class is loaded by the module's reported name, and a public one-argument
                // String method named by type is looked up; for type "foo" the call becomes
                // foo(params) on channelModule, with the return value discarded.
                Class clz = Class.forName(channelModule.getModuleName());
                Method method = clz.getMethod(type, String.class);
                method.invoke(channelModule, params);
            } catch (Exception e) {
                LmGameLogger.e(TAG, "执行渠道特殊api异常");
                LmGameLogger.Ex(TAG, e);
            }
        }
    }
}
