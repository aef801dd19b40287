/*
 * Checks how AppActivity's SDK init reacts to what BackendServer returns. Rating and score config
 * values reach UGPlatform's device rating. A europeState of 1 brings a privacy dialog whose answer
 * is stored and applied again on the next start. A higher server versionCode brings an update
 * dialog that reappears on a recreated activity. Three failed inits bring a network dialog whose
 * confirm button switches to the backup server. Every test starts from TestHost.reset and sets the
 * server config before the app starts, so the init request already sees it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.common.utils.StoreUtils;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGDeviceRatingData;
import com.zentenix.sdk.ui.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

import server.BackendServer;

/** Init: the server's config and rating, the privacy dialog, the update dialog, the backup server. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * Looks up a view by its resource name, so no generated id class is needed; getIdentifier
     * returns 0 for a name it does not know.
     */
    private static View find(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    @Test
    public void initGivesServersRatingAndNoDialogForAnUpToDateNonEuropeUser() {
        BackendServer.setConfig("rating", "mid");
        BackendServer.setConfig("maxScore", "63");
        // Waiting for LoginActivity means init has finished, so the rating is read only after the
        // server has answered.
        TestHost.next(TestHost.startApp(), LoginActivity.class);
        UGDeviceRatingData rating = UGPlatform.getInstance().getDeviceRating();
        assertEquals("mid", rating.getRating());
        assertEquals(63, rating.getScore());
        // A null here proves that neither a privacy dialog nor an update dialog was shown for this
        // config.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void europeUserGetsPrivacyDialogOnceAndTheAnswerIsKept() throws Exception {
        BackendServer.setConfig("europeState", "1");
        Activity app = TestHost.startApp();
        TestHost.idleUntil("privacy dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Cancel is a refusal. The test expects ug.isShowProtocol set to 1 (asked),
        // ug.protocolState false, and analytics storage consent DENIED.
        find(privacy, "ug_protocol_cancel").performClick();
        assertFalse(privacy.isShowing());
        assertEquals(1, StoreUtils.getInt(app, "ug.isShowProtocol", 0));
        assertFalse(StoreUtils.getBoolean(app, "ug.protocolState", true));
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, FirebaseAnalytics.CONSENT.get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE));

        // the next start of the app: no dialog, the stored answer applies again
        TestHost.reset();
        // Set again after the reset so the server still reports a European user; only the stored
        // answer should keep the dialog away.
        BackendServer.setConfig("europeState", "1");
        TestHost.startApp();
        // Waits until a consent value is present, which shows that the stored answer was applied
        // on this start.
        TestHost.idleUntil("consent", () -> !FirebaseAnalytics.CONSENT.isEmpty());
        // The same instance as before proves that no new dialog was shown on this start.
        assertSame(privacy, ShadowDialog.getLatestDialog());
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, FirebaseAnalytics.CONSENT.get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE));
    }

    @Test
    public void serverVersionAboveTheAppsShowsTheUpdateDialog() {
        // 99 is taken to be above the app's own version code, which is the case that shows the
        // update dialog.
        BackendServer.setConfig("version.versionCode", "99");
        TestHost.startApp();
        TestHost.idleUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog(), "ug_update_ok"));
    }

    @Test
    public void threeFailedInitsShowNetworkDialogWhoseConfirmSwitchesToBackupServer() throws Exception {
        BackendServer.stop();
        // Restarts the server with the flags this test needs. The three failures counted below and
        // the later success show that the first address fails and the backup answers.
        BackendServer.start(false, true);
        Activity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestHost.idleUntil("network dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog network = ShadowDialog.getLatestDialog();
        assertTrue(network.isShowing());
        assertNull(TestHost.findCallback("onInitSuccess"));
        // Counts the UGSDK log lines that report a failed /user/init call to the local server.
        // Exactly 3 means one first try plus two retries before the dialog appears.
        assertEquals(3, ShadowLog.getLogsForTag("UGSDK").stream().filter(l -> l.msg.contains("failed. url:http://127.0.0.1:")
            && l.msg.endsWith("/user/init")).count());

        find(network, "ug_confirm_ok").performClick();
        TestHost.awaitCallback("onInitSuccess");
        // One /user/init request is recorded, the call that succeeded after the switch.
        assertEquals(1, BackendServer.getRequests("/user/init").size());
        // The switch is kept in preferences under ug.serverBackup.type.
        assertTrue(StoreUtils.getBoolean(app, "ug.serverBackup.type", false));
    }

    @Test
    public void initWithEmptyAppIdThrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UGInitParams params = new UGInitParams();
        params.setAppID("");
        params.setAppKey("key");
        // A proxy listener that answers null to every method, so no full implementation is needed;
        // the throw must come from init rejecting the empty app id.
        UGSDKListener listener = (UGSDKListener) Proxy.newProxyInstance(UGSDKListener.class.getClassLoader(),
            new Class<?>[]{UGSDKListener.class}, (proxy, method, args) -> null);
        assertThrows(RuntimeException.class, () -> UGPlatform.getInstance().init(activity, params, listener));
    }

    @Test
    public void theUpdateDialogShowsAgainWhenItsActivityIsGone() throws Exception {
        BackendServer.setConfig("version.versionCode", "99");
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        TestHost.idleUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        first.pause().stop().destroy(); // e.g. a rotation
        Robolectric.buildActivity(AppActivity.class).setup();
        // Waits for a dialog other than the first one, proving that the recreated activity shows
        // its own update dialog.
        TestHost.idleUntil("update dialog on the new activity", () -> ShadowDialog.getLatestDialog() != update);
        assertNotNull(find(ShadowDialog.getLatestDialog(), "ug_update_ok"));
    }
}
