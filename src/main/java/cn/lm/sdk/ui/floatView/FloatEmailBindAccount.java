/*
 * Shows an email binding form for the current session and handles its clicks in onClick. Sending a
 * code posts the email and session id. A successful reply is decrypted, its code sign and timeout
 * are kept in fields, and the send button starts a countdown. Confirming checks the agreement box
 * and the inputs, then posts the email, code, passwords and the stored sign and timeout. A
 * successful reply is decrypted and copied into the shared CallbackResultService.mSession,
 * persisted on a worker thread and reported through the callback, and then the form is removed.
 * Both requests need a non-empty session id.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import cn.lm.sdk.ui.dialog.ShowPolicyWebViewDialog;
import cn.lm.sdk.ui.weight.CountDownTimerButton;
import cn.lm.sdk.util.DialogHelper;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.encode.Encryption;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.ScreenInfoUtils;
import cn.lm.sdk.util.ScreenOrientationUtil;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.UserFileUtil;

import fusion.lm.communal.utils.TimeValidation;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.means.callback.ICommonCallBack;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱绑定账号界面
 */
public class FloatEmailBindAccount extends RelativeLayout implements View.OnClickListener {
	private View mMenuView;
	private TextView backBtn, agreement, sendCodeBtn, privacyPolicy;

	private Button confirmBtn;
	private CheckBox acceptAgreement;
	private EditText emailET, confirmPswET, reconfirmPswET,  codeET;

	/**
	 * Refilled from the inputs on each click; code holds "0" when the code box is left empty.
	 */
	private String emailAccount, confirmPsw, reconfirmPsw,code;

	private int mScreenWidth = 0;
	/**
	 * Three fifths of the screen width, applied only in landscape.
	 */
	private int mMenuWidth = 0;
	private Dialog dialog;

