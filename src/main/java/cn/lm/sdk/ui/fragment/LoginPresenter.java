/*
 * Runs the login, registration, binding and real-name screens. Each public entry method checks its
 * input, shows a loading state on the view and posts a request built by ApiClient through
 * HttpRequestManager. Anonymous listeners then handle the reply. Login and register replies with
 * code 0 go to dealLoginOrRegisterResult, which decrypts the payload with decryptResponseResult,
 * passes it to ApiClient.saveData and picks what the view shows next. Code requests store sign and
 * timeout, which the later code-based calls send back, so a code must be requested first. start()
 * must run before anything else, and failures upload login_fail events carrying errorMsg.
 */
package cn.lm.sdk.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManager;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.ui.apple.AppleUtils;
import cn.lm.sdk.ui.facebook.FaceBookUtils;
import cn.lm.sdk.ui.google.GoogleUtils;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.SpUtils;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.UserFileUtil;
import cn.lm.sdk.util.Utils;

import fusion.lm.communal.utils.TimeValidation;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ThreadManager;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册Presenter
 */
public class LoginPresenter implements LoginContract.Presenter {

    /**
     * This is the view this presenter drives. Most reply listeners check it for null and return
     * early, while the entry methods call it directly.
     */
    private LoginContract.View loginView;

    /**
     * Holds the signature from the last successful phone or email code request. dealSendCode or
     * dealEmailSendCode stores it, and the code-based login, register and bind requests send it
     * back. It is null until a code has been sent, and nothing in this class resets it, so later
     * requests reuse the last value.
     */
    protected String sign;
    /**
     * Holds the expiry value from the same reply as sign; both are always written together. The
     * email flows refuse to continue while either is null.
     */
    protected String timeout;

    /**
     * Holds the description of the last failure. Each failing path assigns it just before calling
     * createUploadData, which copies it into the event value, so the assignment must stay ahead of
     * that call.
     */
    private String errorMsg;

    /**
     * Holds the application context and is null until start() runs. Toasts, string resource
     * lookups and ApiClient.getInstance all read it.
     */
    private Context mContext;

    /**
     * Registers this presenter with the view through setPresenter during construction. mContext
     * stays unset until start() is called.
     */
    public LoginPresenter(LoginContract.View loginView) {
        this.loginView = loginView;
        this.loginView.setPresenter(this);
    }

    /**
     * Checks emptiness before format so an empty field gets its own message. Returns false after
     * the first failing toast, true otherwise.
     */
    private boolean phoneValidation(String phone) {
        boolean result = true;
        if (TextUtils.isEmpty(phone)) {
            loginView.showToast("手机号不能为空");
            result = false;
        } else if (!Utils.phoneValidation(phone)) {
            loginView.showToast("手机号格式错误");
            result = false;
        }
        return result;
    }

    /**
     * Tests for an empty phone, then an empty code, then the phone format. An empty code is
     * therefore reported even when the phone is also malformed: phone "123" with code "" gives the
     * empty-code toast.
     */
    private boolean phoneAndCodeValidation(String phone, String code) {
        boolean result = true;
        if (TextUtils.isEmpty(phone)) {
            loginView.showToast("手机号不能为空");
            result = false;
        } else if (TextUtils.isEmpty(code)) {
            loginView.showToast("验证码不能为空");
            result = false;
        } else if (!Utils.phoneValidation(phone)) {
            loginView.showToast("手机号格式错误");
            result = false;
        }
        return result;
    }

