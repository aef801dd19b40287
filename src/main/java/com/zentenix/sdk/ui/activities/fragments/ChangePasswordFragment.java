/*
 * Collects the change-password form and checks it locally before passing the email, current
 * password and new password to the host's ChangePasswordFlowCallback, which sends the request. The
 * email field is prefilled from the logged-in user. Checks run in a fixed order and stop at the
 * first failure, each showing its own tip. The second new-password field is only compared and is
 * never passed on.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

/**
 * Asks for the account email, the current password and the new one twice; the host sends the
 * change.
 */
public class ChangePasswordFragment extends BaseFragment {

    public interface ChangePasswordFlowCallback {
        void onChangePasswordBack();

        void onChangePassword(String email, String password, String newPassword);
    }

    private ChangePasswordFlowCallback flowCallback;

    public void setFlowCallback(ChangePasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_change_password"), container, false);

        final EditText txtEmail = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_change_password_email");
        final EditText txtPassword = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_change_password_old");
        final EditText txtNewPassword = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_change_password_new");
        final EditText txtNewPassword2 = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_change_password_new2");
        // Set explicitly so the password fields use the default typeface rather than the one their
        // input type would apply.
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtNewPassword.setTypeface(Typeface.DEFAULT);
        txtNewPassword2.setTypeface(Typeface.DEFAULT);

        // The email of the logged-in account: its passport ID, else its login name.
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            // A non-empty passport ID is used first; e.g. a user with no passport ID and login
            // name "abc" gets "abc" in the field.
            txtEmail.setText(user.getPassportID().length() > 0 ? user.getPassportID() : user.getLoginName());
        }

        ImageView imgBack = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_change_password_back");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onChangePasswordBack();
                }
            }
        });

        TextView btnChange = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_change_password_btn");
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run top to bottom, and the click stops at the first one that reports
                // its field empty.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtNewPassword, "R.string.ug_password_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtNewPassword2, "R.string.ug_password_not_empty")) {
                    return;
                }
                // The two new entries must match exactly, case and spaces included, before the
                // callback runs.
                if (!txtNewPassword.getText().toString().equals(txtNewPassword2.getText().toString())) {
                    ResourceUtils.showTip(activity, "R.string.ug_password_not_match");
                    return;
                }
                if (flowCallback != null) {
                    // The confirm entry is not sent; it matters only through the match check
                    // above.
                    flowCallback.onChangePassword(txtEmail.getText().toString(),
                            txtPassword.getText().toString(), txtNewPassword.getText().toString());
                }
            }
        });

        UGActivityHelper.setTextLabelClick(activity, txtPassword);
        UGActivityHelper.setTextLabelClick(activity, txtNewPassword);
        UGActivityHelper.setTextLabelClick(activity, txtNewPassword2);
        return view;
    }
}
