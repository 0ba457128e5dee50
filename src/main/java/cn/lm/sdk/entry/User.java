/*
 * Turns the decrypted login or register JSON into a User. parseJson maps each snake_case key to a
 * field, with strings defaulting to "" and ints to 0, and it always fills riskTipsCfg. Only name
 * and password can be changed afterwards, through their setters; every other field is read-only.
 */
package cn.lm.sdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account fields of a decrypted login or register reply.
 */
public class User {

    private String uid;
    private String old_uid;
    private String name;
    private String password;
    private String nickname;
    private String phone;
    private String email;
    private String sign;
    private String timestamp;
    private String gmUrl;
    private String realNameUrl;
    private int chargeLimit;
    private int realNameStatus;
    private int loginRealNameCfg;
    private int chargeLimitViewCfg;
    private int age;
    private int onlineNonageCfg;
    private int mode;
    private int isVisitor;
    private JSONObject riskTipsCfg;

    public User() {
    }

    /**
     * Never returns null; a reply that does not parse gives an empty user.
     */
    public static User parseJson(String json) {
        User user = new User();
        try {
            JSONObject obj = new JSONObject(json);
            // A missing user_id gives "" rather than null.
            user.uid = obj.optString("user_id");
            // An account without an older id is known to the game by its own id.
            user.old_uid = obj.optString("old_uid", user.uid);
            user.name = obj.optString("name");
            user.password = obj.optString("password");
            user.nickname = obj.optString("nickname");
            user.phone = obj.optString("phone");
            user.email = obj.optString("email");
            user.sign = obj.optString("sign");
            user.timestamp = obj.optString("timestamp");
            user.gmUrl = obj.optString("gm_url");
            user.realNameUrl = obj.optString("real_name_url");
            user.chargeLimit = obj.optInt("charge_limit");
            user.realNameStatus = obj.optInt("real_name_status");
            user.loginRealNameCfg = obj.optInt("login_real_name_cfg");
            user.chargeLimitViewCfg = obj.optInt("charge_limit_view_cfg");
            user.age = obj.optInt("age");
            user.onlineNonageCfg = obj.optInt("online_nonage_cfg");
            user.mode = obj.optInt("mode");
            user.isVisitor = obj.optInt("is_visitor");
            user.riskTipsCfg = obj.optJSONObject("risk_tips_cfg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This also runs after a parse failure, so getRiskTipsCfg never returns null; the default
        // object holds mode 0 and showtype 0.
        if (user.riskTipsCfg == null) {
            // No risk tips: mode 0.
            user.riskTipsCfg = new JSONObject();
            try {
                user.riskTipsCfg.put("mode", 0);
                user.riskTipsCfg.put("showtype", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * These two setters are the only way to change a parsed user.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getOld_uid() {
        return old_uid;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getGmUrl() {
        return gmUrl;
    }

    public String getRealNameUrl() {
        return realNameUrl;
    }

    public int getChargeLimit() {
        return chargeLimit;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public int getLoginRealNameCfg() {
        return loginRealNameCfg;
    }

    public int getChargeLimitViewCfg() {
        return chargeLimitViewCfg;
    }

    public int getAge() {
        return age;
    }

    public int getOnlineNonageCfg() {
        return onlineNonageCfg;
    }

    public int getMode() {
        return mode;
    }

    public int getIsVisitor() {
        return isVisitor;
    }

    public JSONObject getRiskTipsCfg() {
        return riskTipsCfg;
    }
}
