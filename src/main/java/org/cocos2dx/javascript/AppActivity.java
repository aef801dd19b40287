/*
 * Starts the SDK when the activity is created. onCreate builds UGInitParams from local config and
 * the current orientation, calls init with a listener, and logs in once init reports success.
 * Every listener callback is logged and appended to CALLBACKS with its key details, so tests can
 * wait for a given event. The other lifecycle overrides forward resume, new intents and destroy to
 * UGPlatform.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's main activity. The engine is not part of this build: it only does the game's part
 * with the SDK (init, login after init, lifecycle forwarding) and records the SDK's callbacks.
 */
public class AppActivity extends Activity {

    /** Every UGSDKListener callback received, in order, e.g. "onInitSuccess", "onLoginSuccess:uid". */
    public static final List<String> CALLBACKS = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UGInitParams params = new UGInitParams();
        params.setAppID(GlobalConfig.getInstance().getLocalConfig("ug.appId"));
        params.setAppKey(GlobalConfig.getInstance().getLocalConfig("ug.appKey"));
        // Passes the Configuration orientation constant, such as ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE.
        params.setOrientation(getResources().getConfiguration().orientation);

        UGPlatform.getInstance().init(this, params, new UGSDKListener() {
            @Override
            public void onInitSuccess() {
                record("onInitSuccess");
                // login is posted to the UI thread, so it runs there whatever thread init reported
                // on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGPlatform.getInstance().login(AppActivity.this);
                    }
                });
            }

            @Override
            public void onInitFailed(int code, String msg) {
                record("onInitFailed:" + code + ":" + msg);
            }

            @Override
            public void onLoginSuccess(UGUser user) {
                // Records the uid after a colon, as onLoginSuccess:12345, which tests strip back
                // off by prefix.
                record("onLoginSuccess:" + user.getUid());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                record("onLoginFailed:" + code + ":" + msg);
            }

            @Override
            public void onLoginCancel() {
                record("onLoginCancel");
            }

            @Override
            public void onLogout() {
                record("onLogout");
            }

            @Override
            public void onUGAccountDeleteSuccess() {
                record("onUGAccountDeleteSuccess");
            }

            @Override
            public void onUpgradeSuccess(UGUser user) {
                record("onUpgradeSuccess:" + user.getUid());
            }

            @Override
            public void onPaySuccess(UGOrder order) {
                record("onPaySuccess:" + order.getProductID());
            }

            @Override
            public void onPayFailed(int code, String msg) {
                record("onPayFailed:" + code + ":" + msg);
            }

            @Override
            public void onDeepLinkCallBack(String deepLink) {
                record("onDeepLinkCallBack:" + deepLink);
            }

            @Override
            public void unreadMsgArrived() {
                record("unreadMsgArrived");
            }

            @Override
            public void onMsgResolved() {
                record("onMsgResolved");
            }

            @Override
            public void onUGNewCommunityCallBack() {
                record("onUGNewCommunityCallBack");
            }
        });
        // Runs after init, so the platform already has its listener when it receives the launch
        // intent and saved state.
        UGPlatform.getInstance().onCreate(getIntent(), savedInstanceState);
    }

    private static void record(String callback) {
        Log.d("UGSDK", "game listener " + callback);
        // The list is synchronized, so adds from any thread are serialized; code that iterates it
        // must still hold its lock.
        CALLBACKS.add(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UGPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        UGPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The platform is told before super.onDestroy, while the activity is still whole.
        UGPlatform.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
