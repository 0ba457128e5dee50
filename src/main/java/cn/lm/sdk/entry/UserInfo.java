/*
 * Holds one saved login (name, password, mode and login time), which toJsonObject turns into one
 * entry of the list that UserInfoList writes.
 */
package cn.lm.sdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One saved account of the local user list (USER.DAT).
 */
public class UserInfo {

    private String userName;
    private String userPassword;
    private int mode;
    /**
     * This is stored as a long and written under the key "times".
     */
    private long loginTimes;

    public UserInfo(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getLoginTimes() {
        return loginTimes;
    }

    public void setLoginTimes(long loginTimes) {
        this.loginTimes = loginTimes;
    }

    /**
     * The JSON keys differ from the field names: loginTimes goes to "times". mode has no getter,
     * so this method is the only way it is read. The method is package-private, for use by
     * UserInfoList.
     */
    JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("userName", userName);
        obj.put("userPassword", userPassword);
        obj.put("mode", mode);
        obj.put("times", loginTimes);
        return obj;
    }
}
