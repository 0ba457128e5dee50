package fusion.lm.communal.bean;

/**
 * Reply of log, activation and order-query calls; callers read the decrypted d themselves.
 */
public class LogStatus extends BaseResultInfo {
}
