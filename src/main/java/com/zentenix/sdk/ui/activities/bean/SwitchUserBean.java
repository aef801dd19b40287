/*
 * Holds one saved account and its tick state for the account lists. It is a plain mutable holder
 * with no logic, and its fields start as null and false.
 */
package com.zentenix.sdk.ui.activities.bean;

import com.zentenix.sdk.data.UGUser;

/**
 * One row of the saved-accounts lists: the account and whether it is ticked.
 */
public class SwitchUserBean {

    private UGUser ugUser;
    private boolean check;

    public SwitchUserBean() {
    }

    public UGUser getUgUser() {
        return ugUser;
    }

    public void setUgUser(UGUser ugUser) {
        this.ugUser = ugUser;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
