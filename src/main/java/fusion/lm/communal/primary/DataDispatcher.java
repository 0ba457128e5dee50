/*
 * Reports role events to the server. sendData builds a parameter map from the role data and user
 * id, then picks an endpoint by event type and posts the map through PolymerApiUtil. Types 2, 3
 * and 4 map to the role "add", "login" and "level" endpoints; any other type builds the map and
 * sends nothing.
 */
package fusion.lm.communal.primary;

import android.text.TextUtils;

import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataDispatcher {
    /**
     * dataType 2 is role creation, 3 is entering the game and 4 is a level-up, as the case
     * comments say.
     */
    public static void sendData(CommonInterface commonInterface, FusionUserExtraData userExtraData, String userId, int dataType) {
        // Built before the switch, so getSpare and the extra-map handling run even for types that
        // post nothing.
        Map<String, String> map = getBaseParam(userExtraData);
        map.put("user_id", userId);
        String callPath = null;
        switch (dataType) {
            case 2: //创建角色
                callPath = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "role", "add");
                PolymerApiUtil.postNafDataApi(commonInterface, callPath, map);
                break;

            case 3: //进入游戏
                callPath = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "role", "login");

                PolymerApiUtil.postNafDataApi(commonInterface, callPath, map);
                break;

            case 4: //角色升级
                callPath = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "role", "level");
                PolymerApiUtil.postNafDataApi(commonInterface, callPath, map);
                break;

            default:
                break;
        }
    }


    /**
     * Numeric getters become strings through + "", so a role level of 12 is sent as "12". String
     * getters are stored as returned.
     */
    private static Map<String, String> getBaseParam(FusionUserExtraData oriParams) {
        String data = getMapToString(oriParams.getSpare());
        HashMap<String, String> map = new HashMap<>();
        map.put("role_id", oriParams.getRoleId());
        map.put("role_name", oriParams.getRoleName());
        map.put("role_level", oriParams.getRoleLevel() + "");
        map.put("server_id", oriParams.getServerId() + "");
        map.put("server_name", oriParams.getServerName());
        map.put("vip_level", oriParams.getVip() + "");
        map.put("balance", oriParams.getRemainCoinNum() + "");
        map.put("guild_name", oriParams.getPartyName());
        map.put("guild_id", ""+oriParams.getPartyId());
        map.put("fighting", oriParams.getPower() + "");
        map.put("spare", data);
        return map;
    }

    /**
     * Returns "" for a null map. Otherwise it writes a non-empty "reincamation" value into
     * "transform_level" of the given map and serialises that map. For example,
     * {"reincamation":"3"} gives JSON holding both keys with "3".
     */
    private static String getMapToString(HashMap<String, String> map) {
        if (null != map) {
            if (!TextUtils.isEmpty(map.get("reincamation"))) {
                map.put("transform_level", map.get("reincamation"));
            }
            JSONObject jsonObject = new JSONObject(map);
            return jsonObject.toString();
        }
        return "";
    }
}
