/*
 * Runs a Facebook login in a fullscreen, title-less activity as soon as it is created, and reports
 * the outcome through JGCallbackManager.sdkCallBack. onCreate reads the callBackCode extra. It
 * then calls facebookLogin, which registers a callback with a fresh CallbackManager, logs out any
 * current Facebook session and starts a login asking for email and public profile permissions. The
 * login result comes back through onActivityResult, which hands it to the CallbackManager so that
 * one of the three callback branches runs, and each branch finishes the activity. On success the
 * Facebook user id and token are stored in ThirdHelper before the caller is notified with
 * callBackCode.
 */
package cn.lm.sdk.ui.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import fusion.lm.communal.JGCallbackManager;
import fusion.lm.communal.utils.ThirdHelper;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;

import java.util.Arrays;

public class FaceBookActivity extends Activity {

    public final static String EMAIL = "email";
    public final static String PUBLIC_PROFILE = "public_profile";

    private CallbackManager callbackManager;
    private Activity mActivity;

    private int callBackCode;
    private String errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before any content is set; this activity sets no
        // content of its own and exists only to host the login flow.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActivity = this;
        // Defaults to 0 when the launching intent carries no such extra; the success branch sends
        // this value back, so the caller can tell which request finished.
        callBackCode = getIntent().getIntExtra("callBackCode", 0);
        LmGameLogger.e("FaceBookActivity--onCreate");
        LmGameLogger.e("FaceBookActivity--callBackCode:" + callBackCode);
        facebookLogin();
    }

    @Override
    public void setContentView(View view) {
        // Any view passed to the single-argument form is wrapped in wrap-content params centered
        // in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setContentView(view, layoutParams);
    }

    public void facebookLogin() {

        // Created before login starts, so onActivityResult has a manager to pass the login result
        // to.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Stored before the callback fires, so the caller's handler can already
                        // read the user id and token from ThirdHelper.
                        ThirdHelper.getInstance().setThirdUserId(loginResult.getAccessToken().getUserId());
                        ThirdHelper.getInstance().setIdToken(loginResult.getAccessToken().getToken());
                        LmGameLogger.e("facebookLogin-onSuccess:callBackCode：" + callBackCode);

                        JGCallbackManager.sdkCallBack.callback(callBackCode, "");
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        LmGameLogger.e("facebookLogin-onCancel");
                        // Set before createUploadData, which puts it into the event value, giving
                        // for example "login_cancel,facebookLogin-onCancel".
                        errorMsg = "facebookLogin-onCancel";
                        FusionCommonSdk.getInstance().FusionUploadEventType(mActivity, createUploadData("login_cancel"));
                        // Cancel and error both report this same fixed code instead of
                        // callBackCode, so the caller cannot tell them apart by code.
                        JGCallbackManager.sdkCallBack.callback(9050570, "");
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LmGameLogger.e("facebookLogin-onError：" + error.getMessage());
                        errorMsg = "facebookLogin-onError：" + error.getMessage();
                        FusionCommonSdk.getInstance().FusionUploadEventType(mActivity, createUploadData("login_fail"));
                        JGCallbackManager.sdkCallBack.callback(9050570, "");
                        finish();
                    }
                });


        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();


        // Logging out first makes each call go through the Facebook login flow for a new token
        // instead of reusing a cached session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(
                mActivity,
                Arrays.asList(EMAIL, PUBLIC_PROFILE));
    }



    private FusionUploadEventData createUploadData(String event)
    {
        FusionUploadEventData fusionUploadEventData = new FusionUploadEventData();
        fusionUploadEventData.setEventName(event);
        fusionUploadEventData.setEventValue(event + "," + errorMsg);
        return fusionUploadEventData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers a result that arrives before facebookLogin has created the manager.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity without calling sdkCallBack, so in that case the caller
        // receives no result.
        finish();
    }
}
