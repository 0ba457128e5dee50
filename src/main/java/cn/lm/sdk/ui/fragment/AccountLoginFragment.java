/*
 * Shows the account login screen and sends each button to a LoginContract presenter, which reports
 * back through the View methods implemented here. Password login, guest registration with random
 * credentials, and jumps to email login or registration go straight to the presenter or to the
 * fragment callback. Google and Facebook logins start a separate activity carrying a callback
 * code. That result returns through the global SDK callback installed in setListener, which
 * matches the code and passes the third-party token held by ThirdHelper to the presenter.
 * showLoading and dismissLoading share one progress dialog, which is rebuilt after each dismissal.
 */
package cn.lm.sdk.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManager;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.entry.LoginNotice;
import cn.lm.sdk.ui.BaseFragment;
import cn.lm.sdk.ui.TipsDialog;
import cn.lm.sdk.ui.facebook.FaceBookActivity;
import cn.lm.sdk.ui.google.GoogleActivity;
import cn.lm.sdk.util.DialogHelper;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.Utils;

import fusion.lm.communal.JGCallbackManager;
import fusion.lm.communal.SdkCallBack;
import fusion.lm.communal.utils.TimeValidation;
import fusion.lm.communal.utils.ThirdHelper;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Most View callbacks are empty here; the ones with bodies handle login success, the login notice,
 * toasts, loading and completion of phone binding or real-name steps.
 */
public class AccountLoginFragment extends BaseFragment implements LoginContract.View {
    private EditText userNameET;
    private EditText passwordET;
    private Button registerBtn;
    private Button loginBtn;
    private TextView emailLoginBtn;
    private ImageView visLoginBtn;
    private ImageView ggLoginBtn;
    private ImageView fbLoginBtn;
    private TextView mLogoConfigTv;
    private RelativeLayout userNameLayout;
    private Dialog dialog;
    private LoginContract.Presenter mPresenter;

    private long currClickTime = 0;

    private PopupWindow selectPopupWindow;
    private View selectView;
    boolean isOpen = false;
    private  static  final String EMAIL = "email";

    @Override
    public void showLoginSwitch(int accountLoginSwitch) {

    }

    @Override
    public void showCodeCountdown() {

    }


    @Override
    public void showLoginSuccess() {
        // The presenter receives the login result before the activity may be finished below.
        mPresenter.callBackLoginResult();
        // A login notice finishes the activity from its own buttons.
        if (getActivity() != null && (CallbackResultService.initResult == null
                || CallbackResultService.initResult.getLoginNotice() == null)) {
            getActivity().finish();
        }
    }

