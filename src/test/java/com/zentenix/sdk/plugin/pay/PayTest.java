/*
 * Drives payment through UGPlatform.pay with XsollaPay as the pay plugin. The steps are an order
 * request, a UGSelectItemActivity with the items, a third-party order, then a ProtocolActivity
 * page whose close sends onPaySuccess or onPayFailed to the game. loggedIn, pay, choose and close
 * each return what the next step needs, so tests chain them. Other tests cover refused pays,
 * server replies without data, a chooser dialog for two pay plugins, lifecycle hooks and an empty
 * item list. While one pay runs, further pays only show a toast, until the first one ends or the
 * activity is destroyed.
 */
package com.zentenix.sdk.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.yandex.metrica.YandexMetrica;
import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.pay.xsolla.XsollaPay;
import com.zentenix.sdk.plugin.PluginInfo;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.ProtocolActivity;
import com.zentenix.sdk.ui.activities.UGSelectItemActivity;
import com.zentenix.sdk.ui.activities.VisitorUpgradeActivity;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** Pay and the product list through UGPlatform, XsollaPay and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /** The app started, then a visitor login on the login screen it opened. */
    private void loggedIn() {
        app = TestHost.startApp();
        visitorLogin();
    }

    private void visitorLogin() {
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        login.findViewById(id(login, "ug_layout_guest")).performClick();
        TestHost.awaitCallback("onLoginSuccess");
        // Popping VisitorUpgradeActivity here matters. Otherwise pay's next() and choose's peek
        // would find it instead of the pay screens.
        assertEquals(VisitorUpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fixed product "gems", which is why success callbacks read "onPaySuccess:gems".
     */
    private static UGOrder order(int price) {
        UGOrder order = new UGOrder();
        order.setProductID("gems");
        order.setProductName("gems");
        order.setPrice(price);
        order.setCurrency("USD");
        order.setServerID("s1");
        order.setRoleID("r1");
        order.setRoleName("hero");
        order.setOrderType("1");
        return order;
    }

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** pay, and the item list it shows. */
    private UGSelectItemActivity pay(int price) {
        UGPlatform.getInstance().pay(app, order(price));
        // pay starts the item list from the app. next fails if any other activity was started.
        return TestHost.next(app, UGSelectItemActivity.class);
    }

    /** The first item chosen on the list: the third-party order, then its page. */
    private ActivityController<ProtocolActivity> choose(UGSelectItemActivity items) {
        // The page is started from the app, not from the item list, so its intent is read from the
        // app's started activities.
        items.findViewById(id(items, "ug_pay_ok")).performClick();
        TestHost.idleUntil("pay page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(ProtocolActivity.class, page).setup();
    }

    /** The page closed by the user, paid on the server before or not; the game's pay callback. */
    private String close(ActivityController<ProtocolActivity> page, boolean paid) {
        // Marks the newest createXsolla order as paid, so with several pays only the current one
        // counts.
        List<Map<String, String>> created = BackendServer.getRequests("/order/createXsolla");
        if (paid) {
            BackendServer.markPaid(created.get(created.size() - 1).get("orderID"));
        }
        // Cleared so that awaitCallback returns this close's callback and no earlier one.
        AppActivity.CALLBACKS.clear();
        page.get().findViewById(id(page.get(), "ug_p_close")).performClick();
        // After the close click, the page is taken through pause, stop and destroy as the system
        // would after it finishes.
        page.pause().stop().destroy();
        return TestHost.awaitCallback("onPay");
    }

    private static int count(String event) {
        // Locked because analytics events may be added from other threads. frequency counts
        // repeated events.
        synchronized (FirebaseAnalytics.EVENTS) {
            return Collections.frequency(FirebaseAnalytics.EVENTS, event);
        }
    }

    @Test
    public void payCreatesOrderListsItemsOpensPageAndReportsPaid() {
        loggedIn();
        UGSelectItemActivity items = pay(499);
        // Exactly one order request is made, and the list for this product shows two items.
        assertEquals(1, BackendServer.getRequests("/order/create").size());
        assertEquals(2, ((ListView) items.findViewById(id(items, "ug_select_item_list"))).getAdapter().getCount());
        ActivityController<ProtocolActivity> page = choose(items);
        // Choosing an item finishes the list, and the third-party order is created with channel
        // "card".
        assertTrue(items.isFinishing());
        assertEquals("card", BackendServer.getRequests("/order/createXsolla").get(0).get("channel"));
        assertEquals("onPaySuccess:gems", close(page, true));
        // After a successful pay the SDK requests the user's total recharge exactly once.
        TestHost.idleUntil("the total recharge read", () -> BackendServer.getRequests("/user/totalRecharge").size() == 1);
    }

    @Test
    public void getProductListReportsThatXsollaCannotList() {
        app = TestHost.startApp();
        List<String> answers = new ArrayList<>();
        UGPlatform.getInstance().getProductList(app, new ArrayList<>(Arrays.asList("gems")), new UGSDKListener.ProductQueryListener() {
            @Override
            public void onQuerySuccess(ArrayList<UGProduct> products) {
                answers.add("success");
            }

            @Override
            public void onQueryFailed(int code, String msg) {
                answers.add(code + ":" + msg);
            }
        });
        // The listener gets only onQueryFailed, code 1 with this message, even though the id list
        // is not empty.
        assertEquals(Arrays.asList("1:querySkuDetails productIds is null or empty"), answers);
    }

    @Test
    public void everyPurchaseIsReportedAndTheFirstPayOnce() {
        loggedIn();
        assertEquals("onPaySuccess:gems", close(choose(pay(499)), true));
        assertEquals("onPaySuccess:gems", close(choose(pay(600)), true));
        // Each purchase gives a ge_purchase event, but ge_First_pay appears only for the first.
        assertEquals(2, count("ge_purchase"));
        assertEquals(1, count("ge_First_pay"));
        // Each of the two purchases sends one revenue report with the same key.
        assertEquals(Arrays.asList("ohsru-appmetrica-key", "ohsru-appmetrica-key"), YandexMetrica.REVENUE_KEYS);
    }

    /** The server creates the third-party order but answers no data, then no page url: each pay fails and frees the next. */
    @Test
    public void anOrderAnsweredWithoutDataOrPageUrlFails() throws Exception {
        loggedIn();
        // Remembers the port that the SDK uses for "ug.server.url", then binds a plain HttpServer
        // there after BackendServer stops, so every later SDK request gets the replies built
        // below.
        int port = BackendServer.port("ug.server.url");
        BackendServer.stop();
        String[] page = {null};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // /order/create gets a valid order, /order/createXsolla gets page[0], and every other
            // path gets data null.
            String data = path.equals("/order/create") ? "{\"orderID\":\"o1\",\"realProductID\":\"gems\"}"
                : path.equals("/order/createXsolla") ? page[0] : "null";
            // With page[0] null the "data" key is left out, giving {"code":0,"msg":""}. In the
            // second round it is {"code":0,"msg":"","data":{}}.
            byte[] out = ("{\"code\":0,\"msg\":\"\"" + (data == null ? "" : ",\"data\":" + data) + "}").getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            // First round: no data at all. Second round: data without a page URL.
            for (String answer : new String[]{null, "{}"}) {
                page[0] = answer;
                AppActivity.CALLBACKS.clear();
                UGPlatform.getInstance().pay(app, order(499));
                assertEquals("onPayFailed:1:sdk pay failed.", TestHost.awaitCallback("onPay"));
                // Waiting for the loading dialog to close keeps the next round's pay from being
                // taken for one still running.
                TestHost.idleUntil("the loading to close", () -> !ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // stop(0) closes at once, and it sits in finally so the port is released even when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void unpaidCancelledOrBackedOutPaysFailAndFreeThePay() {
        loggedIn();
        ActivityController<ProtocolActivity> page = choose(pay(499));
        // Closing an unpaid page fails with "h5 pay close".
        assertEquals("onPayFailed:1:h5 pay close", close(page, false));

        // a page opened later without a pay (e.g. a legal link) reports nothing to the game
        ProtocolActivity.showProtocol(app, "terms", "https://www.play-portal.example/terms");
        Robolectric.buildActivity(ProtocolActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onPayFailed:1:h5 pay close"), AppActivity.CALLBACKS);

        AppActivity.CALLBACKS.clear();
        UGSelectItemActivity items = pay(499);
        // The list's back button fails the pay.
        items.findViewById(id(items, "ug_select_item_back")).performClick();
        assertEquals("onPayFailed:1:sdk pay failed.", TestHost.awaitCallback("onPay"));

        AppActivity.CALLBACKS.clear();
        // The system back also fails the pay. The pay(499) after it only passes if that freed the
        // pay, since next() needs a new list.
        pay(499).onBackPressed();
        assertEquals("onPayFailed:1:sdk pay failed.", TestHost.awaitCallback("onPay"));
        pay(499);
    }

    @Test
    public void aSecondPayWhileOneRunsOnlyTips() {
        loggedIn();
        pay(499);
        // A copy, so the later comparison is not made against the same live list.
        List<String> before = new ArrayList<>(AppActivity.CALLBACKS);
        UGPlatform.getInstance().pay(app, order(499));
        // The toast is posted, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A payment is already in progress.", ShadowToast.getTextOfLatestToast());
        // Still one order request, no new activity and no new callback: the second pay changed
        // nothing but the toast.
        assertEquals(1, BackendServer.getRequests("/order/create").size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(before, AppActivity.CALLBACKS);
    }

    @Test
    public void refusedWhenNotLoggedInOrPayClosed() {
        // Pay is closed in the config before init. The first pay comes before any login and fails
        // on the login check.
        BackendServer.setConfig("payState", "0");
        app = TestHost.startApp();
        UGPlatform.getInstance().pay(app, order(499));
        assertEquals("onPayFailed:1:sdk pay failed. user not login", TestHost.awaitCallback("onPay"));

        AppActivity.CALLBACKS.clear();
        visitorLogin();
        UGPlatform.getInstance().pay(app, order(499));
        assertEquals("onPayFailed:1:sdk pay is closed", TestHost.awaitCallback("onPay"));
        assertEquals("Payment is closed at the moment.", ShadowToast.getTextOfLatestToast());
        // Neither refused pay reached the order request.
        assertTrue(BackendServer.getRequests("/order/create").isEmpty());
    }

    @Test
    public void twoPayPluginsLetTheUserChooseOrCloseTheChooser() {
        loggedIn();
        // A second pay plugin, also XsollaPay but with payType "5". With two registered, pay opens
        // a chooser dialog instead of ordering at once.
        PluginInfo second = new PluginInfo();
        second.setType("pay");
        second.setName("Xsolla2");
        second.setClazz(XsollaPay.class.getName());
        second.setParams(new UGParams(Map.of("payType", "5", "payImage", "R.drawable.ug_icon_xsolla")));
        second.setPlugin(new XsollaPay());
        UGPay.getInstance().registerPlugin(second);

        UGPlatform.getInstance().pay(app, order(499));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Backing out of the chooser closes it without any order request.
        chooser.findViewById(id(app, "ug_pay_back")).performClick();
        assertTrue(BackendServer.getRequests("/order/create").isEmpty());

        UGPlatform.getInstance().pay(app, order(499));
        chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // The two entries' order is not fixed, so the entry labelled "Xsolla" is picked by its
        // text. The order then carries payType "4", not the added plugin's "5".
        boolean firstIsXsolla = "Xsolla".contentEquals(((TextView) chooser.findViewById(id(app, "ug_type_text"))).getText());
        chooser.findViewById(id(app, firstIsXsolla ? "ug_type" : "ug_type2")).performClick();
        TestHost.next(app, UGSelectItemActivity.class);
        assertEquals("4", BackendServer.getRequests("/order/create").get(0).get("payType"));

        // With a pay running, a third pay only shows the toast and opens no new dialog.
        Dialog latest = ShadowDialog.getLatestDialog();
        UGPlatform.getInstance().pay(app, order(499));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A payment is already in progress.", ShadowToast.getTextOfLatestToast());
        assertEquals(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onResumeAndOnDestroyReachXsollaAndDestroyEndsItsPay() {
        loggedIn();
        pay(499);
        // onResume and onDestroy reach Xsolla. After onDestroy a new pay makes a second order
        // request, which shows that destroy ended the running pay.
        UGPlatform.getInstance().onResume(app);
        UGPlatform.getInstance().onDestroy(app);
        pay(499);
        assertEquals(2, BackendServer.getRequests("/order/create").size());
    }

    @Test
    public void anEmptyItemListOpensNoListAndReportsACancel() {
        loggedIn();
        List<String> answers = new ArrayList<>();
        // An empty JSONArray starts no activity, and onCancel runs before the call returns, since
        // the looper is not idled in between.
        UGSelectItemActivity.showSelectView(app, "pay", new JSONArray(), new UGSelectItemActivity.IShowSelectViewListener() {
            @Override
            public void onSelect(String method) {
                answers.add(method);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        });
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("cancel"), answers);
    }
}
