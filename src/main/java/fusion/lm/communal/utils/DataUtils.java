/*
 * A plain holder filled through setters, with no checks, so any field not set stays null. The Play
 * Billing Purchase object and the SDK's CommonInterface travel alongside the order, user, server
 * and role strings. Five of the string fields (product, price, order, token and time) have setters
 * but no getters here.
 */
package fusion.lm.communal.utils;

import com.android.billingclient.api.Purchase;

import fusion.lm.means.module.CommonInterface;

/**
 * A Google Play purchase with the order and role data sent with it for server verification.
 */
public class DataUtils {

    /**
     * The library's own purchase object, kept whole next to the string copies of its details.
     */
    private Purchase purchase;

    private CommonInterface commonInterface;

    private String productId;

    /**
     * Kept as text, so the price reaches the server in whatever format the caller set.
     */
    private String price;

    private String userId;

    private String orderId;

    private String purchaseToken;

    /**
     * Also text rather than a number, so the unit and format are whatever the caller chose.
     */
    private String purchaseTime;

    private String serveId;

    private String serverName;

    private String roleId;

    private String roleName;

    private String roleLevel;

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public CommonInterface getCommonInterface() {
        return commonInterface;
    }

    public void setCommonInterface(CommonInterface commonInterface) {
        this.commonInterface = commonInterface;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getServeId() {
        return serveId;
    }

    public void setServeId(String serveId) {
        this.serveId = serveId;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
