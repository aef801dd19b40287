/*
 * Password-reset form: the user enters an email, requests a code, and types the code plus the new
 * password twice. The collected values are handed to the flow callback; this fragment calls no
 * reset API itself. The send button triggers doSendEmailCode, which on success starts a one-second
 * Timer that counts CD down and rewrites the button label until it reaches zero.
 * stopOnlineTimeClock cancels that timer, resets CD and restores the label. It runs before each
 * new countdown, at the end of a countdown, and in onDestroy. Ticks run on the Timer's own thread,
 * so label changes are posted with runOnUiThread.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordFragment extends BaseFragment {
    public interface IFindPasswordFlowCallback {
        void onFindPasswordGoBack();
        void onFindPasswordGotoRegister();
        /**
         * Receives the three values exactly as typed. The email and code have not been checked
         * against the server at this point.
         */
        void onFindPasswordContinue(String email, String password, String code);
    }

    private IFindPasswordFlowCallback flowCallback;
    
    private EditText txtEmail;
    private EditText txtCode;
    private EditText txtPassword;
    private EditText txtPassword2;
    private Button sendCodeBtn;
    private boolean eyeStatus = false;
    private boolean eyeStatus2 = false;


    public void setFlowCallback(IFindPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_find_password"), container, false);

        txtEmail = (EditText)ResourceUtils.getViewByParent(view,"R.id.ug_find_email");
        txtCode = (EditText)ResourceUtils.getViewByParent(view, "R.id.ug_email_find_code");
        sendCodeBtn = (Button)ResourceUtils.getViewByParent(view, "R.id.ug_email_find_btn_code");
        txtPassword = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_find_password");
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2 = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_find_password2");
        txtPassword2.setTypeface(Typeface.DEFAULT);
        ImageView backBtn = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_find_goto_register");
        backBtn.setClickable(true);
        RelativeLayout okBtn = (RelativeLayout) ResourceUtils.getViewByParent(view,"R.id.ug_find_btn_ok");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordGoBack();
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order email, code, password, confirmation, then match. The
                // first failure shows its message and returns, so the callback fires only when all
                // five pass.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                if (TextUtils.isEmpty(txtCode.getText().toString())) {
                    ResourceUtils.showTip(activity, "R.string.ug_email_code_tip");
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_password_not_empty")) {
                    return;
                }
                // The comparison is exact and case-sensitive. A mismatch uses a Toast with the
                // resolved string instead of showTip.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (flowCallback != null) {

                    flowCallback.onFindPasswordContinue(txtEmail.getText().toString(), txtPassword.getText().toString(), txtCode.getText().toString());
                }
            }
        });
        // Sending only needs the email. The button is not disabled during a countdown, so another
        // successful send restarts it from 60 through startOnlineClock.
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                doSendEmailCode();
            }
        });

        UGActivityHelper.setTextLabelClick(activity, txtPassword);
        UGActivityHelper.setTextLabelClick(activity, txtPassword2);

        return view;
    }

    private void doSendEmailCode() {
        showLoading();
        UserApi.sendEmailCodeForReset(txtEmail.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object result) {
                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The countdown starts only after the server confirms the send. A failed
                        // send leaves the button label unchanged.
                        startOnlineClock();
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
                        // Exact string matches: both known server messages map to the format-error
                        // tip, a message equal to the resource key goes to showTip as is, and
                        // anything else is shown raw in a Toast.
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
     * Seconds left in the countdown. It is 60 at rest and is set back to 60 by every
     * stopOnlineTimeClock call, from either the UI thread or the Timer thread.
     */
    private int CD = 60;
    /**
     * volatile so that a null or new Timer written on one thread, for example the Timer thread
     * ending its own countdown, is seen by the next start or stop on another thread.
     */
    private volatile Timer timer;
    /**
     * With no timer running, only CD is reset and the label is left as it is. Otherwise the timer
     * is cancelled and dropped, and the label reset is posted to the UI thread.
     */
    public void stopOnlineTimeClock() {
        CD = 60;
        Log.d("UGSDK", "begin stop local timer.");
        if (timer != null) {
            try {
                // cancel may be called from inside the running TimerTask, which is how a finished
                // countdown ends itself. purge removes cancelled tasks from the timer queue.
                timer.cancel();
                timer.purge();
                timer = null;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeBtn.setText("发送验证码");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void startOnlineClock() {
        Log.d("UGSDK", "begin start local timer to check online time.");
        try {
            // A countdown still running (the code was sent again) is stopped first.
            stopOnlineTimeClock();
            timer = new Timer();
            // Fixed-delay schedule with no initial delay. With CD at 60, the first tick shows 59s
            // at once, and each later tick about a second apart lowers it by one. The tick that
            // shows 0s then calls stopOnlineTimeClock, which resets CD to 60 and restores the
            // label.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (CD > 0) {
                        CD--;
                    }
                    // Copied into a final local because the Runnable runs later on the UI thread,
                    // and CD may change or be reset before then.
                    final int left = CD;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeBtn.setText(ResourceUtils.getString(activity, "R.string.ug_find_btn_txt") + ":" + left + "s");
                        }
                    });
                    if (CD <= 0) {
                        stopOnlineTimeClock();
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Stops the timer before the fragment is destroyed, so no further ticks post label updates
        // to its button.
        stopOnlineTimeClock();
        super.onDestroy();
    }
}
