/*
 * Runs the screen that binds an email account to the current guest user. A BindEmailFragment is
 * shown first, a RegisterFragment can be pushed over it, and both report back through the flow
 * callbacks this activity implements. Each callback copies the entered email, password and code
 * into fields and starts one of two upgrade requests for the logged-in user. Whichever request
 * succeeds, the account is saved locally, the screen hands back to VisitorUpgradeActivity and the
 * SDK and login managers are told of the bind; a failure only hides the spinner and shows a tip.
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
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.activities.fragments.BindEmailFragment;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

public class BindEmailActivity extends BaseFragmentActivity implements BindEmailFragment.IEmailBindFlowCallback, RegisterFragment.IRegisterFlowCallback {
    private BindEmailFragment bindEmailFragment;
    private RegisterFragment upgradeFragment;
    /**
     * Both upgrade paths share these fields. The success callbacks read them when the response
     * arrives, not when the request is sent, so a later callback that overwrites them changes what
     * gets saved.
     */
    private String email;
    private String password;
    private String code;

    /**
     * The register fragment gets its upgrade title, button and back texts on every creation, but
     * only the bind fragment is pushed. On a recreated activity the fragment manager restores the
     * back stack, so pushing again would stack a duplicate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeFragment = findOrCreateFragment(RegisterFragment.class);
        upgradeFragment.setTitle(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_title"));
        upgradeFragment.setButtonText(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_btn"));
        upgradeFragment.setBackText(ResourceUtils.getString(this, "R.string.ug_common_back"));
        upgradeFragment.setUserIdText();
        bindEmailFragment = findOrCreateFragment(BindEmailFragment.class);
        if (savedInstanceState == null) {
            push(bindEmailFragment);
        }
    }

    /**
     * Sets this activity as the flow callback whenever either fragment attaches. This also covers
     * fragments restored after recreation, because the callback itself is not carried over.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof BindEmailFragment) {
            ((BindEmailFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        }
    }

    /**
     * When the register fragment sits on top of the bind fragment (two or more entries), back pops
     * one screen. With only the first screen left, it leaves for VisitorUpgradeActivity instead of
     * simply closing. The event is consumed either way.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                backVisitorUpgradeActivity();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Password-only binding resets code to empty, so a value left from an earlier verify attempt
     * is not kept.
     */
    @Override
    public void onEmailBindNetwork(String email, String password) {
        this.email = email;
        this.password = password;
        this.code = "";
        doUpgradeEmailAccount();
    }

    /**
     * The check stops repeated taps from pushing the same fragment instance twice.
     */
    @Override
    public void onEmailBindGotoEmailRegister() {
        if(!upgradeFragment.isAdded()) {
            push(upgradeFragment);
        }
    }

    @Override
    public void onEmailBindGotoBack() {
        backVisitorUpgradeActivity();
    }

    /**
     * Binds the email and password to the logged-in user through UserApi.upgradeEmail. With no
     * logged-in user, only a tip is shown and neither the request nor the spinner starts.
     */
    private void doUpgradeEmailAccount() {
        UGUser currentUser = SDKManager.getInstance().getLoginedUser();
        if (currentUser == null) {
            // not login
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
        } else {
            showLoading();
            UserApi.upgradeEmail(currentUser, this.email, this.password, new IApiListener<UGUser>() {
                @Override
                public void onSuccess(final UGUser data) {
                    // The listener may be called off the main thread, so all UI work and the
                    // follow-up notifications are posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ResourceUtils.showTip(BindEmailActivity.this, "R.string.ug_user_bind_success");
                            // Stores the email and password with the uid the server returned, then
                            // leaves the screen before notifying SDKManager and UGLoginManager.
                            EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password, data.getUid()));
                            backVisitorUpgradeActivity();
                            SDKManager.getInstance().onUpgradeSuccess(Constants.LoginType.Email, data);
                            UGLoginManager.getInstance().onBindUserSuccess(Constants.LoginType.Email, data);
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    Log.e("UGSDK", "doUpgrade failed. code:" + code + ";msg:" + msg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Only R_CODE_FAIL carries a server message that is shown. Two known
                            // messages are mapped to localized tips and any other text is shown
                            // as-is. Every other code gets the generic upgrade failure tip.
                            if (code == ApiRequest.R_CODE_FAIL) {
                                if(msg.equals("passportID is not exists")){
                                    ResourceUtils.showTip(BindEmailActivity.this, "R.string.ug_network_error_code_45");
                                }else if(msg.equals("email is exists")){
                                    ResourceUtils.showTip(BindEmailActivity.this, "R.string.ug_network_error_code_47");
                                }else{
                                    ResourceUtils.showTip(BindEmailActivity.this, msg);
                                }
                            } else {
                                ResourceUtils.showTip(BindEmailActivity.this, "R.string.ug_upgrade_failed");
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onGotoEmailLogin() {
        fragmentManager.popBackStack();
    }

    /**
     * On the register path, the verification code comes from the register fragment and is used by
     * doUpgrade instead of the password-only request.
     */
    @Override
    public void onGotoEmailVerify(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;
        doUpgrade();
    }

    /**
     * Follows the same flow as doUpgradeEmailAccount but calls UserApi.upgrade with the
     * verification code. On R_CODE_FAIL the server message is always shown unmapped.
     */
    private void doUpgrade() {
        UGUser currentUser = SDKManager.getInstance().getLoginedUser();
        if (currentUser == null) {
            // not login
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
        } else {
            showLoading();
            UserApi.upgrade(currentUser, this.email, this.password, code, new IApiListener<UGUser>() {
                @Override
                public void onSuccess(final UGUser data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ResourceUtils.showTip(BindEmailActivity.this, "R.string.ug_user_bind_success");
                            EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password, data.getUid()));
                            backVisitorUpgradeActivity();
                            SDKManager.getInstance().onUpgradeSuccess(Constants.LoginType.Email, data);
                            UGLoginManager.getInstance().onBindUserSuccess(Constants.LoginType.Email, data);
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    Log.e("UGSDK", "doUpgrade failed. code:" + code + ";msg:" + msg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (code == ApiRequest.R_CODE_FAIL) {
                                ResourceUtils.showTip(BindEmailActivity.this, msg);
                            } else {
                                ResourceUtils.showTip(BindEmailActivity.this, "R.string.ug_upgrade_failed");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Used for both success and back. It returns RET_BIND_ACCOUNT to the caller, finishes, and
     * starts VisitorUpgradeActivity with enterBind and fromUserCenter set, so the user lands back
     * on the upgrade screen. finish() only schedules teardown, so starting the next activity
     * afterwards still works.
     */
    private void backVisitorUpgradeActivity() {
        setResult(Constants.ActivityResultCode.RET_BIND_ACCOUNT);
        finish();
        Intent intent = new Intent(this, VisitorUpgradeActivity.class);
        intent.putExtra("enterBind", true);
        intent.putExtra("fromUserCenter", true);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_BIND_ACCOUNT);
    }
}
