/*
 * A dialog that binds an email address and password to the account in the shared
 * CallbackResultService.mSession. The user first requests a verification code, which makes the
 * server return a code signature and timeout that the dialog keeps in its sign and timeout fields.
 * The user then submits email, code and the password twice; the bind request sends those along
 * with the stored sign and timeout. A successful reply is decrypted into the shared session, which
 * is persisted off the main thread, and the caller's callback is notified. The agreement and
 * privacy links open ShowPolicyWebViewDialog.
 */
package cn.lm.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import fusion.lm.communal.utils.various.ThreadManager;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.ui.weight.CountDownTimerButton;
import cn.lm.sdk.util.DialogHelper;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.encode.Encryption;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.UserFileUtil;

import fusion.lm.communal.utils.TimeValidation;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.means.callback.ICommonCallBack;

import java.util.regex.Pattern;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatEmailBindAccountDialog extends Dialog implements View.OnClickListener, CustomAdapt {
    private View mMenuView;
    private int mScreenWidth=0;
    private int mMenuWidth=0;
    /**
     * Receives onSuccess(0, "") only after a successful bind; errors are reported with toasts and
     * never reach it.
     */
    private ICommonCallBack mICommonCallBack;
    /**
     * The constructor casts the Context, so the dialog must be built with an Activity or
     * construction throws ClassCastException.
     */
    private Activity mActivity;
    private EditText emailET;
    private EditText codeET;
    private EditText confirmPswET;
    private EditText reconfirmPswET;
    private View inflate;
    /**
     * The input fields below are re-read from the EditTexts on each click rather than tracked as
     * the user types.
     */
    private String emailAccount;
    private String code;
    private String confirmPsw;
    private String reconfirmPsw;
    private RelativeLayout backBtn;
    private TextView sendCodeBtn;
    private Button confirmBtn;
    private TextView agreement;
    private TextView privacyPolicy;
    private CheckBox acceptAgreement;

    /**
     * Only stores the callback and activity; nothing is inflated until createDialog() runs.
     */
    public FloatEmailBindAccountDialog(Context context, ICommonCallBack mICommonCallBack) {
        super(context, ResUtils.getInstance().getStyleResIDByName("jg_dialog_style"));
        this.mICommonCallBack = mICommonCallBack;
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside the dialog or pressing back dismisses it without calling the callback.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Public entry point: it inflates the layout, wires the click listeners, then calls create()
     * and show(), so callers need no other setup.
     */
    public void createDialog() {
        // The content view must be set before the window attributes are changed below, because
        // setContentView can reset the window's decor.
        inflate = LayoutInflater.from(mActivity).inflate(ResUtils.getInstance().getLayoutResByName("lmsdk_bind_account"), null);
        setContentView(inflate);
        Window window = getWindow();
        window.setBackgroundDrawableResource(ResUtils.getInstance().getColorResIDByName("lm_transparent"));
        // Only the width changes, so the dialog spans the screen horizontally and keeps the
        // layout's own height.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        backBtn = inflate.findViewById(ResourceUtil.getId(mActivity, "pb_close_back_btn"));
        sendCodeBtn = inflate.findViewById(ResourceUtil.getId(mActivity,"jg_get_code"));
        confirmBtn = inflate.findViewById(ResourceUtil.getId(mActivity,"pb_login_account_login"));
        emailET = inflate.findViewById(ResourceUtil.getId(mActivity, "pb_register_account_username"));
        confirmPswET = inflate.findViewById(ResourceUtil.getId(mActivity, "pb_register_account_password"));
        reconfirmPswET = inflate.findViewById(ResourceUtil.getId(mActivity, "pb_register_account_reconfirm_password"));
        codeET = inflate.findViewById(ResourceUtil.getId(mActivity, "pb_register_confirm_code"));
        acceptAgreement = inflate.findViewById(ResourceUtil.getId(mActivity, "pb_login_acceptAgreement"));
        agreement = inflate.findViewById(ResourceUtil.getId(mActivity, "pb_login_agreement"));
        privacyPolicy = inflate.findViewById(ResourceUtil.getId(mActivity, "tv_pb_login_privacy_policy"));
        backBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        agreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        // create() runs onCreate so the cancel settings apply before show() makes the dialog
        // visible.
        create();
        show();
    }

    /**
     * Shows the privacy-protocol toast and returns false when the checkbox is unticked; the bind
     * click stops there.
     */
    private boolean acceptAgreementValidation(boolean  isChecked) {
        if (!isChecked) {
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_privacy_protocal_checked")));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by reference with the fields that createDialog()
        // stored.
        if (v == backBtn) {
            this.dismiss();
        } else if (v == sendCodeBtn) {
            // Trimmed, so an address typed with surrounding spaces still passes the pattern below.
            emailAccount = emailET.getText().toString().trim();
            if (TimeValidation.timeValidation()) return;
            if (TextUtils.isEmpty(emailAccount)) {
                ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_tips")));
                return;
            }
            boolean emailFormat = Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", emailAccount);
            if (!emailFormat) {
                ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_tips")));
                return;
            }
            // When there is no session id the code request is skipped and no toast is shown.
            if (!TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) {
                if (emailValidation(emailAccount)) {
                    // The loading dialog is dismissed in both the finally block and the error
                    // listener, so it closes whichever way the request ends.
                    showLoading("");
                    HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mActivity).sendCode(3, emailAccount, CallbackResultService.mSession.sessionId), null,
                            new ResponseListener<String>() {
                                public void onResponse(String response) {
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        int code = obj.getInt("code");
                                        if (code == 0) {
                                            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_code")));
                                            // dealEmailSendCode parses the same response again to
                                            // pull out the decrypted code_sign and timeout that
                                            // the bind step needs.
                                            dealEmailSendCode(response);
                                        } else {
                                            String msg = obj.getString("msg");
                                            ToastUtil.ToastMessage(mActivity, msg);
                                        }
                                    } catch (Exception e) {
                                        LmGameLogger.d("getCodeByEmail JSONException: " + e.getMessage());
                                        e.printStackTrace();
                                    } finally {
                                        dismissLoading();
                                    }
                                }
                            },
                            new ResponseErrorListener() {
                                public void onErrorResponse(Exception error) {
                                    dismissLoading();
                                    ToastUtil.ToastMessage(mActivity, error.getMessage());
                                }
                            }
                    );
                } else {
                    return;
                }
            }
        } else if (v == confirmBtn) {
            emailAccount = emailET.getText().toString().trim();
            String codeNum = codeET.getText().toString().trim();
            // An empty code becomes "0", which emailCodePswValidation rejects. A typed code of
            // exactly 0 is therefore rejected the same way as an empty one.
            code = codeNum.equals("") ? "0" : codeNum;
            confirmPsw = confirmPswET.getText().toString().trim();
            reconfirmPsw = reconfirmPswET.getText().toString().trim();
            if (TimeValidation.timeValidation()) return;
            if (!acceptAgreementValidation(acceptAgreement.isChecked())) {
                return;
            }
            // sign and timeout stay null until a code request in this dialog instance succeeds, so
            // the user must send a code before binding.
            if (timeout == null || sign == null) {
                ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_send_code_by_email")));
                return;
            }
            // Checks run in this order: agreement, code-request state, then the email, code and
            // password rules. Only the first failure is shown.
            if (!emailCodePswValidation(confirmPsw, reconfirmPsw, emailAccount, code)) return;

            if (TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) return;


            // The bind request sends the email, code, an empty string, both passwords, and the
            // sign and timeout from the earlier code request. No loading dialog is shown for this
            // request.
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                    ApiClient.getInstance(mActivity).bindAccountByEmail(CallbackResultService.mSession.sessionId, emailAccount, code, "", confirmPsw, reconfirmPsw, sign, timeout), null,
                    new ResponseListener<String>() {
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                int code = obj.getInt("code");
                                String msg = obj.getString("msg");
                                // The outer code and msg are plain JSON; only on code 0 are the
                                // account details read from the encrypted data block.
                                if (code == 0) {
                                    // Any missing key or parse failure from here on lands in the
                                    // catch block, which shows the JSON-conversion toast and
                                    // leaves the dialog open.
                                    String decryptResponseResult = decryptResponseResult(response);
                                    JSONObject objDecrypt = new JSONObject(decryptResponseResult);
                                    int mode = objDecrypt.getInt("mode");
                                    String nickName = objDecrypt.getString("nickname");
                                    String userId = objDecrypt.getString("user_id");
                                    String psw = objDecrypt.getString("password");
                                    long phone = 0;
                                    // An empty phone string leaves phone at 0, so the session's
                                    // mobile becomes "0"; a non-numeric value throws
                                    // NumberFormatException and is caught below.
                                    if (!TextUtils.isEmpty(objDecrypt.getString("phone"))) {
                                        phone = Long.parseLong(objDecrypt.getString("phone"));
                                    }
                                    String email = objDecrypt.getString("email");
                                    int realNameStatus = objDecrypt.getInt("real_name_status");
                                    int chargeLimit = objDecrypt.getInt("charge_limit");
                                    int timestamp = objDecrypt.getInt("timestamp");
                                    String sign = objDecrypt.getString("sign");
                                    int age = objDecrypt.getInt("age");
                                    String gmUrl = objDecrypt.getString("gm_url");
                                    String realNameUrl = objDecrypt.getString("real_name_url"); //实名认证地址
                                    int chargeLimitViewCfg = objDecrypt.getInt("charge_limit_view_cfg");
                                    int loginRealNameCfg = objDecrypt.getInt("login_real_name_cfg");
                                    int onlineNonageCfg = objDecrypt.getInt("online_nonage_cfg");
                                    int sendPhonePackage = objDecrypt.getInt("send_phone_package");
                                    CallbackResultService.mSession.mode = mode;
                                    CallbackResultService.mSession.nickName = nickName;
                                    // The returned user_id replaces sessionId, so later requests
                                    // use the identifier issued by the bind reply.
                                    CallbackResultService.mSession.sessionId = userId;
                                    CallbackResultService.mSession.password = psw;
                                    CallbackResultService.mSession.mobile = phone + "";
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
                                    // Persisting runs on a background thread, so the toast,
                                    // callback and dismiss below do not wait for the write to
                                    // finish.
                                    syncSession(CallbackResultService.mSession);
                                    ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_bind_success_tips")));
                                    mICommonCallBack.onSuccess(0, "");
                                    dismiss();
                                } else {
                                    ToastUtil.ToastMessage(mActivity, msg);
                                }
                            } catch (Exception e) {
                                ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_json_transition_fail")));
                            }
                        }
                    },
                    new ResponseErrorListener() {
                        public void onErrorResponse(Exception error) {
                            ToastUtil.ToastMessage(mActivity, error.getMessage());
                        }
                    }
            );

        } else if (privacyPolicy == v) {//隐私政策
            if (TimeValidation.timeValidation()) return;
            // Shows a failure toast instead of an empty page when initialisation produced no
            // policy URL.
            if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getPolicyUrl())) {
                ShowPolicyWebViewDialog showPolicyWebViewDialog = new ShowPolicyWebViewDialog(mActivity, "privacyPolicy");
                showPolicyWebViewDialog.createDialog();
            } else {
                ToastUtil.ToastMessage(mActivity,"获取隐私协议失败");
            }
        } else if (agreement == v) {//用户协议
            if (TimeValidation.timeValidation()) return;
            if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getAgreementUrl())) {
                // Unlike the privacy branch, the agreement branch also records a log event before
                // opening the page.
                LoginActivity.recordLog(mActivity, 7);
                ShowPolicyWebViewDialog showPolicyWebViewDialog = new ShowPolicyWebViewDialog(mActivity, "agreement");
                showPolicyWebViewDialog.createDialog();
            } else {
                ToastUtil.ToastMessage(mActivity,"获取网络协议失败");
            }
        }
    }


    /**
     * Returns true only when every check passes. Each failing check shows its own toast and
     * returns false, so the caller only has to stop.
     */
    public boolean emailCodePswValidation(String password, String password_confirm, String account, String code) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_not_empty_tips")));
            return false;
        }
        boolean emailFormat = Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", account);
        if (!emailFormat) {
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_tips")));
            return false;
        }
        // "0" is the placeholder that onClick puts in place of an empty code field.
        if (code.equals("0")) {//验证码
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_confirm_code")));
            return false;
        }

        // Password examples: ("abcdef", "abc") hits the next branch with the not-equal toast;
        // ("abc", "abcdef") falls to the minimum-length toast; ("abcdef", "abcdeg") passes both
        // length checks but fails equals.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password_confirm)) {
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_psw_not_empty_tips")));
            return false;
        } else if (password.length() >= 6 && password_confirm.length() < 6) {
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_psw_not_equals")));
            return false;
        } else if (password.length() >= 6 && password_confirm.length() >= 6) {
            if (password.equals(password_confirm)) {
                return true;
            } else {
                ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_psw_not_equals")));
                return false;
            }
        } else {
            // Reached whenever the first password is shorter than 6 characters, whatever the
            // confirmation holds.
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_psw_min_tips")));
            return false;
        }
    }

    /*将账号密码保存到本地*/
    public void syncSession(final Session session) {
        // Runs on the shared ThreadManager pool. The file is written first, then the local
        // database is updated with the same Session object.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserDataBase user = UserDataBase.getInstance(mActivity);
                saveUserDataSdcard(session);
                user.update(session);
            }
        });
    }

    private void saveUserDataSdcard(Session session) {
        // If external storage is not mounted, the file copy is skipped entirely while the database
        // update in syncSession still runs.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // Only the user name, password and login mode are written to the file; the other session
        // fields are kept in the database alone.
        UserInfo user = new UserInfo(session.userName, session.password);
        user.setMode(session.mode);
        String fileName = FileUtil.INFO_DIR + "USER.DAT";
        LmGameLogger.d("保存到=" + fileName);
        UserFileUtil userFileUtil = UserFileUtil.getInstance(fileName);
        userFileUtil.saveUser(user, mActivity);
    }

    /**
     * Applies the same empty check and pattern as the send-code branch, with the same toast for
     * both failures.
     */
    public boolean emailValidation(String email) {
        if (TextUtils.isEmpty(email)) {
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_tips")));
            return false;
        }
        boolean emailFormat = Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email);
        if (!emailFormat) {
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_tips")));
            return false;
        }
        return true;
    }

    /**
     * Filled by dealEmailSendCode and sent back unchanged in the bind request; they hold the state
     * shared between the two steps.
     */
    protected String sign;
    protected String timeout;

    /**
     * Called from the send-code success path with the raw response, so the code check below
     * repeats the caller's.
     */
    private void dealEmailSendCode(String result) {//返回发送成功后的数据
        if (!TextUtils.isEmpty(result)) {
            JSONObject object;
            try {
                object = new JSONObject(result);
                int status = object.getInt("code");
                if (status != 0) {
                    String message = object.getString("msg");
                    ToastUtil.ToastMessage(mActivity, message);
                    return;
                }

                // The code signature and timeout sit inside the encrypted data block, not in the
                // plain JSON fields.
                String data = decryptResponseResult(result);
                JSONObject dataObject = new JSONObject(data);
                sign = dataObject.getString("code_sign");
                timeout = dataObject.getString("timeout");
                // Started only after sign and timeout are stored, so the countdown reflects a
                // request that actually succeeded.
                showBtnCountdown();
                ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_code")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.ToastMessage(mActivity, "网络异常, 短信发送失败");
        }
    }


    /**
     * Builds a new CountDownTimerButton around the send-code view on each successful request.
     */
    public void showBtnCountdown() {
        CountDownTimerButton countDownTimerButton = new CountDownTimerButton(sendCodeBtn);
        countDownTimerButton.start();
    }

    //解析返回结果json
    public String decryptResponseResult(String result) throws org.json.JSONException {
        // The decryption key is derived from the response's own "ts": its MD5 hex string is
        // doubled and reduced by StrUtil.getEvenStr, then Encryption.decrypt is applied to "d". A
        // response without data, d or ts throws JSONException to the caller.
        JSONObject object = new JSONObject(result);
        JSONObject data = object.getJSONObject("data");

        String p = data.getString("d");
        String ts = data.getString("ts");

        String tsMD5 = MD5Provider.md5string(ts);
        String key = StrUtil.getEvenStr(tsMD5 + tsMD5);
        String decryptResult = Encryption.decrypt(p, key);
        return decryptResult;
    }

    /**
     * Only the send-code request uses this loading dialog. It is reused while it is non-null and
     * dropped after each dismissal.
     */
    private Dialog dialog = null;

    /**
     * Clearing the field in finally means the next showLoading builds a fresh progress dialog,
     * even if dismiss threw.
     */
    public void dismissLoading() {
        try {
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
    }

    public void showLoading(String title) {
        if (mActivity == null) return;
        // Creates the progress dialog only when none is held. Calling show() twice in a row reuses
        // the same instance instead of stacking dialogs.
        if (dialog == null)
            dialog = DialogHelper.showProgress(mActivity, title, false);
        dialog.show();
    }

    /**
     * For AndroidAutoSize, false means this dialog is scaled by screen height rather than width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * The layout is scaled as if the screen height were 880 dp, matching the choice of height
     * above.
     */
    @Override
    public float getSizeInDp() {
        return 880;
    }
}
