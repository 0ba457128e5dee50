/*
 * Holds one event report: the event's name and value, plus the player, server and role it belongs
 * to. It has no logic; strings stay null and numbers stay 0 until set.
 */
package fusion.lm.means.proxy;

/**
 * 事件上报数据
 *
 */
public class FusionUploadEventData {

    private String userId;

    private String eventName;          //事件名

    /**
     * Kept as a string, so the caller must format a numeric value itself, e.g. "100".
     */
    private String eventValue;         //事件值

    private String serverId;           //游戏服ID

    private String serverName;         //游戏服名称

    private String roleId;             //角色ID

    private String roleName;           //角色名称

    /**
     * Plain ints with no range check; a negative level is stored as given.
     */
    private int roleLevel;             //角色等级

    private int vipLevel;

    private int fighting;              //战力

    private String guild_name;         //帮派名

    /**
     * An int, like partyId in FusionUserExtraData, which buildJsonStr writes under the same
     * "guild_id" key.
     */
    private int guild_id;              //帮派ID

    private int customsPass;           //关卡

    /**
     * An int here, while FusionUserExtraData keeps its banlance as a string.
     */
    private int balance;               //余额

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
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

    public int getVipLevel() {
        return vipLevel;
    }

    public int getFighting() {
        return fighting;
    }

    public String getGuild_name() {
        return guild_name;
    }

    public int getGuild_id() {
        return guild_id;
    }

    public int getCustomsPass() {
        return customsPass;
    }

    public int getBalance() {
        return balance;
    }
}
