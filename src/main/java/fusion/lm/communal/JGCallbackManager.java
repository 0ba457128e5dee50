package fusion.lm.communal;

/**
 * Holds the one pending callback of the process, set before a Google/Facebook sign-in or a
 * Google purchase verification and answered by it.
 */
public class JGCallbackManager {

    public static SdkCallBack sdkCallBack;
}
