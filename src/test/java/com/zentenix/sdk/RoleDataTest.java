/*
 * Checks UGPlatform.submit with UGRoleData after a guest login. Role steps become analytics events
 * with per-plugin prefixes (ge_, yd_, vk_). Entering a role starts the /role/online heartbeat and
 * a /role/networkDelay report, and loads a community page into the cached UGWebView. Other tests
 * cover submits that must send nothing, and the heartbeat following the new role after a logout
 * and second login. tearDown stops the heartbeat timer so it does not keep running after the test.
 */
package com.zentenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.tracker.MyTracker;
import com.yandex.metrica.YandexMetrica;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.base.UGWebView;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** submit(activity, roleData) after a login. */
@RunWith(RobolectricTestRunner.class)
public class RoleDataTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /** The 5-minute heartbeat runs on its own timer thread, which outlives the test's SDK. */
    @After
    public void tearDown() {
        SDKManager.getInstance().stopOnlineTimeClock();
    }

    /**
     * Fixed name "Hero", level "12" and VIP "3". The level is why the level event ends in Level12,
     * and the VIP is why the community params carry vipLevel=3.
     */
    static UGRoleData role(int type, String serverId, String roleId) {
        UGRoleData r = new UGRoleData();
        r.setType(type);
        r.setServerID(serverId);
        r.setServerName("Server 1");
        r.setRoleID(roleId);
        r.setRoleName("Hero");
        r.setRoleLevel("12");
        r.setVip("3");
        return r;
    }

    /** The game's start, then the visitor button of the login screen. */
    static AppActivity guestLogin() {
        AppActivity app = TestHost.startApp();
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        login.findViewById(login.getResources().getIdentifier("ug_layout_guest", "id", login.getPackageName())).performClick();
        TestHost.awaitCallback("onLoginSuccess");
        return app;
    }

    /**
     * roleID of every recorded request to the path, in arrival order. A request without that key
     * gives null.
     */
    private static List<String> roleIds(String path) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> m : BackendServer.getRequests(path)) {
            ids.add(m.get("roleID"));
        }
        return ids;
    }

    @Test
    public void roleStepsReachAnalyticsAndEnteringStartsHeartbeatDiagnosisAndCommunity() {
        AppActivity app = guestLogin();
        String uid = SDKManager.getInstance().getLoginedUser().getUid();
        // Submits types 1 to 4 in order. The later tests show that type 2 enters a role
        // (RoleLogin, heartbeat) and type 3 gives the level events.
        for (int type = 1; type <= 4; type++) {
            UGPlatform.getInstance().submit(app, role(type, "s1", "r7"));
        }
        assertTrue(FirebaseAnalytics.EVENTS.containsAll(Arrays.asList("ge_Create_role", "ge_RoleLogin", "ge_Level12", "user_level_up", "ge_RoleLogout")));
        assertTrue(YandexMetrica.EVENTS.containsAll(Arrays.asList("yd_Create_role", "yd_RoleLogin", "yd_Level12", "user_level_up", "yd_RoleLogout")));
        assertTrue(MyTracker.EVENTS.containsAll(Arrays.asList("vk_Create_role", "vk_RoleLogin", "vk_Level12", "user_level_up", "vk_RoleLogout")));
        // MyTracker's level-up event carries the role id under the lowercase key "roleid".
        assertEquals("r7", MyTracker.PARAMS.get(MyTracker.EVENTS.indexOf("user_level_up")).get("roleid"));

        TestHost.idleUntil("heartbeat and network report",
            () -> !BackendServer.getRequests("/role/online").isEmpty() && !BackendServer.getRequests("/role/networkDelay").isEmpty());
        Map<String, String> online = BackendServer.getRequests("/role/online").get(0);
        // The heartbeat must carry the logged-in uid together with the server and role of the
        // entered role.
        assertEquals(uid + "/s1/r7", online.get("uid") + "/" + online.get("serverID") + "/" + online.get("roleID"));
        Map<String, String> report = BackendServer.getRequests("/role/networkDelay").get(0);
        assertEquals("r7", report.get("roleID"));
        assertTrue(report.get("tracerouteLog").contains("www.samplestudio.example"));

        String url = shadowOf(UGWebView.getInstance().getmCachedWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.play-portal.example/community?params="));
        // The params query value is Base64 of a query string. Decoding it checks every role field
        // and the language in one exact order.
        String params = Base64.decode(url.substring(url.indexOf("params=") + 7));
        assertTrue(params, params.contains("uid=" + uid + "&roleid=r7&roleName=Hero&serverid=s1&serverName=Server 1&vipLevel=3&language=en"));
    }

    @Test
    public void nothingIsSentWithoutLoginServerOrRoleIdAndNoCommunityWithoutUrl() {
        // An empty community URL in the config means no web view is ever created, which the final
        // assertion checks.
        BackendServer.setConfig("communityUrl", "");
        AppActivity app = TestHost.startApp();
        // Submitted before any login, so nothing may be sent.
        UGPlatform.getInstance().submit(app, role(2, "s1", "r7"));
        TestHost.next(app, LoginActivity.class).findViewById(app.getResources()
            .getIdentifier("ug_layout_guest", "id", app.getPackageName())).performClick();
        TestHost.awaitCallback("onLoginSuccess");
        // A null server id, then an empty role id. Both must be dropped, so neither the RoleLogin
        // nor the Level12 event appears.
        UGPlatform.getInstance().submit(app, role(2, null, "r7"));
        UGPlatform.getInstance().submit(app, role(3, "s1", ""));
        assertFalse(FirebaseAnalytics.EVENTS.contains("ge_RoleLogin"));
        assertFalse(YandexMetrica.EVENTS.contains("yd_Level12"));

        UGPlatform.getInstance().submit(app, role(2, "s1", "r9"));
        assertTrue(FirebaseAnalytics.EVENTS.contains("ge_RoleLogin"));
        TestHost.idleUntil("heartbeat", () -> !BackendServer.getRequests("/role/online").isEmpty());
        // Only r9, the one valid submit, reached the heartbeat.
        assertEquals(Arrays.asList("r9"), roleIds("/role/online"));
        assertNull(UGWebView.getInstance().getmCachedWebView());
    }

    @Test
    public void logoutStopsTheHeartbeatOfTheLastRole() throws Exception {
        AppActivity app = guestLogin();
        UGPlatform.getInstance().submit(app, role(2, "s1", "r7"));
        TestHost.idleUntil("heartbeat", () -> !BackendServer.getRequests("/role/online").isEmpty());
        UGPlatform.getInstance().logout(app);
        TestHost.awaitCallback("onLogout");

        TestHost.allowNextLogin();
        UGPlatform.getInstance().guestLogin(app);
        // findCallback returns the first "onLoginSuccess:uid". The second guest login gives the
        // same uid, so lastIndexOf of that string finds the newest login, and the wait ends once
        // it comes after the onLogout.
        TestHost.idleUntil("second login", () -> AppActivity.CALLBACKS.lastIndexOf("onLogout")
            < AppActivity.CALLBACKS.lastIndexOf(TestHost.findCallback("onLoginSuccess")));
        UGPlatform.getInstance().submit(app, role(2, "s1", "r8"));
        TestHost.idleUntil("heartbeat of r8", () -> roleIds("/role/online").contains("r8"));
        // The exact list shows one heartbeat request per entered role: r7 before logout, r8 after.
        assertEquals(Arrays.asList("r7", "r8"), roleIds("/role/online"));
    }
}
