/*
 * Email-and-password login screen: it prefills saved credentials, checks input, calls the login
 * API, and on success stores the account and notifies the SDK. onCreateView binds the two fields
 * and four controls. Three text links only forward to the optional flow callback, and the social
 * link is hidden when GlobalConfig reports social login closed. onResume copies the last saved
 * account from EmailAccountStore into the fields. doLogin sends the field values with device
 * identifiers, then on the UI thread either runs the success sequence or maps the failure to a
 * tip.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

public class EmailLoginFragment extends BaseFragment {

    /**
     * Navigation hooks for the host. This fragment never switches screens itself, it only reports
     * which link or outcome happened.
     */
    public interface IEmailLoginFlowCallback {
        void onEmailLoginSuccess();

        void onEmailLoginGotoRegister();

        void onEmailLoginGotoFindPassword();

        void onEmailLoginGotoSocial();
    }

    private IEmailLoginFlowCallback flowCallback;

    public void setFlowCallback(IEmailLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    /**
     * Kept as fields because onResume and the asynchronous login callbacks read them after
     * onCreateView has returned.
     */
    private EditText txtEmail;
    private EditText txtPassword;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_login"), container, false);

        txtEmail = (EditText)ResourceUtils.getViewByParent(view,"R.id.ug_email_login_username");
        txtPassword = (EditText)ResourceUtils.getViewByParent(view,"R.id.ug_email_login_password");
        // Forcing Typeface.DEFAULT overrides whatever font the layout or a password input type
        // would give the field, so it matches the email field.
        txtPassword.setTypeface(Typeface.DEFAULT);
        TextView createText = (TextView)ResourceUtils.getViewByParent(view,"R.id.ug_email_create");
        createText.setClickable(true);
        TextView forgetText = (TextView)ResourceUtils.getViewByParent(view,"R.id.ug_email_forget");
        forgetText.setClickable(true);
        TextView socialText = (TextView)ResourceUtils.getViewByParent(view,"R.id.ug_email_goto_social");
        socialText.setClickable(true);
        // Only the visibility changes. The listener is still attached below, but a GONE view
        // receives no clicks.
        if (!GlobalConfig.getInstance().isSocailLoginOpen()) {
            socialText.setVisibility(View.GONE);
        }
        RelativeLayout loginBtn = (RelativeLayout)ResourceUtils.getViewByParent(view,"R.id.ug_email_btn_login");

        socialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoSocial();
                }
            }
        });
        createText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoRegister();
                }
            }
        });
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoFindPassword();
                }
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkEmpty returning true aborts the click. Email is checked first, then
                // password, so doLogin only runs once both checks pass and at most one tip appears
                // per tap.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }
                doLogin();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from another screen replaces anything typed with
        // the stored account. With nothing stored, the fields keep their current text.
        UGEmailAccount emailAccount = EmailAccountStore.getInstance().getEmailAccount();
        if (emailAccount != null) {
            txtEmail.setText(emailAccount.getEmail());
            txtPassword.setText(emailAccount.getPassword());
        }
        super.onResume();
    }

    private void doLogin() {
        showLoading();
        // Field text is read when the request is built. The email is also passed to
        // getFirebaseToken, and gaId is read from a static field on DeviceUtils.
        UserApi.login(txtEmail.getText().toString(), txtPassword.getText().toString(),
                DeviceUtils.getDeviceID(activity), DeviceUtils.gaId, DeviceUtils.getFirebaseToken(activity, txtEmail.getText().toString()), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // The host is told first, then the account is saved, then
                                // SDKManager.onLoginSuccess runs, all in this order on the UI
                                // thread.
                                if (flowCallback != null) {
                                    flowCallback.onEmailLoginSuccess();
                                }
                                // The fields are read again here, not captured when the request
                                // went out, so the saved pair is whatever the fields hold now. The
                                // uid comes from the returned user.
                                EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(txtEmail.getText().toString(), txtPassword.getText().toString(), data.getUid()));
                                SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Email, data);
                            }
                        });
                    }
                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "doLogin failed. code:"+code+";msg:"+msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Only R_CODE_FAIL shows server text. The ban message maps to its
                                // own tip resource, and any other message goes to showTip as
                                // given. Every other code shows the generic login-failed tip.
                                // Example: R_CODE_FAIL with "the user now is banned" shows
                                // ug_login_banned.
                                if (code == ApiRequest.R_CODE_FAIL) {
                                    if(msg.equals("the user now is banned")){
                                        ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                                    }else{
                                        ResourceUtils.showTip(activity, msg);
                                    }
                                } else {
                                    ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                }
                            }
                        });
                    }
                });
    }
}
