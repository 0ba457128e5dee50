/*
 * Holds a snapshot of the player's role for role reports, set field by field through setters.
 * buildJsonStr turns ten of the fields into a JSON object under snake_case keys, renaming several
 * on the way. The other fields and the spare map are not part of that string. Every setter stores
 * its value as given, with no checks.
 */
package fusion.lm.means.proxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 游戏角色数据
 *
 */
public class FusionUserExtraData {

    /**
     * Not part of buildJsonStr's output.
     */
    private int dataType;              //上报类型

    private String serverId;           //游戏服ID

    private String serverName;         //游戏服名称

    private String roleId;             //角色ID

    private String roleName;           //角色名称

    private int roleLevel;             //角色等级

    private int roleLevelUpTime;       //升级时间（秒）

    private int professionId;          //职业ID

    private String profession;         //职业名

    /**
     * A long, written under "fighting" so values above the int range survive.
     */
    private long power;                //战力

    private int vip;                   //vip等级

    private String roleGender;         //性别

    private int payTotal;              //充值总额

    private int remainCoinNum;         //剩余元宝

    private int partyId;               //帮派ID

    private String partyName;          //帮派名

    private int partyRoleId;           //帮派角色ID

    private String partyRoleName;      //帮派角色

    private int roleCreateTime;        //角色创建时间

    /**
     * A string, and not the source of the "balance" key: buildJsonStr writes remainCoinNum there.
     */
    private String banlance;           //角色余额

    private String friendShip;

    private HashMap<String, String> spare;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(int roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public void setPayTotal(int payTotal) {
        this.payTotal = payTotal;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyRoleId(int partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public void setFriendShip(String friendShip) {
        this.friendShip = friendShip;
    }

    /**
     * Extra key/value pairs; sent as one JSON string under "spare".
     */
    public HashMap<String, String> getSpare() {
        return spare;
    }

    /**
     * 角色信息JSON, with the same keys as the role reports
     */
    public String buildJsonStr() throws JSONException {
        // Field-to-key renames: vip to vip_level, remainCoinNum to balance, partyId to guild_id,
        // partyName to guild_name, power to fighting.
        JSONObject ob = new JSONObject();
        // JSONObject.put with a null value removes the key, so an unset string field is left out
        // instead of written as null.
        ob.put("server_id", serverId);
        ob.put("server_name", serverName);
        ob.put("role_id", roleId);
        ob.put("role_name", roleName);
        ob.put("role_level", roleLevel);
        ob.put("vip_level", vip);
        ob.put("balance", remainCoinNum);
        ob.put("guild_id", partyId);
        ob.put("guild_name", partyName);
        ob.put("fighting", power);
        // Example: with only serverId "s1", roleLevel 30, vip 5 and power 120000 set, the JSON
        // holds server_id "s1", role_level 30, vip_level 5, balance 0, guild_id 0 and fighting
        // 120000, while server_name, role_id, role_name and guild_name are absent.
        return ob.toString();
    }
}
