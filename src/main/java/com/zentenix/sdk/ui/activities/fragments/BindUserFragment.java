/*
 * Builds the account-binding screen, with one button per social channel shown only when the config
 * enables that channel. A tap passes the channel's login type to UGLoginManager.bindUser, with
 * this fragment as the result listener. Results arrive through onBindSuccess and onBindFailed and
 * go on to the host's flow callback, as do the back and email actions. While no flow callback is
 * set, taps on back and email and all bind results are dropped without notice.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ApkHelper;
import com.zentenix.sdk.common.utils.Arrays;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.login.IBindResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragment;

/**
 * Binds the logged-in account to a social account (one button a channel the config opens) or to
 * an email.
 */
public class BindUserFragment extends BaseFragment implements IBindResultListener {

    /**
     * Implemented by the host: back, switching to email binding, and the outcome of a social bind.
     */
    public interface IUserBindFlowCallback {
        void onBindUserBack();

        void onBindGotoEmail();

        void onThirdBindSuccess(UGUser user);

        void onThirdBindFailed(String msg);
    }

    private IUserBindFlowCallback flowCallback;

    public void setFlowCallback(IUserBindFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_bind_user"), container, false);

        // The components may not be registered yet, e.g. after an auto-login.
        UGLoginManager.getInstance().init(activity);

        ImageView imgBack = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_bind_user_back");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onBindUserBack();
                }
            }
        });

        setBindButton(view, "R.id.ug_bind_user_google", Constants.LoginType.Google, GlobalConfig.getInstance().isGoogleLoginOpen());
        setBindButton(view, "R.id.ug_bind_user_facebook", Constants.LoginType.Facebook, GlobalConfig.getInstance().isFacebookLoginOpen());
        // TikTok needs both the config switch and an installed app with that package name.
        setBindButton(view, "R.id.ug_bind_user_tiktok", Constants.LoginType.TikTok, GlobalConfig.getInstance().isTiktokLoginOpen()
                && ApkHelper.checkAppInstalled(activity, "com.zhiliaoapp.musically"));
        // VK and Yandex have no switch of their own; each is open when social login is on and its
        // type string is in the configured type list.
        setBindButton(view, "R.id.ug_bind_user_vk", Constants.LoginType.VK, isSocialTypeOpen("7"));
        setBindButton(view, "R.id.ug_bind_user_yandex", Constants.LoginType.Yandex, isSocialTypeOpen("8"));

        TextView btnEmail = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_bind_user_email");
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onBindGotoEmail();
                }
            }
        });
        // The email button is wired like the others but hidden when email login is off.
        if (!GlobalConfig.getInstance().isEmailLoginOpen()) {
            btnEmail.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Both conditions must hold; e.g. a type present in the list while social login is off still
     * leaves the button hidden.
     */
    private boolean isSocialTypeOpen(String type) {
        return GlobalConfig.getInstance().isSocailLoginOpen()
                && Arrays.contain(GlobalConfig.getInstance().getSocailLoginTypes(), type);
    }

    /**
     * The click listener is set even on hidden buttons, so visibility alone decides whether a
     * channel can be tapped.
     */
    private void setBindButton(View view, String idName, final int type, boolean open) {
        TextView btn = (TextView) ResourceUtils.getViewByParent(view, idName);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UGSDK", "bind user with type " + type);
                UGLoginManager.getInstance().bindUser(activity, type, BindUserFragment.this);
            }
        });
        // GONE rather than INVISIBLE, so a closed channel takes no space in the layout.
        btn.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindSuccess(UGUser user) {
        if (flowCallback != null) {
            flowCallback.onThirdBindSuccess(user);
        }
    }

    @Override
    public void onBindFailed(int code, String msg) {
        Log.e("UGSDK", "bind user failed. code:" + code + ";msg:" + msg);
        if (flowCallback != null) {
            flowCallback.onThirdBindFailed(msg);
        }
    }
}
