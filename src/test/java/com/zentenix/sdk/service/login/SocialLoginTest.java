/*
 * Robolectric tests of the login screen's social buttons and of logout, plus static helpers that
 * BindTest reuses. setUp installs a TikTok package and places one account in each channel's
 * sign-in library. tap clicks a button and plays that channel's sign-in screen. answer builds the
 * screen the asker started for result and feeds its result back. signIn waits for onLoginSuccess
 * and for the login screen to finish. The account types checked are Google 3, Facebook 4, TikTok
 * 6, VK 7 and Yandex 8.
 */
package com.zentenix.sdk.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.tiktok.open.sdk.auth.AuthApi;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;
import com.yandex.authsdk.YandexAuthSdk;
import com.yandex.authsdk.internal.AuthSdkActivity;
import com.zentenix.ohs.tiktokapi.TikTokEntryActivity;
import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.MoreLoginUserActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The social buttons on the login screen, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        installTikTok();
        placeAccounts();
    }

    /** The sign-in screens of Google, Facebook, VK, Yandex and TikTok, in that order. */
    static final Class<?>[] SCREENS = {SignInHubActivity.class, FacebookActivity.class, VKWebViewAuthActivity.class,
        AuthSdkActivity.class, TikTokEntryActivity.class};

    static void placeAccounts() {
        // Every sign-in answers with these fixed accounts, which is why a second sign-in on a
        // channel is expected to give the same uid.
        GoogleSignIn.setAccount("g-1", "Ann", "id-token-1");
        LoginManager.setAccount("fb-1", "Ann", "fb-token");
        VK.setAccount("501", "secret");
        YandexAuthSdk.setAccount("ya-token-1");
        AuthApi.setAccount("tt-1", "Ann");
    }

    static void installTikTok() {
        PackageInfo tiktok = new PackageInfo();
        // Without this package the TikTok button is hidden, as
        // buttonsFollowTheConfigAndTikTokNeedsItsApp checks by deleting it.
        tiktok.packageName = "com.zhiliaoapp.musically";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tiktok);
    }

    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** Plays the sign-in screen the asking activity started for result and hands its answer back. */
    static void answer(Activity asker, Class<? extends Activity> screen) {
        // The click may start the screen only after posted work runs, so this idles until a start
        // for result is recorded.
        TestHost.idleUntil(screen.getSimpleName(), () -> shadowOf(asker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        // The same start is also popped from the plain started-activity queue, so a later
        // TestHost.next or getNextStartedActivity does not find the sign-in screen.
        shadowOf(asker).getNextStartedActivity();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        // The screen is built with the asked intent and must set its result while it is set up,
        // because the result code and intent are read right after and handed to the asker.
        Activity stub = Robolectric.buildActivity(screen, asked.intent).setup().get();
        shadowOf(asker).receiveResult(asked.intent, shadowOf(stub).getResultCode(), shadowOf(stub).getResultIntent());
    }

    /** Clicks a shown channel button and plays its sign-in screen (TikTok answers through its entry activity). */
    static void tap(Activity a, String button, Class<?> screen) {
        View b = view(a, button);
        // The button name is the assert message, so a failure names the hidden button.
        assertEquals(button, View.VISIBLE, b.getVisibility());
        b.performClick();
        // TikTok returns no activity result. Its entry activity is started from the asking screen
        // and is taken with TestHost.next.
        if (screen == TikTokEntryActivity.class) {
            TestHost.next(a, TikTokEntryActivity.class);
        } else {
            answer(a, screen.asSubclass(Activity.class));
        }
    }

    /** Signs in with a channel on a login screen; returns the uid the game got. */
    private String signIn(LoginActivity login, String button, Class<?> screen) {
        AppActivity.CALLBACKS.clear();
        tap(login, button, screen);
        String uid = TestHost.awaitCallback("onLoginSuccess").substring("onLoginSuccess:".length());
        // The login screen finishes after a success, so the next sign-in needs a newly built
        // screen.
        TestHost.idleUntil("login screen closed", () -> login.isFinishing());
        return uid;
    }

    /** Signs in twice with the placed account: a user of the channel's type, the same uid both times. */
    private void signsInTwiceAsSameUser(int type, String button, Class<?> screen) {
        app = TestHost.startApp();
        String first = signIn(TestHost.next(app, LoginActivity.class), button, screen);
        assertEquals(type, SDKManager.getInstance().getLoginedUser().getAccountType());
        String second = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), button, screen);
        // An equal uid means the second sign-in found the account the first one made, rather than
        // creating another.
        assertEquals(first, second);
    }

    @Test
    public void googleSignsIn() {
        signsInTwiceAsSameUser(3, "ug_layout_google", SignInHubActivity.class);
    }

    @Test
    public void facebookSignsIn() {
        signsInTwiceAsSameUser(4, "ug_layout_fb", FacebookActivity.class);
    }

    /** A Facebook sign-in on a screen destroyed after it, then one on the login screen left open under it. */
    @Test
    public void facebookSignsInAgainAfterTheScreenOfTheLastSignInIsDestroyed() {
        app = TestHost.startApp();
        LoginActivity under = TestHost.next(app, LoginActivity.class);
        // top is a second login screen above under. top is destroyed after its Facebook sign-in,
        // and the second sign-in must then still reach the screen left open beneath it.
        ActivityController<LoginActivity> top = Robolectric.buildActivity(LoginActivity.class).setup();
        signIn(top.get(), "ug_layout_fb", FacebookActivity.class);
        top.pause().stop().destroy();
        signIn(under, "ug_layout_fb", FacebookActivity.class);
    }

    @Test
    public void vkSignsIn() {
        signsInTwiceAsSameUser(7, "ug_layout_vk", VKWebViewAuthActivity.class);
    }

    @Test
    public void yandexSignsIn() {
        signsInTwiceAsSameUser(8, "ug_layout_yandex", AuthSdkActivity.class);
    }

    @Test
    public void tiktokSignsIn() {
        signsInTwiceAsSameUser(6, "ug_layout_tiktok", TikTokEntryActivity.class);
    }

    /** A channel the config closes has no button; TikTok's also needs the TikTok app. */
    @Test
    public void buttonsFollowTheConfigAndTikTokNeedsItsApp() {
        // "3,6" opens only Google and TikTok. The guest button is expected to be hidden too.
        BackendServer.setConfig("socialLoginTypes", "3,6");
        app = TestHost.startApp();
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        assertEquals(View.VISIBLE, view(login, "ug_layout_google").getVisibility());
        assertEquals(View.VISIBLE, view(login, "ug_layout_tiktok").getVisibility());
        for (String closed : new String[]{"ug_layout_fb", "ug_layout_vk", "ug_layout_yandex", "ug_layout_guest"}) {
            assertEquals(closed, View.GONE, view(login, closed).getVisibility());
        }
        // After the package is removed, a new screen hides TikTok even though the config still
        // opens it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.zhiliaoapp.musically");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, view(login, "ug_layout_tiktok").getVisibility());
    }

    /** A banned account's sign-in on each channel: the banned tip, no login. */
    @Test
    public void bannedAccountGetsTheBannedTipOnEachChannel() {
        String[] buttons = {"ug_layout_google", "ug_layout_fb", "ug_layout_vk", "ug_layout_yandex", "ug_layout_tiktok"};
        app = TestHost.startApp();
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        String banned = login.getString(login.getResources().getIdentifier("ug_login_banned", "string", login.getPackageName()));
        for (int i = 0; i < buttons.length; i++) {
            // The first sign-in makes the account and its uid is then banned. The same account's
            // next sign-in, on a new screen, must show the banned tip and raise no onLoginSuccess.
            BackendServer.ban(signIn(login, buttons[i], SCREENS[i]));
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Earlier callbacks and toasts are cleared, so an old success or tip cannot pass this
            // round.
            AppActivity.CALLBACKS.clear();
            ShadowToast.reset();
            tap(login, buttons[i], SCREENS[i]);
            TestHost.idleUntil(buttons[i] + " banned tip", () -> banned.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(TestHost.findCallback("onLoginSuccess"));
        }
    }

    /** Logout tells the game; the next login shows the saved accounts. */
    @Test
    public void logoutThenLoginShowsSavedAccounts() throws Exception {
        app = TestHost.startApp();
        signIn(TestHost.next(app, LoginActivity.class), "ug_layout_google", SignInHubActivity.class);
        UGPlatform.getInstance().logout(app);
        TestHost.awaitCallback("onLogout");
        TestHost.allowNextLogin();
        UGPlatform.getInstance().login(app);
        // The Google sign-in before logout saved its account, so login is expected to open
        // MoreLoginUserActivity instead of LoginActivity.
        TestHost.next(app, MoreLoginUserActivity.class);
    }
}
