/*
 * Mutable holder for one charge, filled through setters and read back through getters with no
 * checks, so any field left unset stays null, or 0 for amount. It carries the paying uid, the
 * amount, the game's callback info, the server and role, a timestamp, the order id and the pay
 * page URL.
 */
package cn.lm.sdk.entry;

/**
 * One charge: who pays, how much, for which role, and the pay page URL.
 */
public class PayInfo {

    private String uid;
    /**
     * amount is a plain int; no unit or range is checked, and it is stored as given.
     */
    private int amount;
    private String callbackInfo;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String timestamp;
    /**
     * The getter and setter for this field keep the underscore name, getOrder_id and setOrder_id.
     */
    private String order_id;
    private String payUrl;

    public PayInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
