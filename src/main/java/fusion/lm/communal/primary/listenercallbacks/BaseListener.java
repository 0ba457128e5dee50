package fusion.lm.communal.primary.listenercallbacks;

/**
 * Hands back the decrypted reply text ("" when there is none).
 */
public interface BaseListener {
    void onResult(String data);
}
