/*
 * Robolectric tests of upgrading a visitor through bindUser. Each test starts the app, logs in as
 * a guest, drains the activities started after that login, then calls bindUser and takes the
 * VisitorUpgradeActivity it opens. Channel buttons are played with SocialLoginTest's tap, which
 * signs in with the accounts that placeAccounts puts in each library during setUp. A success must
 * raise onUpgradeSuccess with the visitor's own uid and change the account type to the channel's
 * number: Google 3, Facebook 4, TikTok 6, VK 7, Yandex 8, email 2. Failures are checked through
 * toast text and the absence of onUpgradeSuccess.
 */
package com.zentenix.sdk.service.login;

import static com.zentenix.sdk.service.login.SocialLoginTest.SCREENS;
import static com.zentenix.sdk.service.login.SocialLoginTest.installTikTok;
import static com.zentenix.sdk.service.login.SocialLoginTest.placeAccounts;
import static com.zentenix.sdk.service.login.SocialLoginTest.tap;
import static com.zentenix.sdk.service.login.SocialLoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.tiktok.open.sdk.auth.AuthApi;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;
import com.yandex.authsdk.internal.AuthSdkActivity;
import com.zentenix.ohs.tiktokapi.TikTokEntryActivity;
import com.zentenix.ohsru.R;
import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.BindEmailActivity;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.VisitorUpgradeActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** A visitor binds a social account or an email through bindUser. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    /**
     * Set by each test before bindScreenAsVisitor uses it. visitor is the guest uid that
     * bindScreenAsVisitor fills in.
     */
    private AppActivity app;
    private String visitor;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // The TikTok button shows only when the TikTok package is installed. The placed accounts
        // are what each channel's sign-in screen answers with.
        installTikTok();
        placeAccounts();
    }

    /** Logs in as a visitor on the given login screen, then opens bindUser's screen. */
    private VisitorUpgradeActivity bindScreenAsVisitor(LoginActivity login) {
        // The callbacks are cleared first, so the onLoginSuccess awaited next can only come from
        // this guest click.
        AppActivity.CALLBACKS.clear();
        view(login, "ug_layout_guest").performClick();
        // The callback reads "onLoginSuccess:<uid>". Stripping the prefix leaves the uid; for
        // example, "onLoginSuccess:42" gives "42".
        visitor = TestHost.awaitCallback("onLoginSuccess").substring("onLoginSuccess:".length());
        // Pops every activity started on the app so far, so that TestHost.next after bindUser gets
        // the upgrade screen and not the earlier prompt.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the bind prompt after a visitor login
        }
        UGPlatform.getInstance().bindUser(app);
        VisitorUpgradeActivity up = TestHost.next(app, VisitorUpgradeActivity.class);
        assertEquals(View.VISIBLE, view(up, "ug_bind_user_google").getVisibility());
        return up;
    }

    /** Binds the placed account of one channel: onUpgradeSuccess with the visitor's uid, now of that type. */
    private void binds(int type, String button, Class<?> signIn) {
        app = TestHost.startApp();
        VisitorUpgradeActivity up = bindScreenAsVisitor(TestHost.next(app, LoginActivity.class));
        tap(up, button, signIn);
        // The uid must equal the visitor's: the bind upgrades the same account instead of logging
        // into another one.
        assertEquals("onUpgradeSuccess:" + visitor, TestHost.awaitCallback("onUpgradeSuccess"));
        assertEquals(type, SDKManager.getInstance().getLoginedUser().getAccountType());
        // After a success the upgrade screen is expected to finish on its own.
        TestHost.idleUntil("bind screen closed", up::isFinishing);
    }

    @Test
    public void bindsGoogle() {
        binds(3, "ug_bind_user_google", SignInHubActivity.class);
    }

    @Test
    public void bindsFacebook() {
        binds(4, "ug_bind_user_facebook", FacebookActivity.class);
    }

    @Test
    public void bindsVK() {
        binds(7, "ug_bind_user_vk", VKWebViewAuthActivity.class);
    }

    @Test
    public void bindsYandex() {
        binds(8, "ug_bind_user_yandex", AuthSdkActivity.class);
    }

    @Test
    public void bindsTikTok() {
        binds(6, "ug_bind_user_tiktok", TikTokEntryActivity.class);
    }

    /** Google and Facebook sign in after the SDK user logged out: the bind fails and hides its loading. */
    @Test
    public void aBindWithNoUserLoggedInFails() {
        app = TestHost.startApp();
        VisitorUpgradeActivity up = bindScreenAsVisitor(TestHost.next(app, LoginActivity.class));
        // The upgrade screen stays open while the SDK user logs out, so the Google and Facebook
        // answers arrive with no user.
        UGPlatform.getInstance().logout(app);
        // Round 0 is Google and round 1 is Facebook, matching SCREENS[0] and SCREENS[1].
        for (int i = 0; i < 2; i++) {
            // Toasts are reset each round, so the previous round's tip cannot satisfy this round's
            // wait.
            ShadowToast.reset();
            tap(up, i == 0 ? "ug_bind_user_google" : "ug_bind_user_facebook", SCREENS[i]);
            TestHost.idleUntil("no user tip", () -> up.getString(R.string.ug_upgrade_failed_no_login).equals(ShadowToast.getTextOfLatestToast()));
            // The latest dialog is the bind's loading, and it must be hidden once the failure tip
            // shows.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertNull(TestHost.findCallback("onUpgradeSuccess"));
    }

    /** TikTok signs in with no code, so the server can't read the user: a bind failure. */
    @Test
    public void aTikTokBindTheServerRefusesIsABindFailure() {
        AuthApi.setAccount(null, null);
        app = TestHost.startApp();
        VisitorUpgradeActivity up = bindScreenAsVisitor(TestHost.next(app, LoginActivity.class));
        tap(up, "ug_bind_user_tiktok", TikTokEntryActivity.class);
        // The failure tip is compared with a literal text, not a string resource.
        TestHost.idleUntil("bind failed tip", () -> "tiktok bind failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    private BindEmailActivity emailBindScreen() {
        app = TestHost.startApp();
        VisitorUpgradeActivity up = bindScreenAsVisitor(TestHost.next(app, LoginActivity.class));
        // The email bind screen is started from the upgrade screen, so it is taken from up rather
        // than from app.
        view(up, "ug_bind_user_email").performClick();
        return TestHost.next(up, BindEmailActivity.class);
    }

    private static void type(Activity a, String field, String text) {
        ((TextView) view(a, field)).setText(text);
    }

    @Test
    public void bindsAnEmailWithAPassword() {
        BindEmailActivity bind = emailBindScreen();
        type(bind, "ug_email_login_username", "ann@mail.example");
        type(bind, "ug_email_login_password", "pw123456");
        view(bind, "ug_email_btn_login").performClick();
        assertEquals("onUpgradeSuccess:" + visitor, TestHost.awaitCallback("onUpgradeSuccess"));
        // 2 is the account type of an email user.
        assertEquals(2, SDKManager.getInstance().getLoginedUser().getAccountType());
    }

    @Test
    public void registerUpgradeWithAnEmailCode() {
        BindEmailActivity bind = emailBindScreen();
        // Switches the screen to its register form. Idling lets the switch run before the register
        // fields are typed into.
        view(bind, "ug_email_create").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(bind, "ug_email_signup_username", "bob@mail.example");
        view(bind, "ug_email_register_btn_code").performClick();
        // The backend keeps the code it issued for the address. The test waits for it and types it
        // back as the user would.
        TestHost.idleUntil("email code", () -> BackendServer.getEmailCode("bob@mail.example") != null);
        type(bind, "ug_email_register_code", BackendServer.getEmailCode("bob@mail.example"));
        type(bind, "ug_email_signup_password", "pw123456");
        type(bind, "ug_email_signup_password2", "pw123456");
        view(bind, "ug_email_btn_signup").performClick();
        assertEquals("onUpgradeSuccess:" + visitor, TestHost.awaitCallback("onUpgradeSuccess"));
        assertEquals(2, SDKManager.getInstance().getLoginedUser().getAccountType());
    }

    /** Each channel's id already held by another account: that channel's tip, no upgrade. */
    @Test
    public void bindingAnIdAnotherAccountHoldsShowsThatChannelsTip() {
        // Each row holds a login button, a bind button and the name of the tip string. The rows
        // follow the order of SCREENS, so index i pairs a row with its sign-in screen.
        String[][] channels = {
            {"ug_layout_google", "ug_bind_user_google", "ug_google_has_been_used"},
            {"ug_layout_fb", "ug_bind_user_facebook", "ug_facebook_has_been_used"},
            {"ug_layout_vk", "ug_bind_user_vk", "ug_vk_has_been_used"},
            {"ug_layout_yandex", "ug_bind_user_yandex", "ug_yandex_has_been_used"},
            {"ug_layout_tiktok", "ug_bind_user_tiktok", "ug_tiktok_has_been_used"},
        };
        app = TestHost.startApp();
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        // First each channel's placed account signs in, which gives every channel id an account. A
        // new LoginActivity is built after each sign-in because signIn's screen finishes.
        for (int i = 0; i < channels.length; i++) {
            AppActivity.CALLBACKS.clear();
            tap(login, channels[i][0], SCREENS[i]);
            TestHost.awaitCallback("onLoginSuccess");
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        // The guest login then makes a new visitor, and that visitor's bind of any of those ids
        // collides with an existing account.
        VisitorUpgradeActivity up = bindScreenAsVisitor(login);
        for (int i = 0; i < channels.length; i++) {
            // The tip is looked up by resource name, so each channel is checked against its own
            // text.
            String tip = up.getString(up.getResources().getIdentifier(channels[i][2], "string", up.getPackageName()));
            tap(up, channels[i][1], SCREENS[i]);
            TestHost.idleUntil(tip, () -> tip.equals(ShadowToast.getTextOfLatestToast()));
        }
        // No channel may have upgraded the visitor.
        assertNull(TestHost.findCallback("onUpgradeSuccess"));
    }
}
