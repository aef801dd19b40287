/*
 * Holds one account as the server returns it, with getters and setters. Defaults give a fresh
 * instance sensible values before the server fills it: passportID is "", accountStates is
 * Constants.AccountStatus.NORMAL and newAccount is false.
 */
package com.zentenix.sdk.data;

import com.zentenix.sdk.common.constants.Constants;

/**
 * Account as the server returns it. lastLoginTime is epoch milliseconds; accountStates 1 is normal,
 * 0 in deletion (see Constants.AccountStatus).
 */
public class UGUser {

    private String uid;
    private String name;
    private String loginName;
    /**
     * null until set; nothing here checks it.
     */
    private String token;
    private int accountType;
    private int loginType;
    /**
     * Starts as "", and getPassportID also maps a null set later to "", so callers never get null
     * from it.
     */
    private String passportID = "";
    /**
     * Milliseconds, so divide by 1000 to compare with UGRoleData.createTime, e.g. 5000 ms is 5 s.
     */
    private long lastLoginTime;
    /**
     * Without a server value, the account reads as normal rather than in deletion.
     */
    private int accountStates = Constants.AccountStatus.NORMAL;
    private boolean newAccount;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getPassportID() {
        return passportID == null ? "" : passportID;
    }

    public void setPassportID(String passportID) {
        this.passportID = passportID;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getAccountStates() {
        return accountStates;
    }

    public void setAccountStates(int accountStates) {
        this.accountStates = accountStates;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public void setNewAccount(boolean newAccount) {
        this.newAccount = newAccount;
    }
}
