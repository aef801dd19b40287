/*
 * Maps SDK lifecycle callbacks to FirebaseAnalytics events with fixed ge_ names. init() must run
 * first because every logging method uses the instance it stores. Most events carry no parameters.
 * Only the purchase event gets a parameter bundle built in onCustomEvent(), and the first-purchase
 * event is passed the same data but logged without it.
 */
package com.zentenix.sdk.plugin.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.analytics.IAnalytics;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UGFirebase implements IAnalytics {

    private FirebaseAnalytics mFirebaseAnalytics;
    private final static String SDK_KEY_LOGIN_BEGIN = "ge_sdk_login_begin";
    private final static String KEY_LOGIN = "ge_Login";
    private final static String KEY_LOGOUT = "ge_RoleLogout";
    private final static String KEY_NEW_LOGIN = "ge_New_Login";
    private final static String KEY_CREATE_ROLE = "ge_Create_role";
    private final static String KEY_ENTER_GAME = "ge_RoleLogin";
    private final static String KEY_LEVEL_UP = "ge_Level";
    private final static String KEY_PAY = "ge_addcart";
    private final static String KEY_PAY_SUCCESS = "ge_purchase";
    private final static String KEY_FIRST_PAY = "ge_First_pay";

    @Override
    public void init(Context context, UGParams params) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onInitBegin() {

    }

    @Override
    public void onInitSuc() {

    }

    @Override
    public void onLoginBegin() {

        onCustomEvent(SDK_KEY_LOGIN_BEGIN, null);
    }

    @Override
    public void onLogin(UGUser user) {
        onCustomEvent(KEY_LOGIN, null);
    }

    @Override
    public void onRegister(UGUser user) {
        onCustomEvent(KEY_NEW_LOGIN, null);
    }
    @Override
    public void onLogout(UGRoleData roleData) {
        onCustomEvent(KEY_LOGOUT, null);
    }

    @Override
    public void onPurchaseBegin(UGOrder order) {
        onCustomEvent(KEY_PAY, null);
    }

    @Override
    public void onPurchase(UGOrder order, boolean isFirstPurchase) {


        // The price is divided by 100 and stored as a Float, because onCustomEvent casts the value
        // entry to Float; a price of 499 becomes 4.99.
        Map<String, Object> data = new HashMap<>();
        data.put("serverid", order.getServerID());
        data.put("roleid", order.getRoleID());
        data.put("productID", order.getProductID());
        data.put("orderID", order.getOrderResult().getOrderID());
        data.put("currency", order.getCurrency());
        data.put("value", order.getPrice().intValue() / 100f);
        onCustomEvent(KEY_PAY_SUCCESS, data);
        // The first-purchase event is sent in addition to the purchase event, not instead of it.
        if (isFirstPurchase) {

            onCustomEvent(KEY_FIRST_PAY, data);
        }
    }

    @Override
    public void onCreateRole(UGRoleData roleData) {

        onCustomEvent(KEY_CREATE_ROLE, null);
    }

    @Override
    public void onCompleteTutorial(int step, String desc) {

    }
    @Override
    public void onEnterGame(UGRoleData roleData) {

        onCustomEvent(KEY_ENTER_GAME, null);
    }

    @Override
    public void onLevelup(UGRoleData roleData) {

        // The level is appended to the event name, so level 12 logs ge_Level12 and a null level
        // logs ge_Level0.
        String level = ((roleData.getRoleLevel() == null) ? "0" : roleData.getRoleLevel());
        onCustomEvent(KEY_LEVEL_UP + level, null);
    }


    @Override
    public void onCustomEvent(String event, Map<String, Object> data) {
        // Only ge_purchase with data gets a bundle: the value entry is put as a float and every
        // other entry as its toString(); any other event, or missing data, is logged with a null
        // bundle.
        if (event.equals("ge_purchase") && data != null) {
            Bundle bundle = new Bundle();

            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if ("value".equals(entry.getKey())) {
                    bundle.putFloat(entry.getKey(), (Float) entry.getValue());
                } else {
                    bundle.putString(entry.getKey(), entry.getValue().toString());
                }
            }
            mFirebaseAnalytics.logEvent(event, bundle);
        } else {
            mFirebaseAnalytics.logEvent(event, null);
        }
    }

    @Override
    public void onSetConsent(boolean allowAnalytics) {
        // One consent choice drives both analytics storage and ad storage.
        FirebaseAnalytics.ConsentStatus status = allowAnalytics ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> settings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        settings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
        settings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
        mFirebaseAnalytics.setConsent(settings);
    }

    @Override
    public String getAfId()
    {
        // This plugin supplies neither ID; both getters return null.
        return null;
    }

    @Override
    public String getThinkingId() {
        return null;
    }
}
