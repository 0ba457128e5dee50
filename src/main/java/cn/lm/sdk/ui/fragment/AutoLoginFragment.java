/*
 * Tries a silent login with the credentials held in CallbackResultService.mSession, and otherwise
 * sends the user to the account login screen. onAttach creates a LoginPresenter for this view.
 * processLogic then either calls the presenter's login or jumps to AccountLoginFragment through
 * mFragmentCallBack. mPresenter is assigned only in setPresenter, and both processLogic and
 * showLoginSuccess dereference it. On success the result goes to callBackLoginResult and the host
 * activity is finished; most other LoginContract.View callbacks here are empty.
 */
package cn.lm.sdk.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManager;
import cn.lm.sdk.ui.BaseFragment;
import cn.lm.sdk.util.DialogHelper;
import cn.lm.sdk.util.ToastUtil;

import fusion.lm.communal.utils.various.CommonUtil;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;

public class AutoLoginFragment extends BaseFragment implements LoginContract.View {
    /**
     * Set only through setPresenter, so it stays null until that method runs.
     */
    private LoginContract.Presenter mPresenter;
    /**
     * Progress dialog shared by showLoading and dismissLoading; it is null whenever no dialog is
     * being kept.
     */
    private Dialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The new presenter is not stored here; this view holds a presenter only through
        // setPresenter.
        new LoginPresenter(this).start();
    }

    @Override
    protected void loadViewLayout() {
        setContentView("lmsdk_login_auto");
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void processLogic() {
        // Both name and password must be non-empty, so a null session or a blank field leads to
        // AccountLoginFragment instead. The null check comes first so that the field reads cannot
        // throw.
        if (CallbackResultService.mSession != null && !TextUtils.isEmpty(CallbackResultService.mSession.userName) && !TextUtils.isEmpty(CallbackResultService.mSession.password)) {
            // If CommonUtil reports an earlier auto login, the stored credentials are not replayed
            // and the manual account screen opens.
            if (CommonUtil.isHasBeenAutoLogined()) {
                mFragmentCallBack.jump(AccountLoginFragment.class, null);
            } else {
                //上报事件
                FusionUploadEventData data = createUploadData("call_login_diaglog_success");
                // The event is uploaded with the SDK-wide context before the login call, so it is
                // sent whether or not the login later succeeds.
                FusionCommonSdk.getInstance().FusionUploadEventType(SdkCenterManager.getInstance().getContext(), data);

                // Type 0 is none of the Presenter constants PHONE (1), ACCOUNT (2) or FAST_REGISTER
                // (3).
                mPresenter.login(0, CallbackResultService.mSession.userName, CallbackResultService.mSession.password);
            }
        } else {
            mFragmentCallBack.jump(AccountLoginFragment.class, null);
        }
    }

    /**
     * Uses the same string as both event name and event value, for example
     * call_login_diaglog_success for both.
     */
    private FusionUploadEventData createUploadData (String eventName) {
        FusionUploadEventData uploadData = new FusionUploadEventData();
        uploadData.setEventName(eventName);
        uploadData.setEventValue(eventName);
        return uploadData;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void onSingleClick(View view) {

    }

    @Override
    protected void onFastClick(View v) {

    }

    @Override
    public void showLoginSwitch(int index) {

    }

    @Override
    public void showCodeCountdown() {

    }

    @Override
    public void showLoginSuccess() {
        // The result callback runs before finish(), while the fragment is still attached; a
        // detached fragment skips the finish.
        mPresenter.callBackLoginResult();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showLoading(String tip) {
        // Without an activity there is nothing to attach a dialog to, so the call is dropped.
        if (mActivity == null){
            return;
        }

        // The dialog is built once with the first tip. Later calls reuse it and ignore a new tip
        // until dismissLoading clears the field.
        if (dialog == null) {
            dialog = DialogHelper.showProgress(mActivity, tip, false);
        }

        dialog.show();
    }

    @Override
    public void showRealNamePop(boolean isLogin) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", 0);
    }

    @Override
    public void showBindPhonePop() {
    }

    @Override
    public void getAct() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
            // Cleared in finally, so the next showLoading builds a fresh dialog even if dismiss
            // threw.
            dialog = null;
        }
    }

    @Override
    public void showLoginNotice() {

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
    public void completeBindPhone() {

    }

    @Override
    public void completeRealName() {

    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        // A fixed 880 dp, paired with isBaseOnWidth returning false; EmailLoginFragment returns
        // the same pair.
        return 880;
    }

}
