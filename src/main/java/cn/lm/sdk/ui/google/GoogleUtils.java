/*
 * Binds a Google account to the user held in the shared CallbackResultService.mSession and keeps
 * the local copies of that user in step. bindGoogleInter posts the session id and ID token to the
 * server. On a zero code it decrypts the response's data block with decryptResponseResult, copies
 * the returned fields into the session, hands the session to syncSession for saving, and reports
 * success. A refusal or a failure shows a toast and calls logoutUnbindGoogleLogin to sign out of
 * Google and revoke access. The activity passed to bindGoogleInter is kept in a field that the
 * loading dialog and the saving code use later, so it has to be called first.
 */
package cn.lm.sdk.ui.google;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManager;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import fusion.lm.communal.utils.various.ThreadManager;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.util.DialogHelper;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.encode.Encryption;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.UserFileUtil;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import fusion.lm.communal.utils.ThirdHelper;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.means.callback.ICommonCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUtils {

    /**
     * A single shared instance created lazily by getInstance, so the activity and dialog fields
     * belong to whichever caller used it last.
     */
    private static GoogleUtils instance;
    /**
     * The loading dialog; dismissLoading always nulls it, so the next showLoading builds a new
     * one.
     */
    private Dialog dialog;

    //获取instance
    public static GoogleUtils getInstance() {
        try {
            if (instance == null) {
                synchronized (GoogleUtils.class) {
                    instance = new GoogleUtils();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Set by bindGoogleInter and read by showLoading, syncSession and saveUserDataSdcard; while it
     * is null, showLoading does nothing.
     */
    private Activity mActivity;



    /**
     * 绑定google账号接口
     */
    public void bindGoogleInter(final Activity activity, String idToken, final ICommonCallBack sdkCallBack) {
        mActivity = activity;
        // Both checks return early with only a toast: no request is sent and sdkCallBack is not
        // invoked.
        if (TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) {
            ToastUtil.ToastMessage(activity, "userid is null");
            return;
        }
        if (TextUtils.isEmpty(idToken)) {
            ToastUtil.ToastMessage(activity, "idtoken is null");
            return;
        }
        showLoading("");
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(activity).bindGoogleAccount(CallbackResultService.mSession.sessionId, 2, idToken), null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // code and msg come from the plain outer JSON; the user fields are
                            // only in the encrypted data block.
                            int code = obj.getInt("code");
                            String msg = obj.getString("msg");
                            if (code == 0) {
                                String responseBody = decryptResponseResult(response);
                                JSONObject object = new JSONObject(responseBody);
                                int mode = object.getInt("mode");
                                String nickName = object.getString("nickname");
                                String userId = object.getString("user_id");
                                String psw = object.getString("password");
                                // An empty phone string leaves mobile at 0, so the session stores
                                // the text "0"; a non-numeric phone throws NumberFormatException,
                                // which lands in the catch below.
                                long mobile = 0;
                                if (!TextUtils.isEmpty(object.getString("phone"))) {
                                    mobile = Long.parseLong(object.getString("phone"));
                                }
                                String email = object.getString("email");
                                int realNameStatus = object.getInt("real_name_status");
                                int chargeLimit = object.getInt("charge_limit");
                                int timestamp = object.getInt("timestamp");
                                String sign = object.getString("sign");
                                int age = object.getInt("age");
                                String gmUrl = object.getString("gm_url");
                                String realNameUrl = object.getString("real_name_url");
                                int chargeLimitViewCfg = object.getInt("charge_limit_view_cfg");
                                int loginRealNameCfg = object.getInt("login_real_name_cfg");
                                int onlineNonageCfg = object.getInt("online_nonage_cfg");
                                int sendPhonePackage = object.getInt("send_phone_package");
                                CallbackResultService.mSession.mode = mode;
                                CallbackResultService.mSession.nickName = nickName;
                                // The session id is replaced by the user_id the server returns, so
                                // later calls to bindGoogleInter send that id.
                                CallbackResultService.mSession.sessionId = userId;
                                CallbackResultService.mSession.password = psw;
                                CallbackResultService.mSession.mobile = mobile + "";
                                CallbackResultService.mSession.email = email;
                                CallbackResultService.mSession.realNameStatus = realNameStatus;
                                CallbackResultService.mSession.chargeLimit = chargeLimit;
                                CallbackResultService.mSession.timestamp = timestamp + "";
                                CallbackResultService.mSession.sign = sign;
                                CallbackResultService.mSession.age = age;
                                CallbackResultService.mSession.gmUrl = gmUrl;
                                CallbackResultService.mSession.realNameUrl = realNameUrl;
                                CallbackResultService.mSession.chargeLimitViewCfg = chargeLimitViewCfg;
                                CallbackResultService.mSession.loginRealNameCfg = loginRealNameCfg;
                                CallbackResultService.mSession.onlineNonageCfg = onlineNonageCfg;
                                CallbackResultService.mSession.sendPhonePackage = sendPhonePackage;
                                //更新本地记录
                                syncSession(CallbackResultService.mSession);
                                sdkCallBack.onSuccess(0, "");
                            } else {
                                ToastUtil.ToastMessage(activity, msg);
                                LmGameLogger.e("绑定google 账号失败：" + msg);
                                logoutUnbindGoogleLogin();
                            }
                        } catch (Exception e) {
                            // JSON and parsing failures, a bad phone number included, are handled
                            // like a server refusal: a toast, then Google sign-out and revoke.
                            ToastUtil.ToastMessage(activity, activity.getString(ResourceUtil.getStringId(activity, "jgov_string_user_json_transition_fail")));
                            logoutUnbindGoogleLogin();
                            LmGameLogger.e("绑定google 账号失败2：" + e.getMessage());
                        } finally {
                            // Closes the dialog whichever branch ran.
                            dismissLoading();
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        // A transport error also closes the dialog and undoes the Google sign-in,
                        // but sdkCallBack is not called on this path or on the refusal paths.
                        dismissLoading();
                        logoutUnbindGoogleLogin();
                        ToastUtil.ToastMessage(activity, error.getMessage());
                        LmGameLogger.e("绑定google 账号失败2：" + error.getMessage());
                    }
                });
    }

    /**
     * 解密返回数据
     */
    public String decryptResponseResult(String msg) throws JSONException {
        // Expects data to be an object holding d, the text to decrypt, and ts. The key depends
        // only on ts: its MD5 string is doubled and passed through StrUtil.getEvenStr, then
        // Encryption.decrypt applies that key to d. Missing fields throw JSONException to the
        // caller.
        JSONObject obj = new JSONObject(msg);
        JSONObject dataObj = obj.getJSONObject("data");
        String data = dataObj.getString("d");
        String ts = dataObj.getString("ts");
        String tsMD5 = MD5Provider.md5string(ts);
        String key = StrUtil.getEvenStr(tsMD5 + tsMD5);
        String decryptResult = Encryption.decrypt(data, key);
        LmGameLogger.d("decrypt result received");
        return decryptResult;
    }

    /**
     * 更新本地记录
     */
    public void syncSession(final Session user) {
        // The work goes to ThreadManager with the same Session object, not a copy, so changes made
        // to that session in the meantime can show up in what is saved.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserDataBase dataBase = UserDataBase.getInstance(mActivity);
                // The external file is written before the database row; when external storage is
                // not mounted, only the database is updated.
                saveUserDataSdcard(user);
                dataBase.update(user);
            }
        });
    }

    /**
     * 保存用户信息到SD卡
     */
    private void saveUserDataSdcard(Session user) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return;
        // Only the user name, password and mode go to the file; the other session fields are not
        // written here.
        UserInfo userinfo = new UserInfo(user.userName, user.password);
        userinfo.setMode(user.mode);
        String fileName = FileUtil.INFO_DIR + "USER.DAT";
        LmGameLogger.d("保存到=" + fileName);
        UserFileUtil.getInstance(fileName).saveUser(userinfo, mActivity);
    }

    public void showLoading(String message) {
        if (mActivity == null) {
            return;
        }
        // An existing dialog is reused and shown again, so a second one is not stacked on top.
        if (dialog == null) {
            dialog = DialogHelper.showProgress(mActivity, message, false);
        }
        dialog.show();
    }

    public void dismissLoading() {
        try {
            // Errors during dismissal are swallowed, and the finally block clears the field either
            // way.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }

    }

    public void logoutUnbindGoogleLogin() {
        // Does nothing when ThirdHelper has no client; otherwise sign-out and revoke both start at
        // once and their listeners only log completion, so nothing waits for them.
        if (ThirdHelper.getInstance().getGoogleSignInClient() != null) {
            LmGameLogger.e("登出账号并且解绑账号");
            ThirdHelper.getInstance().getGoogleSignInClient().signOut()
                    .addOnCompleteListener(SdkCenterManager.getInstance().getContext(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LmGameLogger.e("登出账号完成：" + task.isComplete());
                        }
                    });
            ThirdHelper.getInstance().getGoogleSignInClient().revokeAccess()
                    .addOnCompleteListener(SdkCenterManager.getInstance().getContext(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LmGameLogger.e("解绑账号完成：" + task.isComplete());
                        }
                    });
        }
    }
}
