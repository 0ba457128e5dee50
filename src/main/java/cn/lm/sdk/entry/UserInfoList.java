/*
 * Wraps an ArrayList of UserInfo and serialises it with toJson as {"list":[...]}, one object per
 * entry, in list order.
 */
package cn.lm.sdk.entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The local user list, written as {"list":[...]} (read back by UserJsonParserUtil).
 */
public class UserInfoList {

    private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

    public UserInfoList() {
    }

    /**
     * This returns the live list, so changes the caller makes show up in the next toJson.
     */
    public ArrayList<UserInfo> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(ArrayList<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for (UserInfo userInfo : userInfos) {
                list.put(userInfo.toJsonObject());
            }
            obj.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
