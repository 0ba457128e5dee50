package cn.lm.sdk.entry;

import org.json.JSONObject;

/**
 * The logged-in account as the SDK keeps it in memory and in UserDataBase.
 */
public class Session {

    public String sessionId;// user_id
    public String oldId;// old_uid, the uid given to the game
    public String userName;
    public String password;
    public String newPassword;
    public String mobile;
    public String email;
    public String nickName;
    public String sign;
    public String timestamp;
    public String gmUrl;
    public String realNameUrl;
    public String gameId;

    public int chargeLimit;
    public int realNameStatus;// 1 = verified
    public int loginRealNameCfg;
    public int chargeLimitViewCfg;
    public int age;
    public int onlineNonageCfg;
    public int mode;// 0 account, 1 email, 2 google, 3 facebook, 4 apple
    public int isVisitor;
    public int autoLogin;
    public int sendPhonePackage;
    public int attentionHavePrizeStatus;

    public JSONObject riskTipsCfg;// {mode, showtype}
}
