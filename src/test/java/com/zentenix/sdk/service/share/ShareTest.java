/*
 * Drives UGPlatform.share through ShareActivity to Facebook and VK and records each listener
 * callback as a string, for example "success:1" or "failed:platform:type:message". setUp writes a
 * small image into the cache directory and fills a UGShare with it, a text and a link. Each test
 * taps a platform button on the ShareActivity, lets answer run the activity that was started for a
 * result and hand its result back, then waits with TestHost.idleUntil until the listener has
 * reported. As the assertions read them, platform 1 is Facebook, 2 is VK and 0 is a cancel from
 * the share screen, and the VK path is also checked through the requests BackendServer recorded.
 */
package com.zentenix.sdk.service.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.FacebookActivity;
import com.facebook.share.widget.ShareDialog;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;
import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.ui.activities.ShareActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** share(activity, share, listener) through ShareActivity to Facebook and VK. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Callbacks in arrival order, and tests compare the whole list, so an extra or repeated
     * callback fails the test.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Turns each callback into one string with its platform, error type and message, so a whole
     * sequence can be compared with a single assertEquals.
     */
    private final UGSDKListener.ShareResultListener listener = new UGSDKListener.ShareResultListener() {
        @Override
        public void onShareSuccess(int platform) {
            results.add("success:" + platform);
        }

        @Override
        public void onShareFailed(int platform, int errorType, String errorMsg) {
            results.add("failed:" + platform + ":" + errorType + ":" + errorMsg);
        }
    };
    private AppActivity app;
    private UGShare share;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = TestHost.startApp();
        // Drops whatever launching the app started, so the first started activity checked later is
        // the one share opens.
        shadowOf(app).clearNextStartedActivities();
        // The share refers to the image only by its absolute path, so the file has to exist before
        // share is called.
        File image = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        share = new UGShare();
        // Type 1 is an image share with a link, and the text-only test switches to type 2 and
        // clears the link.
        share.setShareType(1);
        share.setImagePath(image.getAbsolutePath());
        share.setShareContent("Come play");
        share.setShareUrl("https://play.example/invite");
    }

    private static void click(Activity a, String id) {
        // Resolves the view id by resource name at runtime, so a layout without that name finds no
        // view and performClick throws.
        a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
    }

    /** Runs the stand-in activity that was started for result and hands its answer back. */
    private static void answer(Activity from, Class<? extends Activity> type) {
        // Takes the next activity that was started for a result, and the assertion fails the test
        // if ShareActivity started a different screen.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Built from the very intent that was started, and full setup lets its onCreate set a
        // result code and data.
        Activity stub = Robolectric.buildActivity(type, started.intent).setup().get();
        // Delivers that code and data to ShareActivity's onActivityResult as if the started
        // activity had finished, and the request is matched by the intent.
        shadowOf(from).receiveResult(started.intent, shadowOf(stub).getResultCode(), shadowOf(stub).getResultIntent());
    }

    @Test
    public void facebookShareReportsSuccessAndASecondCallIsIgnored() {
        UGPlatform.getInstance().share(app, share, listener);
        // The second call comes at once and has no effect: only one ShareActivity opens and the
        // list below holds a single success.
        UGPlatform.getInstance().share(app, share, listener);
        // Takes the ShareActivity that the first call started, so the null check below only sees a
        // second screen if the repeat call opened one.
        ShareActivity screen = TestHost.next(app, ShareActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());

        click(screen, "ug_layout_share_fb");
        answer(screen, FacebookActivity.class);
        // The result arrives asynchronously, so the main looper is run until the listener has
        // reported.
        TestHost.idleUntil("share result", () -> !results.isEmpty());
        assertEquals(Arrays.asList("success:1"), results);
        // A successful share also closes the share screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookShareOfATextWithoutALinkReportsSuccess() throws Exception {
        share.setShareType(2);
        share.setShareUrl(null);
        // Shares twice, with before holding the list size so that each round's wait ends only on
        // that round's callback.
        for (String text : new String[]{"Come play", "Join my guild"}) {
            share.setShareContent(text);
            int before = results.size();
            if (before > 0) {
                Thread.sleep(2100); // the SDK ignores a share within 2 s of the last one
            }
            // Clears the previous round's starts so that next finds this round's ShareActivity.
            shadowOf(app).clearNextStartedActivities();
            UGPlatform.getInstance().share(app, share, listener);
            ShareActivity screen = TestHost.next(app, ShareActivity.class);
            click(screen, "ug_layout_share_fb");
            answer(screen, FacebookActivity.class);
            TestHost.idleUntil("share result", () -> results.size() > before);
        }
        assertEquals(Arrays.asList("success:1", "success:1"), results);
    }

    @Test
    public void vkShareLogsInThenUploadsThePhotoAndPostsToTheWall() {
        // The VK account set here shows up in the wall post: its access token is expected as
        // "vk-555-secret" and the attachment starts with "photo555_".
        VK.setAccount("555", "secret");
        UGPlatform.getInstance().share(app, share, listener);
        ShareActivity screen = TestHost.next(app, ShareActivity.class);
        click(screen, "ug_layout_share_vk");
        // Answering the VK login lets the share go on to upload the photo and post to the wall.
        answer(screen, VKWebViewAuthActivity.class);
        TestHost.idleUntil("share result", () -> !results.isEmpty());

        assertEquals(Arrays.asList("success:2"), results);
        List<Map<String, String>> posts = BackendServer.getRequests("/vk/method/wall.post");
        // Exactly one upload, so the photo is sent once before the post.
        assertEquals(1, BackendServer.getRequests("/vk/upload").size());
        // Trailing digits of the attachment are stripped before comparing, so a value like
        // "photo555_123" becomes "photo555_" whatever id the upload returned.
        assertEquals("vk-555-secret|Come play|photo555_", posts.get(0).get("access_token") + "|"
            + posts.get(0).get("message") + "|" + posts.get(0).get("attachments").replaceAll("[0-9]+$", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusalsAndBackReportFailures() {
        // Makes the Facebook dialog end in failure for this test.
        ShareDialog.setOutcome(ShareDialog.Outcome.FAILED);
        UGPlatform.getInstance().share(app, share, listener);
        // The ShareActivity is built from the started intent by hand, so the same intent can open
        // a fresh share screen for each refusal that follows.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        click(screen, "ug_layout_share_fb");
        answer(screen, FacebookActivity.class);
        TestHost.idleUntil("facebook result", () -> results.size() == 1);
        // Only the prefix is fixed: platform 1 and error type 1, with any message. The message is
        // also the assertion's failure text.
        assertTrue(results.get(0), results.get(0).startsWith("failed:1:1:"));
        // A failed share also shows the ug_share_failed string as a toast.
        assertEquals(app.getString(app.getResources().getIdentifier("ug_share_failed", "string", app.getPackageName())),
            ShadowToast.getTextOfLatestToast());

        screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        click(screen, "ug_layout_share_vk");
        // This VK login answer ends in failure, which the list below records as "failed:2:1:VK
        // login failed".
        answer(screen, VKWebViewAuthActivity.class);
        TestHost.idleUntil("vk result", () -> results.size() == 2);

        screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The back view and the back key, each on its own fresh screen, report the same cancel on
        // platform 0.
        click(screen, "ug_share_back");
        screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Elements 1 to 3 are checked, because element 0 is the Facebook failure already checked
        // above.
        assertEquals(Arrays.asList("failed:2:1:VK login failed", "failed:0:1:User cancel", "failed:0:1:User cancel"),
            results.subList(1, 4));
        assertTrue(screen.isFinishing());
        // With the VK login refused, nothing is posted to the wall.
        assertTrue(BackendServer.getRequests("/vk/method/wall.post").isEmpty());
    }

    @Test
    public void aShareWithNothingToShareStillOpensTheScreenAndBackCancels() {
        // A null share still opens the share screen, and going back reports the cancel.
        UGPlatform.getInstance().share(app, null, listener);
        ShareActivity screen = TestHost.next(app, ShareActivity.class);
        click(screen, "ug_share_back");
        assertEquals(Arrays.asList("failed:0:1:User cancel"), results);
    }
}
