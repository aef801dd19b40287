/*
 * Lets a logged-in user bind a new email address to their account in two steps. The send-code
 * button requests a verification code for the typed address. The confirm button then submits the
 * logged-in user's passport ID, the new address and the code. Each request's result is moved onto
 * the UI thread, where loading is hidden and a tip or a raw toast is shown. A successful send or
 * change starts a one-second Timer that counts CD down from 60 on the send-code button and stops
 * itself at zero; stopOnlineTimeClock, also run from onDestroy, cancels it and restores the button
 * label.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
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
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * description: modify email
 */
public class ResetPassportIDFragment extends BaseFragment {
    /**
     * Holds the new email address; its text is sent as the email in both requests and is what
     * onResetPassportID receives.
     */
    private EditText txtPassportId;
    private EditText txtCode;
    private Button sendCodeBtn;

    private IResetPassportIDFlowCallback flowCallback;

    /**
     * startOnlineClock makes a new Timer, and stopOnlineTimeClock cancels it and sets it to null.
     * It is volatile because the timer thread can write it through stopOnlineTimeClock.
     */
    private volatile  Timer timer;
    /**
     * Seconds left in the countdown, reset to 60 by stopOnlineTimeClock and decremented once per
     * tick on the timer thread, so each start counts a full 60.
     */
    private int CD=60;

    /**
     * Implemented by the host to leave this screen: onResetPassportID receives the newly bound
     * address after a successful change, while this fragment calls onResetPassportIDFailed only
     * from the back button.
     */
    public interface IResetPassportIDFlowCallback {
        void onResetPassportID(String email);

        void onResetPassportIDFailed();
    }

