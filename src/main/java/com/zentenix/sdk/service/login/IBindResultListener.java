/*
 * Outcome callback for binding an account: the bound user on success, or an error code and
 * message.
 */
package com.zentenix.sdk.service.login;

import com.zentenix.sdk.data.UGUser;

public interface IBindResultListener {

    void onBindSuccess(UGUser user);

    void onBindFailed(int code, String msg);
}
