package fusion.lm.communal.primary.listenercallbacks;

import fusion.lm.communal.bean.ServerLoginResult;

import java.util.Map;

/**
 * Called after the server verified a channel login; the returned keys are added to the login
 * result (null adds none).
 */
public interface IverifyListener {
    Map<String, String> onVerifySuccess(ServerLoginResult loginResult);
}
