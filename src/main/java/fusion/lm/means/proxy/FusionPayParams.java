/*
 * Holds the order fields a game passes to the payment flow and checks them before use. Two getters
 * fill in defaults by writing them back into their fields: getPer_price copies totalPrice, and
 * getBuyNum sets 1. verify reads the raw fields, so its result depends on whether those getters
 * ran first. toString prints every field for logging.
 */
package fusion.lm.means.proxy;

import android.text.TextUtils;

import fusion.lm.communal.bean.IOrder;
import fusion.lm.communal.utils.various.RegexUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付参数
 *
 */
public class FusionPayParams {


    private String productId;          //商品ID

    private String productName;        //商品名称

    private String productDesc;        //商品描述

    /**
     * Integer price that verify requires to equal per_price times buyNum, and that
     * FusionCreateUploadData uses as the event value when nonzero.
     */
    private int totalPrice;      //产品总价

    /**
     * 0 means unset; see getPer_price.
     */
    private int per_price;

    private int ratio;

    /**
     * 0 means unset; see getBuyNum.
     */
    private int buyNum;          //购买数量

    private int remainCoinNum;   //剩余元宝

    private String serverId;           //游戏服ID

    private String serverName;        //  游戏服 名称

    private String roleId;             //角色ID

    private String roleName;           //角色名称

    private int roleLevel;             //角色等级

    private String vip;                //vip名

    private String extension;          //透传参数,其它一切游戏需要的信息

    private String orderId;//订单号

    private String partyName;// 工会、公会，帮派,党派

    private long time;

    private String callBackUrl;

    private String h5PayUrl;

    /**
     * Free-form extra key/value pairs, carried as-is and printed by toString.
     */
    private HashMap<String, String> spare;


    private IOrder nafOrder;

    /**
     * Pairs with setNafOrder; both use the same field.
     */
    public IOrder getFusionOrder() {
        return nafOrder;
    }

    public void setNafOrder(IOrder nafOrder) {
        this.nafOrder = nafOrder;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public HashMap<String, String> getSpare() {
        return spare;
    }

    public void setSpare(HashMap<String, String> spare) {
        this.spare = spare;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 未设置单价时使用总价
     */
    public int getPer_price() {
        // The default is written back, so it stays fixed: with totalPrice 600 the first call
        // stores 600, and a later setTotalPrice(1200) leaves per_price at 600.
        if (per_price == 0) {
            per_price = totalPrice;
        }
        return per_price;
    }

    public void setPer_price(int per_price) {
        this.per_price = per_price;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }


    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * 未设置购买数量时默认为 1
     */
    public int getBuyNum() {
        // Also written back, so after one call the field holds 1 and verify's buyNum check passes.
        if (buyNum == 0) {
            buyNum = 1;
        }
        return buyNum;
    }

    /**
     * 设置购买数量
     *
     * @param buyNum
     */
    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }


    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * 获取剩余元宝
     *
     * @return
     */
    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    /**
     * 设置剩余元宝
     *
     * @param remainCoinNum
     */
    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    /**
     * 获取应用上的服务器ID
     *
     * @return
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * 设置当前应用服务器的ID
     *
     * @param serverId
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Stores the decimal string form, so 12 becomes "12".
     */
    @Deprecated
    public void setServerId(int serverId) {
        this.serverId = String.valueOf(serverId);
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * 角色ID
     *
     * @param roleId
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * 用户角色名称
     *
     * @param roleName
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }


    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * 用户角色等级
     *
     * @param roleLevel
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }


    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setH5PayUrl(String h5PayUrl) {
        this.h5PayUrl = h5PayUrl;
    }

    public String getH5PayUrl() {
        return h5PayUrl;
    }

    /**
     * Runs every check without stopping at the first failure, and returns false if any check that
     * sets result fails.
     */
    public boolean verify() {
        boolean result = true;
        StringBuilder err = new StringBuilder("FusionPayParams verify:\n");
        // Reads the field, not getBuyNum, so a buyNum never set and never read through its getter
        // is still 0 and fails here.
        if (this.buyNum <= 0) {
            result = false;
            err.append("buyNum 数据不能小于等于0").append('\n');
        }
        // The URL must be non-empty and pass RegexUtils.isURL.
        if (TextUtils.isEmpty(this.callBackUrl) || !RegexUtils.isURL(this.callBackUrl)) {
            result = false;
            err.append("callBackUrl 参数为空或者不是合法的url").append("\n");
        }
        if (TextUtils.isEmpty(this.orderId)) {
            result = false;
            err.append("orderId 参数为空").append("\n");
        }
        // Int arithmetic on raw fields: per_price 600 and buyNum 2 need totalPrice 1200. If
        // per_price was never set or read, it is 0, and any nonzero totalPrice fails.
        if (this.totalPrice != this.per_price * this.buyNum) {
            result = false;
            err.append("totalPrice 不等于 per_price 乘以 buyNum").append("\n");
        }
        if (TextUtils.isEmpty(this.productName)) {
            result = false;
            err.append("productName 参数为空").append("\n");
        } else {
            // 商品名称中不能含有数字
            final String regExp = "[0-9]+";
            // find() matches a digit anywhere in the name, so "Gold10" and "Pack 2 Gems" both
            // fail.
            Pattern pattern = Pattern.compile(regExp);
            Matcher matcher = pattern.matcher(this.productName);
            if (matcher.find()) {
                result = false;
                err.append("productName 参数非法，如:‘元宝’:合法,‘10元宝’:非法'").append("\n");
            }
        }
        // roleId and roleName must both be non-empty.
        if (TextUtils.isEmpty(this.roleId)) {
            result = false;
            err.append("roleId 参数为空").append("\n");
        }
        if (TextUtils.isEmpty(this.roleName)) {
            result = false;
            err.append("roleName 参数为空").append("\n");
        }
        if (TextUtils.isEmpty(this.serverId)) {
            err.append(String.format(Locale.getDefault(), "serverId 参数为%s 检查该参数是否是正确的", this.serverId)).append("\n");
        }
        if (TextUtils.isEmpty(this.serverName)) {
            result = false;
            err.append("serverName 参数为空").append("\n");
        }
        return result;
    }

    /**
     * Prints raw field values, so it shows per_price and buyNum as 0 unless they were set or their
     * getters have already run.
     */
    @Override
    public String toString() {
        return "FusionPayParams{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", totalPrice=" + totalPrice +
                ", per_price=" + per_price +
                ", ratio=" + ratio +
                ", buyNum=" + buyNum +
                ", remainCoinNum=" + remainCoinNum +
                ", serverId=" + serverId +
                '\'' + ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", vip='" + vip + '\'' +
                ", extension='" + extension + '\'' +
                ", orderId='" + orderId + '\'' +
                ", partyName='" + partyName + '\'' +
                ", time=" + time +
                ", callBackUrl='" + callBackUrl + '\'' +
                ", h5PayUrl='" + h5PayUrl + '\'' +
                ", spare=" + spare +
                '}';
    }
}
