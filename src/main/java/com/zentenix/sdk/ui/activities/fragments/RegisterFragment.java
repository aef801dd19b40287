/*
 * Runs an email registration form where the user enters an address, a verification code and the
 * password twice. The send-code button asks UserApi to email a code and, on success, starts a
 * one-second Timer that counts CD down from 60 on the button, blocking resends until the countdown
 * ends. The continue button checks the fields in order and hands email, password and code to
 * IRegisterFlowCallback; no account is created here. setTitle, setButtonText and setUserIdText may
 * run before or after onCreateView: their values are kept in fields and applied when the views are
 * built, or applied at once if the views already exist. onDestroy stops any running countdown.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;
import com.zentenix.sdk.ui.widgets.ProtocolDialogNew;

import java.util.Timer;
import java.util.TimerTask;

/**
 desc   : 注册页面
 */
public class RegisterFragment extends BaseFragment {
    /**
     * Holds the email address: its text is what the code request sends and what onGotoEmailVerify
     * receives as email.
     */
    private EditText txtName;

    private EditText txtPassword;

    private EditText txtPassword2;

    /**
     * Verification code typed by the user; it is only checked for emptiness here.
     */
    private EditText txtCode;

    /**
     * Send-code button whose text also shows the remaining seconds while a countdown runs.
     */
    private Button sendCodeBtn;

    private String userIdText;

    private ImageView backEmailView;

    private RelativeLayout continueButton;

    /**
     * Set by setButtonText; onCreateView applies it only when non-empty, otherwise the layout text
     * stays.
     */
    private String buttonTxt;

    private TextView continueButtonText;

    /**
     * Null until setFlowCallback runs; with no callback, the back icon and a fully valid continue
     * click do nothing.
     */
    private IRegisterFlowCallback registerFlowCallback;

    private String backTxt;

    private TextView titleView;

    /**
     * Set by setTitle; onCreateView applies it only when non-empty.
     */
    private String title;

    /**
     * User-info panel, hidden in onCreateView unless showUserInfo is set.
     */
    private RelativeLayout userInfoView;
    private TextView tv_user_id;
    private TextView tv_display_name;
    private ImageView iv_login_avatar;

    // 定时器可以间隔一段时间去执行一段逻辑. startOnlineClock makes it; null while no countdown runs.
    private volatile Timer timer;

    // 验证码 CD 时间
    private int CD = 60;

    private boolean eyeStatus = false;

    private boolean eyeStatus2 = false;

    /**
     * Set to true only by setUserIdText; decides whether onCreateView shows and fills the
     * user-info panel.
     */
    private boolean showUserInfo = false;

