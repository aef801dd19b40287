/*
 * Checks the SDK's guest login on Robolectric. Each test resets static SDK state and starts
 * AppActivity until init succeeds, then calls guestLogin and reads the uid from the
 * "onLoginSuccess:" game callback. That uid is compared with the logged-in user, the tracker's
 * custom user id and the openID that BackendServer recorded on /user/platformLogin. startApp must
 * run before guestLogin, because it takes the LoginActivity that the app opened on start.
 */
package com.zentenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.my.tracker.MyTracker;
import com.zentenix.ohsru.R;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.LoginActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import server.BackendServer;

/** guestLogin gives a visitor account for the device's temp uid. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    private void startApp() {
        app = TestHost.startApp();
        // Pops the LoginActivity intent that init started, so later checks of started activities
        // see only newer ones.
        TestHost.next(app, LoginActivity.class);
    }

    private String guestLogin() throws Exception {
        // Clearing first means awaitCallback can only match this login's callback, not one left
        // over from an earlier login.
        AppActivity.CALLBACKS.clear();
        // Without this, the second guestLogin in the first test falls inside the 2 s throttle
        // window, is ignored, and awaitCallback times out.
        TestHost.allowNextLogin();
        UGPlatform.getInstance().guestLogin(app);
        return TestHost.awaitCallback("onLoginSuccess:").substring("onLoginSuccess:".length());
    }

    @Test
    public void guestLoginIsAVisitorOfTheTempUidAndKeepsIt() throws Exception {
        startApp();
        String uid = guestLogin();
        assertEquals(1, SDKManager.getInstance().getLoginedUser().getAccountType());
        assertEquals(uid, MyTracker.getTrackerParams().getCustomUserId());
        assertEquals(GUtils.getTempUID(app), BackendServer.getRequests("/user/platformLogin").get(0).get("openID"));
        // A second guest login on the same device must return the same uid as the first.
        assertEquals(uid, guestLogin());
    }

    @Test
    public void bannedVisitorGetsTheBannedTip() throws Exception {
        startApp();
        BackendServer.ban(guestLogin());
        TestHost.allowNextLogin();
        UGPlatform.getInstance().guestLogin(app);
        // The banned reply leaves the user on a newly started LoginActivity, which must show the
        // banned toast.
        TestHost.next(app, LoginActivity.class);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ug_login_banned)));
    }

    @Test
    public void guestLoginAskedDuringInitIsAGuestLoginOnceInitEnds() throws Exception {
        app = Robolectric.buildActivity(AppActivity.class).create().get();
        // This call comes before onInitSuccess, so the SDK has to hold the login until init ends.
        UGPlatform.getInstance().guestLogin(app);
        // the main looper stays still until the queued login has reached the backend
        long end = System.currentTimeMillis() + 8000;
        // Waits at most 8 s. If no request arrives, awaitCallback below fails on its own timeout.
        while (BackendServer.getRequests("/user/platformLogin").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        TestHost.awaitCallback("onLoginSuccess:");
        assertEquals(1, SDKManager.getInstance().getLoginedUser().getAccountType());
        // The queued guest login must not open any screen on the app.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
