/*
 * Covers the account flows around the login screen with Robolectric and BackendServer: email login
 * and its field checks, register with an emailed code, password reset, visitor login and the bind
 * offer, the first-install guide, back-key handling, token login of a stored user, the
 * saved-accounts list, and logins of a visitor whose account was deleted on the server. setUp
 * resets TestHost, launches AppActivity and takes the LoginActivity it opens. Helpers find views
 * by resource name, type and tap and then idle the main looper, and wait on backend answers
 * through UserApi listeners. A login is detected by the "onLoginSuccess:" callback string, with
 * the uid after the prefix.
 */
package com.zentenix.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.ohsru.R;
import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.fragments.FindPasswordFragment;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;
import com.zentenix.sdk.ui.widgets.AutoLoginDialog;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

/** Login through the login screen, register, password reset, auto-login and saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppActivity app;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = TestHost.startApp();
        login = TestHost.next(app, LoginActivity.class);
    }

    /**
     * Looks up the view by resource name in the activity's own package, and returns null when no
     * view has that name.
     */
    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /**
     * Idles the main looper after the click, so work the click posts runs before the test asserts;
     * answers from the network still need idleUntil.
     */
    static void tap(Activity a, String id) {
        view(a, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An email account registered through the app's UserApi with a code from the backend. */
    static String register(String email, String password) {
        // Shared with the listener, where null means no answer yet, so the wait ends on success
        // and on failure alike.
        AtomicReference<Object> result = new AtomicReference<>();
        UserApi.sendEmailCodeForRegister(email, listener(result));
        TestHost.idleUntil("register code", () -> result.get() != null);
        // Set back to null so that the second wait does not end on the code request's answer.
        result.set(null);
        // Uses the code the backend recorded for this email after the request above; "device" and
        // the two empty strings are passed as they stand.
        UserApi.register(email, password, BackendServer.getEmailCode(email), "device", "", "", listener(result));
        TestHost.idleUntil("register", () -> result.get() != null);
        // A refused register leaves a "failed:" string here, and the cast then throws and fails
        // the test.
        return ((UGUser) result.get()).getUid();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static IApiListener listener(AtomicReference<Object> result) {
        return new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                // A success without data is stored as "ok", because null would look like an answer
                // that has not come yet.
                result.set(data == null ? "ok" : data);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure is stored as a string, so the wait ends and the message stays visible.
                result.set("failed:" + msg);
            }
        };
    }

    private String tip(int id) {
        return app.getString(id);
    }

    private String uidOfLogin() {
        // Strips the prefix to leave the uid: "onLoginSuccess:123" gives "123".
        return TestHost.awaitCallback("onLoginSuccess:").substring("onLoginSuccess:".length());
    }

    @Test
    public void emailLoginOnTheLoginScreen() {
        String uid = register("ann@mail.example", "secret1");
        type(login, "ug_email_login_username", "ann@mail.example");
        type(login, "ug_email_login_password", "secret1");
        tap(login, "ug_layout_email");
        assertEquals(uid, uidOfLogin());
        // Account type 2 marks an email login, and a visitor login gives type 1 below.
        assertEquals(2, SDKManager.getInstance().getLoginedUser().getAccountType());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emailLoginRefusesEmptyFieldsAndShowsTheServersMessage() {
        register("ann@mail.example", "secret1");
        type(login, "ug_email_login_username", "ann@mail.example");
        // With only the email filled in, the empty password is reported first; the second tap
        // leaves the email empty and gets the email tip.
        tap(login, "ug_layout_email");
        assertEquals(tip(R.string.ug_password_not_empty), ShadowToast.getTextOfLatestToast());
        type(login, "ug_email_login_username", "");
        type(login, "ug_email_login_password", "secret1");
        tap(login, "ug_layout_email");
        assertEquals(tip(R.string.ug_email_not_empty), ShadowToast.getTextOfLatestToast());
        // Both empty-field checks happen on the device, so no login request reaches the backend.
        assertTrue(BackendServer.getRequests("/user/login").isEmpty());

        type(login, "ug_email_login_username", "ann@mail.example");
        type(login, "ug_email_login_password", "wrong");
        tap(login, "ug_layout_email");
        // The server's refusal text, "password error", is shown as the toast as it is, and the
        // screen stays open with no login.
        TestHost.idleUntil("login refused", () -> "password error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TestHost.findCallback("onLoginSuccess"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void createAccountRegistersWithTheEmailCodeAndLogsIn() {
        tap(login, "ug_email_create");
        RegisterActivity reg = TestHost.next(login, RegisterActivity.class);
        type(reg, "ug_email_signup_username", "bob@mail.example");
        tap(reg, "ug_email_register_btn_code");
        // The code exists only once the code request has reached the backend, so the test waits
        // before reading it.
        TestHost.idleUntil("code sent", () -> BackendServer.getEmailCode("bob@mail.example") != null);
        type(reg, "ug_email_register_code", BackendServer.getEmailCode("bob@mail.example"));
        type(reg, "ug_email_signup_password", "pw12345");
        type(reg, "ug_email_signup_password2", "pw12345");
        tap(reg, "ug_email_btn_signup");
        uidOfLogin();
        // The register request carries the email that was typed on the screen.
        assertEquals("bob@mail.example", BackendServer.getRequests("/user/register").get(0).get("email"));
        assertEquals(2, SDKManager.getInstance().getLoginedUser().getAccountType());
    }

    @Test
    public void forgotPasswordResetsWithTheCodeThenTheNewPasswordLogsIn() {
        String uid = register("cat@mail.example", "old111");
        tap(login, "ug_email_forget");
        ResetPasswordActivity reset = TestHost.next(login, ResetPasswordActivity.class);
        type(reset, "ug_find_email", "cat@mail.example");
        tap(reset, "ug_email_find_btn_code");
        TestHost.idleUntil("reset code sent", () -> tip(R.string.ug_email_sent).equals(ShadowToast.getTextOfLatestToast()));
        type(reset, "ug_email_find_code", BackendServer.getEmailCode("cat@mail.example"));
        type(reset, "ug_email_find_password", "new222");
        type(reset, "ug_email_find_password2", "new333");
        tap(reset, "ug_find_btn_ok");
        // Passwords that differ are refused on the device, so no reset request is sent.
        assertEquals(tip(R.string.ug_password_not_match), ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.getRequests("/user/resetPassword").isEmpty());
        type(reset, "ug_email_find_password2", "new222");
        tap(reset, "ug_find_btn_ok");

        // A successful reset opens the login screen with the email already filled in, and the new
        // password then logs in the same uid.
        LoginActivity again = TestHost.next(reset, LoginActivity.class);
        assertEquals("cat@mail.example", ((EditText) view(again, "ug_email_login_username")).getText().toString());
        type(again, "ug_email_login_password", "new222");
        tap(again, "ug_layout_email");
        assertEquals(uid, uidOfLogin());
    }

    @Test
    public void visitorButtonLogsInAndOffersTheBind() {
        tap(login, "ug_layout_guest");
        uidOfLogin();
        assertEquals(1, SDKManager.getInstance().getLoginedUser().getAccountType());
        // After a visitor login the app opens VisitorUpgradeActivity to offer binding the account.
        TestHost.next(app, VisitorUpgradeActivity.class);
    }

    @Test
    public void aNewInstallsFirstLoginShowsTheGuideAndLaterLoginsTheLoginScreen() throws Exception {
        // With the first-open flag set, login opens FirstLoginActivity instead of the login
        // screen.
        UserStore.getInstance().saveFirstOpen(true); // a new install
        TestHost.allowNextLogin();
        UGPlatform.getInstance().login(app);
        FirstLoginActivity guide = TestHost.next(app, FirstLoginActivity.class);
        tap(guide, "ug_first_login_account");
        LoginActivity account = TestHost.next(guide, LoginActivity.class);
        // A login screen opened from the guide shows its back view, and that view returns to the
        // guide.
        assertEquals(View.VISIBLE, view(account, "ug_login_back").getVisibility());
        tap(account, "ug_login_back");
        guide = TestHost.next(account, FirstLoginActivity.class);
        tap(guide, "ug_first_login_guest");
        uidOfLogin();
        assertTrue(guide.isFinishing());

        // The logged-in user is deleted, so the next login has no stored user; the guide is not
        // shown again and the plain login screen opens.
        UserStore.getInstance().deleteLoginedUser();
        TestHost.allowNextLogin();
        UGPlatform.getInstance().login(app);
        TestHost.next(app, LoginActivity.class);
    }

    private static void back(Activity a) {
        // Calls onKeyUp directly with a back key-up event, without going through dispatch.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOnTheLoginScreenCancelsTheLoginButCloseItFromTheUserCenter() {
        back(login);
        // On the plain login screen, back reports onLoginCancel as the game's latest callback.
        assertEquals("onLoginCancel", AppActivity.CALLBACKS.get(AppActivity.CALLBACKS.size() - 1));

        // SwitchUserActivity's "new account" opens it this way
        Intent intent = new Intent(app, LoginActivity.class).putExtra("fromUserCenter", true).putExtra("enterEmail", true);
        // Opened with fromUserCenter, back only finishes the screen with result code 9000 and
        // sends the game no callback.
        LoginActivity fromCenter = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        AppActivity.CALLBACKS.clear();
        back(fromCenter);
        assertTrue(fromCenter.isFinishing());
        assertEquals(9000, shadowOf(fromCenter).getResultCode());
        assertTrue(AppActivity.CALLBACKS.isEmpty());
    }

    @Test
    public void storedUserLogsInWithItsTokenAndARefusedTokenShowsTheSavedAccounts() throws Exception {
        tap(login, "ug_layout_guest");
        String uid = uidOfLogin();
        // Cleared so that the second login's checks see only what that login does.
        shadowOf(app).clearNextStartedActivities();
        AppActivity.CALLBACKS.clear();
        TestHost.allowNextLogin();
        UGPlatform.getInstance().login(app);
        assertEquals(uid, uidOfLogin());
        // The stored user logs in again through tokenLogin with its uid, and no screen is started.
        assertEquals(uid, BackendServer.getRequests("/user/tokenLogin").get(0).get("uid"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a new process against a backend that no longer knows the token
        TestHost.reset();
        app = TestHost.startApp();
        TestHost.next(app, MoreLoginUserActivity.class);
        assertEquals(tip(R.string.ug_autologin_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The game logs out and in again: the saved accounts, with the row at this position tapped. */
    private MoreLoginUserActivity logoutLoginAndTap(int position, String id) throws Exception {
        UGPlatform.getInstance().logout(app);
        TestHost.allowNextLogin();
        UGPlatform.getInstance().login(app);
        MoreLoginUserActivity more = TestHost.next(app, MoreLoginUserActivity.class);
        RecyclerView list = (RecyclerView) view(more, "ug_more_login_users");
        // Measuring and laying out by hand makes the RecyclerView bind its rows, because without a
        // layout findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Two rows as used below: position 0 is the saved account and position 1 holds the
        // new-account action.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(position).itemView
            .findViewById(more.getResources().getIdentifier(id, "id", more.getPackageName())).performClick();
        return more;
    }

    @Test
    public void afterALogoutTheSavedAccountsLogInOrOpenTheLoginScreen() throws Exception {
        tap(login, "ug_layout_guest");
        String uid = uidOfLogin();
        shadowOf(app).clearNextStartedActivities();
        AppActivity.CALLBACKS.clear();
        // Tapping the saved account at row 0 logs that uid in and closes the list.
        MoreLoginUserActivity more = logoutLoginAndTap(0, "ug_layout_more_login");
        assertEquals(uid, uidOfLogin());
        assertTrue(more.isFinishing());

        // The new-account view in row 1 opens the login screen instead of logging in.
        more = logoutLoginAndTap(1, "ug_switch_new_account");
        TestHost.next(more, LoginActivity.class);
    }

    /** A visitor whose account was deleted on the server, logging in again with guestLogin. */
    private Dialog deletedVisitorLogsInAgain() throws Exception {
        tap(login, "ug_layout_guest");
        String uid = uidOfLogin();
        AtomicReference<Object> result = new AtomicReference<>();
        // Deletes the account on the server with type "1"; the cancel of a deletion is later sent
        // as type "2".
        UserApi.userAccountDelete(uid, "1", listener(result));
        TestHost.idleUntil("deleted", () -> result.get() != null);
        // Cleared so the assertions after guestLogin see only that login's screens and callbacks.
        shadowOf(app).clearNextStartedActivities();
        AppActivity.CALLBACKS.clear();
        return guestLoginDialog();
    }

    private Dialog guestLoginDialog() throws Exception {
        // The previous dialog is remembered so that the wait ends only on a new one that is
        // showing and has an ug_confirm_ok view.
        Dialog before = ShadowDialog.getLatestDialog();
        TestHost.allowNextLogin();
        UGPlatform.getInstance().guestLogin(app);
        TestHost.idleUntil("deletion dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
            && find(ShadowDialog.getLatestDialog(), "ug_confirm_ok") != null);
        return ShadowDialog.getLatestDialog();
    }

    private static View find(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    private static String text(Dialog d, String id) {
        return ((TextView) find(d, id)).getText().toString();
    }

    private static void tap(Dialog d, String id) {
        find(d, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAccountInDeletionIsRefusedAndTheVisitorGetsANewUid() throws Exception {
        // The temp uid read before the deletion; confirming the dialog without a cool-down makes a
        // new one.
        String tempUid = GUtils.getTempUID(app);
        Dialog d = deletedVisitorLogsInAgain();
        // With no cool-down configured, the dialog shows title3, and OK opens the login screen
        // without a login.
        assertEquals(tip(R.string.ug_deleteAccount_login_title3), text(d, "ug_confirm_content"));
        tap(d, "ug_confirm_ok");
        TestHost.next(app, LoginActivity.class);
        assertNull(TestHost.findCallback("onLoginSuccess"));
        assertNotEquals(tempUid, GUtils.getTempUID(app));
    }

    @Test
    public void inTheCoolingOffPeriodSwitchOpensTheLoginScreenAndLoginCancelsTheDeletion() throws Exception {
        // A cool-down of 3600 s keeps the deletion reversible: the dialog shows the first title,
        // cancel goes to the login screen, and OK logs in.
        BackendServer.setConfig("deletionCoolDownSeconds", "3600");
        Dialog d = deletedVisitorLogsInAgain();
        assertEquals(tip(R.string.ug_deleteAccount_login_title), text(d, "ug_confirm_content"));
        tap(d, "ug_confirm_cancel");
        TestHost.next(app, LoginActivity.class);
        assertNull(TestHost.findCallback("onLoginSuccess"));

        d = guestLoginDialog();
        tap(d, "ug_confirm_ok");
        uidOfLogin();
        // The second delete request, with type "2", is the cancel of the deletion sent when OK was
        // tapped.
        assertEquals("2", BackendServer.getRequests("/user/delete").get(1).get("type"));
    }

    @Test
    public void aCancelOfTheDeletionThatFailsIsNoLogin() throws Exception {
        BackendServer.setConfig("deletionCoolDownSeconds", "3600");
        Dialog d = deletedVisitorLogsInAgain();
        // With the backend stopped, the cancel of the deletion cannot reach it, so the login fails
        // and no success is reported.
        BackendServer.stop();
        tap(d, "ug_confirm_ok");
        TestHost.awaitCallback("onLoginFailed");
        assertNull(TestHost.findCallback("onLoginSuccess"));
    }

    /** Waits out a countdown tick with the main looper running, then returns the button's label. */
    private static String labelAfterATick(Activity a, String id) {
        // 1500 ms of wall time is enough for a one-second countdown tick to run and relabel the
        // button if any countdown were still going.
        long end = System.currentTimeMillis() + 1500;
        TestHost.idleUntil("a countdown tick", () -> System.currentTimeMillis() > end);
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void createAccountCodeSentTwiceRunsOneCountdown() {
        tap(login, "ug_email_create");
        RegisterActivity reg = TestHost.next(login, RegisterActivity.class);
        type(reg, "ug_email_signup_username", "bob@mail.example");
        int toasts = ShadowToast.shownToastCount();
        // Two clicks with no idle in between, so both code requests are in flight together, and
        // the wait below needs both toasts.
        view(reg, "ug_email_register_btn_code").performClick();
        view(reg, "ug_email_register_btn_code").performClick();
        TestHost.idleUntil("both codes sent", () -> ShadowToast.shownToastCount() == toasts + 2);
        ((RegisterFragment) reg.getDispatchFragment()).stopOnlineTimeClock();
        assertEquals(tip(R.string.ug_find_btn_txt), labelAfterATick(reg, "ug_email_register_btn_code"));
    }

    @Test
    public void forgotPasswordCodeSentAgainRunsOneCountdown() {
        register("cat@mail.example", "old111");
        tap(login, "ug_email_forget");
        ResetPasswordActivity reset = TestHost.next(login, ResetPasswordActivity.class);
        type(reset, "ug_find_email", "cat@mail.example");
        for (int i = 1; i <= 2; i++) {
            int toasts = ShadowToast.shownToastCount();
            tap(reset, "ug_email_find_btn_code");
            TestHost.idleUntil("reset code sent", () -> ShadowToast.shownToastCount() > toasts);
        }
        ((FindPasswordFragment) reset.getDispatchFragment()).stopOnlineTimeClock();
        // The label is compared with a literal here rather than a string resource.
        assertEquals("发送验证码", labelAfterATick(reset, "ug_email_find_btn_code"));
    }

    @Test
    public void theAutoLoginDialogWithoutAUserClosesAfterItsTwoSeconds() {
        AutoLoginDialog dialog = new AutoLoginDialog(app);
        dialog.show();
        // Advances the main looper clock by 2000 ms, after which a dialog shown with no user has
        // closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dialog.isShowing());
    }
}
