/*
 * Hosts MoreLoginFragment and turns its callbacks into login outcomes. Picking an account reports
 * it to SDKManager as a successful login, a new account opens LoginActivity, and closing or
 * pressing back reports a cancelled login. Each of these paths finishes the activity. It also
 * receives VK authorisation results and hands the token to LoginActivity.vkLogin.
 */
package com.zentenix.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.fragments.MoreLoginFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.exceptions.VKAuthException;

// 已登录过的账号列表（登出后再次登录）
public class MoreLoginUserActivity extends BaseFragmentActivity implements MoreLoginFragment.IMoreLoginUserFlowCallback {
    private MoreLoginFragment moreLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moreLoginFragment = findOrCreateFragment(MoreLoginFragment.class);
        // The fragment is pushed only on a fresh start; after recreation the system restores it.
        if (savedInstanceState == null) {
            push(moreLoginFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof MoreLoginFragment) {
            ((MoreLoginFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UGSDK", "onActivityResult called in activity. requestCode:" + requestCode);
        // Only results with request code 282 go to the VK SDK; other results are just logged.
        if (requestCode == 282) {
            Log.d("UGSDK", "vkLogin call back");
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken vkAccessToken) {
                    // The token is stored before LoginActivity.vkLogin continues the login with
                    // it.
                    UserStore.getInstance().saveVKUserAccessToken(vkAccessToken.getAccessToken());
                    LoginActivity.vkLogin(MoreLoginUserActivity.this, vkAccessToken);
                }
                @Override
                public void onLoginFailed(VKAuthException authException) {
                    Log.e("UGSDK", "VKLogin login failed with exception:" + authException.getMessage());
                    // VK failures are reported through UGLoginManager under the VK login type with
                    // code -1.
                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, -1, "VK login failed with exception:" + authException.getMessage());
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back acts like closing the list: it reports a cancelled login and finishes.
            onSwitchUserClose();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewAccount() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onSwitchAccount(UGUser user) {
        // The chosen saved user is reported with its own account type.
        SDKManager.getInstance().onLoginSuccess(user.getAccountType(), user);
        finish();
    }

    @Override
    public void onSwitchUserClose() {
        SDKManager.getInstance().onLoginCancel();
        finish();
    }
}
