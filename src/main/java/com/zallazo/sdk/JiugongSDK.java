/*
 * Bridges the game-facing OnlySDK and FusionCommonSdk through one shared singleton. initOnCreate
 * forwards the main activity's lifecycle callbacks and starts Fusion init with a single listener.
 * That listener's callbacks change the state field and report back to OnlySDK: code 1 for init
 * success, 2 for init failure, 5 for login failure, 10 for pay success and 11 for pay failure,
 * with login JSON going to onLoginResult. login() reads the state to decide whether to start init,
 * ignore the call or call FusionLogin. submitExtraData keeps the last report so that exit can
 * resend it as type 5, and pay and createUserParams copy game objects into Fusion parameter
 * objects.
 */
package com.zallazo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zallazo.sdk.base.IActivityCallback;
import com.zallazo.sdk.log.Log;

import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUserExtraData;

import org.json.JSONObject;

public class JiugongSDK {
    // SDK状态（防重复用）
    enum SDKState {
        /**
         * Before init, or after init failed; login() starts init from here.
         */
        StateDefault,
        /**
         * Set when initOnCreate begins and left by initSuc or initFailed; login() is ignored while
         * here.
         */
        StateIniting,
        /**
         * Ready but not logged in; logout, switch, login failure and the logout callback all
         * return here.
         */
        StateInited,
        /**
         * FusionLogin has been called and its result is pending, so further login() calls are
         * ignored.
         */
        StateLogin,
        /**
         * Set by onLoginSuc; a login() from here calls FusionLogin again.
         */
        StateLogined,
    }

    private static JiugongSDK instance;

    /**
     * Creates the instance on first use, so every caller shares one state and one lastExtraData.
     */
    public static JiugongSDK getInstance() {
        if (instance == null) {
            instance = new JiugongSDK();
        }
        return instance;
    }

    private JiugongSDK() {
        state = SDKState.StateDefault;
    }
    /**
     * Written both by the public methods and by the Fusion listener callbacks.
     */
    private SDKState state;
    /**
     * Holds the caller's own object rather than a copy, so onExit's setDataType(5) changes that
     * object.
     */
    private UserExtraData lastExtraData;

    /**
     * 切换账号
     */
    public void switchLogin() {
        // Dropping to StateInited at once means a login() made before the logout callback arrives
        // is not ignored as already in progress.
        state = SDKState.StateInited;
        // Passes true here and false in logout(); the listener's onLogout gets an isSwitch flag,
        // and only on true does it call login() again.
        FusionCommonSdk.getInstance().FusionLogout(OnlySDK.getInstance().getContext(), true);
    }
    /**
     * 注销登录
     */
    public void logout() {
        state = SDKState.StateInited;
        FusionCommonSdk.getInstance().FusionLogout(OnlySDK.getInstance().getContext(), false);
    }

