/*
 * The field names mirror the keys of the decrypted reply. With no setters, values arrive only
 * through that parsing, and a missing key leaves an int at 0 and a String at null.
 */
package fusion.lm.communal.bean;

/**
 * Reply of report/order_report: the paid order for purchase analytics.
 */
public class ReportOrderResult extends BaseResultInfo {
    private int first_charge;
    private String amount;
    private String money;
    private int charge;
    private int type;
    private String cp_product_id;

    public int getFirst_charge() {
        return first_charge;
    }

    public String getAmount() {
        return amount;
    }

    public String getMoney() {
        return money;
    }

    public int getCharge() {
        return charge;
    }

    public int getType() {
        return type;
    }

    public String getCp_product_id() {
        return cp_product_id;
    }
}
