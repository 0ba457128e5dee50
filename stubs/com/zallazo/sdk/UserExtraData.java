/*
 * Holds role data as plain bean properties. In this stub, professionID, moneyNum and partyID have
 * getters only and stay 0, and professionName stays null.
 */
package com.zallazo.sdk;

/** Stand-in for the OnlySDK framework's role-data bean, as the plug-in reads it (dataType 1 select server, 2 create role, 3 enter game, 4 level up, 5 exit, 8 VIP up; 6, 7, 9 not reported). */
public class UserExtraData {

    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private int professionID;
    private String professionName;
    private long power;
    private String vip;
    private int roleGender;
    private int moneyNum;
    private int partyID;
    private String partyName;
    private long roleCreateTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getProfessionID() {
        return professionID;
    }

    public String getProfessionName() {
        return professionName;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public int getPartyID() {
        return partyID;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }
}