	/**
	 * Receives onSuccess(0,"") once a bind completes; no path in this class calls it on failure.
	 */
	private ICommonCallBack mICommonCallBack;
	private Activity mActivity;
	public FloatEmailBindAccount(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatEmailBindAccount(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FloatEmailBindAccount(Context context,ICommonCallBack callBack) {
		super(context);
		mICommonCallBack = callBack;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		mActivity = (Activity)context;
		init();
	}
	/**
	 * 用户点击同意服务协议的校验
	 */
	private boolean acceptAgreementValidation(boolean accepted){
		// Shows the privacy toast and returns false when the box is unchecked.
		if(!accepted){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_privacy_protocal_checked")));
			return false;
		}
		return true;
	}
	@SuppressWarnings("deprecation")
	public void init() {
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Inflating with this view as root attaches the form as children, which is why closeView
		// can remove it with removeAllViews.
		mMenuView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "lmsdk_bind_account"), this);

		mScreenWidth = ScreenInfoUtils.getScreenWidthAndHeight(mActivity)[0];
		// Division happens before multiplying: a width of 1080 gives 216 * 3 = 648, and 1081 also
		// gives 648.
		mMenuWidth = mScreenWidth / 5 * 3;

		// In landscape the panel is narrowed to mMenuWidth and stretched to full height; in
		// portrait the layout's own params stay.
		if (!ScreenOrientationUtil.isVerticalScreen(mActivity)) {
			LinearLayout slideLineLayout = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_slide_native_view"));
			ViewGroup.LayoutParams lp = slideLineLayout.getLayoutParams();
			lp.width = mMenuWidth;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			slideLineLayout.setLayoutParams(lp);
		}

		backBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_back_btn"));
		sendCodeBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
		confirmBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_login_account_login"));
		emailET = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_register_account_username"));
		confirmPswET = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_register_account_password"));
		reconfirmPswET = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_register_account_reconfirm_password"));
		codeET = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_register_confirm_code"));
		acceptAgreement = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_login_acceptAgreement"));
		agreement = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_login_agreement"));//同意服务协议和隐私协议
		privacyPolicy = mMenuView.findViewById(ResourceUtil.getId(mActivity, "tv_pb_login_privacy_policy"));//隐私政策

		// The checkbox gets no listener; its state is only read when confirm is clicked.
		backBtn.setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		agreement.setOnClickListener(this);
		privacyPolicy.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == backBtn) {
			closeView();
		} else if (view == sendCodeBtn) {
			emailAccount = emailET.getText().toString().trim();
			// Without a session id the click ends silently, with no request and no message.
			if(TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) {
				return;
			}

			if(!emailValidation(emailAccount)){
				return;
			}

			// When TimeValidation returns true the click is dropped; the same guard sits before
			// every request and dialog here.
			if(TimeValidation.timeValidation()) {
				return;
			}

			// Loading is dismissed in the success path's finally and in the error listener, so it
			// closes whether parsing succeeds or not.
			showLoading("");
			//验证码发送的接口
			HttpRequestManager.getInstance().submitStringHttpRequest(
					HttpRequestManager.EMETHOD.POST,
					ApiClient.getInstance(mActivity).sendCode(3, emailAccount,CallbackResultService.mSession.sessionId),
					null,
					new ResponseListener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								JSONObject obj = new JSONObject(response);
								// Only code 0 goes on to decrypt; any other code shows the
								// server's msg.
								int code = obj.getInt("code");
								if (code == 0) {
									ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_code")));
									//发送验证码成功，开启倒计时
									dealEmailSendCode(response);
								} else {
									String msg = obj.getString("msg");
									ToastUtil.ToastMessage(mActivity, msg);
								}
							} catch (Exception e) {
								LmGameLogger.d("getCodeByEmail JSONException: "+e.getMessage());
								e.printStackTrace();
							}finally {
								dismissLoading();
							}

						}
					},
					new ResponseErrorListener() {
						@Override
						public void onErrorResponse(Exception error) {
							dismissLoading();
							ToastUtil.ToastMessage(mActivity, error.getMessage());
						}
					});

		} else if (view == confirmBtn) {
			emailAccount = emailET.getText().toString().trim();
			String codeNum = codeET.getText().toString().trim();
			//验证码为空时赋值为0
			code = codeNum.equals("") ? "0" : codeNum;
			confirmPsw = confirmPswET.getText().toString().trim();
			reconfirmPsw = reconfirmPswET.getText().toString().trim();
			if(!acceptAgreementValidation(acceptAgreement.isChecked())){
				return;
			}


			if(!emailCodePswValidation(confirmPsw,reconfirmPsw,emailAccount,code)){
				return;
			}

			// The session check comes after local validation, so input mistakes still get a toast
			// even without a session.
			if(TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) {
				return;
			}

			if(TimeValidation.timeValidation()) {
				return;
			}

			//请求绑定邮箱的接口
			HttpRequestManager.getInstance().submitStringHttpRequest(
					HttpRequestManager.EMETHOD.POST,
					ApiClient.getInstance(mActivity).bindAccountByEmail(CallbackResultService.mSession.sessionId,emailAccount,code,"",confirmPsw,reconfirmPsw,sign, timeout),
					null,
					new ResponseListener<String>() {
						@Override
						public void onResponse(String response) {
							String nickName;
							String userId;
							String password;
							String mobile;
							String email;
							int real_name_status;//是否实名制
							int charge_limit;//充值限制
							int timestamp;
							String sign;
							int age;//规定年龄
							String gm_url;
							String real_name_url;
							int mode;//记录快速登录和邮箱登录的状态

							int charge_limit_view_cfg;
							int login_real_name_cfg;
							int online_nonage_cfg;
							int send_phone_package;


							// First pass: check the code, decrypt the data and read the account
							// fields into locals. A missing key or bad number shows the
							// conversion-failure toast and ends without touching the session.
							try {
								JSONObject obj = new JSONObject(response);
								int code_num = obj.getInt("code");
								String msg = obj.getString("msg");
								//返回成功,解析数据
								if (code_num == 0) {
									//将返回值解密
									response = decryptResponseResult(response);
									JSONObject decObj = new JSONObject(response);
									mode = decObj.getInt("mode");
									nickName = decObj.getString("nickname");
									userId = decObj.getString("user_id");
									password = decObj.getString("password");
									// mobile stays "0" when phone is empty; otherwise it goes
									// through a long, which drops leading zeros ("0138" becomes
									// "138") and throws on non-digit text, ending in the failure
									// toast.
									mobile = "0";
									if(!TextUtils.isEmpty(decObj.getString("phone"))) {
										mobile = Long.parseLong(decObj.getString("phone")) + "";
									}
									email = decObj.getString("email");

									real_name_status = decObj.getInt("real_name_status");
									charge_limit = decObj.getInt("charge_limit");
									timestamp = decObj.getInt("timestamp");
									sign = decObj.getString("sign");
									age = 	decObj.getInt("age");
									gm_url = decObj.getString("gm_url");
									real_name_url = decObj.getString("real_name_url");
								} else {
								    ToastUtil.ToastMessage(mActivity, msg);
                                    return;
                                }
							} catch (Exception e) {
								ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_json_transition_fail")));
                                return;
							}
                            // Second pass reads the config flags. Every getInt runs before any
                            // session write, so a missing flag leaves mSession exactly as it was.
                            try{
                            	JSONObject decObj = new JSONObject(response);
                            	charge_limit_view_cfg = decObj.getInt("charge_limit_view_cfg");
                            	login_real_name_cfg = decObj.getInt("login_real_name_cfg");
                                online_nonage_cfg = decObj.getInt("online_nonage_cfg");
                                send_phone_package = decObj.getInt("send_phone_package");
                                CallbackResultService.mSession.mode = mode;
                                CallbackResultService.mSession.nickName = nickName;
                                // sessionId is replaced by the returned user_id, so later requests
                                // from this form send the new id.
                                CallbackResultService.mSession.sessionId = userId;
                                CallbackResultService.mSession.password = password;
                                CallbackResultService.mSession.mobile = mobile;
                                CallbackResultService.mSession.email = email;
                                CallbackResultService.mSession.realNameStatus = real_name_status;
                                CallbackResultService.mSession.chargeLimit = charge_limit;
                                CallbackResultService.mSession.timestamp = timestamp + "";
                                CallbackResultService.mSession.sign = sign;
                                CallbackResultService.mSession.age = age;
                                CallbackResultService.mSession.gmUrl = gm_url;
                                CallbackResultService.mSession.realNameUrl = real_name_url;
                                CallbackResultService.mSession.chargeLimitViewCfg = charge_limit_view_cfg;
                                CallbackResultService.mSession.loginRealNameCfg = login_real_name_cfg;
                                CallbackResultService.mSession.onlineNonageCfg = online_nonage_cfg;
                                CallbackResultService.mSession.sendPhonePackage = send_phone_package;
                            }catch (Exception e){
                                ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_json_transition_fail")));
                                return;
                            }

                            try{
								// Saving is only queued on a worker thread; the toast, the
								// callback and closeView run at once without waiting for it.
								syncSession(CallbackResultService.mSession);
								ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_bind_success_tips")));
								mICommonCallBack.onSuccess(0,"");
								closeView();
                            }catch (Exception e){
								ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_json_transition_fail")));
                                return;
                            }
						}
					},
					new ResponseErrorListener() {
						@Override
						public void onErrorResponse(Exception error) {
							ToastUtil.ToastMessage(mActivity, error.getMessage());
						}
					});



		}else if (privacyPolicy == view){
			if(TimeValidation.timeValidation()) {
				return;
			}

			// The dialog opens only when init has produced a non-empty policy URL; otherwise a
			// fixed toast is shown.
			if(CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getPolicyUrl())) {
				ShowPolicyWebViewDialog showPolicyWebViewDialog=new ShowPolicyWebViewDialog(mActivity,"privacyPolicy");
				showPolicyWebViewDialog.createDialog();
			}else {
				ToastUtil.ToastMessage(mActivity, "获取隐私协议失败");
			}
		}else if (agreement == view){

			if(TimeValidation.timeValidation()) {
				return;
			}

			// The same rule as the privacy link, checked against the agreement URL.
			if(CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getAgreementUrl())) {
				//记录log
				LoginActivity.recordLog(mActivity,7);

				ShowPolicyWebViewDialog showPolicyWebViewDialog=new ShowPolicyWebViewDialog(mActivity,"agreement");
				showPolicyWebViewDialog.createDialog();
			}else {
				ToastUtil.ToastMessage(mActivity, "获取网络协议失败");
			}
		}
	}

    public void syncSession(final Session session) {
        // Runs off the UI thread, writing the file copy before the database row.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserDataBase db = UserDataBase
                        .getInstance(mActivity);
                saveUserDataSdcard(session);
                db.update(session);
            }
        });
    }

    private void saveUserDataSdcard(Session session){
        // Without mounted external storage the file copy is skipped and only the database is
        // updated.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
		// Only the user name, the password and the mode go into the file.
		UserInfo info = new UserInfo(session.userName, session.password);
		info.setMode(session.mode);

		String fileName = FileUtil.INFO_DIR+"USER.DAT";
		LmGameLogger.d("保存到="+fileName);
		UserFileUtil.getInstance(fileName).saveUser(info,mActivity);
    }

	/**
	 * 发送邮箱的时候，判断邮箱
	 */
	public boolean emailValidation(String emailAccount){
		if(TextUtils.isEmpty(emailAccount)){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_tips")));
			return false;
		}
		String emailFormat = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		boolean email = Pattern.matches(emailFormat, emailAccount);
		if(!email){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_tips")));
			return false;
		}
		return true;
	}


	/**
	 * 对邮箱的验证码的校验和密码的校验和邮箱的校验
	 */
	public boolean emailCodePswValidation(String password,String password_confirm,String account,String code){
		String emailFormat = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		// Same pattern as emailValidation. The checks run in order (email, code, empty passwords,
		// length, match), so only the first failing rule produces a toast.
		boolean email = Pattern.matches(emailFormat, account);

		if(!email || TextUtils.isEmpty(account)){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_account_tips")));
			return false;
		}

		if(code.equals("0")){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_confirm_code")));
			return false;
		}

		if(TextUtils.isEmpty(password) || TextUtils.isEmpty(password_confirm)){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_psw_not_empty_tips")));
			return false;
		}

		// Length is measured on the trimmed text: "abc12" (5 characters) is rejected, "abc123"
		// passes.
		if(password.length() < 6 || password_confirm.length() < 6){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_psw_min_tips")));
			return false;
		}

		// Compared after trimming, so surrounding spaces never cause a mismatch.
		if(!password.equals(password_confirm)){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_psw_not_equals")));
			return false;
		}

		return true;
	}

	/**--------------------------以下是邮箱的发送验证码和解析信息的方法---------------------**/
	protected String sign;
	protected String timeout;

	private void dealEmailSendCode(String mResult) {
		// Receives the raw reply and parses its code again, independently of the caller's own
		// check.
		if (TextUtils.isEmpty(mResult)) {
			ToastUtil.ToastMessage(mActivity, "网络异常, 短信发送失败");
			return;
		}

		try {
			JSONObject object = new JSONObject(mResult);
			int status = object.getInt("code");
			if (status == 0) {
				//解析加密数据，获取加密的值
				String response = decryptResponseResult(mResult);
				JSONObject obj = new JSONObject(response);
				// Both values are kept in fields for the later bind request.
				sign = obj.getString("code_sign");
				timeout = obj.getString("timeout");

				//发送验证码成功，开启倒计时
				showBtnCountdown();
				ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_code")));
			} else {
				String msg = object.getString("msg");
				ToastUtil.ToastMessage(mActivity, msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示验证码倒计时
	 */
	public void showBtnCountdown() {
		// Each successful send wraps the send button in a new CountDownTimerButton and starts it.
		CountDownTimerButton button = new CountDownTimerButton(sendCodeBtn);
		button.start();
	}

	/**
	 * 解析加密数据，获取加密的值
	 */
	public String decryptResponseResult(String mResult) throws JSONException {
		// Reads data.d as ciphertext and data.ts as the seed. The key is the MD5 string of ts,
		// doubled and passed through StrUtil.getEvenStr. Throws JSONException when data, d or ts
		// are missing.
		JSONObject jsonObject = new JSONObject(mResult);
		JSONObject result = jsonObject.getJSONObject("data");
		String p = result.getString("d");
		String ts = result.getString("ts");
		String encodeTS = MD5Provider.md5string(ts);
		String doubledTS = encodeTS + encodeTS;
		String keys = StrUtil.getEvenStr(doubledTS);
		String decryptResult = Encryption.decrypt(p, keys);
		LmGameLogger.d("decrypt result: " + decryptResult);

		return decryptResult;
	}

	/**
	 * 移除当前界面
	 */
	private void closeView() {
		removeAllViews();
	}
	/**
	 * 该方法一定要放在主线程
	 */
	public void dismissLoading() {
		// finally clears dialog even if dismiss throws, so the next showLoading builds a fresh
		// dialog.
		try {
			if (dialog != null && dialog.isShowing()) {

				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dialog = null;
		}
	}
	/**
	 * 显示加载中的界面
	 */
	public void showLoading(String strMsg) {
		if(mActivity == null) {
			return;
		}
		// An existing dialog is reused and shown again, so repeated calls before dismissLoading do
		// not stack dialogs.
		if (dialog == null) {
			dialog = DialogHelper.showProgress(mActivity, strMsg, false);
		}

		dialog.show();
	}
}
