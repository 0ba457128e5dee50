package fusion.lm.communal.primary.listenercallbacks;

import java.util.Map;

/**
 * Login state reported by the channel.
 */
public interface loginStateListener {
    /**
     * @param params   channel login data, sent to the server for verification
     * @param listener told after verification, may add keys to the result
     */
    void onLoginSuc(Map<String, String> params, IverifyListener listener);

    void onLoginFailed(String reason);

    void onLogout(boolean shouldRelogin);
}
