package fusion.lm.communal;

/**
 * Generic result callback: a code and a description.
 */
public interface SdkCallBack {

    void callback(int code, String desc);
}
