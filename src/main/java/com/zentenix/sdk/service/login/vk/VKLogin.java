/*
 * Connects the VK SDK to the shared login interface. init initializes the SDK, registers a
 * token-expiry handler that only logs and then sets the volatile inited flag. login and bindUser
 * call init lazily when the flag is unset, then start VK.login with the wall and photos scopes.
 * Setup or start-up failures are sent to UGLoginManager with code -1, through the sign-in or the
 * bind failure callback as the caller requires. The class also acts as the VKAuthCallback, and its
 * failure callback reports to UGLoginManager in the same way.
 */
package com.zentenix.sdk.service.login.vk;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.service.login.ILoginComponent;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.ArrayList;

public class VKLogin implements ILoginComponent, VKAuthCallback {
    /**
     * Volatile so a value written on one thread is seen on others. It is set only after
     * VK.initialize and the handler registration both succeed, and it is cleared again if either
     * one throws.
     */
    private volatile boolean inited = false;

    /**
     * Held in a field so the instance given to VK.addTokenExpiredHandler stays reachable from this
     * object.
     */
    private VKTokenExpiredHandler tokenExpiredHandler;

    public ActivityResultCallback callback;

    public VKLogin() {
    }

    @Override
    public void init(Activity activity) {
        try {
            // Repeated calls return early, so VK.initialize and the handler registration run at
            // most once for each successful init of this instance.
            if (inited) {
                Log.w("UGSDK", "VKLogin init already. just ignore.");
                return;
            }

            tokenExpiredHandler = new VKTokenExpiredHandler() {
                @Override
                public void onTokenExpired() {
                    Log.e("UGSDK", "VKLogin onTokenExpired");
                }
            };
            VK.initialize(activity);
            VK.addTokenExpiredHandler(tokenExpiredHandler);
            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "VKLogin init failed with exception.", e);
            inited = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onLogin(VKAccessToken vkAccessToken) {
        String uid = vkAccessToken.getUserId().toString();
        String secret = vkAccessToken.getSecret();
        String token = vkAccessToken.getAccessToken();
    }

    /**
     * A VK authorization failure is reported with code -1, and the message carries the exception's
     * string form.
     */
    @Override
    public void onLoginFailed(VKAuthException e) {
        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, -1,
                "VKLogin login failed:" + e);
    }

    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "VKLogin login.");
            // Lazy retry: if earlier setup never ran or failed, init is tried again here. The
            // second check catches the case where that retry also failed and left the flag false.
            if (!inited) {
                Log.d("UGSDK", "VKLogin not inited. just call init to retry");
                init(activity);
            }
            if (!inited) {
                Log.e("UGSDK", "VKLogin login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, -1,
                        "TikTok login init failed.");
                return;
            }
            // VK.login starts the VK authorization flow for the two scopes, and no result is
            // returned from this call.
            ArrayList<VKScope> scopes = new ArrayList<>();
            scopes.add(VKScope.WALL);
            scopes.add(VKScope.PHOTOS);
            VK.login(activity, scopes);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "VKLogin login failed with exception:" + e.getMessage());

            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, -1,
                    "TikTok login init failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
    }

    /**
     * Follows the same sequence as login, but sends every failure to onBindUserFailed so
     * UGLoginManager can tell a failed bind apart from a failed sign-in.
     */
    @Override
    public void bindUser(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "VKLogin bindUser.");
            if (!inited) {
                Log.d("UGSDK", "BindUser VKLogin not inited. just call init to retry");
                init(activity);
            }
            if (!inited) {
                Log.e("UGSDK", "VKLogin bindUser init failed.");
                UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.VK, -1,
                        "VKLogin login init failed.");
                return;
            }
            // Requests the same scopes through the same VK.login call as login, so a bind and a
            // sign-in start identical VK flows.
            ArrayList<VKScope> scopes = new ArrayList<>();
            scopes.add(VKScope.WALL);
            scopes.add(VKScope.PHOTOS);
            VK.login(activity, scopes);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "VKLogin bindUser failed with exception:" + e.getMessage());

            UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.VK, -1,
                    "VKLogin login init failed with exception:" + e.getMessage());
        }
    }

}
