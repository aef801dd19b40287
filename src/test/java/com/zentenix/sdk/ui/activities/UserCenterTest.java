/*
 * Opens the user center through UGPlatform.openUserCenter and works through its grid entries: a
 * new visitor, switching and deleting saved accounts, bind, password change, network diagnosis,
 * customer service and legal pages, the four-step account deletion, and moving an account to a new
 * email. Users are made through the real login screens, and each uid is read from the newest
 * "onLoginSuccess:" entry that AppActivity.CALLBACKS gained after a recorded size. The grid pages
 * sideways, so forEachButton scrolls through up to three pages to find a title. Screens started
 * for a result are built with forResult and answered with returnTo, and later() waits out the
 * SDK's 2 s guard between logins or opens.
 */
package com.zentenix.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.fragments.ResetPassportIDFragment;

import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** UGPlatform.openUserCenter and each entry of the user center, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = TestHost.startApp();
    }

    /**
     * Fails with the view and activity names, instead of a NullPointerException at the next call.
     */
    static View view(Activity a, String id) {
        View v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        if (v == null) {
            fail("no view " + id + " in " + a.getClass().getSimpleName());
        }
        return v;
    }

    static void click(Activity a, String id) {
        view(a, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /**
     * Acts on the latest dialog, so the dialog meant must be the one shown last.
     */
    static void clickDialog(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the confirm dialog shown last, or null. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when it is not showing, or when it has no
        // ug_confirm_content view, so idleUntil can poll this without throwing.
        TextView t = d == null || !d.isShowing() ? null
            : d.findViewById(d.getContext().getResources().getIdentifier("ug_confirm_content", "id", d.getContext().getPackageName()));
        return t == null ? null : t.getText().toString();
    }

    static String tip() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Takes names in the form "R.string.x" as they are passed to ResourceUtils.getString, and tap
     * turns its title argument into display text the same way.
     */
    static String str(String name) {
        return ResourceUtils.getString(org.robolectric.RuntimeEnvironment.getApplication(), name);
    }

    /** The grid's button titles, page by page. */
    static List<String> titles(Activity uc) {
        List<String> out = new ArrayList<>();
        // The visitor always returns false, so the walk goes on and collects every visible title
        // on all three pages.
        forEachButton(uc, (t, v) -> {
            out.add(t);
            return false;
        });
        return out;
    }

    /** Taps the grid button with the given title, turning pages as a user would. */
    static void tap(Activity uc, String title) {
        String text = str(title);
        // forEachButton returns true only when the visitor has clicked a match; otherwise the test
        // fails and lists the titles it did see.
        if (!forEachButton(uc, (t, v) -> {
            if (t.equals(text)) {
                v.performClick();
                return true;
            }
            return false;
        })) {
            fail("no button " + text + " in " + titles(uc));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface ButtonVisitor {
        boolean visit(String title, View button);
    }

    private static boolean forEachButton(Activity uc, ButtonVisitor visitor) {
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) view(uc, "ug_userCenter_items");
        int item = uc.getResources().getIdentifier("ug_user_center_item", "id", uc.getPackageName());
        // Reads at most three pages: each pass checks the visible children, then scrolls one grid
        // width to the right and idles so the next page's children are laid out. A button on a
        // fourth page is never found.
        for (int page = 0; page < 3; page++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View c = grid.getChildAt(i);
                // Hidden children are skipped, so an entry hidden for this user, such as the
                // password change for a visitor, is never visited.
                if (c.getVisibility() == View.VISIBLE && visitor.visit(((TextView) c.findViewById(item)).getText().toString(), c)) {
                    return true;
                }
            }
            grid.scrollBy(grid.getWidth(), 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /** A visitor logged in from the login screen; returns its uid. */
    String guest() {
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        // Records the size before the click, so that awaitLogin ignores the callbacks of earlier
        // logins.
        int before = AppActivity.CALLBACKS.size();
        click(login, "ug_layout_guest");
        return awaitLogin(before);
    }

    /** An email account registered through the login screen's own flow; returns its uid. */
    String register(String email, String password) {
        LoginActivity login = TestHost.next(app, LoginActivity.class);
        click(login, "ug_email_create");
        RegisterActivity reg = TestHost.next(login, RegisterActivity.class);
        type(reg, "ug_email_signup_username", email);
        click(reg, "ug_email_register_btn_code");
        TestHost.idleUntil("register code", () -> BackendServer.getEmailCode(email) != null);
        type(reg, "ug_email_register_code", BackendServer.getEmailCode(email));
        type(reg, "ug_email_signup_password", password);
        type(reg, "ug_email_signup_password2", password);
        int before = AppActivity.CALLBACKS.size();
        click(reg, "ug_email_btn_signup");
        String uid = awaitLogin(before);
        // the code's 60 s countdown would go on posting to this screen in the next tests
        ((com.zentenix.sdk.ui.activities.fragments.RegisterFragment) reg.getDispatchFragment()).stopOnlineTimeClock();
        return uid;
    }

    /**
     * Searches only the entries from index after onward, newest first: with 5 entries before the
     * click, "onLoginSuccess:42" at index 5 or later gives "42".
     */
    static String awaitLogin(int after) {
        TestHost.idleUntil("a new onLoginSuccess", () -> lastCallback(after, "onLoginSuccess:") != null);
        return lastCallback(after, "onLoginSuccess:").substring("onLoginSuccess:".length());
    }

    static String lastCallback(int after, String prefix) {
        // Reads the list while holding its lock, so the size and the get calls see the same list.
        synchronized (AppActivity.CALLBACKS) {
            for (int i = AppActivity.CALLBACKS.size() - 1; i >= after; i--) {
                if (AppActivity.CALLBACKS.get(i).startsWith(prefix)) {
                    return AppActivity.CALLBACKS.get(i);
                }
            }
        }
        return null;
    }

    UserCenterActivity userCenter() {
        // Drains what the game's activity started earlier, so that next below finds the user
        // center itself.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the game's activity started before (the visitor's bind prompt) are not shown here
        }
        UGPlatform.getInstance().openUserCenter(app);
        return TestHost.next(app, UserCenterActivity.class);
    }

    @Test
    public void openUserCenterShowsTheGridForTheLoggedInUser() {
        String uid = guest();
        UserCenterActivity uc = userCenter();
        assertEquals(uid, ((TextView) view(uc, "ug_user_center_id")).getText().toString());
        List<String> titles = titles(uc);
        assertTrue(titles.toString(), titles.contains(str("R.string.ug_user_center_switch")));
        assertTrue(titles.toString(), titles.contains(str("R.string.ug_user_center_delete_account")));
        assertFalse("a visitor has no password", titles.contains(str("R.string.ug_user_center_password_change")));
        click(uc, "ug_layout_center_back");
        assertTrue(uc.isFinishing());
    }

    @Test
    public void openUserCenterWithNobodyLoggedInDoesNothing() {
        // Takes the login screen, which leaves nobody logged in, and then openUserCenter starts
        // nothing.
        TestHost.next(app, LoginActivity.class);
        UGPlatform.getInstance().openUserCenter(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Types OK on the new-guest screen of the user center and confirms; returns the new visitor's uid. */
    String newGuest(UserCenterActivity uc) {
        tap(uc, "R.string.ug_user_center_new_guest");
        // Typing the text and tapping confirm logs in a new visitor, and the size recorded before
        // the tap limits awaitLogin to that login.
        type(uc, "ug_new_guest_ed", "ok");
        int before = AppActivity.CALLBACKS.size();
        click(uc, "ug_new_guest_confirm");
        return awaitLogin(before);
    }

    /** The row of the saved account with this uid in the switch list. */
    static View row(SwitchUserActivity sw, String uid) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view(sw, "ug_switch_users");
        // The row index is assumed to match the order of UserStore.getAllUser, and getChildAt sees
        // only rows that are on screen.
        List<com.zentenix.sdk.data.UGUser> all = UserStore.getInstance().getAllUser();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getUid().equals(uid)) {
                return list.getChildAt(i);
            }
        }
        fail(uid + " is not listed");
        return null;
    }

    static void clickIn(View row, String id) {
        row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's pause: the SDK ignores a second open or login within 2 s of wall time. */
    static void later() throws InterruptedException {
        Thread.sleep(2100);
    }

    @Test
    public void newGuestLogsInANewVisitorFromANewTempUid() {
        String first = guest();
        UserCenterActivity uc = userCenter();
        String second = newGuest(uc);
        assertNotEquals(first, second);
        // The second platformLogin request sends the current temp uid as openID, so the new
        // visitor comes from a new temp uid.
        assertEquals(GUtils.getTempUID(app), BackendServer.getRequests("/user/platformLogin").get(1).get("openID"));
        assertTrue(uc.isFinishing());
    }

    @Test
    public void switchAccountLogsTheChosenOneInAndDeleteRemovesOne() throws Exception {
        // Registering logs in the first user, and later() keeps the guestLogin that follows from
        // being ignored.
        String first = register("switch@example.com", "secret1");
        later();
        int before = AppActivity.CALLBACKS.size();
        UGPlatform.getInstance().guestLogin(app);
        String second = awaitLogin(before);
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_switch");
        SwitchUserActivity sw = TestHost.next(uc, SwitchUserActivity.class);
        // Both users are stored: the registered one and the visitor now logged in.
        assertEquals(2, UserStore.getInstance().getAllUser().size());
        // Selects the first user's row, then confirm logs that user in.
        clickIn(row(sw, first), "ug_layout_switch");
        before = AppActivity.CALLBACKS.size();
        click(sw, "ug_user_switch_confirm");
        assertEquals(first, awaitLogin(before));
        assertEquals(first, SDKManager.getInstance().getLoginedUser().getUid());
        // Returns the switch screen's result to the user center, and per the message, its 9006
        // result closes the user center.
        returnTo(uc, sw);
        assertEquals("9006 closes the user center", true, uc.isFinishing());

        later();
        uc = userCenter();
        tap(uc, "R.string.ug_user_center_switch");
        sw = TestHost.next(uc, SwitchUserActivity.class);
        // Selects the visitor's row and deletes it through the confirm dialog, which leaves only
        // the first user stored.
        clickIn(row(sw, second), "ug_layout_switch");
        clickIn(row(sw, second), "ug_item_delete");
        clickDialog("ug_confirm_ok");
        assertEquals(1, UserStore.getInstance().getAllUser().size());
        assertEquals(first, UserStore.getInstance().getAllUser().get(0).getUid());
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view(sw, "ug_switch_users");
        // The adapter still reports two items, although the store now holds one user.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** The activity the given one started for a result, shown; its request stays in requestOf. */
    static <A extends Activity> A forResult(Activity from, Class<A> type) {
        // The next activity started for a result must be of the expected type, and it is built
        // from that same intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        A a = Robolectric.buildActivity(type, r.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Hands the finished activity's result back to the one that asked for it. */
    static void returnTo(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished activity's own intent serves as the key that matches the original request.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system back key. */
    static void back(Activity a) {
        // Key down and key up are both dispatched, so the activity's normal back handling runs,
        // unlike a direct onKeyUp call.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String showing(UserCenterActivity uc) {
        // The simple class name of the fragment on screen, or "nothing" when there is none, so
        // tests can assert each step by name.
        return uc.getDispatchFragment() == null ? "nothing" : uc.getDispatchFragment().getClass().getSimpleName();
    }

    /** Email login on the login screen, as after a logout. */
    String emailLogin(String email, String password) {
        // Built directly rather than through a started intent, as the login screen appears after a
        // logout.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "ug_email_login_username", email);
        type(login, "ug_email_login_password", password);
        int before = AppActivity.CALLBACKS.size();
        click(login, "ug_layout_email");
        return awaitLogin(before);
    }

    @Test
    public void bindOpensTheBindScreenAndBackReturnsToTheUserCenter() {
        guest();
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_bind");
        VisitorUpgradeActivity bind = forResult(uc, VisitorUpgradeActivity.class);
        // The bind screen opens with BindUserFragment, and its back view returns to the user
        // center's grid, which stays open.
        assertEquals("BindUserFragment", bind.getDispatchFragment().getClass().getSimpleName());
        click(bind, "ug_bind_user_back");
        returnTo(uc, bind);
        assertEquals("UserCenterNewFragment", showing(uc));
        assertFalse(uc.isFinishing());
    }

    @Test
    public void changePasswordChecksTheOldOneThenTheNewOneLogsIn() throws Exception {
        String uid = register("change@example.com", "secret1");
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_password_change");
        ChangePasswordActivity cp = forResult(uc, ChangePasswordActivity.class);
        assertEquals("change@example.com", ((TextView) view(cp, "ug_change_password_email")).getText().toString());
        type(cp, "ug_change_password_old", "wrong");
        type(cp, "ug_change_password_new", "secret2");
        type(cp, "ug_change_password_new2", "secret2");
        // A wrong old password shows the old-password tip, keeps the screen open, and the back key
        // then returns to the grid.
        click(cp, "ug_change_password_btn");
        TestHost.idleUntil("the old-password tip", () -> str("R.string.ug_old_password_input_error").equals(tip()));
        assertFalse(cp.isFinishing());
        back(cp);
        returnTo(uc, cp);
        assertEquals("the back key returns to the user center", "UserCenterNewFragment", showing(uc));
        tap(uc, "R.string.ug_user_center_password_change");
        cp = forResult(uc, ChangePasswordActivity.class);
        type(cp, "ug_change_password_new", "secret2");
        type(cp, "ug_change_password_new2", "secret2");
        // The second try fills the new fields first and the old one last, then succeeds.
        type(cp, "ug_change_password_old", "secret1");
        click(cp, "ug_change_password_btn");
        TestHost.idleUntil("the password changed", cp::isFinishing);
        // Success finishes the change screen with a success tip, and once its result is handed
        // back the user center finishes too.
        assertEquals(str("R.string.ug_user_reset_success"), tip());
        returnTo(uc, cp);
        assertTrue(uc.isFinishing());

        // The player logs out and waits out the 2 s guard, then logs in with the new password and
        // gets the same uid.
        UGPlatform.getInstance().logout(app);
        TestHost.awaitCallback("onLogout");
        later();
        assertEquals(uid, emailLogin("change@example.com", "secret2"));
    }

    @Test
    public void networkStatusShowsTheDiagnosisLogAndTheNextSubmitReportsIt() {
        String uid = guest();
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_network");
        // The user center finishes as soon as the network entry is tapped, before the status
        // screen runs.
        assertTrue(uc.isFinishing());
        NetworkStatusActivity ns = forResult(uc, NetworkStatusActivity.class);
        TextView log = (TextView) view(ns, "ug_network_status_log");
        // The diagnosis writes to the log view step by step, starting with "Start diagnosis" and
        // ending with "Diagnosis finished".
        TestHost.idleUntil("the diagnosis log", () -> log.getText().toString().contains("Diagnosis finished"));
        assertTrue(log.getText().toString().startsWith("Start diagnosis"));

        UGRoleData role = new UGRoleData();
        role.setType(1);
        role.setServerID("s1");
        role.setRoleID("r7");
        // Submitting role data makes the SDK send the diagnosis log as tracerouteLog, with the
        // user's uid, to /role/networkDelay.
        UGPlatform.getInstance().submit(app, role);
        TestHost.idleUntil("the diagnosis report", () -> !BackendServer.getRequests("/role/networkDelay").isEmpty());
        Map<String, String> report = BackendServer.getRequests("/role/networkDelay").get(0);
        assertEquals(uid + "|" + log.getText(), report.get("uid") + "|" + report.get("tracerouteLog"));
    }

    @Test
    public void customerServiceOpensAIHelpAndLegalOpensPrivacyAndTerms() {
        guest();
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_other");
        // AIHelpSupport.CALLS records the calls made to it, and the customer-service entry leads
        // to showConversation.
        TestHost.idleUntil("the AIHelp conversation", () -> AIHelpSupport.CALLS.toString().contains("showConversation"));

        tap(uc, "R.string.ug_user_center_legal");
        // The legal entry opens a dialog whose privacy and user-terms views each start
        // ProtocolActivity with the page's url extra.
        clickDialog("ug_protocol_privacy");
        Intent privacy = shadowOf(uc).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://www.play-portal.example/privacy", privacy.getStringExtra("url"));
        clickDialog("ug_protocol_user");
        assertEquals("https://www.play-portal.example/terms", shadowOf(uc).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void deleteAccountRunsFourStepsThenDeletesAndTheNextLoginShowsTheDeletion() throws Exception {
        String uid = guest();
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_delete_account");
        assertEquals("DeleteAccountFragment", showing(uc));
        // Four steps: next, then a check that needs its box ticked, then commit, then the OK
        // screen; the commit's back view returns to the check.
        click(uc, "ug_delete_account_next");
        assertEquals("DeleteAccountCheckFragment", showing(uc));
        click(uc, "ug_delete_account_check_next");
        assertEquals("unchecked: stays", "DeleteAccountCheckFragment", showing(uc));
        click(uc, "ug_delete_account_check_box");
        click(uc, "ug_delete_account_check_next");
        assertEquals("DeleteAccountCommitFragment", showing(uc));
        click(uc, "ug_delete_account_commit_back");
        assertEquals("DeleteAccountCheckFragment", showing(uc));
        click(uc, "ug_delete_account_check_next");
        click(uc, "ug_delete_account_commit_next");
        assertEquals("DeleteAccountOKFragment", showing(uc));
        // The back key steps back one screen, from the OK screen to the commit screen.
        back(uc);
        assertEquals("the back key steps back", "DeleteAccountCommitFragment", showing(uc));
        click(uc, "ug_delete_account_commit_next");
        // Stepping through the screens sends nothing; the delete request is sent only after the
        // confirm dialog.
        assertTrue(BackendServer.getRequests("/user/delete").isEmpty());

        click(uc, "ug_delete_account_ok");
        clickDialog("ug_confirm_ok");
        // A confirmed deletion reports onUGAccountDeleteSuccess to the game and finishes the user
        // center.
        TestHost.awaitCallback("onUGAccountDeleteSuccess");
        assertTrue(uc.isFinishing());
        TestHost.idleUntil("the deletion sent", () -> !BackendServer.getRequests("/user/delete").isEmpty());
        assertEquals(uid, BackendServer.getRequests("/user/delete").get(0).get("uid"));
        // The request names the user and uses type "1", which starts a deletion.
        assertEquals("1", BackendServer.getRequests("/user/delete").get(0).get("type"));

        later();
        UGPlatform.getInstance().guestLogin(app);
        // With no cool-down configured, the next visitor login shows the title3 deletion dialog.
        TestHost.idleUntil("the deletion dialog", () -> str("R.string.ug_deleteAccount_login_title3").equals(dialogText()));
    }

    @Test
    public void resetPassportEmailSendsACodeThenMovesTheAccountToTheNewEmail() throws Exception {
        String uid = register("old@example.com", "secret1");
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_reset_passport_title");
        assertEquals("EmailCodeFragment", showing(uc));
        // Opening the entry at once sends a code to the account's current email.
        TestHost.idleUntil("a code to the current email", () -> !BackendServer.getRequests("/user/sendResetCode").isEmpty());
        assertEquals("old@example.com", BackendServer.getRequests("/user/sendResetCode").get(0).get("email"));
        type(uc, "ug_email_code", BackendServer.getEmailCode("old@example.com"));
        click(uc, "ug_email_btn_verify");
        // A correct code switches the screen to ResetPassportIDFragment, where the new email is
        // entered.
        TestHost.idleUntil("the new-email screen", () -> "ResetPassportIDFragment".equals(showing(uc)));

        type(uc, "ug_reset_passport_id", "new@example.com");
        int toasts = ShadowToast.shownToastCount();
        click(uc, "ug_reset_passport_btn_code");
        TestHost.idleUntil("a code to the new email", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(str("R.string.ug_email_sent"), tip());
        ResetPassportIDFragment reset = (ResetPassportIDFragment) uc.getDispatchFragment();
        reset.stopOnlineTimeClock(); // its countdown would outlive the test: the change below starts another
        type(uc, "ug_reset_passport_code", BackendServer.getEmailCode("new@example.com"));
        // Confirming the code sent to the new email moves the account and logs the player out, so
        // onLogout is reported, the user center finishes and no user stays logged in.
        click(uc, "ug_reset_passport_ok");
        TestHost.awaitCallback("onLogout");
        assertTrue(uc.isFinishing());
        assertNull(SDKManager.getInstance().getLoginedUser());
        reset.stopOnlineTimeClock();

        later();
        // The account now logs in with the new email and the old password, and keeps its uid.
        assertEquals(uid, emailLogin("new@example.com", "secret1"));
    }

    @Test
    public void newGuestAfterTheGameLoggedOutLogsInANewVisitor() {
        String first = guest();
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_new_guest");
        // The game logs out while the new-visitor screen is open, and confirming still logs in a
        // different visitor.
        UGPlatform.getInstance().logout(app);
        type(uc, "ug_new_guest_ed", "ok");
        int before = AppActivity.CALLBACKS.size();
        click(uc, "ug_new_guest_confirm");
        assertNotEquals(first, awaitLogin(before));
    }

    @Test
    public void newEmailsCodeSentAgainRunsOneCountdown() {
        register("old@example.com", "secret1");
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_reset_passport_title");
        TestHost.idleUntil("a code to the current email", () -> !BackendServer.getRequests("/user/sendResetCode").isEmpty());
        type(uc, "ug_email_code", BackendServer.getEmailCode("old@example.com"));
        click(uc, "ug_email_btn_verify");
        TestHost.idleUntil("the new-email screen", () -> "ResetPassportIDFragment".equals(showing(uc)));
        type(uc, "ug_reset_passport_id", "new@example.com");
        // Sends the code to the new email twice and waits for each toast, so that both countdowns
        // could have started.
        for (int i = 1; i <= 2; i++) {
            int toasts = ShadowToast.shownToastCount();
            click(uc, "ug_reset_passport_btn_code");
            TestHost.idleUntil("a code to the new email", () -> ShadowToast.shownToastCount() > toasts);
        }
        ((ResetPassportIDFragment) uc.getDispatchFragment()).stopOnlineTimeClock();
        long end = System.currentTimeMillis() + 1500;
        TestHost.idleUntil("a countdown tick", () -> System.currentTimeMillis() > end);
        assertEquals("发送验证码", ((TextView) view(uc, "ug_reset_passport_btn_code")).getText().toString());
    }

    @Test
    public void aFailedDeletionIsShownAndKeepsTheAccount() throws Exception {
        guest();
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_delete_account");
        click(uc, "ug_delete_account_next");
        click(uc, "ug_delete_account_check_box");
        click(uc, "ug_delete_account_check_next");
        click(uc, "ug_delete_account_commit_next");
        // Restarting the backend clears its accounts, so the delete request that follows is
        // refused with "user not exists".
        BackendServer.stop();
        BackendServer.start(); // a server that no longer knows the account
        click(uc, "ug_delete_account_ok");
        clickDialog("ug_confirm_ok");
        TestHost.idleUntil("the server's answer", () -> "user not exists".equals(tip()));
        assertNull(TestHost.findCallback("onUGAccountDeleteSuccess"));
        // A refused deletion keeps the user center open, sends no success callback and leaves the
        // user logged in.
        assertFalse(uc.isFinishing());
        assertNotNull(SDKManager.getInstance().getLoginedUser());
    }

    @Test
    public void theCheckedAccountStaysCheckedWhenTheListScrolls() {
        guest();
        // Twelve more saved accounts make the list longer than the screen, so scrolling recycles
        // the row holders.
        for (int i = 0; i < 12; i++) { // accounts of earlier logins on this device
            UGUser u = new UGUser();
            u.setUid("saved" + i);
            u.setName("saved" + i);
            u.setLoginName("saved" + i + "@example.com");
            u.setToken("t" + i);
            u.setAccountType(2);
            UserStore.getInstance().saveAllUser(u);
        }
        UserCenterActivity uc = userCenter();
        tap(uc, "R.string.ug_user_center_switch");
        SwitchUserActivity sw = TestHost.next(uc, SwitchUserActivity.class);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view(sw, "ug_switch_users");
        // Checks row 0, scrolls to the end and back so that row 0 is bound again, and its check
        // box must still be ticked.
        clickIn(list.findViewHolderForAdapterPosition(0).itemView, "ug_layout_switch");
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        CheckBox check = list.findViewHolderForAdapterPosition(0).itemView.findViewById(
            sw.getResources().getIdentifier("ug_item_check", "id", sw.getPackageName()));
        assertTrue(check.isChecked());
    }
}
