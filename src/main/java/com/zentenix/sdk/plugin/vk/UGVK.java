/*
 * Implements IAnalytics by turning SDK lifecycle, login, purchase and role events into MyTracker
 * events. init must run first with the Application context and the configured sdkKey. Each event
 * method then builds a map of IDs and routes it through onCustomEvent, which converts the values
 * to strings before tracking. onLogin also sets the tracker's custom user ID. Tutorial steps are
 * not reported, and neither extra ID is provided.
 */
package com.zentenix.sdk.plugin.vk;

import android.app.Application;
import android.content.Context;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerParams;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.analytics.IAnalytics;
import com.zentenix.sdk.service.SDKManager;

import java.util.HashMap;
import java.util.Map;

public class UGVK implements IAnalytics {
    public static final String TAG = "UGSDK";

    // sdk init begin
    private static final String SDK_KEY_INIT_BEGIN = "vk_sdk_init_begin";
    private static final String SDK_KEY_INIT_SUC = "vk_sdk_init_success";
    private static final String SDK_KEY_LOGIN_BEGIN = "vk_sdk_login_begin";
    private static final String KEY_LOGIN = "vk_Login";
    private static final String KEY_NEW_LOGIN = "vk_New_Login";
    private static final String KEY_PAY = "vk_addcart";
    private static final String KEY_PAY_SUCCESS = "vk_purchase";
    private static final String KEY_FIRST_PAY = "vk_First_pay";
    private static final String KEY_ROLE_CREATE = "vk_Create_role";
    private static final String KEY_ENTER_GAME = "vk_RoleLogin";
    /**
     * Used as a prefix: onLevelup appends the role level to it.
     */
    private static final String KEY_LEVEL_UP = "vk_Level";
    private static final String KEY_LOGOUT = "vk_RoleLogout";

    private Context context;

    @Override
    public void init(Context context, UGParams params) {
        this.context = context;

        MyTracker.getTrackerParams();
        MyTracker.getTrackerConfig();

        // The cast requires init to receive the Application context; any other Context type throws
        // ClassCastException here.
        MyTracker.initTracker(params.getString("sdkKey"), (Application) context);
        MyTracker.setDebugMode(true);
    }

    @Override
    public void onInitBegin() {
        onCustomEvent(SDK_KEY_INIT_BEGIN, null);
    }

    @Override
    public void onInitSuc() {
        onCustomEvent(SDK_KEY_INIT_SUC, null);
    }

    @Override
    public void onLoginBegin() {
        onCustomEvent(SDK_KEY_LOGIN_BEGIN, null);
    }

    @Override
    public void onLogin(final UGUser user) {
        MyTrackerParams trackerParams = MyTracker.getTrackerParams();
        // Setting the custom user ID before sending the event links this event and later ones to
        // the player's uid.
        trackerParams.setCustomUserId(user.getUid());

        Map<String, Object> params = new HashMap<>();
        params.put("uid", user.getUid());
        onCustomEvent(KEY_LOGIN, params);
    }

    @Override
    public void onRegister(final UGUser user) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", user.getUid());
        onCustomEvent(KEY_NEW_LOGIN, params);
    }

    @Override
    public void onCompleteTutorial(int step, String tag) {

    }

    @Override
    public void onPurchaseBegin(UGOrder order) {
        // Reads uid from the SDK's logged-in user, so a purchase must not begin before login.
        UGUser user = SDKManager.getInstance().getLoginedUser();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("serverId", order.getServerID());
        params.put("roleId", order.getRoleID());
        onCustomEvent(KEY_PAY, params);
    }

    @Override
    public void onPurchase(final UGOrder order, final boolean isFirst) {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("serverId", order.getServerID());
        params.put("roleId", order.getRoleID());
        params.put("currency", "USD");
        // Price is taken in hundredths: intValue drops any fraction, then dividing by 100f gives
        // the revenue, so a price of 499 reports 4.99.
        params.put("revenue", order.getPrice().intValue() / 100f);
        onCustomEvent(KEY_PAY_SUCCESS, params);
        // A first purchase also sends a separate first-pay event with an empty attribute map.
        if (isFirst) {
            onCustomEvent(KEY_FIRST_PAY, new HashMap<String, Object>());
        }
    }

    @Override
    public void onCreateRole(UGRoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", roleData.getUid());
        params.put("roleId", roleData.getRoleID());
        params.put("serverId", roleData.getServerID());
        onCustomEvent(KEY_ROLE_CREATE, params);
    }

    @Override
    public void onEnterGame(UGRoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", roleData.getUid());
        params.put("roleId", roleData.getRoleID());
        params.put("serverId", roleData.getServerID());
        onCustomEvent(KEY_ENTER_GAME, params);
    }

    @Override
    public void onLevelup(UGRoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", roleData.getUid());
        params.put("roleId", roleData.getRoleID());
        params.put("level", roleData.getRoleLevel());
        params.put("serverId", roleData.getServerID());

        // Appending the level makes each level its own event name; for example, level 12 sends
        // vk_Level12.
        onCustomEvent(KEY_LEVEL_UP + roleData.getRoleLevel(), params);
    }

    @Override
    public void onCustomEvent(String event, Map<String, Object> params) {
        Log.d(TAG, "onCustomEvent : " + event);
        // A null map uses the no-attribute tracking call; any map, even an empty one, goes through
        // conversion.
        if (params != null) {
            Map<String, String> myparams = new HashMap<>(params.size());
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns each value into text, so numbers such as revenue become
                // strings and a null value becomes the string null.
                String value = String.valueOf(entry.getValue());
                myparams.put(entry.getKey(), value);
            }
            MyTracker.trackEvent(event, myparams);
        } else {
            MyTracker.trackEvent(event);
        }
    }

    @Override
    public void onLogout(UGRoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", roleData.getUid());
        params.put("roleId", roleData.getRoleID());
        params.put("serverId", roleData.getServerID());
        onCustomEvent(KEY_LOGOUT, params);
    }

    @Override
    public String getAfId() {
        return null;
    }

    @Override
    public String getThinkingId() {
        return null;
    }
}
