/*
 * Runs an email-plus-verification-code login screen. Views are looked up by resource name, and
 * setListener routes clicks on the back, send-code and confirm buttons to onSingleClick. Sending
 * reads the trimmed email and calls getCodeByEmail; a later showCodeCountdown call starts a
 * countdown on the send button. Confirming reads the email and code again and calls loginByCode,
 * and on success finishes the activity after callBackLoginResult. Both the back button and the
 * system back press jump to AccountLoginFragment.
 */
package cn.lm.sdk.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.lm.sdk.ui.BaseFragment;
import cn.lm.sdk.ui.weight.CountDownTimerButton;
import cn.lm.sdk.util.DialogHelper;
import cn.lm.sdk.util.ToastUtil;

public class EmailLoginFragment extends BaseFragment implements LoginContract.View {

    private RelativeLayout backBtn;
    private EditText emailET;
    private Button sendCodeBtn;
    private EditText codeET;
    private Button confirmBtn;
    private Dialog dialog;

    private LoginContract.Presenter mPresenter;
    /**
     * Holds the last email read from the field; each send or confirm click overwrites it.
     */
    private String emailAccount;
    /**
     * Holds the last code read on confirm, after a blank entry has been replaced.
     */
    private String code;

    @Override
    protected void findViewById() {
        // setListener dereferences the three buttons found here, so they must resolve in
        // lmsdk_login_email.
        backBtn = (RelativeLayout) findViewById("pb_close_login_back_btn");
        emailET = (EditText) findViewById("pb_register_account_username");
        codeET = (EditText) findViewById("pb_register_confirm_code");
        sendCodeBtn = (Button) findViewById("jg_get_code");
        confirmBtn = (Button) findViewById("pb_login_account_login");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("lmsdk_login_email");
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created here; this view keeps it only through setPresenter.
        new LoginPresenter(this).start();
    }

    @Override
    protected void onSingleClick(View view) {
        if (view == backBtn) {
            mFragmentCallBack.jump(AccountLoginFragment.class, null);
        } else if (view == sendCodeBtn) {
            // Read at click time, so editing the field after sending a code changes what the next
            // call uses.
            emailAccount = emailET.getText().toString().trim();
            // Passes type PHONE (1) and an empty code, with the trimmed email as the account.
            mPresenter.getCodeByEmail(LoginContract.Presenter.PHONE, emailAccount, "");
        } else if (view == confirmBtn) {
            // The email is read again instead of reusing the send step's value, so login uses
            // whatever the field holds now.
            emailAccount = emailET.getText().toString().trim();
            code = codeET.getText().toString().trim();
            // A blank code field becomes "0", so the presenter never receives an empty code; an
            // empty entry yields loginByCode(1, email, "0").
            if (code.equals("")) {
                code = "0";
            }
            mPresenter.loginByCode(LoginContract.Presenter.PHONE, emailAccount, code);
        }
    }

    private void initPopupWindow(final Activity context) {

    }

    public void selectAccount(Context mContext) {
    }

    boolean isOpen = false;

    private boolean acceptAgreementValidation(boolean isSelected) {
        if (!isSelected) {
            ToastUtil.ToastMessage(mActivity, "请勾选<网络服务协议与隐私协议>");
            return false;
        }
        return true;
    }

    @Override
    protected void onFastClick(View v) {

    }

    @Override
    public void showLoginSwitch(int index) {

    }

    @Override
    public void showCodeCountdown() {
        // Each call wraps the send button in a new CountDownTimerButton and starts it.
        new CountDownTimerButton(sendCodeBtn).start();
    }

    @Override
    public void showLoginSuccess() {
        // Reports the result first, then finishes the activity only if the fragment is still
        // attached.
        mPresenter.callBackLoginResult();
        if (getActivity() != null) {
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

    }

    @Override
    public void showLoading(String tip) {
        if (mActivity == null) {
            return;
        }

        // The first tip creates the dialog; later tips are ignored until dismissLoading resets the
        // field.
        if (dialog == null) {
            dialog = DialogHelper.showProgress(mActivity, tip, false);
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
            // Reset in finally, so a failed dismiss still lets the next showLoading build a new
            // dialog.
            dialog = null;
        }
    }

    @Override
    public void showFastRegisterAccount(String[] accountInfo) {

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
    public void showHistoryAccount(String username, String now_account) {

    }

    @Override
    public boolean screenshot() {
        return false;
    }

    @Override
    public void showScreenShotSucc() {

    }

    @Override
    public void showLastAccount(String userName, String pwd) {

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
    public void selectRegisterMethod(int selectMethod) {

    }

    @Override
    public void setLoginEnabled(boolean enabled) {

    }

    @Override
    public void setLoginSwitchLimit(boolean show) {

    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void completeBindPhone() {

    }

    @Override
    public void completeRealName() {

    }

    @Override
    public void getAct() {

    }

    @Override
    public boolean onBackPressed() {
        // Goes to the same screen as the back button, then returns true after handling the press.
        mFragmentCallBack.jump(AccountLoginFragment.class, null);
        return true;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Matches AutoLoginFragment: 880 dp with isBaseOnWidth false.
        return 880;
    }
}
