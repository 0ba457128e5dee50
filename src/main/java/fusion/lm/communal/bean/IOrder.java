package fusion.lm.communal.bean;

/**
 * An order made on the server (pay/make_order).
 */
public interface IOrder extends IResponse {
    String getOrder_id();

    void setOrder_id(String order_id);

    void setOrder_sign(String order_sign);
}