    @Override
    public void showRealNamePop(boolean isPhone) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", 0);
    }

    @Override
    public void showBindPhonePop() {

    }

    @Override
    public void showLoginNotice() {
        // Acts only when init data carries a login notice. It logs the notice view with the
        // session id, or "0" without a session, then shows a dialog with no cancel option whose
        // confirm and close buttons both finish the activity.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getLoginNotice() != null) {
            ApiClient.getInstance(mActivity).sendNoticeLog(0,CallbackResultService.initResult.getLoginNotice().getId(),CallbackResultService.mSession != null ? CallbackResultService.mSession.sessionId : "0");
            String rightBtnText = "好的, 我知道了";
            LoginNotice loginNotice = CallbackResultService.initResult.getLoginNotice();
            TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoCancel(mActivity, loginNotice.getTitle(), loginNotice.getContent(), rightBtnText);
            tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    mActivity.finish();
                }
            });
            tipsDialog.setOnCloseListener(new TipsDialog.TipsCloseListener() {
                @Override
                public void onClose() {
                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public void showFastRegisterAccount(String[] username) {

    }

    @Override
    public void showPhoneEmpty() {

    }

    @Override
    public void showToast(String msg) {
        ToastUtil.ToastMessage(mActivity, msg);
    }

    @Override
    public void showForgetPop() {

    }

    @Override
    public void showPopLoading() {

    }

    @Override
    public void showHistoryAccount(String account, String password) {

    }

    @Override
    public boolean screenshot() {
        return false;
    }

    @Override
    public void showScreenShotSucc() {

    }

    @Override
    public void showLastAccount(String lastAccount, String lastChannelId) {

    }

    @Override
    public void hidePopwindow() {

    }

    @Override
    public boolean agreementIsChecked() {
        return false;
    }

    @Override
    public void showTitle(String title) {

    }

    @Override
    public void selectRegisterMethod(int resId) {

    }

    @Override
    public void setLoginEnabled(boolean enabled) {

    }

    @Override
    public void setLoginSwitchLimit(boolean isCanTransfer) {

    }

    /**
     * Returns isChecked, showing the agreement toast when it is false.
     */
    private boolean acceptAgreementValidation(boolean isChecked) {
        if (!isChecked) {
            ToastUtil.ToastMessage(mActivity, "请勾选<网络服务协议与隐私协议>");
            return false;
        }
        return true;
    }

    @Override
    protected void findViewById() {
        // Views are looked up by name, so each name must exist in the lmsdk_login_account layout
        // set in loadViewLayout.
        userNameET = (EditText) findViewById("pb_login_account_username");
        passwordET = (EditText) findViewById("pb_login_account_password");
        emailLoginBtn = (TextView) findViewById("pb_login_email_login");
        loginBtn = (Button) findViewById("pb_login_account_login");
        registerBtn = (Button) findViewById("pb_register_account_register");
        visLoginBtn = (ImageView) findViewById("pb_login_visitor_login");
        ggLoginBtn = (ImageView) findViewById("pb_login_google_login");
        fbLoginBtn = (ImageView) findViewById("pb_login_facebook_login");

    }

    @Override
    protected void loadViewLayout() {
        setContentView("lmsdk_login_account");
    }

    @Override
    protected void processLogic() {
        // Uploads one fixed event; createUploadData uses the same string as both name and value.
        FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), createUploadData("call_login_diaglog_success"));
    }

    private FusionUploadEventData createUploadData(String eventName) {
        FusionUploadEventData data = new FusionUploadEventData();
        data.setEventName(eventName);
        data.setEventValue(eventName);
        return data;
    }


    @Override
    protected void setListener() {
        visLoginBtn.setOnClickListener(this);
        ggLoginBtn.setOnClickListener(this);
        fbLoginBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        emailLoginBtn.setOnClickListener(this);

        // This replaces the single global JGCallbackManager.sdkCallBack, so whichever screen set
        // it last receives the results. The case codes match the callBackCode extras put on the
        // Google and Facebook intents, and each branch dismisses the loading dialog shown before
        // that launch.
        setSdkCallback(new SdkCallBack() {
            @Override
            public void callback(int code, String msg) {
                switch (code) {
                    case 9010971:
                        dismissLoading();
                        LmGameLogger.e("AccountLoginFragment_开始绑定facebook 账号");
                        // The Facebook branch sends the id token and third-party user id, and the
                        // Google branch sends the id token and user name, both read from
                        // ThirdHelper when the callback fires.
                        mPresenter.faceBookLogin(3, ThirdHelper.getInstance().getIdToken(), ThirdHelper.getInstance().getThirdUserId());
                        break;
                    case 9050571:
                        dismissLoading();
                        LmGameLogger.e("AccountLoginFragment_开始绑定google 账号");
                        mPresenter.googleLogin(2, ThirdHelper.getInstance().getIdToken(), ThirdHelper.getInstance().getUserName());
                        break;
                    case 9050570:
                        dismissLoading();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void getExtraParams() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mPresenter is assigned only through setPresenter, so the click handlers depend on the
        // presenter having called it back.
        new LoginPresenter(this).start();
    }

    @Override
    protected void onFastClick(View v) {

    }

    @Override
    protected void onSingleClick(View v) {
        if (loginBtn == v) {
            // Trimmed input goes to the presenter unchecked; any empty-field handling happens
            // there.
            String userName = userNameET.getText().toString().trim();
            String password = passwordET.getText().toString().trim();
            mPresenter.loginEmail(0, userName, password);
        } else if (emailLoginBtn == v) {
            mFragmentCallBack.jump(EmailLoginFragment.class, null);
        } else if (registerBtn == v) {
            mFragmentCallBack.jump(AccountRegisterFragment.class, null);
        } else if (visLoginBtn == v) {
            // Guest login registers a fresh account whose name and password are two separate
            // random strings.
            String userName = Utils.getRandomUserNameOrPassword();
            String password = Utils.getRandomUserNameOrPassword();
            mPresenter.accountRegister(0, 1, userName, password);
        } else if (ggLoginBtn == v) {
            googleLoginOld();

        } else if (fbLoginBtn == v) {
            facebookLogin();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in every case, whereas the registration screen defers to the base class
        // when several fragments are present.
        return true;
    }

    public static void setSdkCallback(SdkCallBack sdkCallback) {
        JGCallbackManager.sdkCallBack = sdkCallback;
    }


    public void googleLoginOld() {
        // When TimeValidation.timeValidation() reports true, nothing is launched and no loading
        // dialog appears.
        if (TimeValidation.timeValidation()) {
            return;
        }
        showLoading("");
        Intent googleIntent = new Intent(mActivity, GoogleActivity.class);

        // This code routes the result to the Google branch of the callback in setListener.
        googleIntent.putExtra("callBackCode", 9050571);
        mActivity.startActivity(googleIntent);
    }

    public void facebookLogin() {
        if (TimeValidation.timeValidation()) {
            return;
        }

        showLoading("");
        Intent facebookIntent = new Intent(mActivity, FaceBookActivity.class);
        facebookIntent.putExtra("callBackCode", 9010971);
        mActivity.startActivity(facebookIntent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LmGameLogger.e("onActivityResult");

    }


    /**
     * A null name from getProcessName makes TextUtils.equals return false, so a failed read counts
     * as not the main process.
     */
    public static boolean inMainProcess(Context context) {
        String packageName = context.getApplicationInfo().processName;
        String processName = getProcessName();
        return TextUtils.equals(packageName, processName);
    }

    public static String getProcessName() {
        BufferedReader cmdlineReader = null;
        try
        {
            int pid = android.os.Process.myPid();
            // /proc/<pid>/cmdline holds the process name padded with NUL bytes, and trim strips
            // them because they are below the space character.
            File cmdlineFile = new File("/proc/"+pid+"/cmdline");
            cmdlineReader = new BufferedReader(new FileReader(cmdlineFile));
            return cmdlineReader.readLine().trim();
        }
        catch (IOException ex)
        {
            return null;
        }
        finally
        {
            if (cmdlineReader != null)
            {
                try
                {
                    cmdlineReader.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading(String msg) {
        if (mActivity == null) {
            return;
        }
        // The dialog is built once with the first message; later messages are ignored until
        // dismissLoading clears it.
        if (dialog == null) {
            dialog = DialogHelper.showProgress(mActivity, msg, false);
        }
        dialog.show();
    }

    @Override
    public void dismissLoading() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing the field in finally means the next showLoading builds a new dialog even if
            // dismiss threw.
            dialog = null;
        }
    }

    @Override
    public void completeBindPhone() {
        // Unlike showLoginSuccess, this finishes the activity whether or not a login notice
        // exists.
        mPresenter.callBackLoginResult();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void completeRealName() {
        mPresenter.callBackLoginResult();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void getAct() {
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 880f;
    }

}
