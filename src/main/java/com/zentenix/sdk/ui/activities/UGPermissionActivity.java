/*
 * Exists only to ask for the notification-posting permission. It requests the permission on
 * creation and finishes when the result arrives, granted or denied. The result is logged and not
 * passed back to any caller.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.zentenix.sdk.common.log.Log;

// 申请通知权限，结果返回后关闭
public class UGPermissionActivity extends Activity {
    private static final int RC_POST_NOTIFICATIONS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, RC_POST_NOTIFICATIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("UGSDK", "post notifications permission result. requestCode:" + requestCode);
        finish();
    }
}
