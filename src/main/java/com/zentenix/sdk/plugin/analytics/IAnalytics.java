/*
 * Event hooks an analytics plugin receives from UGAnalytics across the SDK lifecycle: init, login
 * and registration, role events, purchases, tutorial steps and custom events. Two id lookups come
 * at the end.
 */
package com.zentenix.sdk.plugin.analytics;

import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.IPlugin;

import java.util.Map;

/**
 * An analytics plugin.
 */
public interface IAnalytics extends IPlugin {

    void onInitBegin();

    void onInitSuc();

    void onLoginBegin();

    void onLogin(UGUser user);

    void onRegister(UGUser user);

    void onLogout(UGRoleData roleData);

    void onPurchaseBegin(UGOrder order);

    /**
     * UGAnalytics supplies isFirstPurchase from the stored first-pay flag, and it clears that flag
     * on every purchase.
     */
    void onPurchase(UGOrder order, boolean isFirstPurchase);

    void onCreateRole(UGRoleData roleData);

    void onCompleteTutorial(int step, String desc);

    void onEnterGame(UGRoleData roleData);

    void onLevelup(UGRoleData roleData);

    void onCustomEvent(String event, Map<String, Object> data);

    /**
     * Plugins without consent handling ignore it.
     */
    default void onSetConsent(boolean allowAnalytics) {
    }

    String getAfId();

    /**
     * UGAnalytics returns the first non-empty value among its plugins, so a plugin without this id
     * may return null or an empty string.
     */
    String getThinkingId();
}
