/*
 * Shared harness for the Robolectric tests. reset rebuilds the world for each test: it restarts
 * BackendServer, sets the non-final statics of the listed SDK and library classes back to zero or
 * null by reflection, empties the recording lists, and runs Application.onCreate again. The wait
 * helpers poll while idling the main looper, because SDK network work runs on other threads and
 * only posts its results there. startApp, next and playSplash chain activities as the system
 * would, each taking the intent that the previous activity started.
 */
package com.zentenix.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.facebook.share.widget.ShareDialog;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.tracker.MyTracker;
import com.yandex.metrica.YandexMetrica;
import com.zentenix.ohsru.R;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;

import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The host of the tests: the backend stand-in, a fresh SDK for each test (Robolectric keeps static
 * state between tests), the splash video, and waiting for callbacks from the HTTP worker threads.
 */
public final class TestHost {

    /** Classes whose non-final static fields hold the state of one run of the app. */
    private static final String[] STATEFUL = {
        "com.zentenix.sdk.UGPlatform", "com.zentenix.sdk.app.GlobalConfig", "com.zentenix.sdk.app.ApplicationHolder",
        "com.zentenix.sdk.plugin.pay.UGPay", "com.zentenix.sdk.plugin.analytics.UGAnalytics",
        "com.zentenix.sdk.plugin.UGPlugins", "com.zentenix.sdk.service.share.UGShareManager",
        "com.zentenix.sdk.service.SDKManager", "com.zentenix.sdk.service.login.UGLoginManager",
        "com.zentenix.sdk.service.help.UGHelperManager", "com.zentenix.sdk.store.UserStore",
        "com.zentenix.sdk.store.EmailAccountStore", "com.zentenix.sdk.ui.base.UGWebView",
        "com.zentenix.sdk.ui.utils.UGLoadingUtils", "com.zentenix.sdk.ui.widgets.ConfirmDialog",
        "com.zentenix.sdk.ui.widgets.UpdateDialog", "com.zentenix.sdk.ui.activities.ProtocolActivity",
        "com.zentenix.sdk.ui.activities.UGSelectItemActivity", "net.aihelp.init.AIHelpSupport",
        "com.tiktok.open.sdk.auth.AuthApi", "com.facebook.AccessToken", "com.facebook.login.LoginManager",
        "com.vk.api.sdk.VK", "com.yandex.authsdk.YandexAuthSdk", "com.google.firebase.analytics.FirebaseAnalytics",
        "com.google.android.gms.auth.api.signin.GoogleSignIn",
    };

    private TestHost() {
    }

    /** A fresh backend and SDK, then the Application's start again, as a new process would do it. */
    public static void reset() throws Exception {
        // replies to the last test's requests still on their way run first, on the old state
        Thread.sleep(50);
        // Idling after the pause delivers those late replies while the old state is still in
        // place, before it is wiped below.
        shadowOf(Looper.getMainLooper()).idle();
        // The backend is restarted before the SDK is rebuilt, so the onCreate below talks to the
        // new one.
        BackendServer.stop();
        BackendServer.start();
        for (String name : STATEFUL) {
            // getDeclaredFields reaches only fields declared in the class itself, not inherited
            // ones.
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Static finals are skipped, because reflection cannot assign them even after
                // setAccessible.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // References get null. Primitive fields cannot hold null, so boolean, int and
                    // long get their zero values instead.
                    Object empty = null;
                    if (t == boolean.class) {
                        empty = Boolean.FALSE;
                    } else if (t == int.class) {
                        empty = 0;
                    } else if (t == long.class) {
                        empty = 0L;
                    }
                    f.set(null, empty);
                }
            }
        }
        // Puts back the default share outcome and review result, so a setting from the previous
        // test does not carry over.
        ShareDialog.setOutcome(ShareDialog.Outcome.SHARED);
        ReviewManagerFactory.setRequestError(null);
        ReviewManagerFactory.LAUNCHES.clear();
        AppActivity.CALLBACKS.clear();
        AIHelpSupport.CALLS.clear();
        FirebaseAnalytics.EVENTS.clear();
        FirebaseAnalytics.PARAMS.clear();
        FirebaseAnalytics.CONSENT.clear();
        YandexMetrica.EVENTS.clear();
        YandexMetrica.PARAMS.clear();
        YandexMetrica.REVENUES.clear();
        YandexMetrica.REVENUE_KEYS.clear();
        MyTracker.EVENTS.clear();
        MyTracker.PARAMS.clear();
        // Runs after the statics are cleared, so init builds every singleton anew, as in a fresh
        // process.
        RuntimeEnvironment.getApplication().onCreate();
        // an install whose first login is done: login opens the login screen, not the first-login guide
        UserStore.getInstance().saveFirstOpen(false);
    }

    /** SDKManager ignores a login within 2 s of the last one; lets the next login through at once. */
    public static void allowNextLogin() throws Exception {
        // Setting lastLoginTime to 0 on the current singleton makes the time since the last login
        // exceed 2 s at once.
        Field f = SDKManager.class.getDeclaredField("lastLoginTime");
        f.setAccessible(true);
        f.set(SDKManager.getInstance(), 0L);
    }

    /** Runs the main looper until the condition holds; worker threads post their results to it. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // 8 s deadline measured on the wall clock, since the worker threads run in real time.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message lists every callback received so far, which shows how far the flow
                // got.
                fail("timed out waiting for " + what + "; callbacks: " + AppActivity.CALLBACKS);
            }
            // Each round runs the tasks posted so far, then sleeps 10 ms so worker threads can
            // make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs anything posted right after the result, such as UI work queued behind
        // the callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a game callback that starts with the given text, e.g. "onLoginSuccess". */
    public static String awaitCallback(String prefix) {
        idleUntil(prefix, () -> findCallback(prefix) != null);
        return findCallback(prefix);
    }

    public static String findCallback(String prefix) {
        // Locked because worker threads can add callbacks while this loop runs. The first match in
        // arrival order wins, so a repeated prefix gives the oldest callback.
        synchronized (AppActivity.CALLBACKS) {
            for (String c : AppActivity.CALLBACKS) {
                if (c.startsWith(prefix)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Registers the splash video with Robolectric's media player, the host's part of playing it. */
    public static void registerSplash() throws Exception {
        // Names a file-descriptor source "splash@" plus its offset. The key registered below and
        // the one the player builds from the same asset are then equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "splash@" + offset);
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.splash)) {
            // The media info gives a 1000 ms duration and a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Launches SplashActivity with the given intent (or none), plays the splash to its end and returns the started intent. */
    public static Intent playSplash(Intent launch) throws Exception {
        registerSplash();
        SplashActivity splash = (launch == null ? Robolectric.buildActivity(SplashActivity.class)
            : Robolectric.buildActivity(SplashActivity.class, launch)).setup().get();
        // Advances the looper clock by the 1000 ms video length, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Then waits until the splash has started the next activity.
        idleUntil("AppActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** AppActivity up and the SDK initialised against the backend stand-in. */
    public static AppActivity startApp() {
        // setup drives create to resume. Init finishes asynchronously, hence the wait for
        // onInitSuccess.
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        awaitCallback("onInitSuccess");
        return app;
    }

    /** The next activity that the given one started, created and shown as the system would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        // The peek leaves the intent in place. getNextStartedActivity then removes it, so a later
        // call sees only newer starts.
        idleUntil(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // Compares component class names, so starting the wrong screen fails with both names in
        // the message.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getName() + " but " + intent.getComponent().getClassName() + " was started");
        }
        // Built from the started intent, so the new activity sees the extras its caller put in.
        A a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }
}
