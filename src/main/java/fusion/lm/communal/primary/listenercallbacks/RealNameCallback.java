package fusion.lm.communal.primary.listenercallbacks;

/**
 * Answer of a real-name query.
 */
public interface RealNameCallback {
    void onGetRealNameResult(boolean isRealName, int age);
}
