/*
 * Robolectric tests of the customer service flow, driven from the game's AppActivity. A guest logs
 * in through the login screen, a paid order is created through OrderApi and marked paid on
 * BackendServer, and then openCustomerService is called. The results are read from two lists:
 * AIHelpSupport.CALLS holds the strings recorded for each AIHelp call, and AppActivity.CALLBACKS
 * holds the callback names the game received. TestHost.reset runs before every test.
 */
package com.zentenix.sdk.service.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.OrderApi;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGOrderResult;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.LoginActivity;

import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

/** openCustomerService (AIHelp's conversation) and its unread / resolved messages. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    private static String guestLogin(AppActivity app) {
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        // The guest button is found by its resource name at run time. The uid is read from
        // SDKManager only after onLoginSuccess, when the login has finished.
        login.findViewById(login.getResources().getIdentifier("ug_layout_guest", "id", login.getPackageName())).performClick();
        TestHost.awaitCallback("onLoginSuccess");
        return SDKManager.getInstance().getLoginedUser().getUid();
    }

    private static long count(String prefix) {
        // CALLS is locked while it is streamed, so no append can interleave with the count. The
        // count covers entries that start with the prefix; for example, one opened conversation
        // gives count("showConversation") == 1.
        synchronized (AIHelpSupport.CALLS) {
            return AIHelpSupport.CALLS.stream().filter(c -> c.startsWith(prefix)).count();
        }
    }

    /** A paid order of 1500.00 on the backend, so the user's recharge total is 1500. */
    private static void paidOrder(String uid) {
        UGOrder order = new UGOrder();
        order.setProductID("gems_big");
        order.setProductName("Gems");
        // The price is in hundredths, so 150000 is read as 1500.00.
        order.setPrice(150000);
        order.setCurrency("USD");
        AtomicReference<UGOrderResult> result = new AtomicReference<>();
        // The order arrives asynchronously through onSuccess. onFailed leaves result null, so the
        // idleUntil below never sees its condition met.
        OrderApi.createOrder(order, uid, "device", new IApiListener<UGOrderResult>() {
            @Override
            public void onSuccess(UGOrderResult data) {
                result.set(data);
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        TestHost.idleUntil("order", () -> result.get() != null);
        // Only a paid order counts toward the recharge total, so the order id must be known before
        // it is marked paid.
        BackendServer.markPaid(result.get().getOrderID());
    }

    @Test
    public void conversationOpensWithUserInfoAndRechargeTagAndClosingResolves() {
        AppActivity app = TestHost.startApp();
        String uid = guestLogin(app);
        paidOrder(uid);
        UGPlatform.getInstance().openCustomerService(app);
        TestHost.idleUntil("conversation", () -> count("showConversation") == 1);

        String userInfo = null;
        // The loop does not break, so userInfo keeps the last updateUserInfo carrying the Elite1
        // tag. That tag is what the 1500 recharge is expected to earn.
        for (String c : AIHelpSupport.CALLS) {
            if (c.startsWith("updateUserInfo") && c.contains("userTags=Elite1")) {
                userInfo = c;
            }
        }
        assertTrue(String.valueOf(AIHelpSupport.CALLS), userInfo != null && userInfo.contains("userId=" + uid));
        assertTrue(AIHelpSupport.CALLS.toString(), AIHelpSupport.CALLS.contains(
            "showConversation ConversationConfig{alwaysShowHumanSupportButtonInBotPage=true, conversationIntent=BOT_SUPPORT}"));

        // onMsgResolved calls made earlier are counted first, so closeSession must add exactly
        // one.
        int resolved = Collections.frequency(AppActivity.CALLBACKS, "onMsgResolved");
        AIHelpSupport.closeSession();
        assertEquals(resolved + 1, Collections.frequency(AppActivity.CALLBACKS, "onMsgResolved"));
    }

    @Test
    public void unreadPushReachesOnlyTheLoggedInUserAndNothingOpensLoggedOut() {
        // The app is built directly, not through startApp, so that the controller is kept for
        // newIntent. Only init finishes here; no user is logged in.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity app = controller.get();
        TestHost.awaitCallback("onInitSuccess");
        UGPlatform.getInstance().openCustomerService(app);
        // Lets the work posted by openCustomerService run. Then the checks confirm that no
        // conversation opened and /user/totalRecharge was never requested while logged out.
        TestHost.idleUntil("main looper", () -> true);
        assertEquals(0, count("showConversation"));
        assertTrue(BackendServer.getRequests("/user/totalRecharge").isEmpty());

        String uid = guestLogin(app);
        // A push intent carries elva=yes and a uid. The one for another uid must raise no
        // unreadMsgArrived; the one for the logged-in uid must raise it.
        controller.newIntent(new Intent().putExtra("elva", "yes").putExtra("uid", "someone-else"));
        assertEquals(null, TestHost.findCallback("unreadMsgArrived"));
        controller.newIntent(new Intent().putExtra("elva", "yes").putExtra("uid", uid));
        TestHost.awaitCallback("unreadMsgArrived");
    }
}
