/*
 * Signs in or binds an account with the Yandex auth SDK. init builds a YandexAuthSdk once. login
 * and bindUser call init lazily, keep a weak reference to the activity, register activityListener
 * on it and launch the SDK's login intent with request code RC_SIGN_IN or RC_BIND_USER. When the
 * activity result arrives, the listener extracts the token and passes it by request code to verify
 * or bindVerify. verify calls UserApi.platformLogin, while bindVerify upgrades the currently
 * logged-in user through UserApi.upgradeThirdParty. Both hide the loader and report to
 * UGLoginManager on the UI thread.
 */
package com.zentenix.sdk.service.login.yandex;

import android.app.Activity;
import android.content.Intent;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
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
import com.yandex.authsdk.YandexAuthException;
import com.yandex.authsdk.YandexAuthLoginOptions;
import com.yandex.authsdk.YandexAuthOptions;
import com.yandex.authsdk.YandexAuthSdk;
import com.yandex.authsdk.YandexAuthToken;

import java.lang.ref.WeakReference;

public class YandexLogin implements ILoginComponent {
    /**
     * Weak so this component does not keep a finished activity alive. It is set before the intent
     * starts so the result path has an activity, and verify and bindVerify stop early if it has
     * been cleared or is finishing.
     */
    private WeakReference<BaseFragmentActivity> activityRef;
    /**
     * Volatile flag. It is set only after the YandexAuthSdk is built and cleared again if
     * construction throws.
     */
    private volatile boolean inited = false;
	private static final int REQUEST_LOGIN_SDK = 0;
	/**
	 * Request codes that onActivityResult uses to send a token to sign-in or to bind; results with
	 * any other code are dropped.
	 */
	private static final int RC_SIGN_IN = 9003;
	
	private static final int RC_BIND_USER = 9004;

    /**
     * Stays null until init succeeds, and login, bindUser and onActivityResult all dereference it.
     */
    private YandexAuthSdk yandexSdk = null;

	public YandexLogin() {
	}

    @Override
	public void init(Activity activity) {
		try {
            // Repeated calls return early, so one YandexAuthSdk is built and kept for each
            // successful init.
            if (inited) {
                Log.w("UGSDK", "YandexLogin init already. just ignore.");
                return;
            }

            // The options come from the default builder over the activity context, and no extra
            // settings are applied.
            yandexSdk = new YandexAuthSdk(activity,
                    new YandexAuthOptions.Builder(activity).build());

            inited = true;
        } catch (Exception e) {
		    Log.e("UGSDK", "YandexLogin init failed with exception.", e);
		    inited = false;
		    e.printStackTrace();
        }
	}

