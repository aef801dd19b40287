/*
 * Start screen for a first login that offers two paths. The guest button runs visitor login; on
 * success it passes the user with its own account type to SDKManager.onLoginSuccess and closes. A
 * failure is only logged, which leaves the screen open for another try. The account button opens
 * LoginActivity with fromFirstLogin set and closes this screen. Back reports a cancelled login to
 * SDKManager.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.ILoginResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;

// 首次登录引导：游客开始，或进入账号登录（返回时回到这里）
public class FirstLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_layout_first_login"));

        ResourceUtils.getView(this, "R.id.ug_first_login_guest").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGLoginManager.getInstance().visitorLogin(FirstLoginActivity.this, new ILoginResultListener() {
                    @Override
                    public void onLoginSuccess(UGUser ugUser) {
                        SDKManager.getInstance().onLoginSuccess(ugUser.getAccountType(), ugUser);
                        finish();
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                        Log.e("UGSDK", "first login visitor failed. code:" + code + ";msg:" + msg);
                    }
                });
            }
        });

        ResourceUtils.getView(this, "R.id.ug_first_login_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstLoginActivity.this, LoginActivity.class);
                intent.putExtra("fromFirstLogin", true);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Returning true skips the default back handling and does not call finish, so the
            // screen stays shown after the cancel is reported.
            SDKManager.getInstance().onLoginCancel();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
