/*
 * Receives the TikTok authorization result intent, passes it unchanged to UGLoginManager to fetch
 * the user info, and closes at once without showing any UI.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.service.login.UGLoginManager;

// TikTok 授权回调入口（TikTokEntryActivity 继承本类）
public class TikTokActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("UGSDK", "tiktok auth response received");
        UGLoginManager.getInstance().getTiktokUserInfo(getIntent());
        finish();
    }
}