    /**
     * May be left unset; every call site checks for null, so without it the buttons still validate
     * and send requests but nothing leaves the screen.
     */
    public void setFlowCallback(IResetPassportIDFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout and view ids are looked up by their resource-name strings, so renaming a resource
        // means updating these strings.
        View view = inflater
                .inflate(
                        ResourceUtils.getResourceID(activity,
                                "R.layout.ug_layout_reset_passport"),
                        container, false);
        txtPassportId = (EditText) ResourceUtils.getViewByParent(view,
                "R.id.ug_reset_passport_id");
        txtCode = (EditText) ResourceUtils.getViewByParent(view,
                "R.id.ug_reset_passport_code");

        sendCodeBtn = (Button) ResourceUtils.getViewByParent(view,
                "R.id.ug_reset_passport_btn_code");

        RelativeLayout confirm = (RelativeLayout) ResourceUtils.getViewByParent(
                view, "R.id.ug_reset_passport_ok");
        ImageView backImage = (ImageView) ResourceUtils.getViewByParent(view,
                "R.id.ug_reset_passport_back");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check email
                if (UGActivityHelper.checkEmpty(activity, txtPassportId, "R.string.ug_hint_username")) {
                    return;
                }

                if (UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_hint_email_code")) {
                    return;
                }
                doChangeEmail();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onResetPassportIDFailed();
                }
            }
        });
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check input
                if (UGActivityHelper.checkEmpty(activity, txtPassportId,
                        "R.string.ug_email_not_empty")) {
                    return;
                }
                doSendEmailCode();
            }
        });
        return view;
    }

    /**
     * Shows loading, then calls changeEmail with the passport ID of the logged-in user, the typed
     * address and the code; loading is hidden in both outcomes inside the UI-thread runnable.
     */
    private void doChangeEmail() {
        showLoading();
        UserApi.changeEmail(SDKManager.getInstance().getLoginedUser().getPassportID(),txtPassportId.getText().toString(),
                txtCode.getText().toString(), new IApiListener() {
                    @Override
                    public void onSuccess(Object result) {
                        Log.d("UGSDK","email change success");

                        // View updates and the host callback are posted with runOnUiThread, so
                        // they run on the main thread whichever thread delivers the result.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                // A successful change also restarts the countdown from 60, because
                                // startOnlineClock first stops any running timer.
                                startOnlineClock();
                                ResourceUtils.showTip(activity, "R.string.ug_reset_passport_success");

                                if (flowCallback != null) {
                                    // The address is read from the field again at this moment, so
                                    // the host gets whatever the field holds when the response
                                    // arrives.
                                    flowCallback.onResetPassportID(txtPassportId.getText().toString());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.d("UGSDK","email change failed. code:"+code+"; msg:"+msg);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                               // Known server messages map to tips: a used address to
                               // ug_email_has_been_used, and both "the email not exists" and
                               // "email format error" to ug_email_format_error. A message that is
                               // itself that resource name goes to showTip as is, and any other
                               // text is toasted verbatim.
                               if(msg.equals("the email address has been used")){
                                   ResourceUtils
                                           .showTip(
                                                   activity,
                                                   "R.string.ug_email_has_been_used");
                               }else if(msg.equals("the email not exists")){
                                   ResourceUtils
                                           .showTip(
                                                   activity,
                                                   "R.string.ug_email_format_error");
                               }else if(msg.equals("email format error")){
                                   ResourceUtils
                                           .showTip(
                                                   activity,
                                                   "R.string.ug_email_format_error");
                               }else if(msg.equals("R.string.ug_email_format_error")){
                                   ResourceUtils
                                           .showTip(activity,msg);
                               }else{
                                   Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                               }
                            }
                        });
                    }
                });
    }

    /**
     * Requests a code for the typed address through sendEmailCodeForRegister; on success the
     * countdown starts and ug_email_sent is shown, and on failure the same message mapping as in
     * doChangeEmail applies.
     */
    private void doSendEmailCode() {
        showLoading();
        UserApi.sendEmailCodeForRegister(txtPassportId.getText().toString(),
                new IApiListener() {
                    @Override
                    public void onSuccess(Object result) {
                        Log.d("UGSDK","email code send success");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                startOnlineClock();
                                ResourceUtils
                                        .showTip(
                                                activity,
                                                "R.string.ug_email_sent");
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.d("UGSDK","email code send failed. code:"+code+"; msg:"+msg);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if(msg.equals("the email address has been used")){
                                    ResourceUtils
                                            .showTip(
                                                    activity,
                                                    "R.string.ug_email_has_been_used");
                                }else if(msg.equals("the email not exists")){
                                    ResourceUtils
                                            .showTip(
                                                    activity,
                                                    "R.string.ug_email_format_error");
                                }else if(msg.equals("email format error")){
                                    ResourceUtils
                                            .showTip(
                                                    activity,
                                                    "R.string.ug_email_format_error");
                                }else if(msg.equals("R.string.ug_email_format_error")){
                                    ResourceUtils
                                            .showTip(activity,msg);
                                }else{
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Runs on the UI thread when called from startOnlineClock or onDestroy, and on the timer
     * thread when a tick brings the count to zero.
     */
    public void stopOnlineTimeClock() {
        // CD is reset even when no timer is running, so the next start always begins at 60.
        CD = 60;
        Log.d("UGSDK", "begin stop local timer.");
        if (timer != null) {
            try {
                // Timer.cancel stops future ticks, and when called from inside a tick it lets that
                // tick finish; nulling the field makes a second call skip this block.
                timer.cancel();
                timer.purge();
                timer=null;
                // The label is restored through the UI thread because this may run on the timer
                // thread; it is posted after the tick's own "0s" update, so the idle label is what
                // remains on the button.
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
            // A countdown still running (a second send, or the change) is stopped first.
            stopOnlineTimeClock();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Worked example: the first tick fires at once (delay 0) and turns 60 into 59,
                    // showing 59s; the next, one second later, shows 58s, and the 60th tick, about
                    // 59 seconds in, shows 0s and stops the timer.
                    if (CD > 0) {
                        CD--;
                    }
                    // CD is copied into a final local so the posted runnable shows this tick's
                    // value even if a later tick changes CD before the runnable runs.
                    final int left = CD;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeBtn.setText("已发送：" + left + "s");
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
        // Stopping here keeps ticks from posting further text updates to this fragment's button
        // after it is destroyed.
        stopOnlineTimeClock();
        super.onDestroy();
    }

}
