package fusion.lm.communal.bean;

/**
 * Reply of order/check_h5: whether the H5 order is paid.
 */
public class OrderStatus extends BaseResultInfo {
    // "1"/"true" when paid
    private String status;

    public boolean isStauts() {
        return "1".equals(status) || "true".equals(status);
    }
}
