/*
 * Signs a player in as a visitor. It reads a temporary uid from GUtils, shows a loading indicator
 * on the UI thread and sends that uid with device identifiers to the server through
 * UserApi.platformLogin. The asynchronous result is posted back to the UI thread, where the loader
 * is hidden, a tip is shown on failure and UGLoginManager is told the outcome. Logout and binding
 * only log warnings, and two login overloads with the same body accept either a
 * BaseFragmentActivity or a plain Activity.
 */
package com.zentenix.sdk.service.login.visitor;

import android.app.Activity;
import android.content.Context;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.login.ILoginComponent;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;

public class VisitorLogin implements ILoginComponent {

    /**
     * No setup is needed, because verify gets everything it uses from the activity context and
     * static utilities at call time.
     */
    @Override
    public void init(Activity activity) {

    }

    /**
     * Exceptions thrown while reading the temporary uid or starting the request are reported with
     * code -1, which keeps them apart from the code 1 that verify reports for server-side
     * failures.
     */
    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            String uid = GUtils.getTempUID(activity);

            Log.d("UGSDK", "VisitorLogin uid:" + uid);

            verify(activity, uid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "Visitor login failed with exception:" + e.getMessage());

            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Visitor, -1,
                    "visitor login failed with exception:" + e.getMessage());
        }
    }

    public void login(Activity activity) {
        try {
            String uid = GUtils.getTempUID(activity);

            Log.d("UGSDK", "VisitorLogin uid:" + uid);

            verify(activity, uid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "Visitor login failed with exception:" + e.getMessage());

            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Visitor, -1,
                    "visitor login failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        Log.w("UGSDK", "VisitorLogin doesn't support logout");
    }

    @Override
    public void bindUser(BaseFragmentActivity activity) {
        Log.w("UGSDK", "VisitorLogin doesn't support bind");
    }

    /**
     * The uid is used both as the account id and as the argument to getFirebaseToken, and the two
     * null arguments are left empty for this login type. Showing the loader is posted to the UI
     * thread, and each listener callback also posts its work there before touching the loader or
     * UGLoginManager.
     */
    private void verify(Context activity, String uid) {
        ResourceUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                UGLoadingUtils.showLoading(activity);
            }
        });
        UserApi.platformLogin(Constants.LoginType.Visitor,
                uid,
                null,
                null,
                DeviceUtils.getDeviceID(activity),
                DeviceUtils.gaId,
                DeviceUtils.getFirebaseToken(activity, uid),
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(UGUser data) {
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loader is hidden before success is reported, so any UI that
                                // UGLoginManager opens does not appear under a spinner.
                                UGLoadingUtils.hideLoading();

                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Visitor, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        Log.e("UGSDK", "visitor login failed. code:" + code + "; msg:" + msg);
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoadingUtils.hideLoading();

                                // Three outcomes are possible. R_CODE_FAIL with the exact text
                                // "the user now is banned" shows the ug_login_banned string.
                                // R_CODE_FAIL with any other message shows the server's own text.
                                // Any other code shows the generic ug_login_failed string.
                                if(code == ApiRequest.R_CODE_FAIL) {
                                    if(msg.equals("the user now is banned"))
                                    {
                                        ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                                    }
                                    else
                                    {
                                        ResourceUtils.showTip(activity, msg);
                                    }
                                }
                                else {
                                    ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                }
                                // The failure is reported with code 1 and the raw server message,
                                // whichever tip was shown above.
                                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Visitor, 1, msg);
                            }
                        });

                    }
                });
    }
}
