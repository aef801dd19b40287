/*
 * Holds an email account's credentials and uid. Fields are set only by the constructor and no
 * setter exists, so an instance never changes after creation.
 */
package com.zentenix.sdk.data;

public class UGEmailAccount {

    private String email;
    private String password;
    private String uid;

    public UGEmailAccount(String email, String password, String uid) {
        this.email = email;
        this.password = password;
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }
}
