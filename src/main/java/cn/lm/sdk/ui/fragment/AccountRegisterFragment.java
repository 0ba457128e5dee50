/*
 * Collects an email address, two password fields, a verification code and the agreement checkbox,
 * then passes them to a LoginContract presenter that calls back through the View methods here. The
 * send-code button asks the presenter for an email code, and showCodeCountdown then runs a
 * countdown on that button. The agreement and privacy links open a policy web dialog only when
 * init data supplies the matching URL. Successful login, phone binding or real-name completion
 * each report the result to the presenter and finish the host activity.
 */
package cn.lm.sdk.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.ui.BaseFragment;
import cn.lm.sdk.ui.dialog.ShowPolicyWebViewDialog;
import cn.lm.sdk.ui.weight.CountDownTimerButton;
import cn.lm.sdk.util.DialogHelper;
import cn.lm.sdk.util.ScreenShotUtils;
import cn.lm.sdk.util.ToastUtil;

import fusion.lm.communal.utils.TimeValidation;
import fusion.lm.communal.utils.various.LmGameLogger;

public class AccountRegisterFragment extends BaseFragment implements LoginContract.View {
    private Dialog dialog;
    private EditText emailET;
    private EditText confirmPswET;
    private EditText reconfirmPswET;
    private EditText codeET;
    private Button confirmBtn;
    private TextView sendCodeBtn;
    private CheckBox acceptAgreement;
    private TextView agreement;
    private TextView privacyPolicy;
    private RelativeLayout backBtn;

    /**
     * These are overwritten from the input fields on every send-code or confirm click.
     */
    private String emailAccount, confirmPsw, reconfirmPsw, code;
    private LoginContract.Presenter mPresenter;

    /**
     * Plain factory; no arguments are set on the fragment.
     */
    public static AccountRegisterFragment newInstance() {
        return new AccountRegisterFragment();
    }

    /**
     * Returns isChecked unchanged. Unlike the login screen, it shows no toast, so any message is
     * left to the presenter.
     */
    private boolean acceptAgreementValidation(boolean isChecked) {
        if (!isChecked) {
            return false;
        }
        return true;
    }

    @Override
    protected void findViewById() {
        backBtn = (RelativeLayout) findViewById("pb_close_login_back_btn");//关闭按钮
        sendCodeBtn = (TextView) findViewById("jg_get_code");
        confirmBtn = (Button) findViewById("pb_login_account_login");
        emailET = (EditText) findViewById("pb_register_account_username");
        confirmPswET = (EditText) findViewById("pb_register_account_password");
        reconfirmPswET = (EditText) findViewById("pb_register_account_reconfirm_password");
        codeET = (EditText) findViewById("pb_register_confirm_code");
        acceptAgreement = (CheckBox) findViewById("pb_login_acceptAgreement");
        agreement = (TextView) findViewById("pb_login_agreement");
        privacyPolicy = (TextView) findViewById("tv_pb_login_privacy_policy");

    }

    @Override
    protected void loadViewLayout() {
        setContentView("lmsdk_register_account");
    }

