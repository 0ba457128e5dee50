package fusion.lm.communal.primary.listenercallbacks;

import java.util.Map;

/**
 * Result of the channel's own init.
 */
public interface initListener {
    /**
     * @param param the channel's special parameters, may be null
     */
    void initSuc(Map<String, String> param);

    void initFailed(String reason);
}
