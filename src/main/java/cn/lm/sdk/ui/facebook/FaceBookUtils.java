/*
 * Binds a Facebook account to the current SDK user by posting the Facebook id and id token to the
 * server, then decrypts the reply and copies the returned account fields into the shared
 * CallbackResultService.mSession. The singleton keeps an activity and a progress dialog between
 * calls: bindfaceBookInter stores the activity, and showLoading, syncSession and
 * saveUserDataSdcard use it afterwards. A server error code, a parse failure or a network error
 * logs out the Facebook session instead of reporting to the caller; only a complete success calls
 * sdkCallBack.onSuccess. The updated session is then saved off the UI thread to the local database
 * and, when external storage is mounted, to a user file.
 */
package cn.lm.sdk.ui.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;

import cn.lm.sdk.CallbackResultService;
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

import com.facebook.login.LoginManager;

import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.means.callback.ICommonCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookUtils {
    private Dialog dialog;
    private Activity mActivity;
    private static FaceBookUtils instance;

    /**
     * Creates the shared instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static FaceBookUtils getInstance() {
        try {
            if (instance == null) {
                synchronized (FaceBookUtils.class) {
                    instance = new FaceBookUtils();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void bindfaceBookInter(final Activity activity, String idtoken, String facebookid, final ICommonCallBack sdkCallBack) {
        // Stored first because the toasts, the loading dialog and the later database and file
        // writes all use this activity.
        this.mActivity = activity;

        // A user must already hold an SDK session id; each of these early returns shows a toast
        // and never calls sdkCallBack.
        if (TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) {
            ToastUtil.ToastMessage(mActivity, "userid is null");
            return;
        }

        if (TextUtils.isEmpty(idtoken)) {
            ToastUtil.ToastMessage(mActivity, "idtoken is null");
            return;
        }

        if (TextUtils.isEmpty(facebookid)) {
            ToastUtil.ToastMessage(mActivity, "fbUid is null");
            return;
        }

        showLoading("");
        // The request URL comes from ApiClient, built from the current session id, the id token
        // and the Facebook id; the two listeners below handle a reply and a transport failure.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(activity).bindFaceBookAccount(CallbackResultService.mSession.sessionId, 3, idtoken, facebookid),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // A nonzero code means the server rejected the bind: msg is shown, the
                            // Facebook session is logged out, and the finally block still
                            // dismisses the dialog.
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code != 0) {
                                ToastUtil.ToastMessage(activity, msg);
                                LmGameLogger.e("bindfaceBookInter-msg:" + msg);
                                logoutUnbindFaceBookLogin();
                                return;
                            }
                            // Only code and msg are read from the plain response; every account
                            // field comes from the decrypted data block.
                            String decrypt = decryptResponseResult(response);

                            JSONObject objData = new JSONObject(decrypt);
                            int mode = objData.getInt("mode");
                            String nickname = objData.getString("nickname");
                            String userId = objData.getString("user_id");
                            String password = objData.getString("password");

                            // An empty phone string leaves phone at 0, so mobile becomes "0"; a
                            // non-numeric phone throws NumberFormatException, which is caught
                            // below like any other parse failure.
                            long phone = 0;
                            String strPhone = objData.getString("phone");
                            if (!TextUtils.isEmpty(strPhone)) {
                                phone = Long.parseLong(strPhone);
                            }

                            String email = objData.getString("email");
                            int realNameStatus = objData.getInt("real_name_status");
                            int chargeLimit = objData.getInt("charge_limit");
                            int timestamp = objData.getInt("timestamp");
                            String sign = objData.getString("sign");
                            int age = objData.getInt("age");
                            String gmUrl = objData.getString("gm_url");
                            String realNameUrl = objData.getString("real_name_url");


                            //付费显示开关
                            int chargeLimitViewCfg = objData.getInt("charge_limit_view_cfg");
                            int loginRealNameCfg = objData.getInt("login_real_name_cfg");
                            int onlineNonageCfg = objData.getInt("online_nonage_cfg");
                            int sendPhonePackage = objData.getInt("send_phone_package");


                            CallbackResultService.mSession.mode = mode;
                            CallbackResultService.mSession.nickName = nickname;
                            // The session id is replaced by the user_id from this response, so
                            // later requests use the id returned by the bind.
                            CallbackResultService.mSession.sessionId = userId;
                            CallbackResultService.mSession.password = password;
                            CallbackResultService.mSession.mobile = phone + "";
                            CallbackResultService.mSession.email = email;
                            CallbackResultService.mSession.realNameStatus = realNameStatus;
                            CallbackResultService.mSession.chargeLimit = chargeLimit;
                            CallbackResultService.mSession.timestamp = timestamp + "";
                            CallbackResultService.mSession.sign = sign;
                            CallbackResultService.mSession.age = age;
                            CallbackResultService.mSession.gmUrl = gmUrl;
                            CallbackResultService.mSession.realNameUrl = realNameUrl;

                            //付费显示开关
                            CallbackResultService.mSession.chargeLimitViewCfg = chargeLimitViewCfg;
                            CallbackResultService.mSession.loginRealNameCfg = loginRealNameCfg;
                            CallbackResultService.mSession.onlineNonageCfg = onlineNonageCfg;
                            CallbackResultService.mSession.sendPhonePackage = sendPhonePackage;

                            // Saving runs on a background thread, so onSuccess can fire before the
                            // database and the file have been written.
                            syncSession(CallbackResultService.mSession);
                            sdkCallBack.onSuccess(0, "");

                        } catch (Exception e) {
                            // A missing key, a wrong type or a failed decrypt ends up here and
                            // triggers the same Facebook logout as a rejected bind.
                            ToastUtil.ToastMessage(activity, activity.getString(ResourceUtil.getStringId(activity, "jgov_string_user_json_transition_fail")));
                            LmGameLogger.e("bindfaceBookInter-Exception:" + e.getMessage());
                            logoutUnbindFaceBookLogin();
                        } finally {
                            dismissLoading();
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        // A transport failure never reaches onResponse, so the dialog is dismissed
                        // and the Facebook session is logged out here instead.
                        dismissLoading();
                        logoutUnbindFaceBookLogin();
                        ToastUtil.ToastMessage(mActivity, error.getMessage());
                        LmGameLogger.e("bindfaceBookInter-onErrorResponse:" + error.getMessage());
                    }
                });
    }

    /**
     * Reads data.d as the ciphertext and data.ts as the source of the key; throws JSONException
     * when data, d or ts is missing, which lets callers handle it as a parse failure.
     */
    public static String decryptResponseResult(String response) throws JSONException {
        JSONObject dataObject = new JSONObject(response).getJSONObject("data");
        String cryptStr = dataObject.getString("d");
        String ts = dataObject.getString("ts");
        String tsMD5 = MD5Provider.md5string(ts);
        // key is built from the even-position characters of the doubled MD5 of the timestamp
        String key = StrUtil.getEvenStr(tsMD5 + tsMD5);
        String decrypt = Encryption.decrypt(cryptStr, key);
        LmGameLogger.d("decrypt result received");
        return decrypt;
    }

    /**
     * mActivity is read when the task runs, not when it is queued, so the task uses whichever
     * activity was stored last.
     */
    public void syncSession(final Session session) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserDataBase db = UserDataBase.getInstance(mActivity);
                saveUserDataSdcard(session);
                db.update(session);
            }
        });
    }

    private void saveUserDataSdcard(Session session) {
        // Returns without writing when external storage is not mounted; syncSession still updates
        // the database in that case.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        // Only the user name, password and mode go into USER.DAT; the other session fields are not
        // written to this file.
        UserInfo userInfo = new UserInfo(session.userName, session.password);
        userInfo.setMode(session.mode);
        String path = FileUtil.INFO_DIR + "USER.DAT";
        LmGameLogger.d("保存到=" + path);
        UserFileUtil.getInstance(path).saveUser(userInfo, mActivity);
    }

    public void showLoading(final String message) {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        // The dialog is reused until dismissLoading clears it, and the message is applied only
        // when a new dialog is created, so a repeated showLoading keeps the first message.
        if (dialog == null) {
            dialog = DialogHelper.showProgress(activity, message, false);
        }

        dialog.show();
    }

    public void dismissLoading() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reference is cleared even if dismiss throws, so the next showLoading builds a
            // new dialog for the current activity.
            dialog = null;
        }
    }

    public void logoutUnbindFaceBookLogin(){
        // Ends only the Facebook session; the SDK session in CallbackResultService stays as it
        // was.
        LoginManager.getInstance().logOut();
    }
}
