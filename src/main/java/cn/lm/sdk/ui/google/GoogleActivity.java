/*
 * Runs a Google sign-in as a full-screen, title-less activity that shows no content of its own:
 * onCreate reads a callback code from the launching intent and at once starts the sign-in intent
 * of the client held by ThirdHelper. When that result returns, the account's ID token and id are
 * stored in ThirdHelper and the caller is told through JGCallbackManager with the received code. A
 * missing token or an ApiException instead uploads a login_fail event and reports 9050570. The
 * activity finishes after any handled result, and a back press also just finishes it.
 */
package cn.lm.sdk.ui.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import fusion.lm.communal.JGCallbackManager;
import fusion.lm.communal.utils.ThirdHelper;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;

/**
 *  谷歌登录授权界面
 */
public class GoogleActivity extends Activity {
    /**
     * Google登录请求码
     */
    private final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private Activity mActivity;
    private int callBackCode;
    private String errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is attached, so this comes straight
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        mActivity = this;

        // This code is handed back on success; if the launcher set no extra it falls back to 0.
        callBackCode = getIntent().getIntExtra("callBackCode", 0);
        LmGameLogger.e("GoogleActivity--onCreate" );
        LmGameLogger.e("GoogleActivity--callBackCode:"+callBackCode );
        googleLogin();
    }

    @Override
    public void setContentView(View view) {
        // Any view set through this overload is laid out at its wrapped size and centred rather
        // than filling the window.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setContentView(view,params);
    }

    public void googleLogin() {
        // Uses the shared client from ThirdHelper, so that client has to be set up before this
        // activity starts.
        Intent signInIntent = ThirdHelper.getInstance().getGoogleSignInClient().getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LmGameLogger.e("GoogleActivity--onActivityResult" );
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        switch (requestCode) {
            // Results with any other request code are ignored and the activity stays open.
            case RC_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, which sends control to
            // the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            String username = account.getId();
            // Only whether a token is present is logged, never the token itself.
            LmGameLogger.i("idToken:" + (idToken == null ? "null" : "***"));
            LmGameLogger.i("username:" + username);

            if (idToken == null) {
                LmGameLogger.d("signInResult:" + "failed,Got Empty ID token.");
                errorMsg = "signInResult:" + "failed,Got Empty ID token.";
                FusionCommonSdk.getInstance().FusionUploadEventType(mActivity,createUploadData("login_fail"));
                JGCallbackManager.sdkCallBack.callback(9050570,"");
            }
            else{
                LmGameLogger.d("Got ID token.");
                // The token and id are stored before the callback fires, so whatever handles the
                // callback can read them from ThirdHelper.
                ThirdHelper.getInstance().setIdToken(idToken);
                ThirdHelper.getInstance().setUserName(username);
                JGCallbackManager.sdkCallBack.callback(callBackCode,"");
            }
        } catch (ApiException e) {
            LmGameLogger.e("signInResult:" + "failed," + e.getMessage());
            errorMsg = "signInResult:" + "failed," + e.getMessage();
            FusionCommonSdk.getInstance().FusionUploadEventType(mActivity,createUploadData("login_fail"));
            JGCallbackManager.sdkCallBack.callback(9050570,"");
        }finally {
            finish();
        }
    }

    /**
     * errorMsg must already be set; the event value joins the event name and that message with a
     * comma, e.g. login_fail,signInResult:failed,Got Empty ID token.
     */
    private FusionUploadEventData createUploadData(String eventName) {
        FusionUploadEventData uploadData = new FusionUploadEventData();
        uploadData.setEventName(eventName);
        uploadData.setEventValue(eventName + "," + errorMsg);
        return uploadData;
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
