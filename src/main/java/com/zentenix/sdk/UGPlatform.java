/*
 * Exposes the SDK's public calls to the game through one lazily created instance that holds no
 * state of its own. Nearly every method passes its arguments unchanged to the SDKManager singleton
 * and returns its result. The exceptions are init, which also sets up UGHelperManager,
 * isLowPowerModeEnabled, which can also show a dialog, and getDeviceRating, which reads
 * GlobalConfig instead. The four lifecycle methods at the end let a host activity pass its own
 * callbacks into SDKManager.
 */
package com.zentenix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGDeviceRatingData;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.help.UGHelperManager;
import com.zentenix.sdk.ui.widgets.ConfirmDialog;

import java.util.ArrayList;
import java.util.Locale;

public class UGPlatform {
    private static UGPlatform instance;

    /**
     * Creates the instance on the first call. Because the object holds nothing itself, every
     * caller reaches the same SDKManager singleton either way.
     */
    public static UGPlatform getInstance() {
        if (instance == null) {
            instance = new UGPlatform();
        }
        return instance;
    }

    /**
     * SDKManager is initialized before UGHelperManager, and both get the same activity. This is
     * the only method here that touches UGHelperManager.
     */
    public void init(Activity activity, UGInitParams params, UGSDKListener listener) {
        SDKManager.getInstance().init(activity, params, listener);
        UGHelperManager.getInstance().init(activity);
    }

    public void guestLogin(Activity activity) {
        SDKManager.getInstance().guestLogin(activity);
    }

    public void login(Activity activity) {
        SDKManager.getInstance().login(activity);
    }

    public void logout(Activity activity) {
        SDKManager.getInstance().logout(activity);
    }

    public void pay(Activity activity, UGOrder order) {
        SDKManager.getInstance().pay(activity, order);
    }

    /**
     * Forwards to SDKManager.submitGameData under a shorter public name.
     */
    public void submit(Activity activity, UGRoleData data) {
        SDKManager.getInstance().submitGameData(activity, data);
    }

    public void openUserCenter(Activity activity) {
        SDKManager.getInstance().openUserCenter(activity);
    }

    public void bindUser(Activity activity) {
        SDKManager.getInstance().bindUser(activity);
    }

    public String getCurrentLanguage(Activity activity) {
        return SDKManager.getInstance().getCurrentLanguage(activity);
    }

    public void setAppGrade(Activity activity, UGSDKListener.AppGradeListener listener) {
        SDKManager.getInstance().setAppGrade(activity, listener);
    }

    public void onCustomEvent(String eventName, String eventData) {
        SDKManager.getInstance().onCustomEvent(eventName, eventData);
    }

    public void share(Activity activity, UGShare share, UGSDKListener.ShareResultListener listener) {
        SDKManager.getInstance().share(activity, share, listener);
    }

    /**
     * The list is whatever SDKManager returns; no copy or filtering happens here.
     */
    public ArrayList<Locale> getSupportLanguage(Activity activity) {
        return SDKManager.getInstance().getSupportLanguage(activity);
    }

    public void setLanguage(Activity activity, Locale locale) {
        SDKManager.getInstance().setLanguage(activity, locale);
    }

    public String getDeviceID(Activity activity) {
        return SDKManager.getInstance().getDeviceID(activity);
    }

    public String getThinkingID() {
        return SDKManager.getInstance().getThinkingID();
    }

    public void openCustomerService(Activity activity) {
        SDKManager.getInstance().openCustomerService(activity);
    }

    public void getProductList(Activity activity, ArrayList<String> productIds, UGSDKListener.ProductQueryListener listener) {
        SDKManager.getInstance().getProductList(activity, productIds, listener);
    }

    public void addNotify(Activity activity, String caption, String content, int firstTrigger, int notificationId, int periodTrigger) {
        SDKManager.getInstance().addNotify(activity, caption, content, firstTrigger, notificationId, periodTrigger);
    }

    public void removeNotify(Activity activity, int id) {
        SDKManager.getInstance().removeNotify(activity, id);
    }

    public void openCommunity(Activity activity, UGRoleData roleData, String communityUrl) {
        SDKManager.getInstance().openCommunity(activity, roleData, communityUrl);
    }

    public void showGooglePlayStore(Activity activity, String url) {
        SDKManager.getInstance().showGooglePlayStore(activity, url);
    }

    /**
     * The return value is SDKManager's power-save reading, unchanged. The dialog is only a side
     * effect, shown when the reading is true and showTips is set. With showTips false this is a
     * plain query.
     */
    public boolean isLowPowerModeEnabled(Activity activity, boolean showTips) {
        final boolean result = SDKManager.getInstance().isPowerSaveModeCompat(activity);
        if (result && showTips) {
            // The dialog is posted to the UI thread, so this method may be called from any thread.
            // The result is returned at once without waiting for the dialog to appear or be
            // confirmed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The text is looked up by its resource name as a string through
                    // ResourceUtils, not through a generated resource id.
                    String tips = ResourceUtils.getString(activity, "R.string.ug_is_low_power_mode");
                    final ConfirmDialog cf = new ConfirmDialog(activity, tips);
                    // Confirm only dismisses the dialog. Cancel has no handler body, so the dialog
                    // offers no other action.
                    cf.setListener(new ConfirmDialog.IConfirmListener() {
                        @Override
                        public void onConfirm() {
                            cf.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cf.show(false, false);
                }
            });
        }
        return result;
    }

    /**
     * Unlike the other getters, this reads from GlobalConfig rather than SDKManager.
     */
    public UGDeviceRatingData getDeviceRating() {
        return GlobalConfig.getInstance().getDeviceRating();
    }

    /**
     * Lifecycle hooks that the host activity calls from its own matching callbacks. Each one
     * forwards unchanged to SDKManager.
     */
    public void onResume(Activity activity) {
        SDKManager.getInstance().onResume(activity);
    }

    public void onDestroy(Context context) {
        SDKManager.getInstance().onDestroy(context);
    }

    public void onNewIntent(Intent intent) {
        SDKManager.getInstance().onNewIntent(intent);
    }

    public void onCreate(Intent intent, Bundle savedInstanceState) {
        SDKManager.getInstance().onCreate(intent, savedInstanceState);
    }
}
