/*
 * Starts a TikTok authorization, for login or for account binding, through the TikTok open SDK's
 * AuthApi. login and bindUser take the same path: ensure init, keep the activity weakly, register
 * activityListener, then build an AuthRequest from the client key and redirect URI string
 * resources and call authorize through the TikTok app. The two requests differ only in the value
 * "login" or "bind". This class only launches the request; its listener hides the shared loading
 * indicator when an activity result arrives.
 */
package com.zentenix.sdk.service.login.tiktok;

import android.app.Activity;
import android.content.Intent;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.login.ILoginComponent;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.base.DefaultActivityListener;
import com.zentenix.sdk.ui.base.IActivityListener;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;

import java.lang.ref.WeakReference;

public class TikTokLogin implements ILoginComponent {

    /**
     * init only sets this flag, so once init has run, the post-init checks in login and bindUser
     * pass.
     */
    private volatile boolean inited = false;

    /**
     * Both fields are public and are replaced on every login or bindUser call.
     */
    public AuthApi tiktokOpenApi;
    public AuthRequest tiktokRequest;

    private WeakReference<BaseFragmentActivity> activityRef;

    /**
     * Hides the loading indicator for any request code and result.
     */
    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in google login plugin.requestCode:" + requestCode);
            UGLoadingUtils.hideLoading();
        }
    };

    /**
     * No setup is needed; init only marks the component ready, and repeat calls return early.
     */
    @Override
    public void init(Activity activity) {
        try {
            if (inited) {
                Log.w("UGSDK", "TikTok init already. just ignore.");
                return;
            }

            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "TikTok init failed with exception.", e);
            inited = false;
            e.printStackTrace();
        }
    }

    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "TikTok login.");
            if (!inited) {
                Log.d("UGSDK", "TikTok not inited. just call init to retry");
                init(activity);
            }
            if (!inited) {
                Log.e("UGSDK", "TikTok login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.TikTok, -1, "TikTok login init failed.");
                return;
            }
            activityRef = new WeakReference<>(activity);
            activity.getListeners().addListener(activityListener);

            tiktokOpenApi = new AuthApi(activity);
            String clientKey = ResourceUtils.getString(activity,"R.string.tiktok_clientKey");
            String redirectUri = ResourceUtils.getString(activity,"R.string.tiktok_redirectUri");
            // Only the fifth argument differs from the request built in bindUser: "login" here,
            // "bind" there.
            tiktokRequest = new AuthRequest(clientKey, "user.info.basic",redirectUri, "omniGame", "login", "en");
             // Authorizes through the TikTok app; an exception here is reported as a login failure
             // with code -1.
             tiktokOpenApi.authorize(tiktokRequest, AuthApi.AuthMethod.TikTokApp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "TikTok login failed with exception:"+ e.getMessage());
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.TikTok, -1, "TikTok login init failed with exception:" + e.getMessage());
        }
    }

    /**
     * Logout is a no-op apart from the warning log.
     */
    @Override
    public void logout(Activity activity) {
        Log.w("UGSDK", "TikTokLogin doesn't support logout");
    }

    /**
     * Closes the remembered activity by calling onBackPressed when it still exists and is not
     * finishing. activityRef is set only by login and bindUser.
     */
    public void closeActivity(){
        final BaseFragmentActivity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        } else {
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
        }
    }

    /**
     * Launches the same authorization as login with "bind" as the fifth request argument. Failures
     * before the launch are reported through onLoginFailed with code -1.
     */
    @Override
    public void bindUser(BaseFragmentActivity activity) {

        try {
            Log.d("UGSDK", "TikTok bindUser.");
            if (!inited) {
                Log.d("UGSDK", "TikTok not inited. just call init to retry");
                init(activity);
            }
            if (!inited) {
                Log.e("UGSDK", "TikTok bindUser init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.TikTok, -1, "TikTok bindUser init failed.");
                return;
            }
            activityRef = new WeakReference<>(activity);
            activity.getListeners().addListener(activityListener);

            tiktokOpenApi = new AuthApi(activity);
            String clientKey = ResourceUtils.getString(activity,"R.string.tiktok_clientKey");
            String redirectUri = ResourceUtils.getString(activity,"R.string.tiktok_redirectUri");
            tiktokRequest = new AuthRequest(clientKey, "user.info.basic",redirectUri, "omniGame", "bind", "en");
            tiktokOpenApi.authorize(tiktokRequest, AuthApi.AuthMethod.TikTokApp);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "TikTok bindUser failed with exception:"+ e.getMessage());
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.TikTok, -1, "TikTok bindUser init failed with exception:" + e.getMessage());
        }
    }


}