    /**
     * Only stores the reference; it is read at click time, so calling this after view creation
     * works.
     */
    public void setFlowCallback(IRegisterFlowCallback registerFlowCallback) {
        this.registerFlowCallback = registerFlowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container 是传入本 Fragment 的 父容器
        View v = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_register"), container, false);

        // The user-info views are looked up before the showUserInfo check, because
        // initUserCenterTitle writes to them.
        userInfoView = (RelativeLayout) ResourceUtils.getViewByParent(v, "R.id.ug_register_user_info");
        tv_user_id  = (TextView) ResourceUtils.getViewByParent(v, "R.id.ug_user_register_id");
        tv_display_name = (TextView) ResourceUtils.getViewByParent(v, "R.id.ug_user_register_display_name");
        iv_login_avatar = (ImageView) ResourceUtils.getViewByParent(v, "R.id.ug_user_register_login_avatar");

        if (!showUserInfo) {
            userInfoView.setVisibility(View.GONE);
        } else{
            initUserCenterTitle();
        }

        txtName = (EditText) ResourceUtils.getViewByParent(v, "R.id.ug_email_signup_username");

        txtCode = (EditText) ResourceUtils.getViewByParent(v, "R.id.ug_email_register_code");
        sendCodeBtn = (Button) ResourceUtils.getViewByParent(v, "R.id.ug_email_register_btn_code");

        txtPassword = (EditText) ResourceUtils.getViewByParent(v, "R.id.ug_email_signup_password");
        txtPassword.setTypeface(Typeface.DEFAULT); // 用原来的字体 不要用Type.Mono

        txtPassword2 = (EditText) ResourceUtils.getViewByParent(v, "R.id.ug_email_signup_password2");
        txtPassword2.setTypeface(Typeface.DEFAULT); // 用原来的字体 不要用Type.Mono

        titleView = (TextView) ResourceUtils.getViewByParent(v, "R.id.ug_email_reg_title");
        // An empty or null title keeps the layout's own title text.
        if (!TextUtils.isEmpty(title)) {
            // 调用 set 方法以后会存储传进去的字符串， 在这里读取进去
            titleView.setText(title);
        }
        backEmailView = (ImageView) ResourceUtils.getViewByParent(v, "R.id.ug_email_goto_login");
        backEmailView.setClickable(true);

        continueButton = (RelativeLayout) ResourceUtils.getViewByParent(v, "R.id.ug_email_btn_signup");
        continueButtonText = (TextView) ResourceUtils.getViewByParent(v, "R.id.ug_email_btn_signup_text");
        if (!TextUtils.isEmpty(buttonTxt)) {
            continueButtonText.setText(buttonTxt);
        }
        // Tapping this area opens the privacy and user protocol dialog; it does not change the
        // form.
        RelativeLayout text_btn = (RelativeLayout) ResourceUtils.getViewByParent(v, "R.id.ug_email_btn_register_text");
        text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProtocol(activity);
            }
        });

        // 发送验证码
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UGActivityHelper.checkEmpty returning true stops the click, so no code is
                // requested without an email.
                if (UGActivityHelper.checkEmpty(activity, txtName, "R.string.ug_email_not_empty")) {
                    return;
                }
                // CD equals 60 only while no countdown is running: stopOnlineTimeClock resets it
                // and the first timer tick lowers it to 59. Clicks during a countdown are ignored
                // without a tip.
                if (CD == 60) {
                    doSendEmailCode();
                }
            }
        });

        // 返回邮箱登录
        backEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registerFlowCallback != null) {
                    registerFlowCallback.onGotoEmailLogin();
                }
            }
        });

        // Checks stop at the first failure, in this order: email, code, first password, second
        // password, then equality. Only the mismatch uses a Toast; the others use tips.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 用户没有输入账号密码的时候弹出提示信息
                if (UGActivityHelper.checkEmpty(activity, txtName, "R.string.ug_email_not_empty")) {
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
                // Comparison is exact and case-sensitive, so "abc" and "ABC" count as different
                // passwords.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the callback receives the data; the registration step itself is left to the
                // host.
                if (registerFlowCallback != null) {
                    registerFlowCallback.onGotoEmailVerify(txtName.getText().toString(), txtPassword.getText().toString(), txtCode.getText().toString());
                }

            }
        });
        UGActivityHelper.setTextLabelClick(activity, txtPassword);
        UGActivityHelper.setTextLabelClick(activity, txtPassword2);
        return v;
    }

    // 刷新 title ui 信息
    private void initUserCenterTitle() {
        // Made visible first, because onCreateView hid the panel if setUserIdText had not been
        // called yet.
        userInfoView.setVisibility(View.VISIBLE);
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // With no logged-in user the panel is still shown, but its fields keep their layout text.
        if (user != null) {
            tv_user_id.setText(user.getUid());
            String nickName = user.getLoginName();
            if (TextUtils.isEmpty(nickName)) {
                nickName = ResourceUtils.getString(this.activity, "R.string.ug_visitor_account");
            }
            // Here the name limit is 26 characters: a 30-character name shows 26 characters plus
            // "..", while the passport id below is still cut at 16.
            if (nickName.length() > 26) {
                tv_display_name.setText(nickName.substring(0, 26) + "..");
            }else{
                tv_display_name.setText(nickName);
            }
            if (user.getAccountType() == Constants.LoginType.Visitor) {
                // guest
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_guest"));
            } else if (user.getAccountType() == Constants.LoginType.Google) {
                // google
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_google"));
            } else if (user.getAccountType() == Constants.LoginType.Facebook) {
                // fb
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_fb"));
            } else if (user.getAccountType() == Constants.LoginType.TikTok) {
                // tt
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_tt"));
            } else if (user.getAccountType() == Constants.LoginType.Email) {
                // email
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_email_user"));
            } else if (user.getAccountType() == Constants.LoginType.VK) {
                // vk
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_vk"));
            } else if (user.getAccountType() == Constants.LoginType.Yandex) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_yandex"));
            }
            // Checked after the account type, so a non-empty passport id always ends with the
            // email-user icon and the passport id as display name.
            String passportId = user.getPassportID();
            if (passportId.length() > 0) {
                // email
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_email_user"));
                if (passportId.length() > 16) {
                    tv_display_name.setText(passportId.substring(0, 16) + "..");
                }else{
                    tv_display_name.setText(passportId);
                }
            }
        }
    }

    private void showProtocol(final Activity activity) {
        // Both URLs are read from GlobalConfig each time the dialog opens.
        String privacyProtocolUrl = GlobalConfig.getInstance().getPrivacyProtocolUrl();
        String userProtocolUrl = GlobalConfig.getInstance().getUserProtocolUrl();
        // onAgreed has an empty body, so agreeing triggers no action in this fragment.
        ProtocolDialogNew.showDialog(this.activity, privacyProtocolUrl, userProtocolUrl, new ProtocolDialogNew.IProtocolListener() {
            @Override
            public void onAgreed() {

            }

        });
    }

    /**
     * Stores the title so onCreateView can apply it when the view does not exist yet.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            // 视图已创建时直接刷新 titleView
            titleView.setText(title);
        }
    }

    /**
     * Stores the text for onCreateView and updates the label at once if it already exists.
     */
    public void setButtonText(String text) {
        this.buttonTxt = text;
        if (continueButtonText != null) {
            continueButtonText.setText(text);
        }
    }

    /**
     * Takes no argument; it turns on the user-info panel, which then shows the logged-in user's
     * uid, name and avatar.
     */
    public void setUserIdText() {
        this.showUserInfo = true;
        // 视图已创建时直接刷新用户信息
        if (userInfoView != null) {
            initUserCenterTitle();
        }
    }

    public void setBackText(String text) {
        this.backTxt = text;
    }

    /**
     * 发送邮件验证码
     */
    private void doSendEmailCode() {
        // 发送之前显示加载圈
        showLoading();
        // The address is read from txtName at send time; the loading indicator shown before is
        // hidden on both outcomes.
        UserApi.sendEmailCodeForRegister(txtName.getText().toString(), new IApiListener() {

            @Override
            public void onSuccess(Object data) {

                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown starts only after a successful send, so a failed request
                        // leaves CD at 60 and the button ready for another try.
                        startOnlineClock();
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_email_sent");
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {

                Log.d("UGSDK", "email code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Two known server messages map to localized tips: "the email address has
                        // been used" and "email format error". A message equal to the resource
                        // name "R.string.ug_email_format_error" goes to showTip as is, and
                        // anything else is shown raw in a Toast.
                        if (msg.equals("the email address has been used")) {
                            ResourceUtils.showTip(activity, "R.string.ug_email_has_been_used");
                        } else {
                            if (msg.equals("email format error")) {
                                ResourceUtils.showTip(activity, "R.string.ug_email_format_error");
                            } else {
                                if (msg.equals("R.string.ug_email_format_error")) {
                                    ResourceUtils.showTip(activity, msg);
                                } else {
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Public so the host can end a countdown. CD is reset to 60 even when no timer exists, which
     * lets the send button request again.
     */
    public void stopOnlineTimeClock() {
        CD = 60;
        Log.d("UGSDK", "begin stop local timer.");
        if (null != timer) {
            try {
                timer.cancel();    // 中断timer
                timer.purge();    // 清除任务队列中已取消的任务
                // Cleared here so a second stop, such as the one in onDestroy after a countdown
                // has ended, skips the cancel.
                timer = null;
                // Restores the plain button label, removing the remaining-seconds suffix.
                sendCodeBtn.setText(ResourceUtils.getString(activity,"R.string.ug_find_btn_txt"));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    // 在线验证码秒数更新 CD
    private void startOnlineClock() {
        Log.d("UGSDK", "begin start local timer to check online time.");
        try {
            // A running countdown (a second send succeeded) is stopped first. A new Timer is made
            // each time, since stopOnlineTimeClock cancels and drops the previous one.
            stopOnlineTimeClock();
            timer = new Timer();
            // schedule 周期性执行指定 task
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // UI 更新代码需要放在主线程中执行
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The guard keeps CD from going below 0.
                            if (CD > 0) {
                                CD--;
                            }
                            // This code already runs on the main thread, so this update runs at
                            // once, before the CD check below.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 时间文本显示 剩余 xx s
                                    sendCodeBtn.setText(ResourceUtils.getString(activity,"R.string.ug_find_btn_txt") + ":" + CD + "s");
                                }
                            });
                            // With CD at 60, the first tick shows ":59s". The 60th tick reaches 0,
                            // shows ":0s", and then stops the timer, which puts back the plain
                            // label and sets CD to 60.
                            if (CD <= 0) {
                                // 倒计时结束再次响应 点击 重发
                                // 停止本 timer
                                stopOnlineTimeClock();
                            }
                        }
                    });
                }
                // schedule(task对象, 执行开始前时间ms, 正式执行循环机制ms)
                // 立即开始 以后每 1s 执行一次
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before the fragment is destroyed, so no further tick updates its
        // button.
        stopOnlineTimeClock();
        super.onDestroy();
    }

    /**
     * Host-side navigation: onGotoEmailLogin comes from the back icon, and onGotoEmailVerify
     * receives the email, password and code once every check has passed.
     */
    public interface IRegisterFlowCallback {
        void onGotoEmailLogin();

        void onGotoEmailVerify(String email, String password, String code);
    }

}
