package fusion.lm.means.callback;

/**
 * Generic result callback: a code and a message.
 */
public interface ICommonCallBack {

    void onSuccess(int code, String msg);

    void onFailed(int code, String msg);
}
