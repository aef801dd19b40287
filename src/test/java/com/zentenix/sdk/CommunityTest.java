/*
 * Checks three platform features against a started AppActivity under Robolectric: the community
 * page with its encoded role parameters, opening a store page through a view intent, and the
 * in-app review result. setUp resets shared test state through TestHost and starts a fresh app for
 * each test, so callbacks and singletons do not carry over between tests. The tests idle the main
 * looper after platform calls, because the results arrive through posted work.
 */
package com.zentenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.play.core.review.ReviewManagerFactory;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.UGCommunityActivity;
import com.zentenix.sdk.ui.base.UGWebView;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The community page, the store link and the app rating. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    private final UGPlatform platform = UGPlatform.getInstance();
    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = TestHost.startApp();
    }

    @Test
    public void communityShowsTheConfiguredPageWithTheRoleParams() {
        UGRoleData role = new UGRoleData();
        role.setType(2);
        role.setServerID("s1");
        role.setServerName("Server 1");
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setVip("3");
        // With no logged-in user, opening the community starts LoginActivity instead. The guest
        // button logs in, and the uid is read from the recorded callback.
        platform.openCommunity(app, role, "");
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        login.findViewById(login.getResources().getIdentifier("ug_layout_guest", "id", login.getPackageName())).performClick();
        String uid = TestHost.awaitCallback("onLoginSuccess:").substring("onLoginSuccess:".length());
        // The language set here and the submitted role fill the language and role fields of
        // params.
        platform.setLanguage(app, Locale.GERMANY);
        platform.submit(app, role);
        shadowOf(Looper.getMainLooper()).idle();

        platform.openCommunity(app, role, "");
        UGCommunityActivity page = TestHost.next(app, UGCommunityActivity.class);
        // Field order, the empty ip and the space in the server name must match what the platform
        // builds exactly, because the whole string is compared after Base64 encoding.
        String params = String.format("appid=%s&deviceOS=android&ip=&uid=%s&roleid=r1&roleName=Hero&serverid=s1"
            + "&serverName=Server 1&vipLevel=3&language=de&version=%s", GlobalConfig.getInstance().getAppID(), uid,
            GlobalConfig.getInstance().getLocalSDKVersionName());
        String url = "https://www.play-portal.example/community?params=" + Base64.encode(params);
        FrameLayout content = (FrameLayout) page.findViewById(
            page.getResources().getIdentifier("ug_community_content", "id", page.getPackageName()));
        // The community page shows the preloaded UGWebView instance rather than a new view.
        assertSame(UGWebView.getInstance().getmCachedWebView(), content.getChildAt(0));
        assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        // A custom address that already has a query gets params appended with an ampersand; this
        // case is checked through the url extra, not the WebView.
        platform.openCommunity(app, role, "https://forum.example/board?x=1");
        assertEquals("https://forum.example/board?x=1&params=" + Base64.encode(params),
            TestHost.next(app, UGCommunityActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void googlePlayStoreOpensTheUrl() {
        String url = "https://play.google.com/store/apps/details?id=com.zentenix.ohsru";
        platform.showGooglePlayStore(app, url);
        // Robolectric records started intents, so nothing is actually launched.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
    }

    @Test
    public void appGradeSucceedsWhenTheReviewFlowCompletesAndFailsWhenTheRequestFails() {
        List<String> results = new ArrayList<>();
        UGSDKListener.AppGradeListener listener = new UGSDKListener.AppGradeListener() {
            @Override
            public void onSetAppGradeSuccess() {
                results.add("success");
            }

            @Override
            public void onSetAppGradeFailed() {
                results.add("failed");
            }
        };
        platform.setAppGrade(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success"), results);
        // The review flow launched once, from this activity.
        assertEquals(List.of(AppActivity.class.getName()), ReviewManagerFactory.LAUNCHES);

        // After a failed review request the listener gets onSetAppGradeFailed and no second launch
        // happens, as the count staying at 1 shows.
        ReviewManagerFactory.setRequestError("review quota reached");
        platform.setAppGrade(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success", "failed"), results);
        assertEquals(1, ReviewManagerFactory.LAUNCHES.size());
    }
}
