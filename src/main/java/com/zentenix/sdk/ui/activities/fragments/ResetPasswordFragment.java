/*
 * Collects a new password twice and, when both fields are filled and identical, passes it to the
 * host through onResetPassword. A separate link hands control back with onResetPasswordGotoLogin.
 * The fragment sends no request itself, and with no callback set a click only validates.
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
import android.widget.Toast;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

public class ResetPasswordFragment extends BaseFragment {

    /**
     * The host decides what to do with the confirmed password and how to return to login; both
     * calls come from click handlers set up in onCreateView.
     */
    public interface IResetPasswordFlowCallback {
        void onResetPassword(String password);

        void onResetPasswordGotoLogin();
    }

    private IResetPasswordFlowCallback flowCallback;

    public void setFlowCallback(IResetPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                ResourceUtils.getResourceID(activity,
                        "R.layout.ug_layout_reset_password"), container, false);

        final EditText txtPassword = (EditText) ResourceUtils
                .getViewByParent(view, "R.id.ug_reset_password");
        final EditText txtPassword2 = (EditText) ResourceUtils
                .getViewByParent(view, "R.id.ug_reset_password2");

        // Both password fields are given Typeface.DEFAULT so the two inputs render in the same
        // regular font.
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2.setTypeface(Typeface.DEFAULT);

        RelativeLayout okBtn = (RelativeLayout) ResourceUtils
                .getViewByParent(view, "R.id.ug_reset_btn_ok");

        TextView gotoLoginView = (TextView) ResourceUtils.getViewByParent(view,
                "R.id.ug_reset_goto_login");
        gotoLoginView.setClickable(true);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: first field empty, second
                // field empty, then a mismatch toast. Only text that passes all three reaches the
                // host. The comparison is an exact String.equals, so "abc" and "abc " count as
                // different.
                if (UGActivityHelper.checkEmpty(activity, txtPassword,
                        "R.string.ug_password_not_empty")) {
                    return;
                }

                if (UGActivityHelper.checkEmpty(activity, txtPassword2,
                        "R.string.ug_password_not_empty")) {
                    return;
                }
                if (!txtPassword.getText().toString()
                        .equals(txtPassword2.getText().toString())) {
                    Toast.makeText(
                            activity,
                            ResourceUtils.getString(activity,
                                    "R.string.ug_password_not_match"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (flowCallback != null) {
                    flowCallback.onResetPassword(txtPassword.getText()
                            .toString());
                }
            }
        });

        // The link only forwards to the host; it does not check or clear the password fields.
        gotoLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onResetPasswordGotoLogin();
                }
            }
        });

        return view;
    }

}
