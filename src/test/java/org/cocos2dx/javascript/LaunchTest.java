/*
 * Covers launches other than a fresh install. A run with a stored version code keeps the
 * downloaded files and shows no loading dialog. A push launch intent marks an unread message,
 * delivers its deep link right after login and reports a push event. A splash video the player
 * cannot read still leads to AppActivity. It reuses AppStartTest.download and DOWNLOADED, so it
 * checks the same paths that a first run deletes.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import com.zentenix.ohsru.R;
import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** Launch: a later run keeps the release files; the push extras of the launch intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void laterRunKeepsReleaseFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A versionCode stored in the omniCode preferences marks the install as run before; commit
        // writes it at once, so the splash reads it.
        app.getSharedPreferences("omniCode", Context.MODE_PRIVATE).edit().putInt("versionCode", 98).commit();
        File files = AppStartTest.download();
        Intent next = TestHost.playSplash(null);
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // No dialog was shown since the reset, so nothing was deleted behind a loading dialog.
        assertNull("no loading dialog", ShadowDialog.getLatestDialog());
        for (String path : AppStartTest.DOWNLOADED) {
            assertTrue(path, new File(files, path).exists());
        }
    }

    @Test
    public void pushExtrasMarkUnreadMessageAndDeliverDeepLinkAfterLogin() throws Exception {
        // These extras mirror a push launch intent. elva and uid drive the unread-message flag for
        // user u-77, and UGDeepLink and UGPushMessageID feed the deep-link callback and the push
        // event report.
        Intent push = new Intent();
        push.putExtra("elva", "yes");
        push.putExtra("uid", "u-77");
        push.putExtra("UGDeepLink", "ohs://event/7");
        push.putExtra("UGPushMessageID", "m-1");
        TestHost.playSplash(push);
        // hasUnreadMsg returns a JSON string that holds the uid and the hasUnReadMsg flag.
        JSONObject unread = new JSONObject(UserStore.getInstance().hasUnreadMsg());
        assertEquals("u-77", unread.getString("uid"));
        assertTrue(unread.getBoolean("hasUnReadMsg"));

        AppActivity app = TestHost.startApp();
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        // The deep link is held back while the login screen is up, so it has no callback yet.
        assertNull(TestHost.findCallback("onDeepLinkCallBack"));
        login.findViewById(login.getResources().getIdentifier("ug_layout_guest", "id", login.getPackageName())).performClick();
        TestHost.awaitCallback("onLoginSuccess");
        List<String> calls = AppActivity.CALLBACKS;
        assertEquals("onDeepLinkCallBack:ohs://event/7", calls.get(calls.indexOf(TestHost.findCallback("onLoginSuccess")) + 1));

        // the push event is reported to the backend, signed with the app's id
        TestHost.idleUntil("push event", () -> !BackendServer.getRequests("/push/event").isEmpty());
        // The first /push/event request carries the message id taken from the launch intent.
        Map<String, String> event = BackendServer.getRequests("/push/event").get(0);
        assertEquals("m-1", event.get("pushMessageID"));
        assertEquals("10086", event.get("appID"));
    }

    @Test
    public void aSplashVideoThatCannotBeReadStillOpensTheGame() throws Exception {
        TestHost.registerSplash();
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.splash)) {
            // Registers an IOException for the exact data source the splash opens: the raw splash
            // resource's descriptor, offset and length. ShadowMediaPlayer then fails when that
            // source is set, so the video cannot play.
            ShadowMediaPlayer.addException(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                new IOException("unreadable"));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it and check its target.
        TestHost.idleUntil("AppActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
