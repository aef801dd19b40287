/*
 * Builds the login screen: it inflates the layout by resource name, wires each sign-in button and
 * hides the buttons that the configuration or the device rules out. Social and visitor buttons
 * hand off to the shared UGLoginManager with this fragment as the ILoginResultListener, so their
 * results return through onLoginSuccess and onLoginFailed. The email button checks both fields and
 * runs doLogin, which calls UserApi directly and handles the reply on the UI thread. Register,
 * password recovery and back are delegated to the ILoginFlowCallback set by the host, and every
 * call is skipped while it is null.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ApkHelper;
import com.zentenix.sdk.common.utils.Arrays;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.ILoginResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

public class LoginFragment extends BaseFragment implements ILoginResultListener {


    /**
     * Implemented by the host to move between screens. Its methods are called only from this
     * fragment's click handlers and login results. onSocailLoginSuccess is the only one that also
     * receives the logged-in user, on the UGLoginManager paths.
     */
    public interface ILoginFlowCallback {
        void onEmailLoginGotoRegister();
        void onEmailLoginGotoFindPassword();
        void onEmailLoginSuccess();
        void onSocailLoginSuccess(UGUser ugUser);

        void onLoginBackClick();

    }
    private ILoginFlowCallback flowCallback;

    private EditText txtEmail;
    private EditText txtPassword;

    /**
     * Read from the host activity's intent in onCreateView, and it decides together with
     * fromFirstLogin whether the back arrow is shown. A missing extra counts as false, so with
     * neither extra present the arrow is hidden.
     */
    private boolean fromUserCenter;

    private boolean fromFirstLogin;

    /**
     * Should be set before the user can click anything. A null callback makes navigation clicks
     * and the success notifications do nothing instead of failing.
     */
    public void setFlowCallback(ILoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fromUserCenter = getActivity().getIntent().getBooleanExtra("fromUserCenter", false);
        fromFirstLogin = getActivity().getIntent().getBooleanExtra("fromFirstLogin", false);
        View view = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_layout_login"), container, false);

        RelativeLayout ugLayoutGoogle  = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_google");
        RelativeLayout ugLayoutFb  = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_fb");
        RelativeLayout ugLayoutGuest  = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_guest");
        RelativeLayout ugLayoutGuestTip  = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_guest_tip");
        RelativeLayout ugLayoutTiktok  = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_tiktok");
        RelativeLayout ugLayoutVK  = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_vk");
        RelativeLayout ugLayoutYandex  = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_yandex");

        ImageView imgBack = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_login_back");

        txtEmail = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_login_username");
        txtPassword = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_login_password");
        txtPassword.setTypeface(Typeface.DEFAULT);
        TextView txtEmailCreate  = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_email_create");
        txtEmailCreate.setClickable(true);
        TextView txtGotoFindPassword  = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_email_forget");
        txtGotoFindPassword.setClickable(true);
        RelativeLayout ugLayoutEmail  = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_email");

        if(fromUserCenter || fromFirstLogin){
            imgBack.setVisibility(View.VISIBLE);
        }else{
            imgBack.setVisibility(View.GONE);
        }


        // Initialised with this activity before any button listener can start a login through the
        // manager.
        UGLoginManager.getInstance().init(activity);

        //Google Play Login Button
        ugLayoutGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGLoginManager.getInstance().login(activity,Constants.LoginType.Google,LoginFragment.this);
            }
        });

        // Listeners are attached first and visibility is adjusted afterwards. A hidden button
        // keeps its listener but cannot be clicked.
        if(!GlobalConfig.getInstance().isGoogleLoginOpen()){
            ugLayoutGoogle.setVisibility(View.GONE);
        }

        //Facebook Login Button
        ugLayoutFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGLoginManager.getInstance().login(activity,Constants.LoginType.Facebook,LoginFragment.this);
            }
        });

        if(!GlobalConfig.getInstance().isFacebookLoginOpen()){
            ugLayoutFb.setVisibility(View.GONE);
        }

        //create an account button
        txtEmailCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback!=null){
                    flowCallback.onEmailLoginGotoRegister();
                }
            }
        });

        //Forget password button
        txtGotoFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback!=null){
                    flowCallback.onEmailLoginGotoFindPassword();
                }
            }
        });

        //Email account login
        ugLayoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkEmpty returning true ends the click, so doLogin runs only when both checks
                // pass, and the email check runs first.
                if(UGActivityHelper.checkEmpty(activity,txtEmail,"R.string.ug_email_not_empty")){
                    return;
                }
                if(UGActivityHelper.checkEmpty(activity,txtPassword,"R.string.ug_password_not_empty")){
                    return;
                }
                doLogin();
            }
        });

        //Visitor login tip also starts visitor login
        ugLayoutGuestTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGLoginManager.getInstance().login(activity,Constants.LoginType.Visitor,LoginFragment.this);
            }
        });

        //Visit Account Button
        ugLayoutGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Visitor,LoginFragment.this);
            }
        });

        if(!GlobalConfig.getInstance().isVisitorLoginOpen()){
            ugLayoutGuest.setVisibility(View.GONE);
            ugLayoutGuestTip.setVisibility(View.GONE);
        }

        //tiktok login
        ugLayoutTiktok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGLoginManager.getInstance().login(activity,Constants.LoginType.TikTok,LoginFragment.this);
            }
        });



        // Logs the install check on its own; the check runs again in the condition below.
        Log.d("UGSDK","tiktok is install "+ ApkHelper.checkAppInstalled(activity,"com.zhiliaoapp.musically"));

        // TikTok stays visible only when the configuration enables it and the app with this
        // package name is installed; if either is false, the button is hidden.
        if(!GlobalConfig.getInstance().isTiktokLoginOpen() ||  !ApkHelper.checkAppInstalled(activity,"com.zhiliaoapp.musically")){
            ugLayoutTiktok.setVisibility(View.GONE);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback!=null){
                    flowCallback.onLoginBackClick();
                }
            }
        });


        //vk login
        ugLayoutVK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGLoginManager.getInstance().login(activity,Constants.LoginType.VK,LoginFragment.this);
            }
        });

        //Yandex login
        ugLayoutYandex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGLoginManager.getInstance().login(activity,Constants.LoginType.Yandex,LoginFragment.this);
            }
        });

        // VK and Yandex share the social-login switch, and each is shown only if the configured
        // type list also contains the code tested here, "7" for VK and "8" for Yandex. With the
        // switch off, both are hidden whatever the list holds.
        if(!GlobalConfig.getInstance().isSocailLoginOpen() || !Arrays.contain(GlobalConfig.getInstance().getSocailLoginTypes(), "7")){
            ugLayoutVK.setVisibility(View.GONE);
        }
        if(!GlobalConfig.getInstance().isSocailLoginOpen() || !Arrays.contain(GlobalConfig.getInstance().getSocailLoginTypes(), "8")){
            ugLayoutYandex.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Runs on every resume, so a stored email account overwrites whatever is in both fields,
     * including text typed before leaving. With no stored account, the fields keep their contents.
     */
    @Override
    public void onResume() {
        UGEmailAccount account = EmailAccountStore.getInstance().getEmailAccount();
        if(account!=null){
            txtEmail.setText(account.getEmail());
            txtPassword.setText(account.getPassword());
        }
        super.onResume();
    }

    /**
     * Shows the loading indicator, then sends the email, the password, the device ID, the gaId
     * field and a Firebase token to UserApi.login. Both callbacks hop to the UI thread and hide
     * the indicator first.
     */
    private void doLogin(){
        showLoading();
        UserApi.login(txtEmail.getText().toString(),
                txtPassword.getText().toString(),
                DeviceUtils.getDeviceID(activity),
                DeviceUtils.gaId,
                DeviceUtils.getFirebaseToken(activity,txtEmail.getText().toString()),new IApiListener<UGUser>() {
                            @Override
                            public void onSuccess(final UGUser data) {
                                // The flow callback fires before the account is saved and before
                                // SDKManager is told, so a callback reading EmailAccountStore
                                // still sees the previous account. The saved email and password
                                // are read from the fields now, not when the request was sent.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        if(flowCallback!=null){
                                            flowCallback.onEmailLoginSuccess();
                                        }
                                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(txtEmail.getText().toString(),txtPassword.getText().toString(),data.getUid()));

                                        SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Email,data);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(final int code, final String msg) {
                                Log.e("UGSDK","doLogin failed. code:"+code+";msg:"+msg);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        // With R_CODE_FAIL the server's msg is shown as is, except
                                        // the exact banned text, which maps to a string resource.
                                        // Any other code shows the generic failure tip whatever
                                        // msg says. For example, R_CODE_FAIL with msg "wrong
                                        // password" shows "wrong password".
                                        if(code == ApiRequest.R_CODE_FAIL) {
                                            if(msg.equals("the user now is banned")){
                                                ResourceUtils.showTip(activity,"R.string.ug_login_banned");
                                            }else {
                                                ResourceUtils.showTip(activity, msg);
                                            }
                                        }else{
                                            ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                        }
                                    }
                                });
                            }
                        });
    }

    /**
     * Reached through UGLoginManager for the Google, Facebook, visitor, TikTok, VK and Yandex
     * buttons. This method only forwards the user to onSocailLoginSuccess and saves nothing
     * itself.
     */
    @Override
    public void onLoginSuccess(UGUser ugUser) {
        if(flowCallback!=null){
            flowCallback.onSocailLoginSuccess(ugUser);
        }
    }

    /**
     * The code is ignored here. Only the exact banned message gets its own tip, and every other
     * failure shows the generic failure string.
     */
    @Override
    public void onLoginFailed(int code,String msg) {
        if(msg.equals("the user now is banned")){
            ResourceUtils.showTip(activity,"R.string.ug_login_banned");
        }else {
            ResourceUtils.showTip(activity, "R.string.ug_login_failed");
        }
    }
}
