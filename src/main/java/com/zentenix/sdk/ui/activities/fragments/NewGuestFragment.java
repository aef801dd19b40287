/*
 * Shows the logged-in user's uid, display name and avatar, and lets a guest start over with a
 * brand-new guest account. onCreateView binds the views, fills them through initUserCenterTitle,
 * and wires three clicks. The back icon hands control to the INewGuestFlowCallback, and the copy
 * icon puts the shown uid on the clipboard. Confirm, once the user has typed OK, calls
 * doVisitorLogin with the uid from GUtils.genNewUID. doVisitorLogin sends a Visitor platform login
 * and, on the UI thread, either finishes the activity and reports the new user to UGLoginManager
 * and SDKManager, or shows a tip and reports the failure.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * Every resource lookup, tip and the login call go through the activity field inherited from
 * BaseFragment, so that field has to be set before onCreateView runs.
 */
public class NewGuestFragment extends BaseFragment {

    /**
     * Confirm area whose click starts the new-guest flow; initUserCenterTitle makes it visible for
     * Visitor accounts and hides it for the six provider types it checks.
     */
    private RelativeLayout ug_new_guest_confirm;
    /**
     * Input area holding ed_ok, shown or hidden together with ug_new_guest_confirm.
     */
    private RelativeLayout ug_new_guest_input;
    /**
     * Text the user types; only an upper-cased value of "OK" lets the confirm click go further.
     */
    private EditText ed_ok;
    /**
     * Receives the provider tip text for the provider account types; for Visitor it keeps the
     * layout's text.
     */
    private TextView ug_new_guest_tip;
    /**
     * Null until setFlowCallback runs; the back click then does nothing.
     */
    private NewGuestFragment.INewGuestFlowCallback flowCallback;
    private TextView tv_user_id;
    private TextView tv_display_name;
    private ImageView iv_login_avatar;

