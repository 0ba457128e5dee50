/*
 * Defines the paired presenter and view roles used by the login screens. Presenter methods take an
 * int type, with PHONE, ACCOUNT and FAST_REGISTER as the named values, plus account, code or token
 * strings. View methods are the callbacks the screens implement to show progress, toasts,
 * countdowns and results. View extends BaseView<Presenter>, and the shown fragments receive their
 * presenter through setPresenter. Both roles declare getAct.
 */
package cn.lm.sdk.ui.fragment;

import android.content.Context;

import cn.lm.sdk.ui.fragment.view.BaseView;

public interface LoginContract {
    interface Presenter extends BasePresenter {
        /**
         * Callers in these files pass PHONE for the email-code flow and 0 for the
         * stored-credential login.
         */
        int PHONE = 1, ACCOUNT = 2, FAST_REGISTER = 3;

        void getCode(int type, String phone);

        void submitRealName(int type, String realName, String username);

        void phoneLoginAuth(String phone, String phoneCode);

        void bindPhone(String phone, String code);

        void phoneLogin(int type, String account, String pwd);

        void accountRegister(int type, int regid, String account, String pwd);

        void login(int type, String account, String code);

        void phoneRegister(int type, String account, String phone, boolean isAgree);

        void phoneRealNameRegister(int type, String account, String pwd, String phone, String code, boolean isAgree);

        void loginEmail(int type, String account, String code);

        void emailRegister(int type, String account, String pwd, String code, String url, boolean isAgree);

        void bindEmail(String account, String pwd, String confirm, String code, String url, String token);

        void accountRealNameRegister(int type, String account, String pwd, String realName, String iccNum, boolean isAgree);

        /**
         * Overload of the accountRegister above, differing only by the trailing flag.
         */
        void accountRegister(int type, int regid, String account, String pwd, boolean isAgree);

        /**
         * Both fragments call this from showLoginSuccess just before finishing their activity.
         */
        void callBackLoginResult();

        /**
         * EmailLoginFragment calls this with an empty code and the trimmed email as account.
         */
        void getCodeByEmail(int type, String account, String code);

        /**
         * A blank code typed in EmailLoginFragment reaches here as "0".
         */
        void loginByCode(int type, String account, String code);

        void faceBookLogin(int type, String userid, String token);

        void googleLogin(int type, String userid, String token);

        void appleLogin(int type, String userid, String token);

        void getAct();
    }

    interface View extends BaseView<Presenter> {
        /**
         * Neither fragment declares this method; an inherited getContext satisfies it.
         */
        Context getContext();

        void showLoginSwitch(int index);

        /**
         * EmailLoginFragment starts a countdown on its send-code button here; AutoLoginFragment
         * leaves it empty.
         */
        void showCodeCountdown();

        void showLoginSuccess();

        void showRealNamePop(boolean isPhone);

        void showBindPhonePop();

        void showLoginNotice();

        /**
         * The shown views create one dialog on the first call and reuse it until dismissLoading,
         * which also clears it.
         */
        void showLoading(String tip);

        void dismissLoading();

        void showFastRegisterAccount(String[] accountInfo);

        void showPhoneEmpty();

        void showToast(String tip);

        void showForgetPop();

        void showPopLoading();

        void showHistoryAccount(String username, String now_account);

        boolean screenshot();

        void showScreenShotSucc();

        void showLastAccount(String userName, String pwd);

        void hidePopwindow();

        /**
         * Both shown views return false.
         */
        boolean agreementIsChecked();

        void showTitle(String title);

        void selectRegisterMethod(int selectMethod);

        void setLoginEnabled(boolean enabled);

        void setLoginSwitchLimit(boolean show);

        void completeBindPhone();

        void completeRealName();

        void getAct();
    }
}