    /**
     * 初始化
     */
    public void initOnCreate() {
        // Set before anything else, so a login() made while init is pending does nothing.
        state = SDKState.StateIniting;
        // Captured once: every lifecycle forward and the exit report use this activity, even if
        // OnlySDK later returns another one.
        final Activity activity = OnlySDK.getInstance().getContext();

        // 将主Activity的生命周期回调转发给九宫SDK
        OnlySDK.getInstance().setActivityCallback(new IActivityCallback() {

            // Nothing is forwarded for create; init is already under way at this point.
            @Override
            public void onCreate() {
            }

            @Override
            public void onDestroy() {
                FusionCommonSdk.getInstance().onDestroy(activity);
            }

            @Override
            public void onBackPressed() {
                FusionCommonSdk.getInstance().onBackPressed(activity);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                FusionCommonSdk.getInstance().onConfigurationChanged(activity, newConfig);
            }

            @Override
            public void onStart() {
                FusionCommonSdk.getInstance().onStart(activity);
            }

            @Override
            public void onStop() {
                FusionCommonSdk.getInstance().onStop(activity);
            }

            @Override
            public void onRestart() {
                FusionCommonSdk.getInstance().onRestart(activity);
            }

            @Override
            public void onPause() {
                FusionCommonSdk.getInstance().onPause(activity);
            }

            @Override
            public void onResume() {
                FusionCommonSdk.getInstance().onResume(activity);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                //调用介入SDK的Result处理接口
                FusionCommonSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }

            @Override
            public void onNewIntent(Intent intent) {
                //调用介入SDK的NewIntent 处理
                FusionCommonSdk.getInstance().onNewIntent(activity, intent);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                FusionCommonSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                FusionCommonSdk.getInstance().onWindowFocusChanged(activity, hasFocus);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                FusionCommonSdk.getInstance().onSaveInstanceState(activity, outState);
            }

            @Override
            public void onRestoreInstanceState(Bundle savedInstanceState) {
                FusionCommonSdk.getInstance().onRestoreInstanceState(activity, savedInstanceState);
            }
        });
        // Besides the init result, this same listener receives login, logout, pay and exit
        // results, so those reach OnlySDK only after this call has run.
        FusionCommonSdk.getInstance().FusionInit(activity, new FusionsdkListener() {

            /**
             * 初始化成功回调
             */
            @Override
            public void initSuc(String data) {
                Log.e("OnlySDK", "九宫初始化成功："+data);
                // Moving to StateInited is what lets a later login() reach FusionLogin.
                state = SDKState.StateInited;
                // 初始化成功
                OnlySDK.getInstance().onResult(1, "初始化成功");
            }

            /**
             * 初始化失败回调
             */
            @Override
            public void initFailed(String data) {
                // Going back to StateDefault means the next login() retries init.
                state = SDKState.StateDefault;
                Log.e("OnlySDK", "九宫初始化失败："+data);
                // 初始化失败
                OnlySDK.getInstance().onResult(2, "初始化失败");
            }

            /**
             * 登录成功回调
             */
            @Override
            public void onLoginSuc(String data) {
                Log.e("OnlySDK", "九宫登录回调");
                // Set before parsing, so the state stays StateLogined even if the field check
                // below throws and no login result is sent.
                state = SDKState.StateLogined;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Each getString throws JSONException when its key is missing or null. The
                    // returned values are discarded, so these lines only check that all eleven
                    // keys are present.
                    jsonObject.getString("user_id");
                    jsonObject.getString("new_sign");
                    jsonObject.getString("time");
                    jsonObject.getString("cp_ext");
                    jsonObject.getString("guid");
                    jsonObject.getString("channelId");
                    jsonObject.getString("channelVersion");
                    jsonObject.getString("packageId");
                    jsonObject.getString("age");
                    jsonObject.getString("realNameStatus");
                    jsonObject.getString("isVisitors");
                    // The whole Fusion JSON is passed on unchanged, including any keys beyond the
                    // eleven checked.
                    OnlySDK.getInstance().onLoginResult(jsonObject.toString());
                } catch (Exception e) {
                    // Any failure is only printed; OnlySDK gets neither a login result nor a
                    // failure code.
                    e.printStackTrace();
                }
            }

            /**
             * 登录失败回调
             */
            @Override
            public void onLoginFailed(String data) {
                Log.e("OnlySDK", "九宫 onLoginFailed");
                // Returning to StateInited allows the game to call login() again.
                state = SDKState.StateInited;
                OnlySDK.getInstance().onResult(5, data);

            }

            /**
             * 注销或者切换账号回调
             */
            @Override
            public void onLogout(boolean isSwitch) {
                Log.e("OnlySDK", "九宫 onLogout");
                state = SDKState.StateInited;

                // Both branches notify OnlySDK. A switch then calls login(), which finds
                // StateInited and so calls FusionLogin straight away.
                if (isSwitch) {
                    OnlySDK.getInstance().onLogout();
                    login();
                } else {
                    OnlySDK.getInstance().onLogout();
                }
            }

            /**
             * 支付成功回调
             */
            @Override
            public void onPaySuc(String data) {
                Log.e("OnlySDK", "九宫 onPaySuc");
                // The Fusion data is not passed on; the game always gets code 10 with a fixed
                // message.
                OnlySDK.getInstance().onResult(10, "pay success");

            }

            /**
             * 支付失败回调
             */
            @Override
            public void onPayFail(String data) {
                Log.e("OnlySDK", "九宫 onPayFail："+data);
                // Unlike success, the failure passes Fusion's own data through as the message.
                OnlySDK.getInstance().onResult(11, data);

            }

            /**
             * 退出游戏回调
             */
            @Override
            public void onExit() {
                // Sends the last report again with type 5 when one was submitted. If
                // submitExtraData was never called, nothing is sent.
                if(null != lastExtraData){
                    lastExtraData.setDataType(5);
                    FusionCommonSdk.getInstance().FusionSubmitData(activity, createUserParams(lastExtraData));
                }
                OnlySDK.getInstance().getContext().finish();
                // Ends the process right after finishing the activity, so nothing after this runs.
                System.exit(0);
            }

            /**
             * 其他回调
             */
            @Override
            public void onResult(int code, String msg) {
                // Other codes are only logged and never reach OnlySDK.
                Log.e("OnlySDK", "九宫收到回调其他 code="+code+" msg="+msg);
            }
        });
    }

    /**
     * 登录
     */
    public void login() {
        // States StateInited and StateLogined fall through to FusionLogin below. While init is
        // pending nothing starts: the game logs in after onResult(1), as after a login() that
        // started init.
        if (state == SDKState.StateDefault) {
            initOnCreate();
        } else if (state == SDKState.StateLogin || state == SDKState.StateIniting) {
            // 正在登录或正在初始化
        } else {
            Log.d("OnlySDK", "call jiugong login.");
            // Set before the call, so repeated login() calls are ignored until a login, logout or
            // failure callback changes the state.
            state = SDKState.StateLogin;
            FusionCommonSdk.getInstance().FusionLogin(OnlySDK.getInstance().getContext());
        }
    }

    /**
     * 游戏数据上报
     */
    public void submitExtraData(UserExtraData extraData) {
        // Stored before conversion, even for types 6, 7 and 9. onExit still resends such a report
        // because it first rewrites the type to 5.
        lastExtraData = extraData;
        // For types 6, 7 and 9, createUserParams returns null and that null is what
        // FusionSubmitData receives.
        FusionCommonSdk.getInstance().FusionSubmitData(OnlySDK.getInstance().getContext(), createUserParams(extraData));
    }

    public void sdkExit() {
        // Process teardown happens in the listener's onExit, not here.
        FusionCommonSdk.getInstance().FusionExit(OnlySDK.getInstance().getContext());
    }

    /**
     * 支付
     */
    public void pay(PayParams payParams) {
        // Any exception while copying fields or calling FusionPay is reported to the game as code
        // 11 with the exception message.
        try {
            FusionPayParams params = new FusionPayParams();
            params.setBuyNum(payParams.getBuyNum());
            params.setCallBackUrl(payParams.getPayNotifyUrl());
            // The order ID fills both the extension and the order ID fields.
            params.setExtension(payParams.getOrderID());
            params.setOrderId(payParams.getOrderID());
            params.setPartyName("");// 帮派名
            // The price is used for both the per-item and the total price, whatever buyNum is. For
            // example, buyNum 2 with price 600 sends 600 for both.
            params.setPer_price(payParams.getPrice());
            params.setProductDesc(payParams.getProductDesc());
            params.setProductId(payParams.getProductId());
            params.setProductName(payParams.getProductName());
            params.setRatio(payParams.getRatio());
            params.setRemainCoinNum(0);
            params.setRoleId(payParams.getRoleId());
            params.setRoleLevel(payParams.getRoleLevel());
            params.setRoleName(payParams.getRoleName());
            params.setServerId(payParams.getServerId());
            params.setServerName(payParams.getServerName());
            // Milliseconds here, whereas the level-up time in createUserParams is in seconds.
            params.setTime(System.currentTimeMillis());
            params.setTotalPrice(payParams.getPrice());
            params.setVip(payParams.getVip());
            FusionCommonSdk.getInstance().FusionPay(OnlySDK.getInstance().getContext(), params);
        } catch (Exception e) {
            e.printStackTrace();
            OnlySDK.getInstance().onResult(11, "pay failed. exception:" + e.getMessage());
        }
    }

    /**
     * 将上报数据转换为Fusion的上报参数，不需上报的类型返回null
     *
     * @param data 游戏上报数据
     * @return Fusion上报参数
     */
    private FusionUserExtraData createUserParams(UserExtraData data) {
        FusionUserExtraData userData = new FusionUserExtraData();
        // Types 1, 2, 3, 5 and 8 are copied as they are, and 4 also records the time. For 6, 7 and
        // 9 the method returns null, and any other type falls to default, which fills the fields
        // below but never sets dataType.
        switch (data.getDataType()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 8:
                userData.setDataType(data.getDataType());
                break;
            case 4:
                // 记录升级时间（秒）
                userData.setRoleLevelUpTime((int) (System.currentTimeMillis() / 1000L));
                userData.setDataType(data.getDataType());
                break;
            case 6:
            case 7:
            case 9:
                return null;
            default:
                break;
        }

        userData.setServerId(data.getServerID());
        userData.setServerName(data.getServerName());
        userData.setRoleId(data.getRoleID());
        userData.setRoleName(data.getRoleName());
        // A role level that is not a number, such as "12a" or null, only logs warnings and leaves
        // the level unset; the rest of the fields are still filled.
        try {
            userData.setRoleLevel(Integer.parseInt(data.getRoleLevel()));
        } catch (NumberFormatException e) {
            Log.w("OnlySDK", "RoleLevel类型转换异常");
            Log.w("OnlySDK", android.util.Log.getStackTraceString(e));
        }
        userData.setProfessionId(data.getProfessionID());
        userData.setProfession(data.getProfessionName());
        userData.setPower(data.getPower());
        try {
            // The VIP level is parsed the same way: a bad value is logged and left unset, and the
            // rest of the method carries on.
            userData.setVip(Integer.parseInt(data.getVip()));
        } catch (NumberFormatException e) {
            Log.w("OnlySDK", "Vip类型转换异常");
            Log.w("OnlySDK", android.util.Log.getStackTraceString(e));
        }
        userData.setRoleGender(String.valueOf(data.getRoleGender()));
        // Pay total, party role, balance and friendship are fixed values, not taken from the
        // game's report.
        userData.setPayTotal(0);
        userData.setRemainCoinNum(data.getMoneyNum());
        userData.setPartyId(data.getPartyID());
        userData.setPartyName(data.getPartyName());
        userData.setPartyRoleId(0);//帮派角色id
        userData.setPartyRoleName("无");//帮派角色
        userData.setRoleCreateTime((int) data.getRoleCreateTime());//游戏角色创建时间
        userData.setBanlance("0"); // 游戏角色余额
        userData.setFriendShip("无");
        return userData;
    }
}
