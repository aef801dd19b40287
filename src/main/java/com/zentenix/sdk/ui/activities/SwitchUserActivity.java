/*
 * Lets the user pick a saved account and log in as it with its stored token, then reports the new
 * session through SDKManager. The activity result tells the caller what to do next.
 * RET_SWITCH_ACCOUNT means the user left without switching. RET_NEED_FINISH means a switch
 * succeeded or a new account is being added through LoginActivity. Picking the account that is
 * already logged in counts as a close and sends no request.
 */
package com.zentenix.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.fragments.SwitchUserFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

// 切换账号界面
public class SwitchUserActivity extends BaseFragmentActivity implements SwitchUserFragment.ISwitchUserFlowCallback {
    private SwitchUserFragment switchUserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UserCenterActivity pushes the user center again on RET_SWITCH_ACCOUNT, so any way out defaults to it.
        setResult(Constants.ActivityResultCode.RET_SWITCH_ACCOUNT);
        switchUserFragment = findOrCreateFragment(SwitchUserFragment.class);
        if (savedInstanceState == null) {
            push(switchUserFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof SwitchUserFragment) {
            ((SwitchUserFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onSwitchUserClose();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSwitchAccount(final UGUser ugUser) {
        UGUser current = SDKManager.getInstance().getLoginedUser();
        // A pick with the current session's uid has nothing to switch, so it closes with
        // RET_SWITCH_ACCOUNT instead of logging in again.
        if (current != null && current.getUid().equals(ugUser.getUid())) {
            onSwitchUserClose();
            return;
        }
        showLoading();
        // Uses the login type when it is positive, else the account type; e.g. loginType 0 with
        // accountType 3 logs in with type 3.
        UserApi.tokenLogin(ugUser.getLoginType() > 0 ? ugUser.getLoginType() : ugUser.getAccountType(),
                ugUser.getUid(), ugUser.getToken(), DeviceUtils.getDeviceID(this),
                DeviceUtils.getFirebaseToken(this, ugUser.getUid()), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Set before finish so the caller receives RET_NEED_FINISH instead
                                // of the default set in onCreate.
                                setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
                                finish();
                                // Reported after this screen has finished, with the chosen
                                // account's account type and the user the server returned.
                                SDKManager.getInstance().onLoginSuccess(ugUser.getAccountType(), data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "switch account failed. code:" + code + "; msg:" + msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // A ban is recognised only by this exact server message; any other
                                // failure shows the general login-failed tip, and the screen stays
                                // open for another pick.
                                if (msg.equals("the user now is banned")) {
                                    ResourceUtils.showTip(SwitchUserActivity.this, "R.string.ug_login_banned");
                                } else {
                                    ResourceUtils.showTip(SwitchUserActivity.this, "R.string.ug_login_failed");
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onSwitchUserClose() {
        // Sets RET_SWITCH_ACCOUNT again, so the back key, the close action and a same-account pick
        // all give the same result.
        setResult(Constants.ActivityResultCode.RET_SWITCH_ACCOUNT);
        finish();
    }

    @Override
    public void onNewAccount() {
        // LoginActivity comes back here on its back button (fromUserCenter && enterEmail).
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("fromUserCenter", true);
        intent.putExtra("enterEmail", true);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_LOGIN);
        // Set after starting LoginActivity so the caller closes as well while the login screen
        // takes over.
        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
        finish();
    }
}
