/*
 * Implements the SdkApi entry points a game calls for initialisation, login, account switching,
 * payment, order reporting, real-name and play-time uploads, the floating ball and exit.
 * Initialisation, including the deferred one done at login, runs on a short-lived background
 * HandlerThread and is handed to CallbackResultService. Its static fields (isInit, isLogin,
 * mSession, loginCallBack, chargeCallBack, roleData, commonCallBack) hold the state these methods
 * share with the login screens. Payment is a chain: showChargeView posts a check request, then
 * doPay, chargeLimitCfg and dealNonAgeLimit each either stop at a hint dialog or pass on, and only
 * the last opens the payment page. init must run first, because it stores mContext, fromId and
 * gameId, which later calls reuse.
 */
package cn.lm.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.apiAndCallback.ChargeCallback;
import cn.lm.sdk.apiAndCallback.CommonCallBack;
import cn.lm.sdk.apiAndCallback.ExitCallback;
import cn.lm.sdk.apiAndCallback.InitCallback;
import cn.lm.sdk.apiAndCallback.LoginCallback;
import cn.lm.sdk.apiAndCallback.SdkApi;
import cn.lm.sdk.apiAndCallback.SdkCallBack;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.entry.RoleData;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.ui.BaseHintDialog;
import cn.lm.sdk.ui.HelpDialog;
import cn.lm.sdk.ui.TipsDialog;
import cn.lm.sdk.ui.floatView.FlyingBall;
import cn.lm.sdk.util.DialogHelper;
import cn.lm.sdk.util.SpUtils;
import cn.lm.sdk.util.StrUtil;

import fusion.lm.communal.element.FusionChaActivity;
import fusion.lm.communal.primary.PolymerChannelSdk;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.means.callback.ICommonCallBack;
import fusion.lm.means.module.CommonInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the values captured by init and the one hint dialog currently shown by the payment checks.
 */
public class SdkApiImpl implements SdkApi {

    /**
     * Activity stored by init; the deferred initialisation in showloginView and the request built
     * in checkRealNameInfo both use it.
     */
    private Activity mContext;
    private String fromId;
    private String gameId;
    /**
     * Set to true when the init info reports landscape; nothing here sets it back to false.
     */
    private boolean isLands = false;

    private String gameName;
    private String planId;
    /**
     * One field is shared by every hint dialog. Click handlers read it when clicked, not when
     * created, so they dismiss whichever dialog was assigned most recently.
     */
    BaseHintDialog baseHintDialog = null;
    private CommonInterface commonInterface;

    public void initPluginInApplication(Application application) {

    }


    /**
     * Copies the identifiers out of longMaoinitInfo, then starts the result service and fetches
     * init data off the main thread. The outcome reaches the game only through initCallBack.
     */
    @Override
    public void init(final  Activity context, LongMaoinitInfo longMaoinitInfo, final InitCallback initCallBack) {

        mContext = context;
        this.fromId = longMaoinitInfo.getFromId();
        this.gameId = longMaoinitInfo.getGameId();
        this.gameName = longMaoinitInfo.getGameName();
        this.planId = longMaoinitInfo.getPlanId();
        if (longMaoinitInfo.isLandS()) {
            isLands = true;
        }
        LmGameLogger.d("fromid: " + fromId + "gameID: " + gameId);
        // Called for its side effect of creating the ApiClient bound to this activity before any
        // request needs it.
        ApiClient.getInstance(context);
        // A dedicated background looper keeps the service start and the init request off the UI
        // thread.
        HandlerThread thread = new HandlerThread("game_sdk",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Handler handler = new Handler(thread.getLooper());
        // The runnable reads mContext, fromId and gameId, which are assigned above before the
        // post, so it sees this call's values.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, CallbackResultService.class);
                try {
                    // A finishing activity is skipped so the service is not started from a closing
                    // screen; any exception from startService is printed and the init request
                    // still proceeds.
                    if (!mContext.isFinishing()) {
                        mContext.startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The first argument is false here and true in showloginView's deferred call;
                // CallbackResultService decides what it changes.
                CallbackResultService.getInitData(false, mContext, fromId, gameId, initCallBack);
            }

        });
        // quitSafely lets messages already queued run before the looper stops, so the posted
        // runnable still executes and the thread then ends.
        thread.quitSafely();


    }


