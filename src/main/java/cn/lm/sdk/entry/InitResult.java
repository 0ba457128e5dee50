/*
 * Parses the init reply into a code, a message and the decrypted settings. parseJson reads code
 * and msg as plain JSON, decrypts data.d with a key derived from data.ts, and parses the plain
 * text for the URLs, logos and flags. It passes the two notice objects to InitNotice.parseJson and
 * LoginNotice.parseJson. The getters only read the parsed values, and the logo fields are also
 * public.
 */
package cn.lm.sdk.entry;

import cn.lm.sdk.util.StrUtil;

import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of the account server's init: {code, msg, data:{d, ts}}, d decrypting to the
 * init settings.
 */
public class InitResult {

    private int code;
    private String message;
    private InitNotice initNotice;
    private LoginNotice loginNotice;
    /**
     * The URLs start as "", so a reply without data still returns non-null URLs.
     */
    private String helpUrl = "";
    private String policyUrl = "";
    private String agreementUrl = "";
    private int hongbao;

    public String light_logo;
    public String dark_logo;
    public String login_logo;
    public String left_logo;
    public String right_logo;
    public String isdisplay;// "1" = show the online logos

    /**
     * Returns null when the text is not a reply, or its data does not decrypt.
     */
    public static InitResult parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            InitResult result = new InitResult();
            // code is required: getInt throws when it is missing or not a number, and parseJson
            // then returns null.
            result.code = obj.getInt("code");
            result.message = obj.optString("msg");
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                // Without data, the result holds only code and message; the notices and logos stay
                // null, the URLs stay "", and hongbao stays 0.
                return result;
            }
            // The key is the MD5 of ts written twice and passed through StrUtil.getEvenStr, so the
            // ts sent with d must be the one that d was encrypted with.
            String tsMD5 = MD5Provider.md5string(data.getString("ts"));
            String plain = Encryption.decrypt(data.getString("d"), StrUtil.getEvenStr(tsMD5 + tsMD5));
            // A missing ts or d throws instead of reaching this check, and that also gives null.
            if (plain == null) {
                return null;
            }
            JSONObject d = new JSONObject(plain);
            result.initNotice = InitNotice.parseJson(d.optJSONObject("init_notice"));
            result.loginNotice = LoginNotice.parseJson(d.optJSONObject("login_notice"));
            result.helpUrl = d.optString("help_url");
            result.policyUrl = d.optString("policy_url");
            result.agreementUrl = d.optString("agreement_url");
            // hongbao is 0 when the key is absent.
            result.hongbao = d.optInt("hongbao");
            result.light_logo = d.optString("light_logo");
            result.dark_logo = d.optString("dark_logo");
            result.login_logo = d.optString("login_logo");
            result.left_logo = d.optString("left_logo");
            result.right_logo = d.optString("right_logo");
            result.isdisplay = d.optString("isdisplay");
            return result;
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public InitNotice getInitNotice() {
        return initNotice;
    }

    public LoginNotice getLoginNotice() {
        return loginNotice;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public int getHongbao() {
        return hongbao;
    }

    public String getLight_logo() {
        return light_logo;
    }

    public String getDark_logo() {
        return dark_logo;
    }

    public String getLogin_logo() {
        return login_logo;
    }

    public String getLeft_logo() {
        return left_logo;
    }

    public String getRight_logo() {
        return right_logo;
    }

    public String getIsdisplay() {
        return isdisplay;
    }
}