    /**
     * Can be called before or after the view exists, because the field is read only when the back
     * icon is clicked.
     */
    public void setFlowCallback(NewGuestFragment.INewGuestFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up by resource name strings through ResourceUtils, and all of them must
        // be assigned before initUserCenterTitle writes to them.
        View rootView = inflater.inflate(ResourceUtils.getResourceID(this.activity, "R.layout.ug_layout_new_guest"), container, false);
        // Shows the logged-in uid and is also the source of the copy button's clipboard text.
        tv_user_id = rootView.findViewById(ResourceUtils.getResourceID(this.activity, "R.id.ug_new_guest_id"));
        tv_display_name = rootView.findViewById(ResourceUtils.getResourceID(this.activity, "R.id.ug_new_guest_display_name"));
        iv_login_avatar = rootView.findViewById(ResourceUtils.getResourceID(this.activity, "R.id.ug_new_guest_login_avatar"));
        ed_ok = rootView.findViewById(ResourceUtils.getResourceID(this.activity, "R.id.ug_new_guest_ed"));
        ug_new_guest_tip = rootView.findViewById(ResourceUtils.getResourceID(this.activity, "R.id.ug_new_guest_tip"));
        ug_new_guest_confirm = (RelativeLayout) ResourceUtils.getViewByParent(rootView, "R.id.ug_new_guest_confirm");
        ug_new_guest_input = (RelativeLayout) ResourceUtils.getViewByParent(rootView, "R.id.ug_new_guest_input");
        // Runs after every view above is found; moving it earlier would dereference views that are
        // still null.
        initUserCenterTitle();

        ImageView ug_layout_new_guest_back = (ImageView) ResourceUtils.getViewByParent(rootView, "R.id.ug_layout_new_guest_back");
        ug_layout_new_guest_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is left to the host; without a callback the click is ignored.
                if (flowCallback != null) {
                    flowCallback.onNewGuestBack();
                }
            }
        });
        ug_new_guest_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is upper-cased before comparing, so "ok", "Ok" and "OK" pass, while "
                // ok" with spaces or any other text does nothing and shows no tip.
                if ("OK".equals(ed_ok.getText().toString().toUpperCase())) {
                    // Accounts of type 4, 3, 2 or 6 only get a tip naming their provider. Every
                    // other type, including guest (1), and no logged-in user go on to create a new
                    // guest.
                    UGUser user = SDKManager.getInstance().getLoginedUser();
                    // The user is read fresh at click time, not taken from when the view was
                    // built; for Facebook the shared create-tip format string is filled with
                    // "Facebook" and shown as a tip, and no login request is sent.
                    if (user != null && user.getAccountType() == Constants.LoginType.Facebook) {
                        // 当前绑定的账号type 是 facebook
                        String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Facebook");
                        ResourceUtils.showTip(activity, tipStr);
                    } else if (user != null && user.getAccountType() == Constants.LoginType.Google) {
                        // 当前绑定的账号type 是 google
                        String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Google");
                        ResourceUtils.showTip(activity, tipStr);
                    } else if (user != null && user.getAccountType() == Constants.LoginType.Email) {
                        // 当前绑定的账号type 是 email
                        String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Email");
                        ResourceUtils.showTip(activity, tipStr);
                    } else if (user != null && user.getAccountType() == Constants.LoginType.TikTok) {
                        // 当前绑定的账号type 是 tt
                        String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "TikTok");
                        ResourceUtils.showTip(activity, tipStr);
                    } else {
                        // 新建一个新的访客账号
                        NewGuestFragment.this.doVisitorLogin(activity, GUtils.genNewUID(activity));
                    }
                }
            }
        });
        ImageView ug_new_guest_copy = (ImageView) ResourceUtils.getViewByParent(rootView, "R.id.ug_new_guest_copy");
        // Copies whatever tv_user_id currently shows: the logged-in uid, or the layout's own text
        // when no user was logged in at view creation. The clip label is the fixed string "Label".
        ug_new_guest_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建一个ClipboardManager对象
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                // 创建一个ClipData对象，并将文本内容添加到它里面
                ClipData clip = ClipData.newPlainText("Label", tv_user_id.getText());

                // 将ClipData对象设置到剪贴板中
                clipboard.setPrimaryClip(clip);

                // 显示一个Toast提示用户已复制文本
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");

            }
        });
        return rootView;
    }

    // 刷新 title ui 信息
    private void initUserCenterTitle() {
        // Does nothing when no user is logged in, leaving every view as the layout defines it.
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {

            tv_user_id.setText(user.getUid());
            String nickName = user.getLoginName();
            if (TextUtils.isEmpty(nickName)) {
                // An empty or null login name falls back to the localized visitor label.
                nickName = ResourceUtils.getString(this.activity, "R.string.ug_visitor_account");
            }
            // Names longer than 16 characters are cut: a 20-character name shows its first 16
            // characters plus "..", 18 characters in all, while 16 or fewer show unchanged.
            if (nickName.length() > 16) {
                tv_display_name.setText(nickName.substring(0, 16) + "..");
            }else{
                tv_display_name.setText(nickName);
            }

            // Only Visitor accounts get the input and confirm areas made visible; the six provider
            // branches hide both and set the tip, and any other account type leaves visibility and
            // tip as the layout defines them.
            if (user.getAccountType() == Constants.LoginType.Visitor) {
                // guest
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_guest"));
                // 再次显示 input 下面的这些
                ug_new_guest_input.setVisibility(View.VISIBLE);
                ug_new_guest_confirm.setVisibility(View.VISIBLE);
            } else if (user.getAccountType() == Constants.LoginType.Google) {
                // google
                String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Google");
                // The create-tip resource is a format pattern, filled here with the provider name
                // "Google" and shown inline instead of as a popup tip.
                ug_new_guest_tip.setText(tipStr);
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_google"));
                // 隐藏 input 下面的这些
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            } else if (user.getAccountType() == Constants.LoginType.Facebook) {
                // fb
                String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Facebook");
                ug_new_guest_tip.setText(tipStr);
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_fb"));
                // 隐藏 input 下面的这些
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            } else if (user.getAccountType() == Constants.LoginType.TikTok) {
                // tt
                String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "TikTok");
                ug_new_guest_tip.setText(tipStr);
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_tt"));
                // 隐藏 input 下面的这些
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            } else if (user.getAccountType() == Constants.LoginType.Email) {
                // email
                String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Email");
                ug_new_guest_tip.setText(tipStr);
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_tt"));
                // 隐藏 input 下面的这些
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            } else if (user.getAccountType() == Constants.LoginType.VK) {
                // vk
                String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "VK");
                ug_new_guest_tip.setText(tipStr);
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_vk"));
                // 隐藏 input 下面的这些
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            } else if (user.getAccountType() == Constants.LoginType.Yandex) {
                // Yandex
                String tipStr = String.format(ResourceUtils.getString(activity, "R.string.ug_new_guest_create_tip"), "Yandex");
                ug_new_guest_tip.setText(tipStr);
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_yandex"));
                // 隐藏 input 下面的这些
                ug_new_guest_input.setVisibility(View.GONE);
                ug_new_guest_confirm.setVisibility(View.GONE);
            }

            // Runs after the account-type branch and so overrides it: a non-empty passport id
            // replaces the avatar with the email-user icon and the display name with the passport
            // id, whatever the account type.
            String passportId = user.getPassportID();
            if (passportId.length() > 0) {
                // email
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(this.activity, "R.drawable.ug_icon_email_user"));
                // Same 16-character cut as the name: a 25-character passport id shows its first 16
                // characters plus "..".
                if (passportId.length() > 16) {
                    tv_display_name.setText(passportId.substring(0, 16) + "..");
                }else{
                    tv_display_name.setText(passportId);
                }
            }
        }
    }

    /**
     * 直接用自己的新id进行登录
     *
     * @param activity
     */
    private void doVisitorLogin(final BaseFragmentActivity activity, String uid) {
        // Shows the loading indicator before the request; both listener paths hide it again.
        activity.showLoading();
        // Logs in as Visitor with the given uid, two null arguments, the device id,
        // DeviceUtils.gaId and a Firebase token fetched for that same uid.
        UserApi.platformLogin(
                Constants.LoginType.Visitor,
                uid,
                null,
                null,
                DeviceUtils.getDeviceID(activity),
                DeviceUtils.gaId,
                DeviceUtils.getFirebaseToken(activity, uid),
                new IApiListener<UGUser>() {
                    // 登录成功
                    @Override
                    public void onSuccess(final UGUser data) {
                        // Work is posted with runOnUiThread so views and the activity are touched
                        // on the main thread, whichever thread delivers the result.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                // The activity is asked to finish before the managers are
                                // notified, so their listeners run after this screen has been told
                                // to close.
                                activity.finish();
                                // UGLoginManager is told the login type was Visitor, while
                                // SDKManager gets the type carried by the returned user.
                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Visitor, data);
                                SDKManager.getInstance().onLoginSuccess(data.getAccountType(), data);
                            }
                        });
                    }

                    // 登录失败
                    @Override
                    public void onFailed(final int code, final String msg) {
                        // The server code and message are logged before any UI work.
                        Log.e("UGSDK", "visitor login failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                // Only R_CODE_FAIL is treated as carrying a readable server
                                // message. The exact text "the user now is banned" becomes the
                                // localized banned tip, and any other message is shown as is.
                                // Every other code gets the generic login-failed tip.
                                if (code == ApiRequest.R_CODE_FAIL) {
                                    if (msg.equals("the user now is banned")) {
                                        ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                                    } else {
                                        ResourceUtils.showTip(activity, msg);
                                    }
                                } else {
                                    ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                }
                                // The failure is reported with Visitor as the type and the fixed
                                // value 1, not with the code received above.
                                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Visitor, 1, msg);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Implemented by the host to handle the back icon; the fragment does no navigation of its own.
     */
    public interface INewGuestFlowCallback {
        void onNewGuestBack();
    }
}
