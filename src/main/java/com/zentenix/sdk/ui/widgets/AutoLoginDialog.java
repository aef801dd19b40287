/*
 * Shows the stored user at the top of the screen for two seconds, then closes itself and logs in
 * again with that user's saved token; a click on the switch button within that wait cancels the
 * login and hands control to the change-account listener. A shared canceld flag decides which of
 * the two wins: the click sets it, the delayed task checks it before dismissing, and the login
 * path sets it so later clicks are ignored. Each login result is posted to the UI thread before it
 * is acted on. There, success is reported to SDKManager, and failure clears the stored user and
 * falls back to account switching.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;

/**
 * Auto login dialog. Shows the stored user briefly and then logs in with its token, unless the
 * user chooses to switch account.
 */
public class AutoLoginDialog extends Dialog {
    /**
     * Kept as an Activity, not a plain Context, because onCreate needs its WindowManager to
     * measure the screen in landscape.
     */
    private Activity context;
    /**
     * May be null; then no name is shown and no login is attempted, and the dialog just closes
     * after the delay.
     */
    private UGUser user;
    private volatile boolean canceld; // set once the switch is clicked or the login has started
    private volatile boolean isChangeClicked; // login results are ignored after switching account

    private ChangeAccountListener changeAccountListener;
    private AutoLoginListener autoLoginListener;

    /**
     * Uses the caller's theme; the user must be set through setUser before the dialog is shown,
     * since onCreate and the delayed login read it.
     */
    public AutoLoginDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Uses the SDK's common dialog style, looked up by name at runtime through ResourceUtils.
     */
    public AutoLoginDialog(Activity context) {
        super(
                context,
                ResourceUtils.getResourceID(context, "R.style.ug_common_dialog"));
        this.context = context;
    }

    /**
     * Applies the common style and sets the user in one step.
     */
    public AutoLoginDialog(Activity context, UGUser user) {
        this(context);
        this.user = user;
    }

    public void setUser(UGUser user) {
        this.user = user;
    }

    public void setChangeAccountListener(ChangeAccountListener listener) {
        this.changeAccountListener = listener;
    }

    public void setAutoLoginListener(AutoLoginListener autoLoginListener) {
        this.autoLoginListener = autoLoginListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the back key cannot close it; only the timer or the switch button
        // does.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(
                ResourceUtils.getResourceID(
                        context, "R.layout.ug_layout_auto_login"));

        Window window = getWindow();
        // A transparent background and top gravity let the layout's own shape sit as a banner at
        // the top, with 20 px of padding around it.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.TOP);
        window.getDecorView().setPadding(20, 20, 20, 20);

        WindowManager.LayoutParams lp = window.getAttributes();
        // In landscape the dialog takes 60% of the screen width, for example a 1920 px wide screen
        // gives (int)(1920 * 0.6f) = 1152 px; in portrait it fills the width.
        if (GlobalConfig.getInstance().isOrientationLandscape()) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(dm);
            lp.width = (int) (dm.widthPixels * 0.6f);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // initialize and load data

