/*
 * Outcome callback for a login attempt: the signed-in user, or an error code and message.
 * FirstLoginActivity uses it for visitor login.
 */
package com.zentenix.sdk.service.login;

import com.zentenix.sdk.data.UGUser;

public interface ILoginResultListener {

    void onLoginSuccess(UGUser user);

    void onLoginFailed(int code, String msg);
}
