/*
 * Singleton that owns one share component per channel and remembers the most recent caller's
 * listener. init creates the Facebook and VK components once and initialises all of them. share
 * stores the listener and delegates to the channel's component. That component later reports back
 * through onShareSuccess or onShareFailed, which forward the result to the stored listener if
 * there is one.
 */
package com.zentenix.sdk.service.share;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.share.facebook.FacebookShare;
import com.zentenix.sdk.service.share.vk.vkShare;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes a share to its channel (1 Facebook, 2 VK) and the channel's result to the listener given
 * to share.
 */
public class UGShareManager {

    private static UGShareManager instance;
    /**
     * Filled only on the first init, so later init calls reinitialise the same instances with the
     * new activity.
     */
    private Map<Integer, IShareComponent> shareComponents = new HashMap<>();
    /**
     * Only the latest share call's listener is kept. A result arriving after another share has
     * started goes to the newer listener.
     */
    private IShareResultListener shareResultListener;

    private UGShareManager() {
    }

    public static UGShareManager getInstance() {
        if (instance == null) {
            instance = new UGShareManager();
        }
        return instance;
    }

    public void init(BaseFragmentActivity activity) {
        if (shareComponents.isEmpty()) {
            shareComponents.put(Constants.ShareMethod.FACEBOOK, new FacebookShare());
            shareComponents.put(Constants.ShareMethod.VK, new vkShare());
        }
        for (IShareComponent component : shareComponents.values()) {
            component.init(activity);
        }
    }

    public void share(BaseFragmentActivity activity, int channel, UGShare share, IShareResultListener listener) {
        Log.d("UGSDK", "share called. channel:" + channel);
        this.shareResultListener = listener;
        // Precondition: init has run and channel is one of the keys it registered.
        shareComponents.get(channel).share(activity, share);
    }

    public void onShareSuccess(int channel) {
        Log.d("UGSDK", "share success. channel:" + channel);
        if (shareResultListener != null) {
            shareResultListener.onShareSuccess(channel);
        }
    }

    public void onShareFailed(int channel, String msg) {
        Log.e("UGSDK", "share failed. channel:" + channel + ";msg:" + msg);
        if (shareResultListener != null) {
            // The listener always gets error code 1 from here; the reason is only in msg.
            shareResultListener.onShareFailed(channel, 1, msg);
        }
    }
}
