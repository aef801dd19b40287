/*
 * Contract each sign-in channel implements: it is set up with an activity, then asked to log in,
 * log out, or bind the current user to this channel.
 */
package com.zentenix.sdk.service.login;

import android.app.Activity;

import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * One sign-in channel.
 */
public interface ILoginComponent {

    void init(Activity activity);

    void login(BaseFragmentActivity activity);

    void logout(Activity activity);

    void bindUser(BaseFragmentActivity activity);
}