    @Override
    protected void processLogic() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mPresenter is assigned only through setPresenter, so later clicks depend on the
        // presenter having called it.
        new LoginPresenter(this).start();
    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        agreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void onSingleClick(View v) {
        if (v == backBtn) {
            // The back control jumps to the login screen instead of popping the fragment stack.
            mFragmentCallBack.jump(AccountLoginFragment.class, null);
        } else if (v == sendCodeBtn) {
            emailAccount = emailET.getText().toString().trim();
            // Only the trimmed email is sent for a code; the last argument is always empty here.
            mPresenter.getCodeByEmail(2, emailAccount, "");
        } else if (v == confirmBtn) {
            emailAccount = emailET.getText().toString().trim();
            String tempCode = codeET.getText().toString().trim();

            // A blank code field becomes "0", so the presenter never receives an empty code; for
            // example, an untouched field sends "0".
            if (tempCode.equals("")) {
                code = "0";
            } else {
                code = tempCode;
            }
            confirmPsw = confirmPswET.getText().toString().trim();
            reconfirmPsw = reconfirmPswET.getText().toString().trim();

            // The checkbox state is passed as a flag and no toast is shown here, so the presenter
            // decides how to report an unchecked agreement.
            boolean accept = acceptAgreementValidation(acceptAgreement.isChecked());

            mPresenter.emailRegister(1, confirmPsw, reconfirmPsw, emailAccount, code, accept); //邮箱注册
        } else if (privacyPolicy == v) {
            // When TimeValidation.timeValidation() reports true, the click is ignored before any
            // dialog or toast.
            if (TimeValidation.timeValidation()) {
                return;
            }
            // Both init data and a non-empty policy URL are required; otherwise a failure toast is
            // shown instead.
            if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getPolicyUrl())) {
                ShowPolicyWebViewDialog showPolicyWebViewDialog = new ShowPolicyWebViewDialog(mActivity, "privacyPolicy");
                showPolicyWebViewDialog.createDialog();
            } else {
                ToastUtil.ToastMessage(mActivity, "获取隐私协议失败");
            }

        } else if (agreement == v) {
            if (TimeValidation.timeValidation()) {
                return;
            }
            if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getAgreementUrl())) {
                // Only the agreement link records this log entry; the privacy link records
                // nothing.
                LoginActivity.recordLog(mActivity,7);

                ShowPolicyWebViewDialog showPolicyWebViewDialog = new ShowPolicyWebViewDialog(mActivity, "agreement");
                showPolicyWebViewDialog.createDialog();
            } else {
                ToastUtil.ToastMessage(mActivity, "获取网络协议失败");
            }
        }
    }


    @Override
    protected void onFastClick(View v) {

    }

    @Override
    public void showLoading(String msg) {
        if (mActivity == null) {
            return;
        }
        if (dialog == null) {
            dialog = DialogHelper.showProgress(mActivity, msg, false);
        }
        dialog.show();
    }

    @Override
    public void showCodeCountdown() {
        // Each call creates a new countdown bound to the same send-code button.
        CountDownTimerButton timer = new CountDownTimerButton(sendCodeBtn);
        timer.start();
    }

    @Override
    public void showLoginSwitch(int accountProtectSwitch) {

    }

    @Override
    public void showLoginSuccess() {
        // Finishes straight away, whereas the login screen waits when a login notice is
        // configured.
        mPresenter.callBackLoginResult();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showRealNamePop(boolean isPhone) {
        Bundle bundle = new Bundle();
        int fromType = 0;
        if (isPhone) {  //注册过来的RealName
            fromType = 1;
        }
        bundle.putInt("from_type", fromType);

    }

    @Override
    public void showBindPhonePop() {

    }

    @Override
    public void showLoginNotice() {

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
        try {
            // The image is saved under the current time in whole seconds since the epoch, and any
            // failure is printed and swallowed.
            long currentTime = System.currentTimeMillis() / 1000;
            Bitmap bitmap = ScreenShotUtils.captureScreenWindow(mActivity);
            ScreenShotUtils.saveBitmapForSdCard(mActivity, currentTime + "", bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public void selectRegisterMethod(int loginType) {

    }

    @Override
    public void setLoginEnabled(boolean enabled) {

    }

    @Override
    public void setLoginSwitchLimit(boolean isCanTransfer) {

    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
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
            // Clearing the field in finally makes the next showLoading build a new dialog even if
            // dismiss threw.
            dialog = null;
        }
    }

    @Override
    public void completeBindPhone() {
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

    //点击返回处理逻辑，默认返回上一层
    @Override
    public boolean onBackPressed() {
        // With more than one fragment listed, back handling goes to BaseFragment; with one it is
        // consumed. If there is no activity or no fragment list, the fragment is finished and the
        // press is consumed.
        if (mActivity != null && mActivity.getSupportFragmentManager().getFragments() != null) {
            int size = mActivity.getSupportFragmentManager().getFragments().size();
            LmGameLogger.d("size==" + size);
            if (size > 1) {
                return super.onBackPressed();
            } else {
                return true;
            }
        } else {
            finishFragment();
            return true;
        }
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
