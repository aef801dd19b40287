/*
 * Shows the logged-in user's header (uid, name, avatar) above an email and password form, and
 * hands the entered values to a flow callback. onCreateView inflates the layout, finds the header
 * views, fills them through initUserCenterTitle, and wires the copy, back, create-account and
 * submit controls. The fragment makes no network call itself: back, create-account and a validated
 * submit are all passed to the IEmailBindFlowCallback given to setFlowCallback, and are dropped
 * while none is set. Submit checks the email field and then the password field for emptiness
 * before passing both strings on.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

/**
 * 绑定邮箱Fragment
 */
public class BindEmailFragment extends BaseFragment {

    /**
     * Read only in the submit handler, where its text is passed on as a plain string.
     */
    private EditText txtEmail;
    private EditText txtPassword;
    private TextView tv_user_id;
    private TextView tv_display_name;
    private ImageView iv_login_avatar;
    /**
     * Receives every navigation and submit action; each call site checks it for null first.
     */
    private IEmailBindFlowCallback flowCallback;

    public void setFlowCallback(IEmailBindFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_bind"), container, false);
        ImageView ivBack = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_center_back"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailBindGotoBack();
                }
            }
        });

        // These three views must be found before initUserCenterTitle runs, since it writes into
        // them.
        tv_user_id = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_id"));
        tv_display_name = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_display_name"));
        iv_login_avatar = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_login_avatar"));
        initUserCenterTitle();
        ImageView ivCopy = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_copy"));
        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever tv_user_id currently shows, which is the uid set by
                // initUserCenterTitle when a user is logged in.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", tv_user_id.getText()));
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");
            }
        });

        txtEmail = (EditText) ResourceUtils.getViewByParent(view,
                "R.id.ug_email_login_username");
        txtPassword = (EditText) ResourceUtils.getViewByParent(view,
                "R.id.ug_email_login_password");
        // Resets the password field to the default typeface, replacing whatever font its input
        // type would otherwise apply.
        txtPassword.setTypeface(Typeface.DEFAULT);

        TextView txtSignUp = (TextView) ResourceUtils
                .getViewByParent(view, "R.id.ug_email_create");
        txtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailBindGotoEmailRegister();
                }
            }
        });

        RelativeLayout btnLogin = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_login");
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email check runs first; when a check returns true the click ends, so with
                // both fields empty only the email check runs.
                if (UGActivityHelper.checkEmpty(activity, txtEmail,
                        "R.string.ug_email_not_empty"))
                    return;

                if (UGActivityHelper.checkEmpty(activity, txtPassword,
                        "R.string.ug_password_not_empty"))
                    return;
                if (flowCallback != null) {
                    flowCallback.onEmailBindNetwork(txtEmail.getText().toString(), txtPassword.getText().toString());
                }

            }
        });
        return view;
    }

    private void initUserCenterTitle() {
        // With no logged-in user the header keeps the layout's default contents.
        UGUser ugUser = SDKManager.getInstance().getLoginedUser();
        if (ugUser != null) {
            tv_user_id.setText(ugUser.getUid());
            String name = ugUser.getLoginName();
            if (TextUtils.isEmpty(name)) {
                name = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            }
            // Names longer than 26 characters keep their first 26 plus two dots, so a 30-character
            // name displays as 28.
            if (name.length() > 26) {
                tv_display_name.setText(name.substring(0, 26) + "..");
            } else {
                tv_display_name.setText(name);
            }

            // Account types not listed leave the layout's default avatar.
            if (ugUser.getAccountType() == Constants.LoginType.Visitor) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            } else if (ugUser.getAccountType() == Constants.LoginType.Google) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            } else if (ugUser.getAccountType() == Constants.LoginType.Facebook) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
            } else if (ugUser.getAccountType() == Constants.LoginType.TikTok) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            } else if (ugUser.getAccountType() == Constants.LoginType.Email) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            } else if (ugUser.getAccountType() == Constants.LoginType.VK) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_vk"));
            } else if (ugUser.getAccountType() == Constants.LoginType.Yandex) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_yandex"));
            }
            // A bound passport overrides the avatar and display name
            String passportID = ugUser.getPassportID();
            // Runs after the type-based choice, so a non-empty passport id replaces both avatar
            // and name; it is cut to 16 characters plus two dots, so 20 characters display as 18.
            if (passportID.length() > 0) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
                tv_display_name.setText(passportID.length() > 16 ? passportID.substring(0, 16) + ".." : passportID);
            }
        }
    }

    /**
     * Implemented by the host flow; the fragment only reports these three events and does not act
     * on them itself.
     */
    public interface IEmailBindFlowCallback {
        void onEmailBindGotoEmailRegister();

        void onEmailBindGotoBack();

        void onEmailBindNetwork(String email, String pwd);
    }
}
