/*
 * Shows a screen where the logged-in user asks for an emailed code, types it back, and passes a
 * code the server accepted on to the owning flow. onCreateView inflates the layout by resource
 * name and wires three controls. Back goes straight to the callback. Send calls doSendEmailCode,
 * and verify checks for non-empty input before calling doVerifyEmailCode. Both network calls use
 * the passport ID of the user held by SDKManager, show loading first, and then post to the UI
 * thread to hide it and report the outcome.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;

public class EmailCodeFragment extends BaseFragment {
    /**
     * Implemented by the host that drives this step. onEmailCodeVerify is only reached after the
     * server has accepted the code.
     */
    public interface IEmailCodeFlowCallback {
        void onEmailCodeBack();
        void onEmailCodeVerify(String code);
    }

    /**
     * Null until setFlowCallback runs, and every use is null-checked. Without a host, back does
     * nothing, and a successful verify only hides the loading indicator.
     */
    private IEmailCodeFlowCallback emailCodeFlowCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view below are looked up by name string through ResourceUtils at
        // runtime instead of through generated R constants.
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_code"), container, false);

        final EditText txtCode = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_code");
        ImageView backBtn = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_email_code_back");
        TextView sendBtn = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_email_code_send");
        sendBtn.setClickable(true);
        RelativeLayout verifyBtn = (RelativeLayout) ResourceUtils.getViewByParent(view,"R.id.ug_email_btn_verify");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailCodeFlowCallback != null) {
                    emailCodeFlowCallback.onEmailCodeBack();
                }
            }
        });
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a tip and sends no request. Any non-empty text, including
                // spaces only, goes to the server unchanged.
                if (TextUtils.isEmpty(txtCode.getText().toString())) {
                    ResourceUtils.showTip(activity, "R.string.ug_email_code_tip");
                } else {
                    // getLoginedUser() is dereferenced directly, so this screen expects a
                    // logged-in user to exist whenever verify or send is tapped.
                    doVerifyEmailCode(SDKManager.getInstance().getLoginedUser().getPassportID(), txtCode.getText().toString());
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSendEmailCode(SDKManager.getInstance().getLoginedUser().getPassportID());
            }
        });

        return view;
    }

    public void setFlowCallback(IEmailCodeFlowCallback emailCodeFlowCallback) {
        this.emailCodeFlowCallback = emailCodeFlowCallback;
    }

    /**
     * Public, so a host can also trigger a send. The result only ever shows a tip or Toast and
     * never reaches the flow callback.
     */
    public void doSendEmailCode(final String passportId) {
        showLoading();
        UserApi.sendEmailCodeForReset(passportId, new IApiListener() {
            @Override
            public void onSuccess(Object result) {
                Log.d("UGSDK", "email code send success");
                // Hiding the loading indicator and showing the tip are posted with runOnUiThread,
                // which runs the Runnable at once when already on the UI thread and queues it
                // otherwise.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_email_sent");
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.d("UGSDK", "email code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The match is exact string equality. The missing-email and bad-format
                        // messages both map to the format-error tip. A message equal to that
                        // resource key is passed to showTip as is, and any other text is shown raw
                        // in a short Toast.
                        if (msg.equals("the email not exists")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                        } else if(msg.equals("email format error")){
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                        }else if(msg.equals("R.string.ug_email_format_error")){
                            ResourceUtils.showTip(activity, msg);
                        }else{
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * On success, the code the user typed is passed to onEmailCodeVerify, not the server result,
     * so the next step can reuse it. Failures use the same message mapping as sending.
     */
    private void doVerifyEmailCode(final String passportId, final String code) {
        showLoading();
        UserApi.verifyEmailCode(passportId, code, new IApiListener() {
            @Override
            public void onSuccess(Object result) {
                Log.d("UGSDK", "verify email code success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (emailCodeFlowCallback != null) {
                            emailCodeFlowCallback.onEmailCodeVerify(code);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.d("UGSDK", "verify email code failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (msg.equals("the email not exists")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                        } else if(msg.equals("email format error")){
                            ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                        }else if(msg.equals("R.string.ug_email_format_error")){
                            ResourceUtils.showTip(activity, msg);
                        }else{
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
