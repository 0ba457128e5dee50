/*
 * Builds a floating panel for changing the logged-in user's password with an emailed verification
 * code, and keeps the stored credentials in step afterwards. Tapping the send button posts a code
 * request; a successful reply is decrypted in dealSendCode, which stores sign and timeout and
 * starts a countdown on the button. The confirm button sends the new password, the typed code and
 * that stored sign and timeout. On success it takes the returned password into the shared
 * CallbackResultService session. syncSession then writes it to external storage and the user
 * database on a background thread.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import fusion.lm.communal.utils.various.ThreadManager;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.entry.UserInfoList;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.ui.weight.CountDownTimerButton;
import cn.lm.sdk.util.AesUtil;
import cn.lm.sdk.util.DialogHelper;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.encode.Encryption;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.ScreenInfoUtils;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.UserFileUtil;
import cn.lm.sdk.util.UserJsonParserUtil;

import fusion.lm.communal.utils.TimeValidation;
import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatModifyPwdByCodeView extends RelativeLayout {

	/**
	 * Loading dialog shared by showLoading and dismissLoading; it is null whenever no dialog is
	 * held.
	 */
	private Dialog dialog;
	private View mMenuView;
	private Activity mActivity;
	private TextView sendCodeBtn, backBtn;
	private Button confirmPswBtn;
	private EditText emailPswET;
	private EditText emailConfirmPswET;
	private EditText smsCodeNumberET;
	private EditText newPwdNumber;
	private TextView emailAccount;
	/**
	 * 屏幕宽度
	 */
	private int mScreenWidth = 0;
	/**
	 * Menu宽度
	 */
	private int mMenuWidth = 0;
	/**
	 * Path of the encrypted account file that read and write use.
	 */
	String fileName = FileUtil.INFO_DIR +"USER.DAT";
	/**
	 * Filled by dealSendCode from the decrypted send-code reply and sent back with the modify
	 * request; both stay null until a send succeeds.
	 */
	private String sign;
	private String timeout;
	public FloatModifyPwdByCodeView(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity)context;
		init();
	}
	public FloatModifyPwdByCodeView(Context context, AttributeSet attrs) {
		// Leaves mActivity unset and inflates no layout.
		super(context, attrs);
	}
	public FloatModifyPwdByCodeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * 初始化界面并绑定按钮事件
	 */
	public void init() {
		mActivity .getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		LayoutInflater inflater=LayoutInflater.from(mActivity);
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "lmsdk_modify_psw"), this);
		mScreenWidth = ScreenInfoUtils.getScreenWidthAndHeight(mActivity)[0];
		// Integer division runs before the multiply, so a 1080-pixel screen gives 216 * 3 = 648.
		mMenuWidth = mScreenWidth / 5 * 3;
		LinearLayout rootLayout = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_user_center_root_view"));
		ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		rootLayout.setLayoutParams(lp);

		emailAccount = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_account_username"));
		// Tips text is only set when the session has an email.
		if (!TextUtils.isEmpty(CallbackResultService.mSession.email)) {
			String strTips = getContext().getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_account_float_view_tips"),CallbackResultService.mSession.email);
			int start = strTips.indexOf(CallbackResultService.mSession.email);
			SpannableString style = new SpannableString(strTips);
			// Colours black from fixed index 4 through the last character of the email, found by
			// searching the formatted tips string.
			style.setSpan(new ForegroundColorSpan(Color.BLACK), 4, start + CallbackResultService.mSession.email.length(),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			emailAccount.setText(style);
		}
		backBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_back_btn"));//返回
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeView();
			}
		});
		sendCodeBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));// 获取验证码
		sendCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a session id the request cannot be tied to a user, so the tap is
				// ignored.
				if(TextUtils.isEmpty(CallbackResultService.mSession.sessionId)){
					return;
				}
				// When this check returns true the click is dropped, as it is for the confirm
				// button.
				if (TimeValidation.timeValidation()) {
					return;
				}
				showLoading("");
				HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
						ApiClient.getInstance(mActivity).sendCode(5, CallbackResultService.mSession.email, CallbackResultService.mSession.sessionId),
						null, new ResponseListener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject resultObj = new JSONObject(response);
									int code = resultObj.getInt("code");// 返回码
									if (code == 0) { //成功
										ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_code")));
										// dealSendCode parses the same reply again and decrypts it
										// to pick up the code signature and timeout.
										dealSendCode(response);
									} else {
										String tips = resultObj.getString("msg");//错误信息
										ToastUtil.ToastMessage(mActivity, tips);
									}
								} catch (Exception e) {
									LmGameLogger.d("getCodeByEmail JSONException: "+e.getMessage());
									e.printStackTrace();
								}finally{
									// Runs on success, on a non-zero code and on a parse failure,
									// so the loading dialog never stays up after a reply.
									dismissLoading();
								}
							}
						}, new ResponseErrorListener() {
							@Override
							public void onErrorResponse(Exception error) {
								dismissLoading();
								ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_send_fail_tips")));
							}
						});
			}
		});
		smsCodeNumberET = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_send_code"));
		emailPswET = mMenuView.findViewById(ResourceUtil.getId(mActivity,"pb_email_account_password")); //设置的密码ID
		emailConfirmPswET = mMenuView.findViewById(ResourceUtil.getId(mActivity,"pb_email_account_reconfirm_password")); //重复输入密码

		confirmPswBtn  = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_change_psw_confirm_btn"));//确定按钮
		confirmPswBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No loading dialog is shown for this request, so nothing has to be dismissed in
				// its callbacks.
				if (TimeValidation.timeValidation()) {
					return;
				}
				final String code = smsCodeNumberET.getText().toString().trim();
				String emailPsw = emailPswET.getText().toString().trim();
				String emailConfirmPsw = emailConfirmPswET.getText().toString().trim();
				// Both password fields must be filled before the code is checked, so an empty
				// password is reported first. The two fields are not compared here; both go to the
				// server.
				if (TextUtils.isEmpty(emailPsw) || TextUtils.isEmpty(emailConfirmPsw)) {
					ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_psw_not_empty_tips")));
					return;
				}else if(TextUtils.isEmpty(code)){
					ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_email_confirm_code")));
					return;
				}
				HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
						ApiClient.getInstance(mActivity ).modifyPswByCode(1, CallbackResultService.mSession.sessionId, emailPsw, emailConfirmPsw, code, sign, timeout),
						null, new ResponseListener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject resultObj = new JSONObject(response);
									int code = resultObj.getInt("code");
									if (code == 0) {//修改密码成功
										// The new password is read from the encrypted data block,
										// not from the text the user typed.
										String decryptResponse = decryptResponseResult(response);
										JSONObject decryptObj = new JSONObject(decryptResponse);
										CallbackResultService.mSession.password = decryptObj.getString("password");
										// Local storage is updated only after the session field
										// has been overwritten, so syncSession saves the server's
										// value.
										syncSession(CallbackResultService.mSession);
										ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_modify_success_tips")));
										closeView();
									} else {
										String errorTips = mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_modify_fail_tips"))+", "+resultObj.getString("msg");
										ToastUtil.ToastMessage(mActivity, errorTips);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new ResponseErrorListener() {
							@Override
							public void onErrorResponse(Exception error) {
								ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_modify_fail_tips")));
							}
						});
			}
		});
	}

	//同步session
	public void syncSession( final Session session){
		// Runs off the UI thread. The file on external storage is written before the database row
		// is updated.
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UserDataBase dataBase =UserDataBase.getInstance(mActivity);
				saveUserDataSdcard(session);
				dataBase.update(session);
			}
		});
	}

	/**
	 * 将用户信息保存在sd卡
	 * @param session
	 */
	private void saveUserDataSdcard(Session session){
		// Returns without writing when external storage is not mounted; the database update in
		// syncSession still runs.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// Only user name, password and mode are carried into the stored record.
		UserInfo userInfo = new UserInfo(session.userName, session.password);
		userInfo.setMode(session.mode);
		String fileName = FileUtil.INFO_DIR + "USER.DAT";
		LmGameLogger.d("保存到="+fileName);
		UserFileUtil.getInstance(fileName).saveUser(userInfo,mActivity);

	}

	/**
	 * 使用用户名，密码组合方式将其保存在文件中；
	 *
	 * @param userName 用户名
	 * @param psw      密码
	 */
	public void saveUser(String userName, String psw) {
		// read returns an empty string when the file is missing; parsing then decides whether a
		// list comes back, and nothing is written when it is null.
		UserInfoList userInfoList = UserJsonParserUtil.parserJsonForUserInfoList(read());
		if (userInfoList != null) {
			ArrayList<UserInfo> userInfos = userInfoList.getUserInfos();
			ArrayList<UserInfo> newUserInfos = new ArrayList<>();
			// Keeps the original order and updates every entry whose name matches, so duplicate
			// names all get the new password.
			for (int i = 0; i < userInfos.size(); i++) {
				UserInfo userInfo = userInfos.get(i);
				if (userInfo.getUserName().equals(userName)) {
					userInfo.setUserPassword(psw);
				}
				newUserInfos.add(userInfo);
			}
			userInfoList.setUserInfos(newUserInfos);
			write(userInfoList.toJson());
		}
	}
	/**
	 * 利用java流写入文本文件；
	 *
	 * @param content
	 */
	private void write(String content) {
		FileWriter fileWriter = null;
		try {
			LmGameLogger.d("write fileName==" + fileName);
			File file = new File(fileName);
			// Keeps everything up to and including the last slash, e.g. "dir/sub/USER.DAT" gives
			// "dir/sub/".
			String strDir = fileName.substring(0,
					fileName.lastIndexOf("/") + 1);
			File dirFile = new File(strDir);
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				dirFile.mkdirs();
			}
			// 如果文件不存在，则新建一个
			if (!file.exists() || !file.isFile()) {
				file.createNewFile();
			}
			// Opened with append false, so the file is replaced, not extended.
			fileWriter = new FileWriter(file, false);
			AesUtil aesUtil = new AesUtil();
			// The whole list is encrypted before writing; read reverses this with getDesString.
			content = aesUtil.getEncString(fileName, content);
			fileWriter.write(content);
			fileWriter.close();
		} catch (Exception e) {
			// Failures are only printed; the caller gets no sign that the file was not written.
			e.printStackTrace();
		}
	}

	//读取本地存储的用户信息
	private String read() {
		BufferedReader reader = null;
		String content = "";
		File file = new File(fileName);
		if (!file.exists() || !file.isFile()) {
			return "";
		}
		try {
			reader = new BufferedReader(new FileReader(file));
			LmGameLogger.d("reader="+reader);
			String tempString = null;
			// Lines are joined without separators, so line breaks in the file are dropped before
			// decryption.
			while ((tempString = reader.readLine()) != null) {
				content += tempString;
				LmGameLogger.d("从USER.DAT读取到的content="+content);
			}
			AesUtil aesUtil = new AesUtil();
			// If decryption throws, the catch keeps content as the raw joined text, and that is
			// what is returned.
			content = aesUtil.getDesString(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}




	/**
	 *  发送验证码的返回处理
	 * @param result
	 */
	private void dealSendCode(String result){
		// An empty reply counts as a failed send and shows the send-failure message.
		if(TextUtils.isEmpty(result)){
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_send_fail_tips")));
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if(code !=0){
				String error = jsonObject.getString("msg");
				ToastUtil.ToastMessage(mActivity,error);
				return;
			}
			String decrypted = decryptResponseResult(result);
			JSONObject decryptedObj  = new JSONObject(decrypted);
			sign = decryptedObj.getString("code_sign");
			timeout = decryptedObj .getString("timeout");
			// The countdown starts only after sign and timeout are stored, so a failed parse
			// leaves the button free to tap again.
			new CountDownTimerButton(sendCodeBtn).start();
			ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_send_success_tips")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解密接口返回的结果
	 * @param result
	 * @throws JSONException
	 */
	public String decryptResponseResult(String result) throws JSONException {
		// Expects a JSON reply with a "data" object holding "d" (ciphertext) and "ts"; a missing
		// field throws JSONException to the caller.
		JSONObject jsonObject = new JSONObject(result);
		JSONObject obj = jsonObject.getJSONObject("data");
		String p = obj.getString("d");
		String ts = obj.getString("ts");
		String tsMD5 = MD5Provider.md5string(ts);
		// The key is built from the MD5 of "ts" written twice in a row and passed through
		// StrUtil.getEvenStr. Client and server must derive the same key from the same timestamp.
		String key = StrUtil.getEvenStr(tsMD5+tsMD5);
		String decryptResult = Encryption.decrypt(p, key);
		// Only the length is logged, so the decrypted content stays out of the log.
		LmGameLogger.d("decrypt result length: "+(decryptResult == null ? 0 : decryptResult.length()));
		return decryptResult;
	}


	/**
	 * 关闭界面
	 */
	private void closeView() {
		// Removes only the child views; this layout itself stays attached to its parent.
		removeAllViews();
	}

	public void dismissLoading() {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared even when dismiss throws, so the next showLoading builds a new dialog.
			dialog = null;
		}
	}
	//显示加载框
	public void showLoading(String tips) {
		if (mActivity == null)
			return;
		// An existing dialog is reused, and the tips passed in are then ignored.
		if (dialog == null) {
			dialog = DialogHelper.showProgress(mActivity, tips, false);
		}
		dialog.show();
	}
}
