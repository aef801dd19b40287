/*
 * Runs the flow that turns the logged-in visitor account into an email or third-party account,
 * using a stack of fragments for the visitor choice, third-party binding, email binding and email
 * registration. onCreate builds every fragment, and onAttachFragment points each one's flow
 * callback back at this activity. The callbacks then push or pop fragments, start another
 * activity, or send an upgrade request. The email, password and code fields are shared: the
 * fragment callbacks fill them before doUpgrade or doUpgradeEmailAccount sends them, and the
 * success handlers read them again to save the account locally.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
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
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.fragments.BindEmailFragment;
import com.zentenix.sdk.ui.activities.fragments.BindUserFragment;
import com.zentenix.sdk.ui.activities.fragments.EmailCodeFragment;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;
import com.zentenix.sdk.ui.activities.fragments.VisitorFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGActivityHelper;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.exceptions.VKAuthException;

// 游客升级界面
public class VisitorUpgradeActivity extends BaseFragmentActivity implements VisitorFragment.IVisitorFlowCallback, RegisterFragment.IRegisterFlowCallback, EmailCodeFragment.IEmailCodeFlowCallback, BindUserFragment.IUserBindFlowCallback, BindEmailFragment.IEmailBindFlowCallback {
    private VisitorFragment visitorFragment;
    private RegisterFragment upgradeFragment;
    private EmailCodeFragment emailCodeFragment;
    private BindUserFragment bindUserFragment;
    private BindEmailFragment bindEmailFragment;
    /**
     * True when the caller's Intent asks to open straight at the bind screen. It picks the first
     * fragment in onCreate, and it makes back on the bind screen close the activity instead of
     * popping.
     */
    private boolean enterBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        visitorFragment = findOrCreateFragment(VisitorFragment.class);

        upgradeFragment = findOrCreateFragment(RegisterFragment.class);
        // The register screen is reused for the upgrade, so its title, button and back texts are
        // set to the upgrade strings before it can be shown.
        upgradeFragment.setTitle(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_title"));
        upgradeFragment.setButtonText(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_btn"));
        upgradeFragment.setBackText(ResourceUtils.getString(this, "R.string.ug_common_back"));
        upgradeFragment.setUserIdText();

        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);

        bindUserFragment = findOrCreateFragment(BindUserFragment.class);
        bindEmailFragment = findOrCreateFragment(BindEmailFragment.class);

        // A missing extra gives false, so the visitor screen becomes the first page.
        enterBind = getIntent().getBooleanExtra("enterBind", false);

        // Only a fresh start pushes the first page. After recreation the fragment manager restores
        // its own back stack, and pushing again would stack the page twice.
        if (null == savedInstanceState) {
            if (enterBind) {
                push(bindUserFragment);
            }else {
                push(visitorFragment);
            }
        }
    }

    /**
     * Runs for every fragment attached here, including ones restored after recreation, so each one
     * gets this activity back as its flow callback. Fragments of any other type get none.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof VisitorFragment) {
            ((VisitorFragment) fragment).setFlowCallback(this);
        }
        else if (fragment instanceof RegisterFragment){
            ((RegisterFragment) fragment).setFlowCallback(this);
        }
        else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        }
        else if (fragment instanceof BindUserFragment) {
            ((BindUserFragment) fragment).setFlowCallback(this);
        }
        else if (fragment instanceof BindEmailFragment) {
            ((BindEmailFragment) fragment).setFlowCallback(this);
        }
    }

    /**
     * With one or no back stack entries, back closes the activity with RET_BIND_ACCOUNT. Deeper
     * pages are popped instead. Returning true stops the key from reaching the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                setResult(Constants.ActivityResultCode.RET_BIND_ACCOUNT);
                finish();
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The isAdded check stops a repeated upgrade tap from pushing the bind screen a second time.
     */
    @Override
    public void onVisitorUpgradeAccount() {
        // 进入第三方绑定界面
        if (!bindUserFragment.isAdded()) {
            push(bindUserFragment);
        }
    }

    @Override
    public void onVisitorContinued() {
        // Ends the flow without calling setResult, unlike every other exit path.
        finish();
    }

    @Override
    public void onGotoEmailLogin() {
        // 返回上一层
        fragmentManager.popBackStack();
    }

    /**
     * Shared by both email paths. onGotoEmailVerify or onEmailBindNetwork fill these fields,
     * doUpgrade or doUpgradeEmailAccount send them, and the success Runnable reads email and
     * password again to save the account.
     */
    private String email;
    private String password;
    private String code;

    @Override
    public void onGotoEmailVerify(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;

        // The request starts straight away with the values just stored.
        doUpgrade();
    }

    @Override
    public void onEmailCodeBack() {
        // 返回上一层
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        // Only records the code. No request is sent here, so the code takes effect only on a later
        // doUpgrade.
        this.code = code;
    }

    /**
     * Upgrades the logged-in visitor to an email account with the stored email, password and code.
     * With no logged-in user it only shows a tip and never shows the loader. Both outcomes switch
     * to the UI thread before they touch views or finish.
     */
    private void doUpgrade() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user == null) {
            // 未登录状态，不能进行升级
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }

        // Captured for the failure Runnable, where this would mean the Runnable itself.
        final Activity activity = this;

        showLoading();
        UserApi.upgrade(user, this.email, this.password, this.code, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        // 关闭中间界面
                        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
                        // finish only schedules the close, so the save and the notifications below
                        // still run in this same Runnable.
                        finish();

                        // 将账号信息记入本地
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password, data.getUid()));

                        // 通知升级成功
                        SDKManager.getInstance().onUpgradeSuccess(Constants.LoginType.Email, data);
                        // On this path both SDKManager and UGLoginManager are told, with Email as
                        // the login type.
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
                        // For R_CODE_FAIL the server's own message is shown as it is. Any other
                        // code shows the generic upgrade-failed string.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            ResourceUtils.showTip(activity, "R.string.ug_upgrade_failed");
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onBindUserBack() {
        // 判断是否从绑定界面进入该界面的，是的话返回则是关闭该界面
        if (enterBind) {
            setResult(Constants.ActivityResultCode.RET_BIND_ACCOUNT);
            finish();
        } else {
            // 返回上一层
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onBindGotoEmail() {
        // 进入新的 Activity
        Intent intent = new Intent(this, BindEmailActivity.class);
        // The email bind goes on in BindEmailActivity, started with request code 9003. This
        // activity then finishes with RET_NEED_FINISH, so bindEmailFragment is not used on this
        // path.
        UGActivityHelper.startForActivity(this, intent, 9003);

        // 关闭中间界面
        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
        finish();
    }

    @Override
    public void onThirdBindSuccess(UGUser user) {
        ResourceUtils.showTip(this, "R.string.ug_user_bind_success");
        // The user is reported with its own account type. Unlike doUpgrade, UGLoginManager is not
        // called here.
        SDKManager.getInstance().onUpgradeSuccess(user.getAccountType(), user);

        // 通知成功，返回
        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
        finish();
    }

    @Override
    public void onThirdBindFailed(String msg) {
        // Only shows the message. The bind screen stays open so the user can try again.
        ResourceUtils.showTip(this, msg);
    }


    // 邮箱绑定的回调

    @Override
    public void onEmailBindNetwork(String email, String password) {
        this.email = email;
        this.password = password;
        // Email binding sends no verification code, so a code left over from an earlier
        // registration attempt is cleared.
        this.code = "";

        doUpgradeEmailAccount();
    }

    @Override
    public void onEmailBindGotoEmailRegister() {
        // Pushes the register screen only when it is not already on the stack.
        if (!upgradeFragment.isAdded()) {
            push(upgradeFragment);
        }
    }

    @Override
    public void onEmailBindGotoBack() {
        // 返回上一层
        fragmentManager.popBackStack();
    }

    /**
     * Works like doUpgrade but calls upgradeEmail without a code. On success only UGLoginManager
     * is notified; SDKManager.onUpgradeSuccess is not called.
     */
    private void doUpgradeEmailAccount() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user == null) {
            // 未登录状态，不能进行升级
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }

        final Activity activity = this;

        showLoading();

        UserApi.upgradeEmail(user, this.email, this.password, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        // 关闭中间界面
                        setResult(Constants.ActivityResultCode.RET_NEED_FINISH);
                        finish();

                        // 将账号信息记入本地
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password, data.getUid()));

                        // 通知绑定成功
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
                        // Picks the tip the same way as doUpgrade: the server text for
                        // R_CODE_FAIL, the generic string otherwise.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            ResourceUtils.showTip(activity, "R.string.ug_upgrade_failed");
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("UGSDK", "onActivityResult called in activity. requestCode:" + requestCode);

        // Only request code 282 is handled. Its result goes to the VK SDK, which reports success
        // or failure through the callback. Other request codes are only logged.
        if(requestCode == 282) {
            Log.d("UGSDK", "vkLogin call back");
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken vkAccessToken) {
                    // 用户登录成功
                    UserStore.getInstance().saveVKUserAccessToken(vkAccessToken.getAccessToken());
                    vkBind(vkAccessToken);
                }

                @Override
                public void onLoginFailed(VKAuthException e) {
                    // 用户登陆失败
                    Log.e("UGSDK", "VKLogin login failed with exception:" + e.getMessage());
                    // On failure UGLoginManager gets code -1 and no bind request is made.
                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, -1, "TikTok login init failed with exception:" + e.getMessage());
                }
            });
        }
    }

    /**
     * Binds the VK user id taken from the token to the logged-in visitor. The id is the only value
     * sent; the other two string arguments are empty. Unlike the email paths, success neither
     * calls setResult nor finishes this activity.
     */
    private void vkBind(final VKAccessToken accessToken) {
        final Activity activity = this;

        String id = accessToken.getUserId().toString();

        Log.d("UGSDK", "begin to call verify in vk bind component");

        // The access token was already saved in onLogin before this check, so it stays stored even
        // when no user is logged in and the bind is skipped.
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user == null) {
            // 未登录状态，不能进行升级
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }
        showLoading();

        UserApi.upgradeThirdParty(user, Constants.LoginType.VK, "", id, "", new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        UGLoginManager.getInstance().onBindUserSuccess(Constants.LoginType.VK, data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "vk bind failed. code:" + code + "; msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resultMsg starts as the server message and is replaced only for code 57.
                        // The listener therefore gets the localised text in that case and the raw
                        // message in every other case, even when the tip shows the generic string.
                        String resultMsg = msg;
                        hideLoading();
                        if (code == ApiRequest.S_CODE_FAILURE) {
                            ResourceUtils.showTip(activity, msg);
                        } else if (code == 57) {
                            // VK ID 已经绑定
                            resultMsg = ResourceUtils.getString(activity, "R.string.ug_vk_has_been_used");
                            ResourceUtils.showTip(activity, resultMsg);
                        } else {
                            ResourceUtils.showTip(activity, "R.string.ug_user_bind_failed");
                        }

                        // Every failure branch ends here, so UGLoginManager always gets code 1
                        // along with the chosen message.
                        UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.VK, 1, resultMsg);
                    }
                });
            }
        });
    }
}