        TextView loginName =
                (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_autologin_username");
        // Shows the login name when there is one; a user without a name gets a visitor or Facebook
        // label by account type, and any other type leaves the text as the layout defines it.
        if (user != null) {
            if (TextUtils.isEmpty(user.getLoginName())) {
                if (user.getAccountType() == Constants.LoginType.Visitor) {
                    loginName.setText(
                            ResourceUtils.getString(context, "R.string.ug_visitor_account"));
                } else if (user.getAccountType() == Constants.LoginType.Facebook) {
                    loginName.setText(
                            ResourceUtils.getString(context, "R.string.ug_facebook_account"));
                }
            } else {
                loginName.setText(user.getLoginName());
            }
        }
        LinearLayout btnSwitch =
                (LinearLayout) ResourceUtils.getViewByWindow(window, ("R.id.ug_login_switch"));
        btnSwitch.setEnabled(true);
        btnSwitch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Once the login has begun, or a switch was already handled, further
                        // clicks do nothing.
                        if (canceld) {
                            Log.d(
                                    "UGSDK",
                                    "sdk auto login ignore switch account click. canceled now");
                            return;
                        }

                        // The dialog closes even with no listener set; in that case neither flag
                        // is set, so the delayed task still runs and the login goes ahead.
                        dismiss();
                        if (changeAccountListener != null) {
                            // Setting canceld here stops the pending delayed task from dismissing
                            // and logging in; isChangeClicked makes any login result that still
                            // arrives be dropped.
                            canceld = true;
                            isChangeClicked = true;
                            changeAccountListener.onChangeAccount();
                        }
                    }
                });

        // Reset on each create so a flag left from an earlier showing does not drop this login's
        // result.
        isChangeClicked = false;
        // Schedules the delayed close-and-login as soon as the content is ready.
        reqLogin();

        window.setWindowAnimations(
                ResourceUtils.getResourceID(context, "R.style.ug_anim_auto_login"));
    }

    /**
     * Run when the player wants another account: on a switch click, after a failed auto login, or
     * when the login request cannot be made.
     */
    public interface ChangeAccountListener {
        void onChangeAccount();
    }

    /**
     * Neither method is called when the player switched account first or when the request threw.
     */
    public interface AutoLoginListener {
        void onAutoLoginSuccess(); // invoke this event when auto login success in dialog

        void onAutoLoginFailed(); // invoke this even when auto login failed in dialog
    }

    /**
     * Waits out the display time, then logs in with the stored token unless a switch click got
     * there first.
     */
    private void reqLogin() {
        // delay auto close for user reading
        if (user == null) {
            dismissDialog(null);
            return;
        }
        dismissDialog(
                new DismissCallback() {
                    @Override
                    public void onDismiss() {
                        try {
                            // Marks the dialog as committed before the request, so the switch
                            // button is ignored from now on.
                            canceld = true;

                            // Sends the stored account type, uid and token together with this
                            // device's ID and a Firebase token tied to the uid.
                            UserApi.tokenLogin(
                                    user.getAccountType(),
                                    user.getUid(),
                                    user.getToken(),
                                    DeviceUtils.getDeviceID(context),
                                    DeviceUtils.getFirebaseToken(context, user.getUid()),
                                    new IApiListener<UGUser>() {
                                        @Override
                                        public void onSuccess(final UGUser data) {
                                            // Both outcomes move to the UI thread before touching
                                            // SDK state, showing tips or calling listeners.
                                            ResourceUtils.runOnUIThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Drops the result if the player had chosen to
                                                            // switch account.
                                                            if (isChangeClicked) {
                                                                Log.d(
                                                                        "UGSDK",
                                                                        "auto login failed. just"
                                                                                + " ignored because"
                                                                                + " change"
                                                                                + " account"
                                                                                + " clicked ");
                                                                return;
                                                            }

                                                            // The account type comes from the stored user, while
                                                            // data is the user returned by the login call.
                                                            SDKManager.getInstance()
                                                                    .onLoginSuccess(
                                                                            user
                                                                                    .getAccountType(),
                                                                            data);
                                                            if (autoLoginListener != null) {
                                                                autoLoginListener
                                                                        .onAutoLoginSuccess();
                                                            }
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onFailed(int code, final String msg) {
                                            Log.d(
                                                    "UGSDK",
                                                    "email code send failed. code:"
                                                            + code
                                                            + "; msg:"
                                                            + msg);
                                            ResourceUtils.runOnUIThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (isChangeClicked) {
                                                                Log.d(
                                                                        "UGSDK",
                                                                        "auto login failed. just"
                                                                                + " ignored because"
                                                                                + " change"
                                                                                + " account"
                                                                                + " clicked ");
                                                                return;
                                                            }

                                                            // Compares the message text exactly; only this
                                                            // string gets the banned tip, and any other failure
                                                            // gets the generic one.
                                                            if (msg.equals(
                                                                    "the user now is banned")) {
                                                                ResourceUtils.showTip(
                                                                        context,
                                                                        "R.string.ug_login_banned");
                                                            } else {
                                                                ResourceUtils.showTip(
                                                                        context,
                                                                        "R.string.ug_autologin_failed");
                                                            }
                                                            // Deletes the stored user, then runs the
                                                            // change-account listener before the failure
                                                            // listener, so the fallback login is started first.
                                                            UserStore.getInstance()
                                                                    .deleteLoginedUser();
                                                            if (changeAccountListener != null) {
                                                                changeAccountListener
                                                                        .onChangeAccount();
                                                            }

                                                            if (autoLoginListener != null) {
                                                                autoLoginListener
                                                                        .onAutoLoginFailed();
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        } catch (Exception e) {
                            // If building or sending the request throws, the player is sent
                            // straight to account switching and no auto-login failure is reported.
                            e.printStackTrace();
                            if (changeAccountListener != null) {
                                changeAccountListener.onChangeAccount();
                            }
                        }
                    }
                });
    }

    /**
     * Dismiss dialog, but make sure the dialog is displayed exact time.
     */
    private void dismissDialog(DismissCallback callback) {
        // Handler() binds to the looper of the calling thread, here the UI thread via onCreate, so
        // the task runs there 2000 ms later.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A switch click during the wait sets canceld, so the task neither
                                // dismisses nor calls back, and no login is started.
                                if (canceld) {
                                    return;
                                }

                                try {
                                    // dismiss dialog after 2s
                                    dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The callback runs in finally, so a failed dismiss still lets
                                    // the login go ahead.
                                    if (callback != null) {
                                        callback.onDismiss();
                                    }
                                }
                            }
                        },
                        2000);
    }

    /**
     * Called once the display time has passed and the dialog has been asked to close.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
