/*
 * Fans SDK analytics events out to every registered analytics plugin through a process-wide
 * singleton. Plugins are added by registerPlugin from their PluginInfo and kept in registration
 * order. Each on* method calls the same hook on every plugin in that order, so an exception from
 * one plugin propagates and skips the plugins after it. onPurchase also reads and clears the
 * persisted first-pay flag, and getThinkingId queries plugins until one returns a non-empty id.
 */
package com.zentenix.sdk.plugin.analytics;

import android.text.TextUtils;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.PluginInfo;
import com.zentenix.sdk.store.UserStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands every analytics event to each registered analytics plugin.
 */
public class UGAnalytics {

    /**
     * Created on the first getInstance call and shared by all callers after that.
     */
    private static UGAnalytics instance;
    /**
     * Registration order is dispatch order. Duplicates are not filtered, so registering the same
     * plugin twice delivers every event to it twice.
     */
    private List<IAnalytics> plugins = new ArrayList<>();

    private UGAnalytics() {
    }

    public static UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }
        return instance;
    }

    public void registerPlugin(PluginInfo info) {
        // instanceof also rejects a null plugin, so an entry whose instance was never built is
        // logged and skipped rather than added.
        if (!(info.getPlugin() instanceof IAnalytics)) {
            Log.w("UGSDK", "registerPlugin in UGAnalytics failed. plugin is not implement IAnalytics:" + info.getClazz());
            return;
        }
        plugins.add((IAnalytics) info.getPlugin());
    }

    public void onInitBegin() {
        for (IAnalytics plugin : plugins) {
            plugin.onInitBegin();
        }
    }

    public void onInitSuc() {
        for (IAnalytics plugin : plugins) {
            plugin.onInitSuc();
        }
    }

    public void onSetConsent(boolean allowAnalytics) {
        for (IAnalytics plugin : plugins) {
            plugin.onSetConsent(allowAnalytics);
        }
    }

    public void onLoginBegin() {
        for (IAnalytics plugin : plugins) {
            plugin.onLoginBegin();
        }
    }

    public void onLogin(UGUser user) {
        for (IAnalytics plugin : plugins) {
            plugin.onLogin(user);
        }
    }

    public void onRegister(UGUser user) {
        for (IAnalytics plugin : plugins) {
            plugin.onRegister(user);
        }
    }

    public void onCreateRole(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) {
            plugin.onCreateRole(roleData);
        }
    }

    public void onEnterGame(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) {
            plugin.onEnterGame(roleData);
        }
    }

    public void onLevelup(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) {
            plugin.onLevelup(roleData);
        }
    }

    public void onLogout(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) {
            plugin.onLogout(roleData);
        }
    }

    public void onPurchaseBegin(UGOrder order) {
        for (IAnalytics plugin : plugins) {
            plugin.onPurchaseBegin(order);
        }
    }

    /**
     * The first purchase on this device is reported as such once.
     */
    public void onPurchase(UGOrder order) {
        // The flag is read first and then saved as false before any plugin is called. The next
        // onPurchase therefore sees false whatever the plugins do. For example, if the store
        // starts true, the first call passes true and the second passes false.
        boolean isFirst = UserStore.getInstance().isUserFirstPay();
        UserStore.getInstance().saveFirstPay(false);
        for (IAnalytics plugin : plugins) {
            plugin.onPurchase(order, isFirst);
        }
    }

    public void onCustomEvent(String event, Map<String, Object> data) {
        Log.d("UGSDK", "analytics custom event:" + event);
        for (IAnalytics plugin : plugins) {
            plugin.onCustomEvent(event, data);
        }
    }

    /**
     * The id of the first plugin that has one, else null.
     */
    public String getThinkingId() {
        // Plugins are asked in registration order, and TextUtils.isEmpty skips both null and empty
        // ids. With no plugins registered the loop never runs and null is returned.
        for (IAnalytics plugin : plugins) {
            String id = plugin.getThinkingId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        return null;
    }
}
