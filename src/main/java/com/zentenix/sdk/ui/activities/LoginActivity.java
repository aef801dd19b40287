/*
 * Hosts the login fragment and decides where the user goes when login ends or is abandoned, using
 * three intent flags that record how the screen was opened. Social and email logins report success
 * through the fragment callbacks, which close this activity with RET_NEED_FINISH. VK sign-in
 * returns through onActivityResult and continues in the shared static vkLogin, which exchanges the
 * VK token for an SDK user. Register and password reset open their own activities and close this
 * one.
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
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.fragments.LoginFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGActivityHelper;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.exceptions.VKAuthException;

public class LoginActivity extends BaseFragmentActivity implements LoginFragment.ILoginFlowCallback {
    private LoginFragment loginFragment;
    /**
     * Read once in onCreate. Together with enterEmail and fromFirstLogin, this flag selects the
     * back and close targets in onKeyUp and onLoginBackClick.
     */
    private boolean fromUserCenter;
    private boolean enterEmail;
    private boolean fromFirstLogin;
    private static final int RC_UPGRADE = 9003;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginFragment = findOrCreateFragment(LoginFragment.class);
        this.enterEmail = getIntent().getBooleanExtra("enterEmail", false);
        this.fromUserCenter = getIntent().getBooleanExtra("fromUserCenter", false);
        this.fromFirstLogin = getIntent().getBooleanExtra("fromFirstLogin", false);
        if (savedInstanceState == null) {
            push(loginFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if(fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setFlowCallback(this);
        }
    }

    /**
     * Only request code 282 is handed to VK.onActivityResult; other results go only to super. On
     * VK success the access token is saved in UserStore before the server login starts. On VK
     * failure the login manager is told with code -1 and no server call is made.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UGSDK", "onActivityResult called in activity. requestCode:" + requestCode);
        if (requestCode == 282) {
            Log.d("UGSDK", "vkLogin call back");
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken vkAccessToken) {
                    UserStore.getInstance().saveVKUserAccessToken(vkAccessToken.getAccessToken());
                    vkLogin(LoginActivity.this, vkAccessToken);
                }
                @Override
                public void onLoginFailed(VKAuthException authException) {
                    Log.e("UGSDK", "VKLogin login failed with exception:" + authException.getMessage());
                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, -1, "TikTok login init failed with exception:" + authException.getMessage());
                }
            });
        }
    }

    // 第三方关联登录 (MoreLoginUserActivity signs in with VK the same way)
    static void vkLogin(final BaseFragmentActivity activity, VKAccessToken token){
        // Shared with other login screens, so it works on any BaseFragmentActivity passed in and
        // drives that activity's loading spinner. The VK user id and token are sent with the
        // device id, DeviceUtils.gaId and the result of DeviceUtils.getFirebaseToken for that uid.
        // Success hands the user to UGLoginManager. Failure shows the server message for
        // R_CODE_FAIL or a generic tip, then reports code 1 to UGLoginManager.
        String uid = token.getUserId().toString();
        String accessToken = token.getAccessToken();
        Log.d("UGSDK", "begin to call verify in vk login component");
        activity.showLoading();
        UserApi.platformLogin(Constants.LoginType.VK,
                uid,
                "",
                accessToken,
                DeviceUtils.getDeviceID(activity),
                DeviceUtils.gaId,
                DeviceUtils.getFirebaseToken(activity, uid),
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser user) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.VK, user);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, String msg) {
                        Log.e("UGSDK", "vk login failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                if (code == ApiRequest.R_CODE_FAIL) {
                                    ResourceUtils.showTip(activity, msg);
                                } else {
                                    ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                }
                                Log.w("UGSDK", "vk login failed. begin try to logout from vk for next login.");
                                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, 1, msg);
                            }
                        });
                    }
                });
    }

    /**
     * With two or more back-stack entries, back pops one. On the last entry the flags are checked
     * in this order: opened from first login restarts FirstLoginActivity; opened outside the user
     * center cancels the login through SDKManager without finishing here; opened from the user
     * center returns RET_LOGIN and finishes.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Log.e("UGSDK", "fragmentManager.getBackStackEntryCount() == " + fragmentManager.getBackStackEntryCount());
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                if(fromFirstLogin) {
                    finish();
                    Intent intent = new Intent(LoginActivity.this, FirstLoginActivity.class);
                    UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.RET_FIRST_LOGIN);
                } else if(!fromUserCenter){
                    SDKManager.getInstance().onLoginCancel();
                } else {
                    setResult(Constants.ActivityResultCode.RET_LOGIN);
                    finish();
                }
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Social logins report to SDKManager under the account type carried by the user, not a fixed
     * type.
     */
    @Override
    public void onSocailLoginSuccess(UGUser user) {
        SDKManager.getInstance().onLoginSuccess(user.getAccountType(), user);
        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
        finish();
    }

    /**
     * Always returns RET_LOGIN and closes. If the screen was opened from the user center for email
     * login, it reopens SwitchUserActivity; else if opened from first login, it reopens
     * FirstLoginActivity; otherwise it only closes. Unlike the back key, it never calls
     * onLoginCancel.
     */
    @Override
    public void onLoginBackClick() {
        setResult(Constants.ActivityResultCode.RET_LOGIN);
        finish();
        if (fromUserCenter && enterEmail) {
            Intent intent = new Intent(this, SwitchUserActivity.class);
            intent.putExtra("fromUserCenter", fromUserCenter);
            UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_SWITCH_ACCOUNT);
        } else if (fromFirstLogin) {
            Intent intent = new Intent(LoginActivity.this, FirstLoginActivity.class);
            UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.RET_FIRST_LOGIN);
        }
    }

    @Override
    public void onEmailLoginSuccess() {
        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
        finish();
    }

    /**
     * The register screen is started with fromUserCenter false regardless of this screen's flags,
     * and this activity closes with RET_NEED_FINISH.
     */
    @Override
    public void onEmailLoginGotoRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("fromUserCenter", false);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_REGISTER);
        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
        finish();
    }

    @Override
    public void onEmailLoginGotoFindPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra("fromUserCenter", false);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_RESET_PASSWORD);
        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
        finish();
    }
}
