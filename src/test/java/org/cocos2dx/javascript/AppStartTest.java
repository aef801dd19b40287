package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.ui.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, AppActivity, init against the backend stand-in, the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void splashOpensAppActivityWhichInitsAndShowsLogin() throws Exception {
        Intent next = TestHost.playSplash(null);
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        AppActivity app = TestHost.startApp();
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        System.out.println("callbacks: " + AppActivity.CALLBACKS);
        System.out.println("showing: " + login.getClass().getName());
    }
}
