/*
 * Turns decrypted account JSON, an object whose "list" array holds userName, userPassword and
 * optional times fields, into a UserInfoList.
 */
package cn.lm.sdk.util;

import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.entry.UserInfoList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserJsonParserUtil {

	/**
	 * 解析用户信息集合json串
	 *
	 * @return UserInfoList对象，无内容或解析失败时为null
	 */
	public static UserInfoList parserJsonForUserInfoList(String userInfoListJson) {
		UserInfoList userInfoList = null;
		try {
			
			// A null argument throws here and is caught, giving null, and an empty string skips
			// parsing.
			if (userInfoListJson.length() > 0) {
				JSONObject object = new JSONObject(userInfoListJson);
				JSONArray jsonArray = object.getJSONArray("list");
				userInfoList = new UserInfoList();
				ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String userName = jsonObject.getString("userName");
					String userPassword = jsonObject.getString("userPassword");
					UserInfo userInfo = new UserInfo(userName,userPassword);

					// Entries without times keep whatever login count the UserInfo constructor
					// sets.
					if(jsonObject.has("times")){
						long times = jsonObject.getLong("times");
						userInfo.setLoginTimes(times);
					}
					userInfos.add(userInfo);
				}
				userInfoList.setUserInfos(userInfos);
			}
		} catch (Exception e) {
			// An error before the list object exists, such as a missing "list", gives null; an
			// error inside the loop returns the new list without the entries parsed so far.
			e.printStackTrace();
		}

		return userInfoList;
	}
	


}
