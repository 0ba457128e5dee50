package fusion.lm.communal.primary.listenercallbacks;

/**
 * Result of a channel payment.
 */
public interface payListener {
    void onPaySuc(String msg);

    void onPayFail(String msg);
}
