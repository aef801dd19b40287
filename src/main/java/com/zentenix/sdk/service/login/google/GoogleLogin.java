/*
 * Signs the player in with a Google account, or links a Google account to the current player,
 * through the Google Sign-In client and then the SDK's user API. init builds the client from the
 * web client ID held in GlobalConfig. login and bindUser retry init if needed, remember the
 * activity weakly, clear any cached Google account, register activityListener and launch the
 * sign-in intent with a request code. The listener routes the result by that code to
 * handleLoginResult then verify, or to handleBindResult then bind; these call UserApi and report
 * to UGLoginManager on the UI thread. mGoogleSignInClient, inited and activityRef are shared
 * across these steps, so init has to succeed before the other calls can work.
 */
package com.zentenix.sdk.service.login.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.ILoginComponent;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.base.DefaultActivityListener;
import com.zentenix.sdk.ui.base.IActivityListener;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

import java.lang.ref.WeakReference;

public class GoogleLogin implements ILoginComponent {

    /**
     * Request codes passed to startForActivity; onActivityResult compares against them to tell a
     * sign-in started by login from one started by bindUser.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_BIND_USER = 9002;

    /**
     * Volatile so that a value written by init on one thread is visible to login or bindUser on
     * another; it becomes true only after the client has been built.
     */
    private volatile boolean inited = false;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Holds the activity weakly across the sign-in round trip; verify and bind read it back and
     * stop if it has been collected or is finishing.
     */
    private WeakReference<BaseFragmentActivity> activityRef;