    /**
     * Handles a phone code reply that the caller already saw with code 0. It parses the body
     * again, decrypts the data block, keeps code_sign and timeout for the next login, register or
     * bind request, and starts the view's countdown.
     */
    private void dealSendCode(String json) {
        if (TextUtils.isEmpty(json)) {
            if (loginView != null) {
                loginView.showToast("网络异常, 短信发送失败");
                return;
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("code");
            // A nonzero code shows the server message and leaves the stored sign and timeout
            // untouched.
            if (status != 0) {
                String message = jsonObject.getString("msg");
                loginView.showToast(message);
                return;
            }

            // 响应成功，对响应内容进行解密
            String result = decryptResponseResult(json);
            JSONObject object = new JSONObject(result);
            // Both values come from the same decrypted object, so sign and timeout always belong
            // to one reply.
            sign = object.getString("code_sign");
            timeout = object.getString("timeout");
            loginView.showCodeCountdown();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the email code reply the same way dealSendCode handles the phone one: the decrypted
     * code_sign and timeout replace the stored pair and the countdown starts. Only its caller
     * differs.
     */
    private void dealEmailSendCode(String json){
        if (TextUtils.isEmpty(json)) {
            if (loginView != null) {
                loginView.showToast("网络异常, 短信发送失败");
                return;
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("code");
            if (status != 0) {
                String message = jsonObject.getString("msg");
                loginView.showToast(message);
                return;
            }

            // 响应成功，对响应内容进行解密
            String result = decryptResponseResult(json);
            JSONObject object = new JSONObject(result);
            sign = object.getString("code_sign");
            timeout = object.getString("timeout");
            loginView.showCodeCountdown();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks registration until the agreement box is ticked, showing the agreement toast when it
     * is not.
     */
    private boolean acceptAgreementValidation(boolean isAgree) {
        boolean result = true;
        if (!isAgree) {
            loginView.showToast("请勾选<网络服务协议及隐私政策>");
            result = false;
        }
        return result;
    }

    /**
     * Checks for an empty name, then an empty ID number, then the ID format through
     * Utils.idNumberValidation. Only the first failure is shown.
     */
    protected boolean realNameAndIdNumberValidation(String realname, String idNumber) {
        boolean result = true;
        if (TextUtils.isEmpty(realname)) {
            loginView.showToast("姓名不能为空");
            result = false;
        } else if (TextUtils.isEmpty(idNumber)) {
            loginView.showToast("身份证号不能为空");
            result = false;
        } else if (!Utils.idNumberValidation(idNumber)) {
            loginView.showToast("身份证格式错误");
            result = false;
        }
        return result;
    }

    @Override
    public void getCodeByEmail(int type, String email, String token) {

        // When TimeValidation.timeValidation() returns true, the call is dropped before any
        // validation, toast or request.
        if(TimeValidation.timeValidation()){
            return;
        }

        // emailValidation shows its own toast on failure, so nothing else needs to be reported
        // here.
        if (emailValidation(email)) {
            loginView.showLoading("");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                    ApiClient.getInstance(mContext).sendCode(type, email,token), null,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // This null check sits before the try, so an early return here never
                            // reaches the finally that dismisses loading.
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // On code 0, shows the sent-code resource message and passes the
                                // whole body to dealEmailSendCode, which parses it again to
                                // decrypt sign and timeout.
                                if (code == 0) {
                                    ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_user_email_code")));
                                    dealEmailSendCode(response);
                                } else {
                                    String msgTip = jsonObject.getString("msg");
                                    loginView.showToast(msgTip);
                                }
                            } catch (Exception e) {
                                LmGameLogger.d("getCodeByEmail JSONException: " + e.getMessage());
                                e.printStackTrace();
                            } finally {
                                // Dismissing in finally hides the loading state whether or not the
                                // body parsed.
                                loginView.dismissLoading();
                            }

                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            // A transport failure only hides loading and shows the exception
                            // message; sign and timeout stay as they were.
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                        }
                    });
        }

    }

    /**
     * Requests a phone code. Unlike the email variant, it skips the TimeValidation check and
     * validates only the phone number.
     */
    @Override
    public void getCode(int type, String phone) {
        if (phoneValidation(phone)) {
            loginView.showLoading("");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).sendCode(type, phone),
                    null, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            // Loading is dismissed before parsing here, so a parse failure still
                            // leaves the view usable.
                            loginView.dismissLoading();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // Shows the same success resource string as the email flow, then
                                // stores sign and timeout through dealSendCode.
                                if (code == 0) {
                                    ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_user_email_code")));
                                    dealSendCode(response);
                                } else {
                                    String msgTip = jsonObject.getString("msg");
                                    loginView.showToast(msgTip);
                                }
                            } catch (Exception e) {
                                LmGameLogger.d("getCode JSONException: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Logs in with an email address and password after userNameAndPasswordValidation passes. The
     * reply is decrypted and saved only through dealLoginOrRegisterResult, and every failure path
     * records errorMsg and uploads a login_fail event.
     */
    @Override
    public void loginEmail(int type, String userName, String password) {
        if(TimeValidation.timeValidation()){
            return;
        }

        if (userNameAndPasswordValidation(type, userName, password)) {
            loginView.showLoading("");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).login(type, userName, password),
                    null, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // Only code 0 reaches dealLoginOrRegisterResult. Any other code
                                // uses the server msg for both the toast and the event value.
                                if (code == 0) {
                                    dealLoginOrRegisterResult(type, mContext, response);
                                } else {
                                    String msgTip = jsonObject.getString("msg");
                                    loginView.showToast(msgTip);
                                    errorMsg = "loginEmail fail: " + msgTip;
                                    FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                                }
                            } catch (Exception e) {

                                // A malformed body is logged and reported as an event but not
                                // shown to the user.
                                LmGameLogger.d("loginEmail JSONException: " + e.getMessage());
                                errorMsg = "loginEmail JSONException: " + e.getMessage();
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                            } finally {
                                loginView.dismissLoading();
                            }

                        }

                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                                errorMsg = "loginEmail onErrorResponse: " + error.getMessage();
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                            }
                        }
                    });
        }
    }

    @Override
    public void login(int type, String userName, String password) {

        // Sends the given credentials with no local validation. Its failure paths are tagged "auto
        // login", and server failures also reach the game through
        // CallbackResultService.loginCallBack.
        if (TimeValidation.timeValidation()) {
            return;
        }

        // Loading is shown before the request, and each reply path dismisses it, on success
        // through finally.
        loginView.showLoading("");
        HttpRequestManager.getInstance().submitStringHttpRequest(
                HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).login(type, userName, password),
                null,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (loginView == null) {
                            LmGameLogger.d("loginView === null");
                            return;
                        }
                        int code = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.getInt("code");
                            if (code == 0) {
                                dealLoginOrRegisterResult(type, mContext, response);
                            } else if (code == -1) { // 登录失效，清除本地保存的会话
                                // The credentials are blanked on the shared Session object before
                                // the static reference is dropped, so any other holder of that
                                // object also loses them. All stored sessions are then deleted
                                // from UserDataBase.
                                CallbackResultService.mSession.userName = "";
                                CallbackResultService.mSession.password = "";
                                CallbackResultService.mSession = null;
                                UserDataBase userDataBase = UserDataBase.getInstance(mContext);
                                userDataBase.deleteAllSessions();
                                String msgTip = jsonObject.getString("msg");
                                loginView.showToast(msgTip);
                                loginView.getAct();

                                errorMsg = "auto login :" + msgTip;
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                                // autologin fail, need call callback to gamers
                                if (CallbackResultService.loginCallBack != null) {
                                    // The game callback receives the server code (-1 here), null
                                    // ids and sign, the server message, and the fixed trailing
                                    // arguments 0, 0, 1.
                                    CallbackResultService.loginCallBack.callback(code, null, null, null, msgTip, 0, 0, 1);
                                }
                            } else {
                                // Any other nonzero code keeps the saved session but runs the same
                                // toast, getAct, event and callback steps with that server code.
                                String msgTip = jsonObject.getString("msg");
                                loginView.showToast(msgTip);
                                loginView.getAct();

                                errorMsg = "auto login :" + msgTip;
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                                // autologin fail, need call callback to gamers
                                if(CallbackResultService.loginCallBack != null){
                                    CallbackResultService.loginCallBack.callback(code, null, null, null, jsonObject.getString("msg"), 0, 0, 1);
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure here uploads the event but neither shows a toast nor
                            // calls loginCallBack.
                            LmGameLogger.d("auto login JSONException: " + e.getMessage());

                            errorMsg = "auto login JSONException:" + e.getMessage();
                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                        } finally {
                            loginView.dismissLoading();
                        }
                    }

                },
                new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception exception) {
                        if (loginView != null) {
                            loginView.dismissLoading();
                            loginView.showToast(exception.getMessage());

                            errorMsg = "auto login onErrorResponse:" + exception.getMessage();
                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                        }
                    }
                });
    }

    @Override
    public void loginByCode(int type, String userName, String password) {

        // Logs in with an email address and the emailed code (passed as password), plus the stored
        // sign and timeout. emailCodeValidation refuses the call until a code has been requested.
        if(TimeValidation.timeValidation()){
            return;
        }

        if (emailCodeValidation(userName,password)){
            loginView.showLoading("");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).login(type, userName, password,sign,timeout),
                    null, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    dealLoginOrRegisterResult(type, mContext, response);
                                } else {
                                    String msgTip = jsonObject.getString("msg");
                                    loginView.showToast(msgTip);

                                    // Mirrors loginEmail's failure reporting, with the loginByCode
                                    // prefix in the event value.
                                    errorMsg = "loginByCode fail:" + msgTip;
                                    FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                                }
                            } catch (Exception e) {
                                LmGameLogger.d("login JSONException: " + e.getMessage());
                                errorMsg = "loginByCode JSONException:" + e.getMessage();
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                            } finally {
                                loginView.dismissLoading();
                            }
                        }

                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());

                                errorMsg = "loginByCode onErrorResponse:" + error.getMessage();
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                            }
                        }
                    });
        }
    }

    public boolean emailValidation(String email) {
        boolean result = true;
        if (TextUtils.isEmpty(email)) {
            ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_account_tips")));
            return false;
        } else {
            String emailReg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            boolean isEmail = Pattern.matches(emailReg, email);

            if (!isEmail) {
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_account_tips")));
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks, in order, a non-empty account, the email pattern, a code other than "0", then a
     * stored sign and timeout. The code arrives as password and must be non-null because equals is
     * called on it; an empty code passes this check.
     */
    public boolean emailCodeValidation(String userName, String password) {
        boolean result = true;
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_account_not_empty_tips")));
            return false;
        } else {
            String emailReg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            boolean isEmail = Pattern.matches(emailReg, userName);
            if (!isEmail) {
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_account_tips")));
                return false;
            }

            if (password.equals("0")) {
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_confirm_code")));
                return false;
            }

            // sign and timeout stay null until a code reply succeeds, so code login is blocked
            // before any code was sent.
            if (sign == null || timeout == null){
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_send_code_by_email")));
                return false;
            }
        }
        return result;
    }

    /**
     * Logs in by phone and SMS code with the stored sign and timeout. The raw reply goes straight
     * to dealLoginOrRegisterResult, which shows the server message itself for nonzero codes and
     * returns false for an empty reply.
     */
    @Override
    public void phoneLogin(int type, String phone, String code) {
        if (phoneAndCodeValidation(phone, code)) {
            // This is the only login flow here that passes a visible loading text; the other
            // logins pass an empty string.
            loginView.showLoading("账号登录中");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).login(phone, code,sign,timeout), null,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type, mContext, response);

                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());

                            }
                        }
                    });
        }
    }

    /**
     * Registers type, userName and userPsw with the isauto flag and no local validation. A code 0
     * reply logs the new account in through dealLoginOrRegisterResult; every other outcome uploads
     * login_fail.
     */
    @Override
    public void accountRegister(int type, int isauto, String userName, String userPsw) {

        if (TimeValidation.timeValidation()) {
            return;
        }

        loginView.showLoading("");
        HttpRequestManager.getInstance().submitStringHttpRequest(
                HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).register(type, userName, userPsw,isauto),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loginView == null) {
                            LmGameLogger.d("loginView === null");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                dealLoginOrRegisterResult(type, mContext, response);
                            } else {
                                String msgTip = jsonObject.getString("msg");
                                loginView.showToast(msgTip);

                                errorMsg = "accoutRegister fail:" + msgTip;
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                            }
                        } catch (Exception e) {
                            LmGameLogger.d("accoutRegister JSONException: " + e.getMessage());

                            errorMsg = "accoutRegister JSONException:" + e.getMessage();
                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                        } finally {
                            loginView.dismissLoading();
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception exception) {
                        if (loginView != null) {
                            loginView.dismissLoading();
                            loginView.showToast(exception.getMessage());

                            errorMsg = "accoutRegister onErrorResponse:" + exception.getMessage();
                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                        }
                    }
                });
    }

    @Override
    @Deprecated
    public void accountRegister(int type, int isQuickRegister, String userName, String userPsw, boolean isAgree) {
        // Older register path. Both checks must pass, and && stops at the first failure so at most
        // one toast appears. It sends no type to ApiClient and uploads no events.
        if (userNameAndPasswordValidation(type, userName, userPsw) && acceptAgreementValidation(isAgree)) {
            loginView.showLoading("账号注册中");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).register(userName, userPsw, isQuickRegister),
                    null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    dealLoginOrRegisterResult(type, mContext, response);
                                } else {

                                    String msgTip = jsonObject.getString("msg");
                                    loginView.showToast(msgTip);
                                }
                            } catch (Exception e) {
                                LmGameLogger.d("real name JSONException: " + e.getMessage());
                                e.printStackTrace();
                            } finally {
                                loginView.dismissLoading();
                            }
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                // Here the toast is shown before loading is dismissed; the other
                                // flows dismiss first.
                                loginView.showToast(error.getMessage());
                                loginView.dismissLoading();
                            }
                        }
                    });
        }
    }


    /**
     * Exchanges sdk_token and operator for a login, sending "2" to ApiClient and handling the
     * reply as type 2 in dealLoginOrRegisterResult. No loading state is shown here, and the error
     * path only shows a toast.
     */
    @Override
    public void phoneLoginAuth(String sdk_token , String operator){

        HttpRequestManager.getInstance().submitStringHttpRequest(
                HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).phoneLoginAuth("2", sdk_token , operator),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loginView == null) {
                            LmGameLogger.d("loginView === null");
                            return;
                        }
                        loginView.dismissLoading();
                        dealLoginOrRegisterResult(2, mContext, response);

                        LmGameLogger.d("autoPhoneLogin response:" + response);
                    }

                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.showToast(error.getMessage());
                        }
                    }
                });

    }

    @Override
    public void bindEmail(String sessionId, String bind_account, String bind_code, String bind_type, String bind_password, String bind_password_confirm) {


        // Validation toasts its own message and stops the call, so the session check and the
        // request only run for a well-formed account, code and password pair.
        if (!emailCodePswValidation(bind_password,bind_password_confirm,bind_account,bind_code)) return;

        // The decision reads the cached session's id, not the sessionId argument, which is what
        // gets sent. CallbackResultService.mSession must be non-null at this point.
        if (TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) return;

        // As in emailRegister, a missing sign or timeout means no email code was requested, and
        // the user is told to send one.
        if (sign == null || timeout == null){
            ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_send_code_by_email")));
            return;
        }

        loginView.showLoading("");
        HttpRequestManager.getInstance().submitStringHttpRequest(
                HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).bindAccountByEmail(sessionId,bind_account,bind_code,bind_type,bind_password,bind_password_confirm,sign,timeout),
                null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loginView == null) {
                            LmGameLogger.d("loginView === null");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // 响应成功，对响应内容进行解密
                                String result = decryptResponseResult(response);
                                JSONObject object = new JSONObject(result);

                            } else {
                                String msgTip = jsonObject.getString("msg");
                                loginView.showToast(msgTip);

                            }
                        } catch (Exception e) {
                            LmGameLogger.d("bindEmail JSONException: " + e.getMessage());
                            e.printStackTrace();

                        } finally {
                            loginView.dismissLoading();
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception exception) {
                        if (loginView != null) {
                            loginView.dismissLoading();
                            loginView.showToast(exception.getMessage());

                        }
                    }
                });

    }

    @Override
    public void googleLogin(int type,String id_token,String email) {

        // An empty token returns without any toast, loading state or event.
        if (TextUtils.isEmpty(id_token))
            return;

        loginView.showLoading("");
        HttpRequestManager.getInstance().submitStringHttpRequest(
                HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).googleLogin(type,id_token,email),
                null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loginView == null) {
                            LmGameLogger.d("loginView === null");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");

                            // On success, the reply is saved and the view updated by
                            // dealLoginOrRegisterResult, the same path the password logins use.
                            if (code == 0) {
                                LmGameLogger.d("googleLogin Constants.HTTP_RESULT_CODE");
                                dealLoginOrRegisterResult(type, mContext, response);

                            } else {
                                String msgTip = jsonObject.getString("msg");
                                loginView.showToast(msgTip);
                                GoogleUtils.getInstance().logoutUnbindGoogleLogin(); // 谷歌登录失败，将之前登录信息清除
                                LmGameLogger.d("googleLogin fail:" + msgTip);

                                // All three failure paths (server code, bad body, transport error)
                                // call logoutUnbindGoogleLogin and upload login_fail with their
                                // own errorMsg prefix.
                                errorMsg = "googleLogin fail: " + msgTip;
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                            }

                        } catch (Exception e) {
                            LmGameLogger.d("googleLogin JSONException: " + e.getMessage());
                            GoogleUtils.getInstance().logoutUnbindGoogleLogin(); // 谷歌登录失败，将之前登录信息清除

                            errorMsg = "googleLogin JSONException: " + e.getMessage();
                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                        } finally {
                            loginView.dismissLoading();
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception exception) {
                        if (loginView != null) {
                            GoogleUtils.getInstance().logoutUnbindGoogleLogin();//谷歌登录失败，将之前登录信息清除
                            loginView.dismissLoading();
                            loginView.showToast(exception.getMessage());

                            LmGameLogger.d("googleLogin onErrorResponse:" + exception.getMessage());

                            errorMsg = "googleLogin onErrorResponse: " + exception.getMessage();
                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                        }
                    }
                });

    }



    @Override
    public void faceBookLogin(int type,String id_token, String fb_uid) {

        // Same shape as googleLogin for Facebook. Each failure calls
        // FaceBookUtils.logoutUnbindFaceBookLogin and uploads login_fail, and shows a toast except
        // when the body cannot be parsed.
        if (TextUtils.isEmpty(id_token))
            return;

        loginView.showLoading("");
        HttpRequestManager.getInstance().submitStringHttpRequest(
                HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).faceBookLogin(type,id_token, fb_uid),
                null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");

                            if (code == 0) {
                                dealLoginOrRegisterResult(type, mContext, response);

                            } else {
                                String msgTip = jsonObject.getString("msg");
                                FaceBookUtils.getInstance().logoutUnbindFaceBookLogin(); // facebook登录失败，将之前登录信息清除

                                errorMsg = "faceBookLogin fail: " + msgTip;
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                                loginView.showToast(msgTip);

                            }

                        } catch (Exception e) {
                            LmGameLogger.d("faceBookLogin JSONException: " + e.getMessage());
                            FaceBookUtils.getInstance().logoutUnbindFaceBookLogin(); // facebook登录失败，将之前登录信息清除

                            errorMsg = "faceBookLogin JSONException: " + e.getMessage();
                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                        } finally {
                            loginView.dismissLoading();
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception exception) {
                        if (loginView != null) {
                            loginView.dismissLoading();
                            loginView.showToast(exception.getMessage());

                            errorMsg = "faceBookLogin onErrorResponse: " + exception.getMessage();
                            LmGameLogger.d(errorMsg);

                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                            FaceBookUtils.getInstance().logoutUnbindFaceBookLogin(); // facebook登录失败，将之前登录信息清除
                        }
                    }
                });

    }

    @Override
    public void appleLogin(int type,String id_token, String apple_uid) {

        // Same shape as faceBookLogin for Apple. Each failure calls AppleUtils.logoutAppleLogin
        // and uploads login_fail, and shows a toast except for an unparsable body.
        if (TextUtils.isEmpty(id_token))
            return;

        loginView.showLoading("");
        HttpRequestManager.getInstance().submitStringHttpRequest(
                HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).appleLogin(type,id_token, apple_uid ),
                null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");

                            if (code == 0) {
                                dealLoginOrRegisterResult(type, mContext, response);
                            } else {
                                String msgTip = jsonObject.getString("msg");
                                AppleUtils.getInstance().logoutAppleLogin(); // apple登录失败，将之前登录信息清除

                                errorMsg = "appleLogin fail: " + msgTip;
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                                loginView.showToast(msgTip);
                            }

                        } catch (Exception e) {
                            LmGameLogger.d("appleLogin JSONException: " + e.getMessage());
                            AppleUtils.getInstance().logoutAppleLogin(); // apple登录失败，将之前登录信息清除

                            errorMsg = "appleLogin JSONException: " + e.getMessage();
                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                        } finally {
                            loginView.dismissLoading();
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception exception) {
                        if (loginView != null) {
                            loginView.dismissLoading();
                            loginView.showToast(exception.getMessage());

                            errorMsg = "appleLogin onErrorResponse: " + exception.getMessage();
                            LmGameLogger.d(errorMsg);

                            FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                            AppleUtils.getInstance().logoutAppleLogin(); // apple登录失败，将之前登录信息清除

                        }
                    }
                });

    }

    /**
     * Builds the event from the current errorMsg. For errorMsg "googleLogin fail: x", the name is
     * login_fail and the value is "login_fail,googleLogin fail: x". Before any failure errorMsg is
     * null, and the value reads "login_fail,null".
     */
    private FusionUploadEventData createUploadData(String eventName){

        FusionUploadEventData uploadData = new FusionUploadEventData();
        uploadData.setEventName(eventName);
        uploadData.setEventValue(eventName + "," + errorMsg);
        return uploadData;
    }


    /**
     * Contract method with no behaviour here. The failure paths in login call the view's getAct,
     * not this one.
     */
    @Override
    public void getAct() {

    }

    @Override
    public void phoneRegister(int type, String phone, String code, boolean isAgree) {
        // Registers by phone and SMS code with the stored sign and timeout. It runs only after the
        // phone, code and agreement checks pass, in that order.
        if (phoneAndCodeValidation(phone, code) && acceptAgreementValidation(isAgree)) {
            loginView.showLoading("账号注册中");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST,
                    ApiClient.getInstance(mContext).register(phone, code,sign,timeout),
                    null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type, mContext, response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void accountRealNameRegister(int type, String userName, String userPsw, String realName, String idNum, boolean isAgree) {
        // Registers an account together with a real name and ID number. The three checks run left
        // to right and stop at the first failure, so the user sees one toast at a time.
        if (userNameAndPasswordValidation(type, userName, userPsw) && realNameAndIdNumberValidation(realName, idNum)
                && acceptAgreementValidation(isAgree)) {
            loginView.showLoading("账号注册中");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST,
                    ApiClient.getInstance(mContext).registerRealName(userName, userPsw, realName, idNum),
                    null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type, mContext, response);
                        }
                    },
                    new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void phoneRealNameRegister(int type, String phone, String code, String realName, String idNum, boolean isAgree) {
        // Phone counterpart of accountRealNameRegister. It checks phone and code, then name and
        // ID, then agreement, and sends sign and timeout from the last code request.
        if (phoneAndCodeValidation(phone, code) && realNameAndIdNumberValidation(realName, idNum)
                && acceptAgreementValidation(isAgree)) {
            loginView.showLoading("账号注册中");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST,
                    ApiClient.getInstance(mContext).registerRealName(phone, code, sign,timeout, realName, idNum),
                    null, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type, mContext, response);
                        }

                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void emailRegister(int type, String password, String password_confirm, String account, String code, boolean isChecked) {

        // Registers by email. After TimeValidation, each failing step shows a toast and returns:
        // field validation, then the privacy box, then a stored sign and timeout.
        if(TimeValidation.timeValidation()){
            return;
        }

        if(emailCodePswValidation(password,password_confirm,account,code)){

            // The privacy check runs after field validation, so an unticked box is reported only
            // once the fields are valid.
            if (!isChecked){
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_privacy_protocal_checked")));
                return;
            }

            if (sign == null || timeout == null){
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_send_code_by_email")));
                return;
            }

            loginView.showLoading("");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).registerByEmail(type, password, password_confirm, account, code, sign, timeout),
                    null, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (loginView == null) {
                                LmGameLogger.d("loginView === null");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 0) { // 邮箱验证码注册成功的code==0
                                    // On code 0 the new account is logged in directly, using the
                                    // same handler as login.
                                    dealLoginOrRegisterResult(type, mContext, response);
                                } else {
                                    String msgTip = jsonObject.getString("msg");
                                    loginView.showToast(msgTip);

                                    errorMsg = "emailRegister fail: " + msgTip;
                                    FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                                }
                            } catch (Exception e) {
                                LmGameLogger.d("emailRegister JSONException: " + e.getMessage());

                                errorMsg = "emailRegister JSONException: " + e.getMessage();
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));
                            } finally {
                                loginView.dismissLoading();
                            }
                        }

                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());

                                // The transport failure path records an errorMsg with the same
                                // prefix as the parse failure path, so the two are
                                // indistinguishable in the event value.
                                errorMsg = "emailRegister JSONException: " + error.getMessage();
                                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("login_fail"));

                            }
                        }
                    });
        }
    }

    /**
     * Checks account emptiness and pattern, a code other than "0", both passwords non-empty, then
     * lengths. Traces: ("abcdef","abc") gives not-equals; ("abc","abcdef") falls to the else and
     * gives the minimum-length tip; ("abcdef","abcdeg") gives not-equals; ("abcdef","abcdef")
     * returns true. bind_code must be non-null.
     */
    public boolean emailCodePswValidation(String bind_password, String bind_password_confirm, String bind_account, String bind_code ) {
        boolean result = true;
        if (TextUtils.isEmpty(bind_account)) {
            ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_account_not_empty_tips")));
            return false;
        } else {
            String emailReg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            boolean isEmail = Pattern.matches(emailReg, bind_account);
            if (!isEmail) {
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_account_tips")));
                return false;
            }

            if (bind_code.equals("0")) {
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_confirm_code")));
                return false;
            }

            else if (TextUtils.isEmpty(bind_password) || TextUtils.isEmpty(bind_password_confirm)){
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_user_psw_not_empty_tips")));
                return false;
            }

            else if (bind_password.length() >= 6 && bind_password_confirm.length() < 6){
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_user_psw_not_equals")));
                return false;
            }

            else if (bind_password.length() >= 6 && bind_password_confirm.length() >= 6){
                if (!bind_password.equals(bind_password_confirm)){
                    ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_user_psw_not_equals")));
                    return false;
                }
            }

            else {
                // Reached only when the first password is under 6 characters, whatever the
                // confirmation length.
                ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_user_psw_min_tips")));
                return false;
            }
        }

        return result;
    }

    @Override
    public void bindPhone(String phoneNum, String code) {
        // Binds phoneNum to the current account with the SMS code and the stored sign and timeout.
        if (phoneAndCodeValidation(phoneNum, code)) {
            loginView.showLoading("手机绑定中");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST,
                    ApiClient.getInstance(mContext).bindPhone(phoneNum, code, sign,timeout),
                    null, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // The view check sits inside the try, so a missing view returns
                                // before parsing.
                                if (loginView == null) {
                                    LmGameLogger.d("loginView === null");
                                    return;
                                }
                                loginView.dismissLoading();
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    // 响应成功，对响应内容进行解密
                                    String result = decryptResponseResult(response);
                                    JSONObject object = new JSONObject(result);
                                    // A success reply without phone is accepted silently: loading
                                    // is gone, but no toast or completeBindPhone follows.
                                    if (object.has("phone")) {
                                        // Updates the cached session so later reads of mobile see
                                        // the bound number without a new login.
                                        CallbackResultService.mSession.mobile = object.getString("phone");

                                        // 绑定手机成功
                                        loginView.showToast("手机绑定成功");
                                        loginView.completeBindPhone();

                                    }

                                } else {

                                    String msgTip = jsonObject.getString("msg");
                                    loginView.showToast("手机绑定失败" + msgTip);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception exception) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(exception.getMessage());
                            }
                        }
                    });

        }
    }

    @Override
    public void submitRealName(int type, String realName, String idNumber) {
        // Submits the real name for the cached session id with a fixed final argument "0". Only
        // real_name_status "1" updates the session and completes the view; other statuses just
        // log.
        if (realNameAndIdNumberValidation(realName, idNumber)) {
            loginView.showLoading("实名验证中");
            HttpRequestManager.getInstance().submitStringHttpRequest(
                    HttpRequestManager.EMETHOD.POST,
                    ApiClient.getInstance(mContext).addRealName(type, CallbackResultService.mSession.sessionId, realName,
                            idNumber, "0"),
                    null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (loginView == null) {
                                    LmGameLogger.d("loginView === null");
                                    return;
                                }
                                loginView.dismissLoading();
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    // 响应成功，对响应内容进行解密
                                    String result = decryptResponseResult(response);
                                    JSONObject object = new JSONObject(result);
                                    String stat = object.getString("real_name_status");

                                    LmGameLogger.d("real name status: " + stat);

                                    if ("1".equals(stat)) { // 实名成功
                                        CallbackResultService.mSession.realNameStatus = 1;
                                        // age is optional; when it is absent the session keeps its
                                        // earlier age.
                                        if (object.has("age")) {
                                            CallbackResultService.mSession.age = object.getInt("age");
                                        }
                                        loginView.showToast("实名验证成功");
                                        loginView.completeRealName();
                                    }
                                } else {

                                    String msgTip = jsonObject.getString("msg");
                                    loginView.showToast("实名验证失败" + msgTip);
                                }

                            } catch (JSONException e) {
                                LmGameLogger.d("real name JSONException: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                            // This log line runs even when the view is gone, unlike the toast
                            // above it.
                            LmGameLogger.d("real name Exception: " + error.getMessage());
                        }
                    });

        }
    }

    @Override
    public void callBackLoginResult() {

        // Reports success to the game with code 0, oldId as a string, the session's timestamp and
        // sign, age, real-name status and visitor flag, then sets isLogin. Nothing is reported if
        // either the session or the callback is missing.
        if (CallbackResultService.mSession != null && CallbackResultService.loginCallBack != null) {
            CallbackResultService.loginCallBack.callback(0, CallbackResultService.mSession.oldId + "", CallbackResultService.mSession.timestamp,
                    CallbackResultService.mSession.sign, "登录成功", CallbackResultService.mSession.age, CallbackResultService.mSession.realNameStatus,
                    CallbackResultService.mSession.isVisitor);
            CallbackResultService.isLogin = true;
        }

        // Independent of the block above: the notice is shown whenever init data carries a login
        // notice, even if no callback fired.
        if(CallbackResultService.initResult != null && CallbackResultService.initResult.getLoginNotice() != null){
            loginView.showLoginNotice();
        }
    }

    @Override
    public void start() {

        // Must run before any other method, since mContext is only assigned here, from
        // SdkCenterManager's application.
        mContext = SdkCenterManager.getInstance().getApplication();
    }

    protected boolean userNameAndPasswordValidation(int type, String userName, String userPsw) {
        boolean result = true;

        // 邮箱验证
        String emailReg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        boolean isEmail = Pattern.matches(emailReg, userName);

        if (TextUtils.isEmpty(userName)){
            ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_account_tips")));
            result = false;
        }else if(TextUtils.isEmpty(userPsw)) {
            ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_user_psw_not_empty_tips")));
            result = false;
        }else if (!isEmail){
            ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_email_account_tips")));
            result = false;
        }else if(userPsw.length()< 6) {
            ToastUtil.ToastMessage(mContext,mContext.getString(ResourceUtil.getStringId(mContext,"jgov_string_login_psw_wrong_tips")));
            result = false;
        }
        return result;
    }

    /**
     * Central success handler. It returns true when the login is accepted, and false for an empty
     * body, a nonzero code, a session still null after saveData, or a JSON error. On code 0 it
     * decrypts the data, stores it with ApiClient.saveData, logs userRegLog(userId, 3) and chooses
     * what the view shows.
     */
    public boolean dealLoginOrRegisterResult(int type, Context mContext, String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                // 响应成功，对响应内容进行解密
                String result = decryptResponseResult(response);
                LmGameLogger.i("dealLoginOrRegisterResult: type=" + type);
                // 解析响应内容，并保存到本地
                ApiClient.getInstance(mContext).saveData(type, result);
                // Continues only if CallbackResultService.mSession is non-null after saveData;
                // otherwise it returns false without any toast.
                if (CallbackResultService.mSession == null){
                    return false;
                }else{
                    JSONObject resultJson = new JSONObject(result);
                    // user_id must be a JSON string for this cast to succeed.
                    String userId = (String) resultJson.get("user_id");
                    // Resets the phoneLoginAuth flag in SpUtils to false on every accepted login,
                    // whatever the type.
                    SpUtils.setBooleanValue(mContext,"phoneLoginAuth",false);
                    ApiClient.getInstance(mContext).userRegLog(userId, 3);

                    // A nonzero loginRealNameCfg shows the real-name popup and returns before the
                    // risk tips and the success view.
                    if (CallbackResultService.mSession.loginRealNameCfg != 0) {
                        loginView.showRealNamePop(false);
                        return true;
                    }

                    LmGameLogger.d("JSONject:" + CallbackResultService.mSession.riskTipsCfg, "lm_sdk");
                    // riskTipsCfg must hold integer mode and showtype; a missing key throws
                    // JSONException and ends in toastFailedResult.
                    int risk_tips_mode = CallbackResultService.mSession.riskTipsCfg.getInt("mode");
                    int risk_tips_showtype = CallbackResultService.mSession.riskTipsCfg.getInt("showtype");

                    // Risk tips apply to types 0, 6 and 1 when mode is nonzero. Mode 1 or 2 with
                    // showtype 0 shows success only when isTodayFirstLogin returns true. Mode 1 or
                    // 2 with any other showtype returns without the success view, and other modes
                    // fall through. Example: type 1, mode 2, showtype 0 on the first call of a day
                    // returns true without showLoginSuccess.
                    if ((type == 0 || type == 6 || type == 1)&&risk_tips_mode != 0) {
                        if (risk_tips_mode == 1 || risk_tips_mode == 2) {

                            if (risk_tips_showtype == 0) {

                                boolean showtip = isTodayFirstLogin(mContext);
                                if (showtip == true) {
                                    LmGameLogger.d("当天");
                                } else {
                                    LmGameLogger.d("不当天");
                                    return true;
                                }
                            } else {
                                return true;
                            }
                        }
                    }
                    // 登录成功后的toast提示
                    toastSuccessResult(type);
                    return true;
                }

            } else {
                // A nonzero code only shows the server message; no game callback or event is sent
                // from here.
                String msgTip = jsonObject.getString("msg");
                loginView.showToast(msgTip);
                return false;
            }
        } catch (JSONException e) {
            // A JSON failure anywhere above, including during decryption, becomes a failure toast
            // and a game callback through toastFailedResult.
            e.printStackTrace();
            toastFailedResult(type, response);
            return false;
        }
    }

    /**
     * Builds a failure text from an optional network prefix, a label chosen by type and the server
     * msg. It sends the text to loginCallBack with the server code, and to the view. Example: an
     * empty response with type 2 gives "网络异常, 谷歌登录失败" with code 1, since parsing fails and the
     * defaults remain.
     */
    private void toastFailedResult(int type, String response) {
        StringBuilder toastMessage = new StringBuilder();

        if (TextUtils.isEmpty(response)) {
            toastMessage.append("网络异常, ");
        }

        // These defaults are used when the body is not JSON or lacks code or msg: code 1 and an
        // empty message. A parsed code with a missing msg keeps that code.
        int errorCode = 1;
        String msgTip = "";
        try {
            JSONObject json = new JSONObject(response);
            errorCode = json.getInt("code");
            msgTip = json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (type) {
            case 0:
                toastMessage.append("游客登录失败");
                break;
            case 1:
                toastMessage.append("邮箱登录失败");
                break;
            case 2:
                toastMessage.append("谷歌登录失败");
                break;
            case 3:
                toastMessage.append("facebook登录失败");
                break;
            case 4:
                toastMessage.append("app_store登录失败");
                break;
            case 5:
                toastMessage.append("手机实名注册失败");
                break;
            case 6:
                toastMessage.append("自动登录失败");
                break;
            // Types outside 0 to 6 get no label, only the server message.
            default:
                break;
        }
        toastMessage = toastMessage.append(msgTip);

        if (CallbackResultService.loginCallBack != null) {
            CallbackResultService.loginCallBack.callback(errorCode, null, null, null, toastMessage.toString(), 0, 0, 1);
        }
        if (loginView != null) {
            loginView.showToast(toastMessage.toString());
        }
    }

    /**
     * Picks a success text by type but only logs it; the user sees whatever showLoginSuccess
     * displays. Unknown types log an empty string.
     */
    private void toastSuccessResult(int type) {
        String toastMessage = "";
        switch (type) {
            case 0:
                toastMessage = "游客登录成功";
                break;
            case 1:
                toastMessage = "邮箱登录成功";
                break;
            case 2:
                toastMessage = "谷歌登录成功";
                break;
            case 3:
                toastMessage = "facebook登录成功";
                break;
            case 4:
                toastMessage = "app_store登录成功";
                break;
            case 5:
                // 手机注册
                toastMessage = "手机实名注册成功";
                break;
            case 6:
                // 本地登录成功
                toastMessage = "自动登录成功";
                break;
            default:
                break;
        }
        LmGameLogger.d(toastMessage);
        loginView.showLoginSuccess();
    }

    /**
     * Reads data.d and data.ts from the reply and decrypts d with a key derived from ts, so each
     * reply carries what is needed to open it. Throws JSONException when data, d or ts is missing,
     * and logs only the length of the result.
     */
    public String decryptResponseResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject data = json.getJSONObject("data");
        String d = data.getString("d");
        String ts = data.getString("ts");

        // 解密密钥由ts的MD5值推导
        String tsMD5 = MD5Provider.md5string(ts);
        // The key is StrUtil.getEvenStr applied to the MD5 string of ts written twice, so a
        // different ts gives a different key.
        String decryptKey = StrUtil.getEvenStr(tsMD5 + tsMD5);

        String decryptResult = Encryption.decrypt(d, decryptKey);
        LmGameLogger.d("decrypt result length: " + (decryptResult == null ? 0 : decryptResult.length()));
        return decryptResult;
    }

    //是否首次登陆
    private boolean isTodayFirstLogin(Context context) {
        // Returns false on the first call ever (storing todayFirst as false) and on the first call
        // of each new date (storing lastTime). It returns true when the date matches and
        // todayFirst is already false. Trace: day 1 first call false, second call true; day 2
        // first call false, later calls true.
        boolean todayFirst = true;
        // 拿到SharedPreferences.Editor对象
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // 获取当前时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Dates compare as yyyy-MM-dd in the device's default time zone, so a change of zone can
        // change what counts as today.
        String todayTime = df.format(new Date());
        // 获取上次登陆时间，初始时候应该与当前时间一致
        String lastTime = sp.getString("lastTime", todayTime);
        todayFirst = sp.getBoolean("todayFirst", true);
        LmGameLogger.d("lastTime:" + lastTime + ",todayTime:" + todayTime);
        // 如果相等说明是同一天登陆的
        if (lastTime.equals(todayTime)) {
            if (todayFirst) {
                editor.putBoolean("todayFirst", false);
                // apply writes in the background, so the new value is visible through this
                // SharedPreferences instance at once but reaches disk later.
                editor.apply();
                return false;
            } else {
                return true;
            }
        } else {
            editor.putString("lastTime", todayTime);
            editor.apply();
            return false;
        }
    }


    /**
     * Copies s to external storage and the UserDataBase on a ThreadManager worker, so the caller
     * returns at once. The file is written before the database row is updated.
     */
    public void syncSession(final Session s) {
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserDataBase user = UserDataBase.getInstance(SdkCenterManager.getInstance().getContext());
                saveUserDataSdcard(s);
                user.update(s);
            }
        });
    }

    /**
     * Skips writing unless external storage reports MEDIA_MOUNTED. Otherwise it stores the user
     * name, password and mode as a UserInfo in USER.DAT under FileUtil.INFO_DIR.
     */
    private void saveUserDataSdcard(Session s) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        UserInfo userInfo = new UserInfo(s.userName, s.password);
        userInfo.setMode(s.mode);
        String fileName = FileUtil.INFO_DIR + "USER.DAT";
        LmGameLogger.d("保存到=" + fileName);
        UserFileUtil uf = UserFileUtil.getInstance(fileName);
        uf.saveUser(userInfo, SdkCenterManager.getInstance().getContext());
    }

}
