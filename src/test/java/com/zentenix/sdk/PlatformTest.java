/*
 * Exercises UGPlatform calls other than login and pay. Custom events fan out to YandexMetrica,
 * MyTracker and FirebaseAnalytics, and the tests read their static EVENTS and PARAMS lists by
 * index. Other tests cover the language list and switching, the device id and server-configured
 * rating, the low-power tip dialog, and AppActivity's handling of push and deep-link intents
 * across its lifecycle. Every test starts from TestHost.reset, so BackendServer config set before
 * startApp is what init sees.
 */
package com.zentenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.tracker.MyTracker;
import com.yandex.metrica.YandexMetrica;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGDeviceRatingData;
import com.zentenix.sdk.ui.activities.LoginActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.BackendServer;

/** Custom events, language and device, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    private final UGPlatform platform = UGPlatform.getInstance();

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    // Custom events

    @Test
    public void customEventReachesEveryAnalyticsPluginWithTheJsonProperties() {
        TestHost.startApp();
        platform.onCustomEvent("quest_done", "{\"quest\":\"q1\",\"step\":2}");

        // lastIndexOf picks this call's entry. PARAMS is indexed in step with EVENTS, so the same
        // index gives its properties.
        int y = YandexMetrica.EVENTS.lastIndexOf("quest_done");
        Map<String, Object> expected = new HashMap<>();
        expected.put("quest", "q1");
        // Yandex must get the JSON number 2 as an Integer, while MyTracker gets every value as a
        // string, "2".
        expected.put("step", 2);
        assertEquals(expected, YandexMetrica.PARAMS.get(y));
        int m = MyTracker.EVENTS.lastIndexOf("quest_done");
        assertEquals("q1", MyTracker.PARAMS.get(m).get("quest"));
        assertEquals("2", MyTracker.PARAMS.get(m).get("step"));
        assertTrue(FirebaseAnalytics.EVENTS.contains("quest_done"));
    }

    @Test
    public void customEventWithBadJsonSendsNothing() {
        TestHost.startApp();
        int y = YandexMetrica.EVENTS.size();
        int m = MyTracker.EVENTS.size();
        int f = FirebaseAnalytics.EVENTS.size();
        // Malformed JSON must be dropped before any plugin is called. Comparing list sizes shows
        // that nothing at all was added.
        platform.onCustomEvent("quest_done", "{quest:");
        assertEquals(y, YandexMetrica.EVENTS.size());
        assertEquals(m, MyTracker.EVENTS.size());
        assertEquals(f, FirebaseAnalytics.EVENTS.size());
    }

    @Test
    public void serverListErrorRunsTheNetworkDiagnosis() {
        TestHost.startApp();
        platform.onCustomEvent("game_get_server_list_error", "{}");
        // The diagnosis finishes off the main thread and posts its report, so the test idles the
        // looper until the Yandex event appears.
        TestHost.idleUntil("traceroute report", () -> YandexMetrica.EVENTS.contains("network_traceroute_info"));
        Object log = YandexMetrica.PARAMS.get(YandexMetrica.EVENTS.indexOf("network_traceroute_info")).get("traceroute_log");
        assertTrue(String.valueOf(log), String.valueOf(log).contains("lists.samplestudio.example"));
    }

    // Language and device

    @Test
    public void languageListAndSetLanguage() {
        AppActivity app = TestHost.startApp();
        List<Locale> languages = platform.getSupportLanguage(app);
        // Exactly 11 supported locales, with these five first in this fixed order.
        assertEquals(11, languages.size());
        assertEquals(Arrays.asList(Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.FRANCE, Locale.GERMANY, Locale.ITALY),
            languages.subList(0, 5));

        // setLanguage must change both the Resources configuration locale and the language code
        // that getCurrentLanguage returns.
        platform.setLanguage(app, Locale.FRANCE);
        assertEquals(Locale.FRANCE, app.getResources().getConfiguration().locale);
        assertEquals("fr", platform.getCurrentLanguage(app));

        // A locale outside the supported list is ignored, so the language stays "fr".
        platform.setLanguage(app, Locale.JAPANESE);
        assertEquals("fr", platform.getCurrentLanguage(app));
    }

    @Test
    public void deviceIdThinkingIdAndServerRating() {
        // Read before startApp, so no init has run and the rating is "unknown".
        UGDeviceRatingData before = platform.getDeviceRating();
        assertEquals("unknown", before.getRating());
        // Set before startApp so that init fetches this rating and score. getScore turns "42" into
        // the int 42.
        BackendServer.setConfig("rating", "low");
        BackendServer.setConfig("maxScore", "42");
        AppActivity app = TestHost.startApp();

        String id = platform.getDeviceID(app);
        assertFalse(id.isEmpty());
        // The device id must be stable across calls, not regenerated each time.
        assertEquals(id, platform.getDeviceID(app));
        assertNull(platform.getThinkingID());
        assertEquals("low", platform.getDeviceRating().getRating());
        assertEquals(42, platform.getDeviceRating().getScore());
    }

    @Test
    public void lowPowerModeFollowsThePowerManagerAndShowsTheTip() {
        AppActivity app = TestHost.startApp();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With power save off, the call returns false and, even after idling, shows no dialog.
        shadowOf(pm).setIsPowerSaveMode(false);
        assertFalse(platform.isLowPowerModeEnabled(app, true));
        // The tip is posted to the main looper, so the looper must be idled before looking for the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(pm).setIsPowerSaveMode(true);
        assertTrue(platform.isLowPowerModeEnabled(app, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView text = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(
            app.getResources().getIdentifier("ug_confirm_content", "id", app.getPackageName()));
        // The dialog's content view must hold the low-power string, resolved by name through
        // ResourceUtils.
        assertEquals(ResourceUtils.getString(app, "R.string.ug_is_low_power_mode"), text.getText().toString());
    }

    // Lifecycle

    @Test
    public void lifecycleAndPushToCustomerService() {
        // setup() runs create, start and resume, which starts SDK init. The guest button is then
        // clicked on the LoginActivity that init opened.
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        TestHost.awaitCallback("onInitSuccess");
        LoginActivity login = TestHost.next(c.get(), LoginActivity.class);
        login.findViewById(login.getResources().getIdentifier("ug_layout_guest", "id", login.getPackageName())).performClick();
        String uid = TestHost.awaitCallback("onLoginSuccess").substring("onLoginSuccess:".length());

        // A push for another uid must give no unreadMsgArrived callback. Only the push addressed
        // to the logged-in uid gives one.
        c.newIntent(push("someone-else"));
        assertNull(TestHost.findCallback("unreadMsgArrived"));
        c.newIntent(push(uid));
        assertNotNull(TestHost.findCallback("unreadMsgArrived"));
        // Deep-link extras must give a callback that carries the link itself. The message id must
        // also lead to a /push/event request, sent off the main thread.
        c.newIntent(new Intent().putExtra("UGDeepLink", "game://gift/7").putExtra("UGPushMessageID", "m7"));
        assertNotNull(TestHost.findCallback("onDeepLinkCallBack:game://gift/7"));
        TestHost.idleUntil("push event", () -> !BackendServer.getRequests("/push/event").isEmpty());

        // Full teardown, then a new AppActivity launched straight from a push intent. The unread
        // callback must already be there before init succeeds.
        c.pause().resume().pause().stop().destroy();
        AppActivity.CALLBACKS.clear();
        Robolectric.buildActivity(AppActivity.class, push(uid)).setup();
        assertNotNull(TestHost.findCallback("unreadMsgArrived"));
        TestHost.awaitCallback("onInitSuccess");
    }

    /**
     * Builds a push intent from the "elva" marker plus the uid it is addressed to.
     */
    private static Intent push(String uid) {
        return new Intent().putExtra("elva", "yes").putExtra("uid", uid);
    }

    @Test
    public void theLowPowerTipShowsAgainWhenItsActivityIsGone() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        shadowOf((PowerManager) first.get().getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        platform.isLowPowerModeEnabled(first.get(), true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        first.pause().stop().destroy(); // e.g. a rotation
        // A new activity asks again after the first one was destroyed.
        platform.isLowPowerModeEnabled(Robolectric.buildActivity(Activity.class).setup().get(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh dialog must appear rather than the old one, which belonged to the destroyed
        // activity.
        assertNotSame(tip, ShadowDialog.getLatestDialog());
    }
}
