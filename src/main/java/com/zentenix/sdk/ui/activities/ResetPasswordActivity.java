/*
 * Hosts the one-page password reset: the fragment gathers email, code and new password, and this
 * activity sends a type "2" reset through UserApi. On success it stores the account and returns to
 * the login screen. The back key, the fragment's back action and a successful reset all start
 * LoginActivity rather than just finishing, and going to registration also replaces this screen.
 * The email and code are kept in fields between the fragment callback and the request.
 */
package com.zentenix.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.activities.fragments.FindPasswordFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

// 找回密码界面：邮箱、验证码和两次新密码填在同一页
public class ResetPasswordActivity extends BaseFragmentActivity implements FindPasswordFragment.IFindPasswordFlowCallback {
    private FindPasswordFragment findPasswordFragment;
    private String email;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushing only when savedInstanceState is null stops a recreated activity from stacking a
        // second copy, because the fragment manager restores the one already shown.
        findPasswordFragment = findOrCreateFragment(FindPasswordFragment.class);
        if (savedInstanceState == null) {
            push(findPasswordFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // onAttachFragment also runs for fragments restored after a recreate, so the callback is
        // wired again then and not only on the first push.
        if (fragment instanceof FindPasswordFragment) {
            ((FindPasswordFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed and leads to the login screen, since LoginActivity is no longer
        // on the stack beneath this one.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onFindPasswordGoBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onFindPasswordGoBack() {
        gotoLogin();
    }

    @Override
    public void onFindPasswordGotoRegister() {
        // This screen finishes right after the start, so registration takes its place.
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("fromUserCenter", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFindPasswordContinue(String email, String password, String code) {
        // Kept in fields so that resetPassword and its listener read the values the user
        // submitted.
        this.email = email;
        this.code = code;
        resetPassword(password);
    }

    private void resetPassword(final String password) {
        showLoading();
        // type "2": reset with the email code (type "1" changes it with the old password)
        UserApi.resetPassword(this.email, "", password, this.code, "2", new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                // Every UI step is posted with runOnUiThread, so the listener may be called from
                // any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(ResetPasswordActivity.this, "R.string.ug_user_reset_success");
                        // LoginFragment fills the email form from the stored account
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password, ""));
                        gotoLogin();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "resetPassword failed. code:" + code + ";msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // R_CODE_FAIL shows the server's msg as it is; every other code shows the
                        // generic reset-failed string.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            ResourceUtils.showTip(ResetPasswordActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(ResetPasswordActivity.this, "R.string.ug_reset_pwd_failed");
                        }
                    }
                });
            }
        });
    }

    private void gotoLogin() {
        // LoginActivity closed itself when it opened this screen.
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing after the start makes the login screen replace this one.
        finish();
    }
}
