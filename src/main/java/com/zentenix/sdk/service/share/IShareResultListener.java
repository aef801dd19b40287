/*
 * Receives a share outcome per channel. Failures carry an error code and message, and
 * UGShareManager always passes 1 as the code.
 */
package com.zentenix.sdk.service.share;

public interface IShareResultListener {

    void onShareSuccess(int channel);

    void onShareFailed(int channel, int errCode, String errMsg);
}