    /**
     * Downloads a configuration text and stores it under "float_config_url" in shared preferences;
     * request errors are ignored.
     */
    private void getConfigUtils() {

        HttpRequestManager.getInstance().submitStringHttpRequest("https://sdk.example/yisdk/lm_sdk_conf.json",
                new ResponseListener<String>() {
                    @Override
                    public void onResponse( final  String response) {
                        // An empty body returns early and leaves any previously stored value in
                        // place.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        SpUtils.setStringValue(SdkCenterManager.getInstance().application, "float_config_url", response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                    }
                });
    }

    /**
     * If initialisation has not finished, it is run now behind a non-cancellable progress dialog
     * and login continues only on success; otherwise login starts at once.
     */
    @Override
    public void showloginView( final  Activity activity, final LoginCallback loginCallBack) {

        LmGameLogger.d("showloginView isInit=" + CallbackResultService.isInit);
        if (!CallbackResultService.isInit) {
            final Dialog progressDialog = DialogHelper.
                    showProgress(activity, "正在初始化...", false);
            HandlerThread thread = new HandlerThread("game_sdk",
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the stored mContext, fromId and gameId from init, not the activity
                    // passed to this method.
                    CallbackResultService.getInitData(true, mContext, fromId, gameId, new InitCallback() {
                        @Override
                        public void callback(int code, String message) {
                                progressDialog.dismiss();

                            // Code 0 means initialisation succeeded. Any other code reports login
                            // failure with status 1, null account fields and a fixed message, and
                            // the login screen never opens.
                            if (code == 0) {
                                //初始化成功
                                loginRequest(activity, loginCallBack);
                            } else {
                                //初始化失败
                                loginCallBack.callback(1, null, null, null,
                                        "初始化异常, 无法登陆", 0, 0, 1);
                            }
                        }
                    });
                }
            });
            // Same pattern as init: the queued runnable still runs before the thread exits.
            thread.quitSafely();


        } else {
            loginRequest(activity, loginCallBack);
        }
    }

    /**
     * Prepares the floating ball and logger task, then opens LoginActivity for the result to be
     * delivered through the stored callback.
     */
    private void loginRequest(
             final  Activity activity, LoginCallback loginCallBack) {
        FlyingBall.getInstance().init(activity);
        CallbackResultService.startLoggerTask(activity);
        // Login state is cleared and the callback stored before the activity starts, so
        // LoginActivity finds the new callback and no stale login.
        CallbackResultService.isLogin = false;
        CallbackResultService.loginCallBack = loginCallBack;
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }



    /**
     * Removes the floating ball, clears the session and login flag, and stops the result service.
     * Any exception from these steps is printed and swallowed.
     */
    @Override
    public void DoRelease(Context context) {

        try {
            FlyingBall.getInstance().destroy();
            CallbackResultService.isLogin = false;
            CallbackResultService.mSession = null;
            Intent intent = new Intent(context, CallbackResultService.class);
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showChargeView( final  Activity activity, PayInfo info, final ChargeCallback chargeCallBack) {

        // Stored statically before the request so the callback stays reachable after this method
        // returns.
        CallbackResultService.chargeCallBack = chargeCallBack;
        // Posts a charge check for the amount and uid; the reply is passed unparsed to doPay.
        HttpRequestManager.getInstance()
                .submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                        ApiClient.getInstance(activity).chargeCheck(info.getAmount(), info.getUid()),
                        new ResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {
                                //解析结果
                                doPay(activity, info, response, chargeCallBack);
                            }
                        }, new ResponseErrorListener() {
                            @Override
                            public void onErrorResponse(Exception error) {
                                LmGameLogger.d("showChargeView error:" +
                                        error.getMessage());
                                // Network failures report status 1 with the error message
                                // appended, and only if a callback was given.
                                if (chargeCallBack != null) {
                                    chargeCallBack.callback(1, "支付失败" + error.getMessage());
                                }
                            }
                        }
                );
    }

    /**
     * 订单号和支付状态上报
     * @param activity
     * @param jsonObject
     * @param callback
     */
    @Override
    public void reportOrder( final  Activity activity,String jsonObject,final ICommonCallBack callback) {

        // Normalises the result: success always reaches the caller as code 0 with the message,
        // failure as code 1 with an empty message, whatever codes the client reported.
        ApiClient.getInstance(activity).reportOrderCallBack(jsonObject, new ICommonCallBack() {
            @Override
            public void onSuccess(int code, String msg) {
                callback.onSuccess(0,msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(1,"");
            }
        });
    }

    /**
     * Parses the charge check reply. A non-zero "code" fails the payment with the server's "msg".
     * Otherwise the decrypted body drives the real-name, limit and minor checks in turn.
     */
    private void doPay( final  Activity activity, final PayInfo info,
                        String middleResult, final ChargeCallback chargeCallBack) {
        String result = "";
        try {

            JSONObject object = new JSONObject(middleResult);
            int code = object.getInt("code");
            // Example: a reply with code 3 and msg "x" calls chargeCallBack.callback(1, "x") and
            // stops before decryption.
            if (code != 0) {
                String msg = object.getString("msg");
                //0=成功，其余的都是失败
                chargeCallBack.callback(1, msg);
                return;
            }
            //先解密，需要使用到参数
            result = ApiClient.getInstance(activity).decryptResponseResult(middleResult);
            LmGameLogger.d("decryptResult:" + result);

            final JSONObject jsonObject = new JSONObject(result);
            // Mode 1 shows a blocking dialog with no path to payment. Mode 2 offers continue or
            // fill in details. Any other value goes straight to the limit check.
            int realNameCfg = jsonObject.getInt("charge_real_name_cfg");

            if (realNameCfg == 1) {
                showChargeCheckRealName(activity, 1, null, null);
            } else if (realNameCfg == 2) {
                //充值验证
                showChargeCheckRealName(activity, 2,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //继续支付
                                if (baseHintDialog != null) {
                                    baseHintDialog.dismiss();
                                }
                                // Continuing moves on to the next check with the same decrypted
                                // object, so one reply drives the whole chain.
                                chargeLimitCfg(activity, jsonObject, info, chargeCallBack);

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //填写信息
                                if (baseHintDialog != null) {
                                    baseHintDialog.dismiss();
                                }
                                // The "from_page" and "type" extras match those used in
                                // showChargeCheckRealName, so both buttons open the same real-name
                                // form.
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("from_page", "charage");
                                intent.putExtra("type", 2);
                                activity.startActivity(intent);


                            }
                        });
            } else {
                chargeLimitCfg(activity, jsonObject, info, chargeCallBack);
            }

        } catch (JSONException e) {
            // A missing key or malformed JSON is only printed: no callback is invoked and no
            // dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Reads charge_limit_cfg.mode with the same scheme as the real-name step: 1 blocks with a help
     * option, 2 lets the player continue or seek help, and any other value passes on.
     */
    private void chargeLimitCfg(final  Activity activity, final JSONObject jsonObject, final PayInfo info, final ChargeCallback chargeCallBack) {
        try {

            final JSONObject limitCfgInfo = jsonObject.getJSONObject("charge_limit_cfg");
            int limit_cfg_mode = limitCfgInfo.getInt("mode");
            if (limit_cfg_mode == 1) {
                showChargeCheck(activity, 1, null, null);
            } else if (limit_cfg_mode == 2) {


                LmGameLogger.d("limit_cfg_mode:" + limit_cfg_mode);
                showChargeCheck(activity, 2,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //继续支付
                                if (baseHintDialog != null) {
                                    baseHintDialog.dismiss();
                                }
                                // Example trace: realNameCfg 0, limit mode 2, player taps
                                // continue, nonage type 0, so the payment activity opens.
                                dealNonAgeLimit(activity, jsonObject, info, chargeCallBack);

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (baseHintDialog != null) {
                                    baseHintDialog.dismiss();
                                }
                                // The help choice opens HelpDialog and ends the chain without
                                // paying.
                                new HelpDialog(activity).show();
                            }
                        });

            } else {

                dealNonAgeLimit(activity, jsonObject, info, chargeCallBack);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last check: nonage type 1 shows the minor-limit dialog, and any other type opens
     * FusionChaActivity with the pay URL from PayInfo.
     */
    public void dealNonAgeLimit(final  Activity activity, final JSONObject jsonObject
            , final PayInfo info, final ChargeCallback chargeCallBack) {
        try {
            //未成年人模式
            JSONObject charge_nonage_cfg = jsonObject.getJSONObject("charge_nonage_cfg");
            int nonageType = charge_nonage_cfg.getInt("type");
            if (nonageType == 1) {
                showChargeNoAgeCheck(activity);
            } else {
                //开启充值
                try {
                    // chargeCallBack is not called on this path; the payment result has to come
                    // from elsewhere, such as the statically stored chargeCallBack.
                    activity.startActivity(new Intent(activity, FusionChaActivity.class).putExtra("url", info.getPayUrl()));
                } catch (Exception e) {
                    LmGameLogger.e("fusion_lm_sdk", e + "");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 未成年充值限额提示
     *
     * @param context
     */
    public void showChargeNoAgeCheck( final  Activity context) {
        // This is the only dialog builder that dismisses and clears the previous dialog before
        // creating a new one; the others just overwrite the field.
        if (baseHintDialog != null) {
            baseHintDialog.dismiss();
            baseHintDialog = null;
        }

        // A single button that only closes the dialog.
        baseHintDialog = new BaseHintDialog(context);
        baseHintDialog.setTitle("未成年限额");
        baseHintDialog.setContent("根据国家政策要求,您的充值已经超过当天最大的金额，您已被限额");
        baseHintDialog.setAction("确定");
        baseHintDialog.setActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseHintDialog != null) {
                    baseHintDialog.dismiss();
                }
            }
        });
        baseHintDialog.show();
    }


    /**
     * 实名认证弹窗
     *
     * @param context
     * @param charge_real_name_cfg
     * @param leftClick
     * @param rightClick
     */
    public void showChargeCheckRealName( final  Activity context, int charge_real_name_cfg,
                                         View.OnClickListener leftClick, View.OnClickListener rightClick) {

        // 1 shows one button that leads to the real-name form; 2 shows two buttons wired to the
        // caller's listeners; other values show nothing.
        if (charge_real_name_cfg == 1) {
            //弹窗 1=填写信息认证  2=继续充值 + 填写信息认证
            LmGameLogger.d("showChargeCheckRealName");
            // In mode 1 the leftClick and rightClick arguments are ignored, so null may be passed.
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("请完善您的个人信息");
            baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证,请补充提交您的个人信息");
            baseHintDialog.setAction("填写我的实名信息");
            baseHintDialog.setActionClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //填写信息 现在无法充值，先填写实名信息
                    if (baseHintDialog != null) {
                        baseHintDialog.dismiss();
                    }
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("from_page", "charage");//从充值页进去。
                    intent.putExtra("type", 2);
                    context.startActivity(intent);
                }
            });
            baseHintDialog.show();
        } else if (charge_real_name_cfg == 2) {
            //2=继续充值 + 填写信息认证
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("请完善您的个人信息");
            baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证,请补充提交您的个人信息");
            baseHintDialog.showBottomAction();
            baseHintDialog.setAction("继续充值",
                    "填写信息");
            // leftClick is bound to the "continue" button and rightClick to the "fill in details"
            // button, in the order given to setAction.
            baseHintDialog.setBottomActionClick(leftClick, rightClick);
            baseHintDialog.show();

        }
    }


    /**
     * Same layout as showChargeCheckRealName, but the single-button variant leads to HelpDialog
     * instead of the real-name form.
     */
    public void showChargeCheck( final  Activity context, int mode,
                                 View.OnClickListener leftClick, View.OnClickListener rightClick) {
        // Values other than 1 and 2 show no dialog and call neither listener.
        if (mode == 1) {
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("超过充值限额");
            baseHintDialog.setContent("您的充值总金额已超过设置的充值限制，建议联系客服进行限额修改");
            baseHintDialog.setAction("前往联系客服");
            baseHintDialog.setActionClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (baseHintDialog != null) {
                        baseHintDialog.dismiss();
                    }
                    new HelpDialog(context).show();
                }
            });
            baseHintDialog.show();
        } else if (mode == 2) {
            //2=继续充值 + 前往联系客服
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("超过充值限额");
            baseHintDialog.setContent("您的充值总金额已超过设置的充值限制，建议联系客服进行限额修改");
            baseHintDialog.showBottomAction();
            baseHintDialog.setAction("继续充值",
                    "前往联系客服");
            baseHintDialog.setBottomActionClick(leftClick, rightClick);
            baseHintDialog.show();
        }
    }


    /**
     * Passes the flag straight to LmGameLogger.init to turn debug logging on or off.
     */
    @Override
    public void setDebuggable(boolean isdebuggable) {
        if (isdebuggable) {
            LmGameLogger.init(true);
        } else {
            LmGameLogger.init(false);
        }
    }

    @Override
    public void createFloatView(int[] Location) {

    }

    /**
     * true shows the floating ball, but only if a session exists; false hides it unconditionally.
     */
    @Override
    public void controlFlowView( final  Activity context, boolean isShow) {
        if (isShow) {
            showFloatWindow(context, null);
        } else {
            cancelFloatWindow(context);
        }
    }


    public void showFloatWindow( final  Activity context, int[] location) {
        // Nothing is shown before login completes or after DoRelease or showReloginView cleared
        // the session.
        if (!CallbackResultService.isLogin || CallbackResultService.mSession == null) {
            return;
        }
        FlyingBall.getInstance().displayFull(context);
    }

    public void cancelFloatWindow( final  Activity activity) {
        FlyingBall.getInstance().disappear();
    }


    /**
     * 切换账号
     *
     * @param callBack
     */
    @Override
    public void showReloginView( final  Activity activity, LoginCallback callBack) {
        // The ball is hidden before the session is cleared; afterwards showFloatWindow would
        // refuse until the next login.
        controlFlowView(activity, false);
        //先把登陆的参数设置成false
        CallbackResultService.isLogin = false;
        // Clearing the session before autoLoadUser and before the activity starts means the new
        // login screen does not see the old session.
        CallbackResultService.mSession = null;
        CallbackResultService.autoLoadUser(activity);
        CallbackResultService.loginCallBack = callBack;
        //再唤起登录界面
        Intent intent = new Intent(activity, LoginActivity.class);
        // type 1 marks account switching; the payment path uses type 2 for the real-name form.
        intent.putExtra("type", 1);//返回表示,从切换进入
        activity.startActivity(intent);
    }


    /**
     * 退出游戏
     *
     * @param back
     */
    public void showExitView( final  Activity context, final ExitCallback back) {
        // All four texts are looked up by name through PolymerChannelSdk.getStringId, so the
        // resources must exist in the host app under these names.
        String title = context.getString(PolymerChannelSdk.getStringId(context, "jgov_string_exit_game_title"));
        String content = context.getString(PolymerChannelSdk.getStringId(context, "jgov_string_exit_game_cotent"));
        String action = context.getString(PolymerChannelSdk.getStringId(context, "jgov_string_exit_game_actionText"));
        String cancelText = context.getString(PolymerChannelSdk.getStringId(context, "jgov_string_exit_game_cancelText"));


        // The confirm and cancel listeners are attached after the dialog is created; this method
        // returns at once, and the result arrives through ExitCallback.
        final TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoClose(context,
                title, content, action, cancelText);
        tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
            @Override
            public void onConfirm() {
                //执行退出
                DoRelease(context);
                // Resources are released before the game is told to exit with code 0; cancelling
                // reports code 2 and releases nothing.
                back.onFinish("退出游戏", 0);
            }
        });


        tipsDialog.setOnCancelListener(new TipsDialog.TipsCancelListener() {
            @Override
            public void onCancel() {
                //关闭弹窗，继续游戏
                back.onFinish("继续游戏", 2);
            }
        });

    }


    /**
     * 选择角色
     *
     * @param data
     */
    public void submitExtendDataRoleLogin( final  Activity context, RoleData data) {
        LmGameLogger.d("****角色登录统计**");
        LmGameLogger.d(String.valueOf(data));
        // A null RoleData is logged but leaves the previously stored role unchanged.
        if (data != null) {
            CallbackResultService.roleData = data;
        }

    }

    /**
     * 创建角色
     */
    public void sendExtendDataRoleCreate( final  Activity context, RoleData data) {
        LmGameLogger.d("****角色创建统计**");
        LmGameLogger.d(String.valueOf(data));
        if (data != null) {
            CallbackResultService.roleData = data;
        }
    }

    public void setCommonSdkCallBack(CommonCallBack callBack) {
        // Null is ignored, so an earlier callback cannot be cleared through this method.
        if (callBack != null) {
            CallbackResultService.commonCallBack = callBack;
        }
    }


    /**
     * 实名上报
     *
     * @param activity
     * @param user_id
     * @param name
     * @param code
     * @param callBack
     */
    public void checkRealNameInfo(
             final  Activity activity, String user_id, String name, String code, final SdkCallBack callBack) {
        // Submits real-name details for the current session; user_id and activity are not used in
        // the request. It reports 5 with the decrypted body on any decodable reply, and 105 on
        // failure.
        HttpRequestManager.getInstance()
                .submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                        ApiClient.getInstance(mContext)
                                .addRealName(1, CallbackResultService.mSession.sessionId, name, code, "1"),
                        null,
                        new ResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("data")) {
                                        JSONObject userData = jsonObject.getJSONObject("data");
                                        String p = userData.getString("d");
                                        String ts = userData.getString("ts");
                                        // The decryption key depends only on the reply's "ts": the
                                        // MD5 of ts is concatenated with itself and passed through
                                        // StrUtil.getEvenStr.
                                        String tsMD5 = MD5Provider.md5string(ts);
                                        String key = StrUtil.getEvenStr(tsMD5 + tsMD5);
                                        String respData = Encryption.decrypt(p, key);
                                        LmGameLogger.d("decrypt result: " + respData);
                                        JSONObject obj = new JSONObject(respData);
                                        String real_status = obj.getString("real_name_status");
                                        //回调成功和失败
                                        if (callBack != null) {
                                            // The callback fires before the session is updated
                                            // below, and with code 5 whether or not the status is
                                            // "1".
                                            callBack.callback(5, respData);
                                        }
                                        //1是已经实名了
                                        if ("1".equals(real_status)) {
                                            //已经实名过
                                            CallbackResultService.mSession.realNameStatus = 1;
                                            // Only status "1" changes the session: realNameStatus
                                            // becomes 1, and age is updated only when the field is
                                            // present.
                                            if (obj.has("age")) {
                                                CallbackResultService.mSession.age = obj.getInt("age");
                                            }

                                            return;
                                        }
                                        return;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (callBack != null) {
                                        callBack.callback(105, "认证失败，解析异常！");
                                    }
                                    return;
                                }

                                // Reached only when the reply has no "data"; the server's "msg" is
                                // forwarded with 105, or an empty message if it cannot be read.
                                String message = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    message = jsonObject.getString("msg");
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                                if (callBack != null) {
                                    callBack.callback(105, message);
                                }

                            }
                        }, new ResponseErrorListener() {
                            @Override
                            public void onErrorResponse(Exception error) {
                                if (callBack != null) {
                                    callBack.callback(105, "");
                                }
                            }
                        });
    }


    /**
     * 提交时长
     *
     * @param activity
     * @param user_id
     * @param game_id
     * @param callBack
     */
    public void uploadAccountTimes( final  Activity activity, String user_id, String game_id, long play_time, final SdkCallBack callBack) {
        // Posts the play time for the user and game. The server's "msg" is reported with code 6,
        // and network errors with code 106.
        HttpRequestManager.getInstance()
                .submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                        ApiClient.getInstance(activity).uploadAccountTimes(user_id, game_id, play_time), new ResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // An empty body, or one that lacks "msg" or is not JSON, invokes
                                // no callback at all.
                                if (TextUtils.isEmpty(response)) {
                                    return;
                                }
                                String message = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    message = jsonObject.getString("msg");
                                    if (callBack != null) {
                                        callBack.callback(6,
                                                message);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }, new ResponseErrorListener() {
                            @Override
                            public void onErrorResponse(Exception error) {
                                if (callBack != null) {
                                    // Transport errors send 106 with an empty message; the
                                    // exception is not logged or forwarded.
                                    callBack.callback(106,
                                            "");
                                }
                            }
                        });
    }
}
