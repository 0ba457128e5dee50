/*
 * Implements IOrder on top of the reply envelope; the sign can be set but has no getter here, so
 * only the id can be read back.
 */
package fusion.lm.communal.bean;

/**
 * The default order: server order id and its sign.
 */
public class BaseOrderId extends BaseResultInfo implements IOrder {
    private String order_id;
    private String order_sign;

    @Override
    public String getOrder_id() {
        return order_id;
    }

    @Override
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    @Override
    public void setOrder_sign(String order_sign) {
        this.order_sign = order_sign;
    }
}
