/*
 * Carries one role event from the game: who it concerns (uid, server, role) and the role's state
 * (level, vip, diamond), with type telling which event it is. Fields are plain with getters and
 * setters, and nothing is validated.
 */
package com.zentenix.sdk.data;

/**
 * Role info from the game. type: 1 create, 2 enter game, 3 level up, 4 logout; createTime in seconds.
 */
public class UGRoleData {

    /**
     * A boxed Integer, so an unset type is null rather than 0, and unboxing that null throws
     * NullPointerException.
     */
    private Integer type;
    private String uid;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * roleLevel, vip and diamond are strings, so numeric values arrive as text and are not parsed
     * here.
     */
    private String roleLevel;
    private String vip;
    private String diamond;
    /**
     * Seconds, unlike UGUser.lastLoginTime in milliseconds, so multiply by 1000 before comparing
     * the two, e.g. 1000 s becomes 1,000,000 ms.
     */
    private long createTime;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
