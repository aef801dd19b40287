/*
 * Hosts the share fragment and turns its outcome into one SDKManager success or failure report,
 * after which the activity finishes. When a VK share needs authentication, the result comes back
 * through onActivityResult. There the token is saved to UserStore and the fragment runs the VK
 * share again, or the share is reported as failed. The back key counts as a user cancel.
 */
package com.zentenix.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.fragments.ShareFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.exceptions.VKAuthException;

// 分享界面，分享内容来自 "UGShare"
public class ShareActivity extends BaseFragmentActivity implements ShareFragment.IShareFlowCallback {
    private ShareFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareFragment = findOrCreateFragment(ShareFragment.class);
        if (savedInstanceState == null) {
            push(shareFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof ShareFragment) {
            ((ShareFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UGSDK", "onActivityResult called in activity. requestCode:" + requestCode);
        // Only request code 282 is passed to VK.onActivityResult; any other result is just logged.
        if (requestCode == 282) {
            Log.d("UGSDK", "vkShare login call back");
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken vkAccessToken) {
                    // The token is saved first, then the fragment's VK share runs again.
                    UserStore.getInstance().saveVKUserAccessToken(vkAccessToken.getAccessToken());
                    shareFragment.shareVk();
                }

                @Override
                public void onLoginFailed(VKAuthException authException) {
                    Log.e("UGSDK", "vkShare login failed with exception:" + authException.getMessage());
                    // Goes through onShareFailed, so the failure reaches SDKManager with errCode 1
                    // and the activity finishes.
                    onShareFailed(Constants.ShareMethod.VK, 1, "VK login failed");
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Reports channel 0 with errCode 1 and "User cancel", then finishes.
            onShareFailed(0, 1, "User cancel");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onShareSuccess(int channel) {
        // Both outcomes report to SDKManager and then finish, so this screen never stays open
        // after a result.
        SDKManager.getInstance().onShareSuccess(channel);
        finish();
    }

    @Override
    public void onShareFailed(int channel, int errCode, String errMsg) {
        SDKManager.getInstance().onShareFailed(channel, errCode, errMsg);
        finish();
    }
}
