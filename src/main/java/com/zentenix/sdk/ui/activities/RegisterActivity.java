/*
 * Hosts RegisterFragment and performs email registration when the fragment submits an email, a
 * password and a verification code. UserApi.register is called with device identifiers, and a
 * loading indicator shows until the callback. On success the account is saved, the result is
 * marked for the caller, the screen closes and an email login is reported to SDKManager. Failures
 * become tips. Back or the fragment's login link returns to LoginActivity.
 */
package com.zentenix.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

// 邮箱注册界面
public class RegisterActivity extends BaseFragmentActivity implements RegisterFragment.IRegisterFlowCallback {
    private RegisterFragment registerFragment;
    /**
     * Kept from the submitted form so the success callback saves the same credentials. A second
     * submit before the first returns overwrites them.
     */
    private String email;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerFragment = findOrCreateFragment(RegisterFragment.class);
        if (savedInstanceState == null) {
            push(registerFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Also runs for fragments restored after recreation, so the restored fragment gets this
        // activity instance as its callback again.
        if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back opens email login instead of only closing.
            onGotoEmailLogin();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onGotoEmailLogin() {
        // LoginActivity closed itself when it opened this screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onGotoEmailVerify(String email, String password, String code) {
        this.email = email;
        this.password = password;
        showLoading();
        // Both outcomes post their work with runOnUiThread before touching views or finishing.
        UserApi.register(email, password, code, DeviceUtils.getDeviceID(this), DeviceUtils.gaId,
                DeviceUtils.getFirebaseToken(this, email), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Saved with the uid from the server, replacing any previously
                                // stored email account.
                                EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(RegisterActivity.this.email, RegisterActivity.this.password, data.getUid()));
                                // The result must be set before finish, because a result set after
                                // finish is not delivered to the caller.
                                setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
                                finish();
                                // Reported after the screen closes, typed as an Email login.
                                SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Email, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "register failed. code:" + code + ";msg:" + msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Only R_CODE_FAIL shows the server's text, with the one known
                                // duplicate-email message swapped for a localised string. Every
                                // other code shows the generic registration-failed tip.
                                if (code == ApiRequest.R_CODE_FAIL) {
                                    if (msg.equals("the email address has been used")) {
                                        ResourceUtils.showTip(RegisterActivity.this, "R.string.ug_email_has_been_used");
                                    } else {
                                        ResourceUtils.showTip(RegisterActivity.this, msg);
                                    }
                                } else {
                                    ResourceUtils.showTip(RegisterActivity.this, "R.string.ug_register_failed");
                                }
                            }
                        });
                    }
                });
    }
}
