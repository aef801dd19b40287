/*
 * Shows a single ChangePasswordFragment and turns its submit callback into a UserApi.resetPassword
 * request for the given email, old password and new password. A logged-in user must exist before
 * the request starts. On success the caller gets RET_NEED_FINISH and the stored email account is
 * updated with the new password; back only returns its own result code.
 */
package com.zentenix.sdk.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.activities.fragments.ChangePasswordFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

public class ChangePasswordActivity extends BaseFragmentActivity implements ChangePasswordFragment.ChangePasswordFlowCallback {
    private ChangePasswordFragment changePasswordFragment;

    private String email;
    private String password;
    private String newPassword;

    /**
     * The fragment is pushed only on first creation, because after recreation the restored back
     * stack already holds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changePasswordFragment = findOrCreateFragment(ChangePasswordFragment.class);
        if (savedInstanceState == null) {
            push(changePasswordFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof ChangePasswordFragment) {
            ((ChangePasswordFragment) fragment).setFlowCallback(this);
        }
    }

    /**
     * Back on key-up goes through the same path as the fragment's back button, so both end with
     * the same result code.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onChangePasswordBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onChangePasswordBack() {
        setResult(9004);
        finish();
    }

    /**
     * The logged-in user is not sent with the request. It is read beforehand for its uid, which
     * keys the locally saved account, and without a user nothing is sent.
     */
    @Override
    public void onChangePassword(final String email, String password, final String newPassword) {
        this.email = email;
        this.password = password;
        this.newPassword = newPassword;
        final UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user == null) {
            // not login
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }
        showLoading();
        UserApi.resetPassword(this.email, this.password, this.newPassword, "", "1", new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                // Posted to the main thread because the listener may be called elsewhere. The
                // activity finishes before the tip and the save, which still run because finish()
                // only schedules teardown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
                        finish();
                        ResourceUtils.showTip(ChangePasswordActivity.this, "R.string.ug_user_reset_success");
                        // 本地存储一下修改密码过后的账号密码
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, newPassword, user.getUid()));
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "changePassword failed. code:" + code + ";msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // With R_CODE_FAIL, the known wrong-old-password message becomes a
                        // localized tip and other server text is shown as-is. Any other code shows
                        // the generic reset failure tip.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            if (msg.equals("err.email.oldPassword")) {
                                ResourceUtils.showTip(ChangePasswordActivity.this, "R.string.ug_old_password_input_error");
                            } else {
                                ResourceUtils.showTip(ChangePasswordActivity.this, msg);
                            }
                        } else {
                            ResourceUtils.showTip(ChangePasswordActivity.this, "R.string.ug_reset_pwd_failed");
                        }
                    }
                });
            }
        });
    }
}
