/*
 * Persists one email account as a base64-encoded JSON record under a fixed preference key,
 * replacing any earlier one. saveEmailAccount writes email, password and uid. getEmailAccount
 * reads them back and returns null when nothing is stored or the stored value cannot be decoded or
 * parsed.
 */
package com.zentenix.sdk.store;

import android.text.TextUtils;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.StoreUtils;
import com.zentenix.sdk.data.UGEmailAccount;

import org.json.JSONObject;

/**
 * The last email account used, kept like UserStore's records (JSON in base64).
 */
public class EmailAccountStore {
    private static EmailAccountStore instance;
    /**
     * A single key means each save overwrites the previously stored account.
     */
    private final String KEY = "ug.store.email_account";

    public static EmailAccountStore getInstance() {
        if (instance == null) {
            instance = new EmailAccountStore();
        }
        return instance;
    }

    private EmailAccountStore() {
    }

    public void saveEmailAccount(UGEmailAccount account) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", account.getEmail());
            json.put("password", account.getPassword());
            json.put("uid", account.getUid());
            // Any failure, a null account included, is logged and nothing is written.
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY, Base64.encode(json.toString()));
        } catch (Exception ex) {
            Log.e("UGSDK", "EmailAccountStore:saveEmailAccount failed", ex);
        }
    }

    /**
     * null when no account was saved.
     */
    public UGEmailAccount getEmailAccount() {
        try {
            String raw = StoreUtils.getString(ApplicationHolder.getCurrApplication(), KEY);
            if (TextUtils.isEmpty(raw)) {
                return null;
            }
            // optString returns empty strings for missing fields, so a record without a uid still
            // yields an account.
            JSONObject json = new JSONObject(Base64.decode(raw));
            return new UGEmailAccount(json.optString("email"), json.optString("password"), json.optString("uid"));
        } catch (Exception ex) {
            // A corrupt record is reported as null, the same as no record.
            Log.e("UGSDK", "EmailAccountStore:getEmailAccount failed", ex);
            return null;
        }
    }
}
