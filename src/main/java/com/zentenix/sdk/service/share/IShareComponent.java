/*
 * Contract for one share channel: UGShareManager.init prepares it, and share then posts a UGShare
 * through it.
 */
package com.zentenix.sdk.service.share;

import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * One share channel.
 */
public interface IShareComponent {

    void init(BaseFragmentActivity activity);

    void share(BaseFragmentActivity activity, UGShare share);
}