    @Override
	public void login(BaseFragmentActivity activity) {
		try {
            Log.d("UGSDK", "YandexLogin login.");
            if (!inited) {
		        Log.d("UGSDK", "YandexLogin not inited. just call init to retry");
		        init(activity);
            }
            if (!inited) {
                Log.e("UGSDK", "YandexLogin login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, -1,
                        "TikTok login init failed.");
                return;
            }

			// The activity reference is stored and the listener registered before the intent
			// starts, because the token comes back only through that activity's onActivityResult.
			activityRef = new WeakReference<>(activity);
			activity.getListeners().addListener(activityListener);

			// RC_SIGN_IN makes the listener send the resulting token to verify.
			UGActivityHelper.startForActivity(activity, yandexSdk.createLoginIntent(new YandexAuthLoginOptions.Builder().build()), RC_SIGN_IN);
		} catch (Exception e) {
			e.printStackTrace();
            Log.e("UGSDK", "YandexLogin login failed with exception:" + e.getMessage());

            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.VK, -1,
                    "TikTok login init failed with exception:" + e.getMessage());
		}

	}

    @Override
	public void logout(Activity activity) {

    }
	
	/**
	 * Mirrors login. It sends failures to onBindUserFailed under the Yandex type and launches with
	 * RC_BIND_USER, so the token goes to bindVerify.
	 */
	@Override
	public void bindUser(BaseFragmentActivity activity) {
		try {
            Log.d("UGSDK", "YandexLogin bindUser.");
            if (!inited) {
                Log.d("UGSDK", "BindUser YandexLogin not inited. just call init to retry");
                init(activity);
            }
            if (!inited) {
                Log.e("UGSDK", "YandexLogin bindUser init failed.");
                UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Yandex, -1,
                        "YandexLogin login init failed.");
                return;
            }

			activityRef = new WeakReference<>(activity);
			activity.getListeners().addListener(activityListener);

			// The same login intent as sign-in is used. Only the request code decides whether the
			// token is used for binding.
			UGActivityHelper.startForActivity(activity, yandexSdk.createLoginIntent(new YandexAuthLoginOptions.Builder().build()), RC_BIND_USER);
		} catch (Exception e) {
			e.printStackTrace();
            Log.e("UGSDK", "YandexLogin bindUser failed with exception:" + e.getMessage());

            UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Yandex, -1,
                    "YandexLogin login init failed with exception:" + e.getMessage());
		}
	}

    /**
     * If the activity is gone or finishing, the method returns after logging, with no loader and
     * no UGLoginManager callback. Otherwise the id token goes in the third argument, and the first
     * two arguments and the Firebase token argument use empty strings.
     */
    private void verify(String idToken) {
        BaseFragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            Log.e("UGSDK", "Yandex Login verify failed. activity is null");
            return;
        }

		activity.showLoading();
		Log.d("UGSDK", "begin to call verify in Yandex login component");
		UserApi.platformLogin(Constants.LoginType.Yandex,
                "",
                "",
                idToken,
                DeviceUtils.getDeviceID(activity),
				DeviceUtils.gaId,
                DeviceUtils.getFirebaseToken(activity, ""),
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        // The callbacks capture the strong local taken from the weak reference, so
                        // the activity stays reachable until the request completes.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();

                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Yandex, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "Yandex login failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();

                                // R_CODE_FAIL shows the server's message. Any other code shows the
                                // generic ug_login_failed string.
                                if(code == ApiRequest.R_CODE_FAIL) {
                                    ResourceUtils.showTip(activity, msg);
                                }
                                else {
                                    ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                }
                                Log.w("UGSDK", "Yandex login failed. begin try to logout from Yandex for next login.");
                                logout(activity);
                                // The failure is reported with code 1 and the raw server message,
                                // whichever tip was shown.
                                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Yandex, 1, msg);
                            }
                        });

                    }
                });
    }

	/**
	 * Binding needs a user already logged in through SDKManager. Without one, the method hides the
	 * loader, shows the ug_upgrade_failed_no_login tip and returns without notifying
	 * UGLoginManager.
	 */
	private void bindVerify(String idToken) {
		BaseFragmentActivity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			Log.e("UGSDK", "YandexLogin verify failed. activity is null");
			return;
		}

		activity.showLoading();
		Log.d("UGSDK", "begin to call verify in Yandex login component");
		UGUser curUser = SDKManager.getInstance().getLoginedUser();
        if(curUser == null)
        {
            activity.hideLoading();
            ResourceUtils.showTip(activity, "R.string.ug_upgrade_failed_no_login");
            return;
        }
		// Sends the current user and the Yandex id token, with the other two string arguments
		// empty, so the server can attach the Yandex account to that user.
		UserApi.upgradeThirdParty(curUser,
                Constants.LoginType.Yandex,
				"",
				"",
                idToken,
				new IApiListener<UGUser>() {
					@Override
					public void onSuccess(final UGUser data) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.hideLoading();

								UGLoginManager.getInstance().onBindUserSuccess(Constants.LoginType.Yandex, data);
							}
						});
					}

					@Override
					public void onFailed(final int code, final String msg) {
						Log.e("UGSDK", "Yandex bind failed. code:" + code + "; msg:" + msg);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                // shownMsg starts as the server message and is replaced only for
                                // code 58. For example, code 58 puts the localized
                                // ug_yandex_has_been_used text in both the tip and the reported
                                // message. S_CODE_FAILURE shows and reports the server text. Any
                                // other code shows ug_user_bind_failed but still reports the raw
                                // message.
                                String shownMsg = msg;
                                activity.hideLoading();
								if(code == ApiRequest.S_CODE_FAILURE) {
									ResourceUtils.showTip(activity, msg);
								}
								else if(code == 58)
								{
                                    // the Yandex account has already been used
                                    shownMsg = ResourceUtils.getString(activity, "R.string.ug_yandex_has_been_used");
                                    ResourceUtils.showTip(activity, shownMsg);
								}
								else {
									ResourceUtils.showTip(activity, "R.string.ug_user_bind_failed");
								}

								// Bind failures are reported with code 1, matching the sign-in
								// failure code used in verify.
								UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Yandex, 1, shownMsg);
							}
						});

					}
				});
	}


    /**
     * One listener instance is created with the object and added to the activity on each login or
     * bindUser call.
     */
    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in Yandex login plugin." + "requestCode:" + requestCode);
            YandexAuthToken yandexAuthToken;
            try {
                // extractToken reads the result code and intent. When it returns null, no
                // verification starts.
                yandexAuthToken = yandexSdk.extractToken(resultCode, data);
                if (yandexAuthToken != null) {
                    // The request code chosen at launch decides the branch: RC_SIGN_IN goes to
                    // platform login and RC_BIND_USER goes to the account upgrade.
                    if(requestCode == RC_SIGN_IN)
                    {
                        verify(yandexAuthToken.getValue());
                    }
					else if(requestCode == RC_BIND_USER)
					{
                        bindVerify(yandexAuthToken.getValue());
					}
                }
            } catch (YandexAuthException e) {
            }
        }

    };
}