    /**
     * Registered on the hosting activity by login and bindUser; results carrying any other request
     * code are ignored.
     */
    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in google login plugin.requestCode:" + requestCode);
            if (requestCode == RC_SIGN_IN) {
                handleLoginResult(data);
            } else if (requestCode == RC_BIND_USER) {
                handleBindResult(data);
            }
        }
    };

    /**
     * Builds the Google Sign-In client once; later calls return early while inited is true. A null
     * or empty web client ID leaves inited false, so login and bindUser report failure instead of
     * launching sign-in.
     */
    @Override
    public void init(Activity activity) {
        try {
            if (inited) {
                Log.w("UGSDK", "GoogleLogin init already. just ignore.");
                return;
            }
            String currWebClientID = GlobalConfig.getInstance().getGoogleWebClientID();
            if (TextUtils.isEmpty(currWebClientID)) {
                Log.e("UGSDK", "GoogleLogin init failed. google web client id is not set in manager console.");
                return;
            }
            Log.d("UGSDK", "begin to call google login component. curr web client id:" + currWebClientID);
            // requestIdToken makes the signed-in account carry an ID token for this web client ID,
            // which verify later sends to the server.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(currWebClientID)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin init failed with exception.", e);
            // Keeps inited false if building the client threw, so the next login or bindUser
            // retries init.
            inited = false;
            e.printStackTrace();
        }
    }

    /**
     * Initialises lazily, then launches the Google sign-in UI; the outcome arrives later in
     * activityListener under RC_SIGN_IN. Any failure before the launch is reported to
     * UGLoginManager with code -1.
     */
    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "GoogleLogin login called.");
            if (!inited) {
                Log.d("UGSDK", "google not inited. just call init to retry");
                init(activity);
            }
            // A second check is needed because init catches its own errors and signals failure
            // only by leaving inited false.
            if (!inited) {
                Log.e("UGSDK", "google login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login init failed.");
                return;
            }
            activityRef = new WeakReference<>(activity);
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            // Clears a previously signed-in account from the Google client before the new sign-in
            // intent is launched.
            if (account != null) {
                mGoogleSignInClient.signOut();
            }
            // The listener has to be registered before the launch so that the RC_SIGN_IN result
            // reaches handleLoginResult.
            activity.getListeners().addListener(activityListener);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            UGActivityHelper.startForActivity(activity, signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin login failed with exception.", e);
            e.printStackTrace();
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login failed with exception:" + e.getMessage());
        }
    }

    /**
     * Signs out asynchronously; the completion callback is tied to the activity and only logs.
     * Errors are caught and logged, and callers get no failure callback.
     */
    @Override
    public void logout(Activity activity) {
        try {
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("UGSDK", "google logout complete.");
                }
            });
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    /**
     * Follows the same path as login but launches with RC_BIND_USER, so the result goes to
     * handleBindResult, and early failures are reported through onBindUserFailed.
     */
    @Override
    public void bindUser(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "GoogleLogin bindUser called.");
            if (!inited) {
                Log.d("UGSDK", "google not inited. just call init to retry");
                init(activity);
            }
            if (!inited) {
                Log.e("UGSDK", "google bindUser init failed.");
                UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Google, -1, "google bindUser init failed.");
                return;
            }
            activityRef = new WeakReference<>(activity);
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                Log.d("UGSDK", "google login success. google open id:" + account.getId());
                // Unlike login, the cached account is cleared through logout, whose signOut
                // completes asynchronously and only logs.
                this.logout(activity);
            }
            activity.getListeners().addListener(activityListener);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            UGActivityHelper.startForActivity(activity, signInIntent, RC_BIND_USER);
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin bind failed with exception.", e);
            e.printStackTrace();
            UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Google, -1, "google bind failed with exception:" + e.getMessage());
        }
    }

    /**
     * getResult throws ApiException when sign-in did not succeed, including when the user cancels,
     * and that becomes a login failure with code -1. On success the account goes on to verify.
     */
    private void handleLoginResult(Intent data) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d("UGSDK", "google login result. open id: " + account.getId() + "; account:" + account.getAccount() + ";" + account.getDisplayName());
            verify(account);
        } catch (ApiException e) {
            Log.e("UGSDK", "signInResult:failed code=" + e.getStatusCode(), e);
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login handle login result failed with exception:" + e.getMessage());
        }
    }

    /**
     * Mirrors handleLoginResult for the bind flow: a successful account goes to bind, and an
     * ApiException goes to onBindUserFailed with code -1.
     */
    private void handleBindResult(Intent data) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d("UGSDK", "google bind result. open id: " + account.getId() + "; account:" + account.getAccount() + ";" + account.getDisplayName());
            bind(account);
        } catch (ApiException e) {
            Log.e("UGSDK", "signInResult:failed code=" + e.getStatusCode(), e);
            UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Google, -1, "google login handle login result failed with exception:" + e.getMessage());
        }
    }

    /**
     * Links the Google account to the currently logged-in SDK user through
     * UserApi.upgradeThirdParty, passing the display name, the Google ID and an empty string.
     * Loading is shown before the call and hidden on every outcome. Callbacks post to the UI
     * thread before they touch the activity. If the activity is gone or finishing, only a log is
     * written and UGLoginManager receives no callback.
     */
    private void bind(final GoogleSignInAccount account) {

        final BaseFragmentActivity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.showLoading();
            Log.d("UGSDK", "begin to call verify in google login component");

            UGUser user = SDKManager.getInstance().getLoginedUser();
            // With no logged-in user there is nothing to upgrade: a tip, and the bind fails.
            if (user == null) {
                ResourceUtils.showTip(activity, "R.string.ug_upgrade_failed_no_login");
                activity.hideLoading();
                UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Google, 1, ResourceUtils.getString(activity, "R.string.ug_upgrade_failed_no_login"));
                return;
            }

            UserApi.upgradeThirdParty(user, Constants.LoginType.Google, account.getDisplayName(),account.getId(), "", new IApiListener<UGUser>() {
                @Override
                public void onSuccess(final UGUser data) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            UGLoginManager.getInstance().onBindUserSuccess(Constants.LoginType.Google, data);
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    Log.e("UGSDK", "google bind failed. code:" + code + "; msg:" + msg);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            // outMsg starts as the server message and only the code-53 branch
                            // replaces it. In that case the localized ug_google_has_been_used text
                            // is both shown and reported; in the generic branch a fixed tip is
                            // shown while the raw msg is reported.
                            String outMsg = msg;
                            // For S_CODE_FAILURE, the server's own message is shown to the user
                            // unchanged.
                            if (code == ApiRequest.S_CODE_FAILURE) {
                                ResourceUtils.showTip(activity, msg);
                            } else if (code == 53) {
                                // google account is already bound to another user
                                outMsg = ResourceUtils.getString(activity, "R.string.ug_google_has_been_used");
                                ResourceUtils.showTip(activity, outMsg);
                            } else {
                                ResourceUtils.showTip(activity, "R.string.ug_user_bind_failed");
                            }
                            // Server-side bind failures are reported with code 1, unlike the -1
                            // used for local init and exception failures.
                            UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Google, 1, outMsg);
                        }
                    });
                }
            });
        } else {
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
        }
    }

    /**
     * Sends the Google ID, display name, ID token, device ID, DeviceUtils.gaId and a Firebase
     * token to UserApi.platformLogin for server-side login. On success the returned UGUser goes to
     * onLoginSuccess on the UI thread. If the activity is gone or finishing, nothing is sent and
     * no callback is made.
     */
    private void verify(final GoogleSignInAccount account) {

        final BaseFragmentActivity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.showLoading();
            Log.d("UGSDK", "begin to call verify in google login component");
            UserApi.platformLogin(Constants.LoginType.Google, account.getId(), account.getDisplayName(),
                    account.getIdToken(), DeviceUtils.getDeviceID(activity), DeviceUtils.gaId,
                    DeviceUtils.getFirebaseToken(activity, account.getId()), new IApiListener<UGUser>() {
                        @Override
                        public void onSuccess(final UGUser data) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Google, data);
                                }
                            });
                        }

                        @Override
                        public void onFailed(final int code, final String msg) {
                            Log.e("UGSDK", "google login failed. code:" + code + "; msg:" + msg);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    // For R_CODE_FAIL, the exact server text "the user now is
                                    // banned" is replaced by the localized banned tip, and any
                                    // other text is shown as-is. Every other code gets the generic
                                    // login-failed tip.
                                    if (code == ApiRequest.R_CODE_FAIL) {
                                        if(msg.equals("the user now is banned")){
                                            ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                                        } else {
                                            ResourceUtils.showTip(activity, msg);
                                        }
                                    } else {
                                        ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                    }
                                    Log.w("UGSDK", "google login failed. begin try to logout from google for next login.");
                                    // Signs out of Google after the server rejects the login, so
                                    // the next attempt does not start from the rejected account.
                                    GoogleLogin.this.logout(activity);

                                    // Reports the raw server msg with code 1, even when a
                                    // localized tip was shown instead.
                                    UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, 1, msg);
                                }
                            });
                        }
                    });
        } else {
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
        }
    }
}
