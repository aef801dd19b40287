/*
 * Keeps user-related data in `StoreUtils` under fixed keys, using the application object from
 * `ApplicationHolder`. The current user and a set of all users are stored as Base64-encoded JSON
 * with uid, name, loginName, token, accountType and lastLoginTime. Saving to the set rebuilds it,
 * so the saved uid appears once. Other keys hold flags for first pay, first open and logout, the
 * last community ID, the VK access token, and plain JSON for an unread-message flag and a
 * traceroute log. Most methods catch every exception and return a default instead of throwing.
 */
package com.zentenix.sdk.store;

import android.text.TextUtils;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.StoreUtils;
import com.zentenix.sdk.data.UGUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class UserStore {
    /**
     * Created lazily by the first `getInstance` call and reused afterwards.
     */
    private static UserStore instance;
    /**
     * Holds a single entry, so each `saveLoginedUser` replaces the previous current user.
     */
    private final String KEY = "ug.store.user";
    /**
     * A string set in which each element is one Base64 JSON user.
     */
    private final String ALL_USER = "ug.store.all_user";
    private final String FIRST_PAY = "ug.store.first_pay";

    private final String FIRST_OPEN = "ug.store.first_open";

    private final String HAS_UNREAD_MSG = "ug.store.unread_msg";

    private final String HAS_TRACEROUTE_LOG = "ug.store.traceroute_log";

    private final String USER_LOGOUT = "ug.store.user_logout";

    private final String Last_Community_ID = "ug.store.last_community_id";

    private final String VK_ACCESS_TOKEN = "ug.store.vk_access_token";

    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    private UserStore() {
    }

    // 保存登录过的用户
    public boolean saveLoginedUser(UGUser user) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", user.getUid());
            json.put("name", user.getName());
            json.put("token", user.getToken());
            json.put("lastLoginTime", user.getLastLoginTime());
            if (user.getLoginType() == Constants.LoginType.Email) {
                json.put("loginName", user.getPassportID());
                json.put("accountType", user.getLoginType());
            } else{
                json.put("loginName", user.getLoginName());
                json.put("accountType", user.getAccountType());
            }
            
            // 以base64编码后保存（仅编码，并非加密）
            String res = Base64.encode(json.toString());
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY, res);
            return true;
        } catch (Exception ex) {
            Log.e("UserStore:saveLoginedUser failed with exception:", ex.getMessage(), ex);
            ex.printStackTrace();
            return false;
        }
    }

    // 获取登录过的用户
    public UGUser getLoginedUser() {
        try {
            String encoded = StoreUtils.getString(ApplicationHolder.getCurrApplication(), KEY);
            if (TextUtils.isEmpty(encoded)) {
                return null;
            }

            String json = Base64.decode(encoded);
            JSONObject object = new JSONObject(json);
            UGUser user = new UGUser();
            user.setUid(object.getString("uid"));
            user.setName(object.getString("name"));
            user.setLoginName(object.optString("loginName"));
            user.setToken(object.getString("token"));
            user.setAccountType(object.getInt("accountType"));
            user.setLastLoginTime(object.getLong("lastLoginTime"));
            return user;
        } catch (Exception ex) {
            Log.e("UserStore:getLoginedUser failed with exception:", ex.getMessage(), ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Rewrites the whole all-user set: the new entry plus the old entries that survive the filter
     * below. If any stored entry fails to decode or parse, the loop stops, nothing is written and
     * false is returned.
     */
    public boolean saveAllUser(UGUser user) {
        try {
            // `isEmpty` is called on this result, so a null set would throw, be caught, and return
            // false without saving.
            Set<String> all_user = StoreUtils.getStringSet(ApplicationHolder.getCurrApplication(), ALL_USER);
            // A fresh set is built, so dropped entries are simply never copied over.
            Set<String> set_to_save = new HashSet<String>();

            JSONObject saved_object = new JSONObject();
            saved_object.put("uid", user.getUid());
            saved_object.put("name", user.getName());
            if (user.getLoginType() == Constants.LoginType.Email) {
                saved_object.put("loginName", user.getPassportID());
                saved_object.put("accountType", user.getLoginType());
            } else {
                saved_object.put("loginName", user.getLoginName());
                saved_object.put("accountType", user.getAccountType());
            }
            saved_object.put("token", user.getToken());
            saved_object.put("lastLoginTime", user.getLastLoginTime());
            String encoded_saved = Base64.encode(saved_object.toString());
            // Added before filtering, so the saved user is always present even when the stored set
            // was empty.
            set_to_save.add(encoded_saved);

            if (!all_user.isEmpty()) {
                Iterator<String> iterator = all_user.iterator();
                // saving an account of type 1: other type-1 accounts are dropped too
                if (user.getAccountType() == Constants.LoginType.Visitor) {
                    while (iterator.hasNext()) {
                        String raw_data = iterator.next();
                        String json = Base64.decode(raw_data);
                        JSONObject object = new JSONObject(json);
                        String savedUid = object.getString("uid");
                        int savedAccountType = object.getInt("accountType");
                        // Here an entry survives only if it has a different uid and is not Visitor
                        // type, so the new entry is the only Visitor left. Example: stored {A
                        // member, B visitor} plus visitor C gives {C, A}. The test reads
                        // `getAccountType` even though email users are stored with their login
                        // type.
                        if (!savedUid.equals(user.getUid()) && savedAccountType != Constants.LoginType.Visitor) {
                            // keep the user
                            set_to_save.add(raw_data);
                        }
                    }
                } else {
                    while (iterator.hasNext()) {
                        String raw_data = iterator.next();
                        String json = Base64.decode(raw_data);
                        JSONObject object = new JSONObject(json);
                        String savedUid = object.getString("uid");
                        // Only entries with the same uid are dropped. Example: stored {A old, B}
                        // plus a new A gives {A new, B}.
                        if (!savedUid.equals(user.getUid())) {
                            // keep the user
                            set_to_save.add(raw_data);
                        }
                    }
                }

            }
            // save
            StoreUtils.putStringSet(ApplicationHolder.getCurrApplication(), ALL_USER, set_to_save);
            return true;
        } catch (Exception ex) {
            Log.e("UserStore:saveAllLoginUser failed with exception:", ex.getMessage(), ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Users come back in the stored set's iteration order, not by login time. A malformed entry
     * ends the loop early, but users parsed before it are still returned.
     */
    public ArrayList<UGUser> getAllUser() {
        ArrayList<UGUser> res = new ArrayList<UGUser>();

        try {
            Set<String> all_user = StoreUtils.getStringSet(ApplicationHolder.getCurrApplication(), ALL_USER);
            if (all_user.isEmpty()) {
                return res;
            }
            Iterator<String> iterator = all_user.iterator();
            while (iterator.hasNext()) {
                String raw_data = iterator.next();
                String json = Base64.decode(raw_data);
                JSONObject object = new JSONObject(json);
                UGUser user = new UGUser();
                user.setUid(object.getString("uid"));
                user.setName(object.getString("name"));
                user.setLoginName(object.optString("loginName"));
                user.setToken(object.getString("token"));
                user.setAccountType(object.getInt("accountType"));
                user.setLastLoginTime(object.getLong("lastLoginTime"));
                res.add(user);
            }
        } catch (Exception ex) {
            Log.e("UserStore:getAllLoginUser failed with exception:", ex.getMessage(), ex);
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * Removes every entry whose uid matches the given user. An unknown uid rewrites the set
     * unchanged. A malformed entry aborts the method with false and nothing written.
     */
    public boolean deleteFromAllUser(UGUser user) {
        try {
            Set<String> all_user = StoreUtils.getStringSet(ApplicationHolder.getCurrApplication(), ALL_USER);
            Set<String> set_to_save = new HashSet<String>();

            if (!all_user.isEmpty()) {
                Iterator<String> iterator = all_user.iterator();
                while (iterator.hasNext()) {
                    String raw_data = iterator.next();
                    String json = Base64.decode(raw_data);
                    JSONObject object = new JSONObject(json);
                    String savedUid = object.getString("uid");
                    if (!savedUid.equals(user.getUid())) {
                        // keep the user
                        set_to_save.add(raw_data);
                    }
                }
            }
            // save
            StoreUtils.putStringSet(ApplicationHolder.getCurrApplication(), ALL_USER, set_to_save);
            return true;
        } catch (Exception ex) {
            Log.e("UserStore:saveAllLoginUser failed with exception:", ex.getMessage(), ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Clears only the current-user key; the all-user set keeps this user. There is no exception
     * handling here, unlike the other methods.
     */
    public void deleteLoginedUser() {
        StoreUtils.delete(ApplicationHolder.getCurrApplication(), KEY);
    }

    /**
     * 设置用户是否首次充值
     */
    public void saveFirstPay(boolean isFirst) {
        try {
            StoreUtils.putBoolean(ApplicationHolder.getCurrApplication(), FIRST_PAY, isFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断用户是否首次充值
     */
    public boolean isUserFirstPay() {
        // Counts as a first pay both when nothing was ever saved and when the read throws.
        boolean isFirst = true;
        try {
            isFirst = StoreUtils.getBoolean(ApplicationHolder.getCurrApplication(), FIRST_PAY, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFirst;
    }

    /**
     * Stored as plain JSON, not Base64, and overwritten on each call, so only one uid's flag is
     * kept at a time.
     */
    public void saveUnReadMsg(boolean unRead, String uid) {
        try {
            JSONObject json = new JSONObject();
            json.put("hasUnReadMsg", unRead);
            json.put("uid", uid);
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), HAS_UNREAD_MSG, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw JSON written by `saveUnReadMsg`, not a boolean; callers parse it. Returns ""
     * if the read throws.
     */
    public String hasUnreadMsg() {
        String info = "";
        try {
            info = StoreUtils.getString(ApplicationHolder.getCurrApplication(), HAS_UNREAD_MSG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A single slot: each call replaces the previously saved traceroute record.
     */
    public void saveTracerouteLog(String tracerouteMsg, String networkinfo, String deviceInfo, String uid,
            String roleId) {
        try {
            JSONObject json = new JSONObject();
            json.put("tracerouteLog", tracerouteMsg);
            json.put("networkType", networkinfo);
            json.put("deviceType", deviceInfo);
            json.put("uid", uid);
            json.put("roleId", roleId);
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), HAS_TRACEROUTE_LOG, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String hasTracerouteLog() {
        String info = "";
        try {
            info = StoreUtils.getString(ApplicationHolder.getCurrApplication(), HAS_TRACEROUTE_LOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    // 标识下线的情况
    public void saveLogout(boolean isLogout) {
        try {
            StoreUtils.putBoolean(ApplicationHolder.getCurrApplication(), USER_LOGOUT, isLogout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUserLogout() {
        // Defaults to false both when the key is unset and when the read fails.
        boolean isLogout = false;
        try {
            isLogout = StoreUtils.getBoolean(ApplicationHolder.getCurrApplication(), USER_LOGOUT, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLogout;
    }

    //保存最后一次进入的论坛ID
    public void saveLastCommunityId(int comId){
        try {
            StoreUtils.putInt(ApplicationHolder.getCurrApplication(), Last_Community_ID, comId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //获取最后一次进入的论坛ID
    public int getLastCommunityId(){
        // 0 is returned both when no ID was saved and when the read throws, so callers cannot tell
        // the two apart.
        int last_id = 0;
        try {
            last_id = StoreUtils.getInt(ApplicationHolder.getCurrApplication(),  Last_Community_ID, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return last_id;
    }
    
    //保存用户的VK access token
    public void saveVKUserAccessToken(String access_token){
        try {
            // `vkShare.share` reads this back and treats a zero-length value as not logged in.
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), VK_ACCESS_TOKEN, access_token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //获取用户的VK access token
    public String getVKUserAccessToken(){
        // "" is returned only when the read throws; `vkShare` calls `length()` on the result
        // directly.
        String token = "";
        try {
            token = StoreUtils.getString(ApplicationHolder.getCurrApplication(), VK_ACCESS_TOKEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
    
    /**
     * 设置用户是否首次打开APP
     */
    public void saveFirstOpen(boolean isFirst) {
        try {
            StoreUtils.putBoolean(ApplicationHolder.getCurrApplication(), FIRST_OPEN, isFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断用户是否首次打开这个APP
     */
    public boolean isUserFirstOpen() {
        // Defaults to true, so a fresh install counts as a first open until `saveFirstOpen(false)`
        // is called.
        boolean isFirst = true;
        try {
            isFirst = StoreUtils.getBoolean(ApplicationHolder.getCurrApplication(), FIRST_OPEN, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFirst;
    }
    
    //保存自定义的字符串
    public void saveStringToStoreUtils (String key, String value){
        try {
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //获取自定义的字符串
    public String getStringToStoreUtils(String key){
        // Falls back to "" only when the read throws.
        String str = "";
        try {
            str = StoreUtils.getString(ApplicationHolder.getCurrApplication(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    
}
