package fusion.lm.communal.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;

/**
 * Holds the Google sign-in client and the token and user of the last third-party sign-in.
 */
public class ThirdHelper {

    private static volatile ThirdHelper instance = null;

    private GoogleSignInClient googleSignInClient;

    private String idToken;

    private String userName;

    private String thirdUserId;

    private ThirdHelper() {
    }

    public static ThirdHelper getInstance() {
        if (instance == null) {
            synchronized (ThirdHelper.class) {
                if (instance == null) {
                    instance = new ThirdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the client asking for an ID token for the web client id in meta "GG_Client_Id", and
     * the e-mail.
     */
    public void setGoogleSignInClient(Activity activity) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail();
        String clientId = ManifestUtil.getMetaMsg(activity, "GG_Client_Id");
        // An empty id would be refused by the builder; sign-in then gets no ID token.
        if (!TextUtils.isEmpty(clientId)) {
            builder.requestIdToken(clientId);
        }
        googleSignInClient = GoogleSignIn.getClient(activity, builder.build());
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }
}
