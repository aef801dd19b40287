/*
 * Central singleton that runs the SDK for a host game: server initialization with retries, guest,
 * automatic and screen-driven login, role data submission, payment, sharing, local notifications,
 * language switching and network diagnostics. Public entry points check shared state (initing,
 * inited, currLoginedUser, role data, debounce timestamps) before acting, and results come back
 * through callbacks such as onLoginSuccess, onPaySuccess and onQuerySuccess, which forward them to
 * the UGSDKListener passed to init. init must run first: a login requested while init is running
 * is stored and replayed when init succeeds, and one made before init restarts it and reports
 * failure.
 */
package com.zentenix.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zentenix.sdk.UGSDKListener;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.RoleApi;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.network.LDNetDiagnoListener;
import com.zentenix.sdk.common.network.LDNetDiagnoService;
import com.zentenix.sdk.common.utils.ApkHelper;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.JsonUtils;
import com.zentenix.sdk.common.utils.LDNetUtil;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.common.utils.StoreUtils;
import com.zentenix.sdk.config.UGConfig;
import com.zentenix.sdk.data.UGDevice;
import com.zentenix.sdk.data.UGDeviceRatingData;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.UGPlugins;
import com.zentenix.sdk.plugin.analytics.UGAnalytics;
import com.zentenix.sdk.plugin.pay.UGPay;
import com.zentenix.sdk.service.help.IHelpResultListener;
import com.zentenix.sdk.service.help.UGHelperManager;
import com.zentenix.sdk.service.login.ILoginResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.service.push.UGPushAlarmManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.FirstLoginActivity;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.MoreLoginUserActivity;
import com.zentenix.sdk.ui.activities.ShareActivity;
import com.zentenix.sdk.ui.activities.UGCommunityActivity;
import com.zentenix.sdk.ui.activities.UGPermissionActivity;
import com.zentenix.sdk.ui.activities.UserCenterActivity;
import com.zentenix.sdk.ui.activities.VisitorUpgradeActivity;
import com.zentenix.sdk.ui.base.UGWebView;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;
import com.zentenix.sdk.ui.widgets.ConfirmDialog;
import com.zentenix.sdk.ui.widgets.ProtocolDialog;
import com.zentenix.sdk.ui.widgets.UpdateDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all session state in one instance; its fields are read and written from UI-thread calls,
 * API callbacks and the Timer thread started by startOnlineClock.
 */
public class SDKManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SDKManager instance;
    /**
     * Set to true only in doSDKInit's success handler; every login, guest login and push-event
     * path checks it.
     */
    private boolean inited = false;
    /**
     * Set when init starts and cleared only on init success, so while failed attempts are being
     * retried, login calls keep being stored rather than refused.
     */
    private boolean initing = false;
    private UGInitParams ugInitParams;
    /**
     * Set by login or guestLogin while init is running; doSDKInit's success handler clears it and
     * replays the stored login.
     */
    private boolean loginAfterInit = false;
    /**
     * Picks which call the init success handler replays: true for guestLogin, false for login.
     */
    private boolean guestLoginAfterInit = false;
    /**
     * Non-null means a user is logged in; pay, submitGameData, openUserCenter, bindUser,
     * openCommunity and on7DayPurchase depend on it. Set by onLoginSuccess and onUpgradeSuccess,
     * cleared by logout, accountDeleteSuccess and onLogout.
     */
    private UGUser currLoginedUser;
    private UGSDKListener listener;
    /**
     * Replaced on each share call, so only the listener from the latest share receives
     * onShareSuccess or onShareFailed.
     */
    private UGSDKListener.ShareResultListener shareResultListener;
    /**
     * Replaced on each getProductList call, so only the latest query's listener receives results.
     */
    private UGSDKListener.ProductQueryListener productQueryListener;
    /**
     * A deep link held until a listener can take it; cleared to an empty string once it has been
     * delivered.
     */
    private String deepLinkString;
    /**
     * Push message id sent to the server by sendPushEvent, either at once when init is done or
     * from the init success handler.
     */
    private String pushMessageID;
    /**
     * The diagnostics run currently active; replaced or cleared by traceroute.
     */
    private LDNetDiagnoService netDiagnoService;
    /**
     * Timestamps in milliseconds for the 2000 ms repeat guards in login/guestLogin, openUserCenter
     * and share.
     */
    private long lastLoginTime = 0;
    private long laseOpenUserCenterTime = 0;
    private long laseShareTime = 0;
    /**
     * Counts init failures since the instance was created and is never reset, so from the third
     * failure on, every failure shows the network-error dialog instead of retrying by itself.
     */
    private int initErrorNum = 0;
    /**
     * Language code chosen through setLanguage; null until a supported locale is set.
     */
    private String currentLanguage;
    /**
     * Filled piece by piece by the diagnostics listener and read when a run ends.
     */
    public String tracerouteLog = "";
    public Boolean traceroute = false;
    /**
     * Most recent valid role data from submitGameData; read by the online timer and by traceroute.
     * logout and accountDeleteSuccess clear it.
     */
    private UGRoleData ugRoleData;
    /**
     * Activity from the latest login or guestLogin call, used to start the visitor upgrade screen
     * and to host dialogs after login.
     */
    private Activity loginActivity = null;
    private static final int UG_BACKGROUND_JOB = 10000;
    /**
     * Request code used when onLoginSuccess starts VisitorUpgradeActivity for a result.
     */
    private static final int RC_UPGRADE = 9003;
    /**
     * Cleared by guestLogin and by the auto-login path so that one login skips the visitor upgrade
     * prompt; onLoginSuccess sets it back to true after every normal login.
     */
    private Boolean showUpgradeTip = true;

    /**
     * Replaced by startOnlineClock and set to null by stopOnlineTimeClock; the volatile keeps the
     * new reference visible to other threads.
     */
    private volatile Timer timer = new Timer();
    /**
     * Latest community id reported by the server; openCommunity stores it as the last one seen.
     */
    private int lastId = 0;

    /**
     * Last locale passed to setLanguage. login, logout, openUserCenter and bindUser pass it back
     * to setLanguage so their screens use it; while it is null those calls change nothing.
     */
    private Locale localeLanguage = null;

    /**
     * Once true, addNotify no longer opens the permission screen, so it opens at most once per
     * instance.
     */
    private boolean pushPermissionState = false;

    private SDKManager() {
    }

    /**
     * Builds the instance on first call and returns that same object afterwards.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }

        return instance;
    }

    /**
     * Starts SDK initialization. The listener and params are stored before they are checked, so an
     * invalid call still replaces earlier ones before the RuntimeException is thrown. After that
     * it marks init as running, wires help-desk events to the game listener, loads the
     * backup-server choice and sends the asynchronous init request.
     */
    public void init(Activity activity, UGInitParams initParams, UGSDKListener listener) {
        this.listener = listener;
        this.ugInitParams = initParams;

        if (listener == null || initParams == null || TextUtils.isEmpty(initParams.getAppID()) || TextUtils.isEmpty(initParams.getAppKey())) {
            throw new RuntimeException("init params not valid.");
        }

        // Must be set before the request goes out so that login calls made during the request are
        // stored instead of refused.
        initing = true;

        UGAnalytics.getInstance().onInitBegin();

        GlobalConfig.getInstance().setInitParams(initParams);

        // Forwards help-desk events to the game listener; the show-service case opens customer
        // service on the activity passed to this init call.
        UGHelperManager.getInstance().setHelpResultListener(new IHelpResultListener() {
            @Override
            public void unReadMessageArrived() {
                listener.unreadMsgArrived();
            }

            @Override
            public void unReadMessageArrivedAndShowCS() {
                listener.unreadMsgArrived();
                openCustomerService(activity);
            }

            @Override
            public void onMsgResolved() {
                listener.onMsgResolved();
            }
        });

        // Backup-server choice saved on the device, default false; the dialog shown after repeated
        // init failures flips it.
        GlobalConfig.getInstance().setServerBackup(StoreUtils.getBoolean(activity, "ug.serverBackup.type", false)); //backup server

        doSDKInit(activity);
    }

    /**
     * Reports the device to the server and handles the answer. On success it stores the config and
     * device rating, tells the game, sends a pending push event and then either replays a stored
     * login or runs the privacy and update checks. On failure it retries at once with no delay.
     * Trace: failure one gives a count of 1 and a retry, failure two gives 2 and a retry, failure
     * three gives 3 and shows the dialog. An exception while building the request is reported
     * through onInitFailed with code 1 and is not retried.
     */
    private void doSDKInit(Activity activity) {
        try {
            UGDevice device = new UGDevice();
            device.setChannelID(0);
            device.setDeviceOS(1);
            device.setDeviceDpi(DeviceUtils.getScreenDpi(activity));
            device.setDeviceID(DeviceUtils.getDeviceID(activity));
            device.setDeviceType(DeviceUtils.getModel(activity));
            device.setMac(DeviceUtils.getMacAddress(activity));

            // Success and failure arrive only through this listener; the enclosing try catches
            // only what is thrown while the request is built and sent.
            UserApi.init(device, new IApiListener<UGConfig>() {
                @Override
                public void onSuccess(UGConfig config) {
                    // Flags change before onInitSuccess is called, so a game that calls login from
                    // inside onInitSuccess passes the init checks.
                    initing = false;
                    inited = true;

                    GlobalConfig.getInstance().setConfig(config);
                    // The rating and maximum score from the config are copied into a separate
                    // object that GlobalConfig keeps.
                    UGDeviceRatingData data = new UGDeviceRatingData();
                    data.setRating(config.getRating());
                    data.setScore(config.getMaxScore());
                    GlobalConfig.getInstance().setDeviceRatingData(data);

                    Log.d("", "ug sdk init success.");
                    listener.onInitSuccess();

                    UGAnalytics.getInstance().onInitSuc();
                    // Covers a push opened before init ended: setDeepLinkString stores the id but
                    // sends it only once inited is true.
                    if (!TextUtils.isEmpty(pushMessageID)) {
                        sendPushEvent(); // a push opened at splash time, before init
                    }

                    // A stored login takes priority; the privacy and update checks run only when
                    // no login was waiting.
                    if (loginAfterInit) {
                        loginAfterInit = false;
                        if (guestLoginAfterInit) {
                            guestLogin(activity);
                        } else {
                            login(activity);
                        }
                    } else {
                        // checkProtocol may show dialogs, so it is posted to the activity's UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkProtocol(activity);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Log.e("", "ug sdk init failed. code:" + errorCode + ";msg:" + errorMsg);

                    // The count persists across retries, including retries started from the
                    // dialog.
                    initErrorNum++;
                    if (initErrorNum >= 3) {
                        Log.e("", "");

                        // From here on every failure shows the dialog, because the count only
                        // grows.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConfirmDialog cf = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_init_network_error"));
                                cf.setListener(new ConfirmDialog.IConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Stores the opposite of the saved backup flag, then reads
                                        // it back into GlobalConfig so the saved value and the one
                                        // in memory match before the next attempt. Cancel leaves
                                        // init running and pending logins stored.
                                        StoreUtils.putBoolean(activity, "ug.serverBackup.type", !StoreUtils.getBoolean(activity, "ug.serverBackup.type", false));
                                        GlobalConfig.getInstance().setServerBackup(StoreUtils.getBoolean(activity, "ug.serverBackup.type", false));
                                        doSDKInit(activity);
                                        cf.dismiss();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                // The dialog is not shown on an activity that is already
                                // finishing; in that case no more retries start.
                                if (!activity.isFinishing()) {
                                    cf.show(false, false);
                                }
                            }
                        });
                    } else {
                        // Immediate retry; each attempt runs the whole method again, including
                        // building the device object.
                        doSDKInit(activity);
                    }
                }
            });
        } catch (Exception ex) {
            // initing stays true on this path, so later login calls keep being stored.
            listener.onInitFailed(1, "sdk init failed with exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public UGInitParams getUgInitParams() {
        return ugInitParams;
    }

    /**
     * For Europe users, a non-zero saved "ug.isShowProtocol" is read as an earlier answer and the
     * saved consent is sent to analytics again; otherwise the consent dialog is shown and its
     * answer saved. This method itself writes only "ug.protocolState". All branches end in
     * checkUpdate, so the update check comes after consent has been handled.
     */
    private void checkProtocol(Activity activity) {
        if (GlobalConfig.getInstance().isEuropeState()) {
            if (StoreUtils.getInt(activity, "ug.isShowProtocol",0) != 0) {
                UGAnalytics.getInstance().onSetConsent(StoreUtils.getBoolean(activity, "ug.protocolState", false));
                checkUpdate(activity);
            } else {
                // Agree and cancel both continue to checkUpdate; they differ only in the consent
                // value saved and reported.
                ProtocolDialog.showDialog(activity, new ProtocolDialog.IProtocolListener() {

                    @Override
                    public void onAgreed() {
                        StoreUtils.putBoolean(activity, "ug.protocolState", true);
                        checkUpdate(activity);

                        UGAnalytics.getInstance().onSetConsent(true);
                    }

                    @Override
                    public void onCancel() {
                        StoreUtils.putBoolean(activity, "ug.protocolState", false);
                        checkUpdate(activity);

                        UGAnalytics.getInstance().onSetConsent(false);
                    }
                });
            }
        } else {
            Log.d("", "this is not a europe user, just ignore privacy check");
            checkUpdate(activity);
        }
    }

    /**
     * Offers an update when the installed version code is strictly lower than the server's.
     * Example: installed 41 and latest 42 shows UpdateDialog; 42 and 42 shows nothing. With no
     * version info in the config, no check is made.
     */
    private void checkUpdate(Activity activity) {
        if (GlobalConfig.getInstance().getVersion() == null) {
            return;
        }

        // Both codes are read as long so that large version codes compare correctly.
        long latestVersionCode = GlobalConfig.getInstance().getVersion().getVersionCode();
        long currVersionCode = ApkHelper.getVersionCode(activity, activity.getPackageName());
        if (currVersionCode < latestVersionCode) {
            UpdateDialog.show(activity, GlobalConfig.getInstance().getVersion());
        }
    }

    /**
     * Runs network diagnostics against a domain, one run at a time. A run still marked active is
     * cancelled and discarded first. Progress text builds up in tracerouteLog; when the run
     * finishes, the log is sent to the server if role data exists, and runs against the
     * server-list domain also send an analytics event. Any exception is printed and swallowed.
     */
    public void traceroute(final Context context, String domain) {
        try {
            if (traceroute) {
                // Stops the earlier run before its field is replaced, so two runs never write into
                // the same log.
                netDiagnoService.cancel(true);
                netDiagnoService = null;
            }
            traceroute = true;
            // Cleared because OnNetDiagnoUpdated appends to it.
            tracerouteLog = "";
            netDiagnoService = new LDNetDiagnoService(context, "samplestudio", "samplestudio",
                "1.0.0", "samplestudio", "deviceID(option)",
                domain, "carriname", "ISOCountyCode",
                "MobilCountryCode", "MobileNetCode",
                new LDNetDiagnoListener() {
                    @Override
                    public void OnNetDiagnoFinished(String log) {
                        // The field is set to null at the end of a run, so a callback that arrives
                        // when no run is stored does nothing.
                        if (netDiagnoService != null) {
                            // The domain is read before the field is cleared below.
                            String diagnosedDomain = netDiagnoService.get_dormain();

                            traceroute = false;
                            netDiagnoService.cancel(true);
                            netDiagnoService = null;
                            // Needs role data from submitGameData; without it the finished log is
                            // kept only in tracerouteLog.
                            if (ugRoleData != null) {
                                RoleApi.sendSDKNetworkDelay(ugRoleData.getUid(), ugRoleData.getRoleID(), LDNetUtil.getNetWorkType(context), tracerouteLog, DeviceUtils.getModel(context), UGPlugins.getInstance().getOmniGameID(context));
                            }
                            // Matches the domain that onCustomEvent uses after a server-list
                            // error, so only those runs produce the analytics event.
                            if (diagnosedDomain.equals("lists.samplestudio.example")) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("traceroute_log",tracerouteLog);
                                UGAnalytics.getInstance().onCustomEvent("network_traceroute_info", map);
                            }
                        }
                    }

                    @Override
                    public void OnNetDealyUpdated(String netDealy) {
                    }

                    @Override
                    public void OnRouterDealyUpdated(String routerDelay) {
                    }

                    @Override
                    public void OnNetDiagnoUpdated(String log) {
                        Log.d("", "tracerouteLog:" + log);
                        // Every progress chunk is appended, so the finished log holds the whole
                        // run.
                        tracerouteLog += log;
                    }
                });
            // The run starts only after this flag is set, because execute begins the work.
            netDiagnoService.setIfUseJNICTrace(false);
            netDiagnoService.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in as a visitor through the same checks as login: while init runs, the request is
     * stored; before init, init is restarted and failure reported; when login is closed, failure
     * is reported; within 2000 ms of the last accepted attempt the call is silently ignored.
     * Example: accepted at 10000 ms, a call at 11500 is dropped and one at 12000 passes, since
     * 2000 is not below 2000. Unlike login it does not reapply the language.
     */
    public void guestLogin(final Activity activity) {
        // Saved first, even for calls that are then stored or ignored, so later dialogs and the
        // upgrade screen use the newest activity.
        loginActivity = activity;

        if (initing) {
            loginAfterInit = true;
            guestLoginAfterInit = true;
            Log.w("", "sdk now is initing. login will be called after init");
            return;
        }

        // The game gets onLoginFailed at once even though init is restarted; a later successful
        // init does not replay this call.
        if (!inited) {
            ResourceUtils.showTip(activity, "R.string.ug_not_init");
            if (listener != null && ugInitParams != null) {
                init(activity, ugInitParams, listener);
            }
            if (listener != null) {
                listener.onLoginFailed(1, "sdk init not called");
            }
            return;
        }

        // Server config can turn login off; the game is told with code 1.
        if (!GlobalConfig.getInstance().isLoginOpen()) {
            ResourceUtils.showTip(activity, "R.string.ug_login_closed");
            listener.onLoginFailed(1, "sdk login is closed");
            return;
        }

        if (System.currentTimeMillis() - lastLoginTime < 2000) {
            Log.w("", "sdk now is login. please don't login repeat. just ignore.");
            return;
        }

        UGAnalytics.getInstance().onLoginBegin();

        // The timestamp is written only after every check has passed, so refused calls do not
        // start the 2000 ms window.
        lastLoginTime = System.currentTimeMillis();
        // Visitor logins skip the upgrade prompt in onLoginSuccess.
        showUpgradeTip = false;
        visitorLogin(activity);
    }

    /**
     * Logs in through the same checks as guestLogin, then picks a path: a saved user is logged in
     * by token without any screen; after an explicit logout the account picker opens; otherwise a
     * first-open or normal login screen opens. The timestamp is set before branching, so the 2000
     * ms guard also covers opening those screens.
     */
    public void login(final Activity activity) {
        // Reapplies the chosen locale so the login screens use it; does nothing until setLanguage
        // has been given a locale.
        setLanguage(activity, localeLanguage);

        loginActivity = activity;
        if (initing) {
            loginAfterInit = true;
            guestLoginAfterInit = false;
            Log.w("", "sdk now is initing. login will be called after init");
            return;
        }

        if (!inited) {
            ResourceUtils.showTip(activity, "R.string.ug_not_init");
            if (listener != null && ugInitParams != null) {
                init(activity, ugInitParams, listener);
            }
            if (listener != null) {
                listener.onLoginFailed(1, "sdk init not called");
            }
            return;
        }

        if (!GlobalConfig.getInstance().isLoginOpen()) {
            ResourceUtils.showTip(activity, "R.string.ug_login_closed");
            listener.onLoginFailed(1, "sdk login is closed");
            return;
        }

        if (System.currentTimeMillis() - lastLoginTime < 2000) {
            Log.w("", "sdk now is login. please don't login repeat. just ignore.");
            return;
        }

        UGAnalytics.getInstance().onLoginBegin();

        lastLoginTime = System.currentTimeMillis();
        UGUser lastLoginUser = UserStore.getInstance().getLoginedUser();
        // Auto login also skips the upgrade prompt, like guestLogin.
        if (lastLoginUser != null) {  // auto login
            showUpgradeTip = false;
            autoLogin(activity, lastLoginUser);
            return;
        } else if (UserStore.getInstance().isUserLogout()) {
            // The logout flag is set by logout, accountDeleteSuccess and a failed auto login, and
            // cleared by a normal login success.
            activity.startActivity(new Intent(activity, MoreLoginUserActivity.class));
        } else {
            // Chooses between the first-open screen and the normal login screen from a flag that
            // onLoginSuccess clears after the first successful login.
            activity.startActivity(new Intent(activity, UserStore.getInstance().isUserFirstOpen() ? FirstLoginActivity.class : LoginActivity.class));
        }
    }

    /**
     * Success goes through onLoginSuccess with the account type as the login type. Failure shows a
     * tip and opens the normal login screen; the game listener is not told.
     */
    private void visitorLogin(Activity activity) {
        UGLoginManager.getInstance().visitorLogin(activity, new ILoginResultListener() {
            @Override
            public void onLoginSuccess(UGUser ugUser) {
                SDKManager.getInstance().onLoginSuccess(ugUser.getAccountType(), ugUser);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
    }

    /**
     * Logs in again with the saved token while a loading view is shown. The login type sent is the
     * saved loginType when it is positive, otherwise the account type. On success onLoginSuccess
     * runs on the UI thread. On failure the saved user is deleted and the logout flag set, so the
     * next login opens the account picker instead of trying this token again; the game listener is
     * not told.
     */
    private void autoLogin(Activity activity, UGUser user) {

        // UI work is posted through ResourceUtils because this method also runs from login paths
        // that may not be on the UI thread.
        ResourceUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                UGLoadingUtils.showLoading(activity);
            }
        });

        UserApi.tokenLogin(user.getLoginType() > 0 ? user.getLoginType() : user.getAccountType()
            , user.getUid(), user.getToken(), DeviceUtils.getDeviceID(activity), DeviceUtils.getFirebaseToken(activity, user.getUid()), new IApiListener<UGUser>() {
                @Override
                public void onSuccess(UGUser loginResult) {
                    ResourceUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            UGLoadingUtils.hideLoading();
                            // Passes the saved user's account type rather than one from the
                            // result.
                            SDKManager.getInstance().onLoginSuccess(user.getAccountType(), loginResult);
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Log.d("", "email code send failed. code:" + errorCode + "; msg:" + errorMsg);

                    ResourceUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            UGLoadingUtils.hideLoading();
                            // Only this exact server message gets the banned tip; every other
                            // failure gets the general auto-login tip.
                            if (errorMsg.equals("the user now is banned")) {
                                ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                            } else {
                                ResourceUtils.showTip(activity, "R.string.ug_autologin_failed");
                            }

                            // Both steps are needed: without deleting the saved user, the next
                            // login would try auto login again.
                            UserStore.getInstance().deleteLoginedUser();
                            UserStore.getInstance().saveLogout(true);

                            activity.startActivity(new Intent(activity, MoreLoginUserActivity.class));
                        }
                    });
                }
            });
    }

    /**
     * Saves the logout flag before the null check, so even without a logged-in user the next login
     * opens the account picker. With a user, it clears the session on the login manager, in memory
     * and in storage, stops the online timer, drops role data and then calls onLogout. Without a
     * user the listener is not called.
     */
    public void logout(Activity activity) {
        setLanguage(activity, localeLanguage);
        Log.d("", "sdk logout called");
        // Saved first so that it takes effect on both the early return and the full path.
        UserStore.getInstance().saveLogout(true);
        if (currLoginedUser == null) {
            return;
        }

        UGLoginManager.getInstance().logout(activity);
        currLoginedUser = null;
        UserStore.getInstance().deleteLoginedUser();
        stopOnlineTimeClock();
        ugRoleData = null;

        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Same steps as logout, without reapplying the language, and the game is told through
     * onUGAccountDeleteSuccess instead of onLogout.
     */
    public void accountDeleteSuccess(Activity activity) {
        Log.d("", "sdk logout called");
        UserStore.getInstance().saveLogout(true);
        if (currLoginedUser == null) {
            return;
        }
        UGLoginManager.getInstance().logout(activity);
        currLoginedUser = null;
        UserStore.getInstance().deleteLoginedUser();
        stopOnlineTimeClock();
        ugRoleData = null;

        if (listener != null) {
            listener.onUGAccountDeleteSuccess();
        }
    }

    /**
     * Hands the order and current user to UGPay after two checks; each refusal is reported through
     * onPayFailed with code 1, and the closed case also shows a tip.
     */
    public void pay(Activity activity, UGOrder ugOrder) {
        if (currLoginedUser == null) {
            Log.e("", "pay failed. user not login");

            onPayFailed(1,"sdk pay failed. user not login");
            return;
        }

        // Server config can turn payment off.
        if (!GlobalConfig.getInstance().isPayOpen()) {
            ResourceUtils.showTip(activity, "R.string.ug_pay_closed");
            onPayFailed(1,"sdk pay is closed");
            return;
        }

        UGPay.getInstance().pay(activity, ugOrder, currLoginedUser);
    }

    /**
     * Takes role events from the game. It needs a logged-in user with a uid and role data with a
     * positive type and non-empty server and role ids; otherwise it only logs. Valid data gets the
     * user's uid, becomes the current role for the online timer and diagnostics, and is routed by
     * type: 1 create role, 2 enter game, 3 level up, 4 role logout. Any exception, including one
     * from null role data, is logged and not rethrown.
     */
    public void submitGameData(Activity activity, final UGRoleData ugRoleData) {
        try {
            if (currLoginedUser == null || TextUtils.isEmpty(currLoginedUser.getUid())) {
                Log.e("", "submitGameData failed. currLoginedUser is null.");
                return;
            }

            // getType is checked for null before it is unboxed in the comparison.
            if (ugRoleData.getType() == null || ugRoleData.getType() <= 0 || TextUtils.isEmpty(ugRoleData.getServerID()) || TextUtils.isEmpty(ugRoleData.getRoleID())) {
                Log.e("", "submitGameData failed. invalid params.");
                return;
            }

            // The uid always comes from the logged-in user, replacing any value the caller set.
            ugRoleData.setUid(currLoginedUser.getUid());
            this.ugRoleData = ugRoleData;
            // Each valid submission first resends any saved diagnostics record.
            sdkNetworkEvent();

            switch (ugRoleData.getType()) {
                case 1:
                    UGAnalytics.getInstance().onCreateRole(ugRoleData);
                    break;
                case 2:
                    // startOnlineClock cancels the timer started at login, so entering the game
                    // restarts the five-minute schedule with an immediate first tick instead of
                    // adding a second timer.
                    startOnlineClock();
                    UGPay.getInstance().onEnterGame(activity);
                    UGAnalytics.getInstance().onEnterGame(ugRoleData);

                    // Diagnostics and WebView creation are posted to the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("", "traceroute star");
                            SDKManager.getInstance().traceroute(activity, "www.samplestudio.example");

                            // ip stays empty in the query string built below; lang falls back
                            // through getCurrentLanguage to the app's own locale when none was
                            // set.
                            String communityUrl ="";
                            String ip = "";
                            String lang = "";
                            try {
                                if (!TextUtils.isEmpty(SDKManager.getInstance().getCurrentLanguage())) {
                                    lang = SDKManager.getInstance().getCurrentLanguage();
                                }
                                // The community page is preloaded only when the config has a
                                // non-empty community URL.
                                if (GlobalConfig.getInstance().getConfigCommunityUrl().length() > 0) {
                                    //生成params參數
                                    UGUser ugUser = SDKManager.getInstance().getLoginedUser();
                                    // Query string for the community page built from app, user,
                                    // role and server fields plus language and SDK version.
                                    String params = String.format("appid=%s&deviceOS=android&ip=%s&uid=%s&roleid=%s&roleName=%s&serverid=%s&serverName=%s&vipLevel=%s&language=%s&version=%s", GlobalConfig.getInstance().getAppID(), ip, ugUser.getUid(), ugRoleData.getRoleID(), ugRoleData.getRoleName(), ugRoleData.getServerID(), ugRoleData.getServerName(), ugRoleData.getVip(), lang, ""+GlobalConfig.getInstance().getLocalSDKVersionName());
                                    // The whole query is Base64 encoded into one params value; it
                                    // is added after "&" when the configured URL already has a
                                    // "?", and after "?" when it does not.
                                    String encodeParams = Base64.encode(params);
                                    //url拼接params參數 需判斷【？】是否存在
                                    if(GlobalConfig.getInstance().getConfigCommunityUrl().contains("?")) {
                                        communityUrl = (GlobalConfig.getInstance().getConfigCommunityUrl() + String.format("&params=%s", encodeParams));
                                    } else {
                                        communityUrl = (GlobalConfig.getInstance().getConfigCommunityUrl() + String.format("?params=%s", encodeParams));
                                    }

                                    // The WebView is built on the application context inside a
                                    // MutableContextWrapper, so loading can start without holding
                                    // the activity; the wrapper's base context can be changed
                                    // later.
                                    MutableContextWrapper contextWrapper = new MutableContextWrapper(ApplicationHolder.getCurrApplication().getApplicationContext());
                                    WebView webView = new WebView(contextWrapper);
                                    // The WebView is handed to UGWebView before loadUrl, so the
                                    // page loads in that stored instance.
                                    UGWebView.getInstance().setmCachedWebView(webView);
                                    UGWebView.getInstance().loadUrl(communityUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                case 3:
                    UGAnalytics.getInstance().onLevelup(ugRoleData);
                    // Besides the level-up call, a separate custom event sends role, level, server
                    // and uid.
                    Map<String, Object> propeties = new HashMap<>();
                    propeties.put("roleid",ugRoleData.getRoleID());
                    propeties.put("level", ugRoleData.getRoleLevel());
                    propeties.put("serverid",ugRoleData.getServerID());
                    propeties.put("uid", currLoginedUser.getUid());
                    UGAnalytics.getInstance().onCustomEvent("user_level_up", propeties);
                    break;
                case 4:
                    UGAnalytics.getInstance().onLogout(ugRoleData);
                    break;
                default:
                    break;

            }
            // Runs for every valid type, including types with no case above.
            UGHelperManager.getInstance().updateUserInfo(ugRoleData);
        } catch (Exception e) {
            Log.e("", "submitGameData failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Cancels pending tasks, purges the queue and clears the field; when the field is already null
     * nothing happens. After this, the next startOnlineClock creates a new timer.
     */
    public void stopOnlineTimeClock() {
        Log.d("", "begin stop local timer.");
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                // Set to null because a cancelled Timer cannot schedule again; startOnlineClock
                // always creates a new one.
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Restarts the online heartbeat: the old timer is stopped, then a new one runs a task at once
     * and again every 5*60*1000 = 300000 ms, five minutes. Each tick reads the current role data,
     * so role changes apply from the next tick, and ticks after role data is cleared send nothing.
     */
    private void startOnlineClock() {
        stopOnlineTimeClock();
        Log.d("", "begin start local timer to check online time.");
        try {
            timer = new Timer();
            // Runs on the Timer's own thread, not the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Role data is null between login and the first valid submitGameData, so early
                    // ticks do nothing.
                    if (ugRoleData != null) {
                        RoleApi.sendRoleOnline(ugRoleData, new IApiListener() {
                            @Override
                            public void onSuccess(Object data) {
                                Log.d("", "sendRoleOnline onSuccess.");
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {

                            }
                        });
                        // Each tick also resends any saved diagnostics record.
                        sdkNetworkEvent();
                    }
                }
            }, 0, 5 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends the diagnostics record saved in UserStore, using its own uid, role id, network type,
     * log and device type rather than the current session. A record without one of those keys
     * throws JSONException, which is caught, and nothing is sent. The record is not removed here.
     */
    private void sdkNetworkEvent() {
        String tracerouteLog = "";
        String uid = "";
        String roleId = "";
        String networkType = "";
        String deviceType = "";
        // An empty result means no record is saved and the method does nothing.
        String tracerouteInfo = UserStore.getInstance().hasTracerouteLog();
        try {
            if (!TextUtils.isEmpty(tracerouteInfo)) {
                JSONObject infoJson = new JSONObject(tracerouteInfo);
                uid = infoJson.getString("uid");
                roleId = infoJson.getString("roleId");
                tracerouteLog = infoJson.getString("tracerouteLog");
                networkType = infoJson.getString("networkType");
                deviceType = infoJson.getString("deviceType");
                if (!TextUtils.isEmpty(tracerouteLog) && tracerouteLog.length() > 0) {
                    // Sent only when the saved log text is not empty.
                    RoleApi.sendSDKNetworkDelay(uid, roleId, networkType, tracerouteLog, deviceType, UGPlugins.getInstance().getOmniGameID(ApplicationHolder.getCurrApplication()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Asks the server for the latest community id. When it is greater than the last id saved as
     * seen, the game is told there is new content. lastId is always updated so openCommunity can
     * save it. Example: saved 5 and server 7 triggers the callback; after openCommunity saves 7,
     * the next check gives 7 against 7 and stays silent. Failures are ignored.
     */
    private void getIsHaveNewCommunity() {
        UserApi.getLastCommunity(UGPlugins.getInstance().getOmniGameID(ApplicationHolder.getCurrApplication()), new IApiListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (UserStore.getInstance().getLastCommunityId() < data) {
                    if (listener != null) {
                        listener.onUGNewCommunityCallBack();
                    }
                }
                lastId = data;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Opens the user center for a logged-in user, at most once per 2000 ms; a call without a user
     * goes to onOpenUserCenterFailed, which does not notify the game.
     */
    public void openUserCenter(Activity activity) {
        setLanguage(activity, localeLanguage);
        if (currLoginedUser == null) {
            Log.e("", "openUserCenter failed. user not login");
            onOpenUserCenterFailed(1,"sdk openUserCenter failed. user not login");
            return;
        }

        // Same 2000 ms window logic as login, with its own timestamp.
        if (System.currentTimeMillis() - laseOpenUserCenterTime < 2000) {
            Log.e("", "openUserCenter failed. please don't login repeat. just ignore.");
            return;
        }

        laseOpenUserCenterTime = System.currentTimeMillis();
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    /**
     * Opens the visitor upgrade screen with "enterBind" set, which marks this launch apart from
     * the one in onLoginSuccess that sets "fromLogin".
     */
    public void bindUser(Activity activity) {
        setLanguage(activity, localeLanguage);
        if (currLoginedUser == null) {
            Log.e("", "bindUser failed. user not login");
            return;
        }
        Intent intent = new Intent(activity, VisitorUpgradeActivity.class);
        intent.putExtra("enterBind",true);
        activity.startActivity(intent);
    }

    /**
     * Language code of the locale in the context's current resource configuration.
     */
    public String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Runs the Play in-app review flow: it requests review info, then launches the flow on the
     * activity. The listener gets success only when the launch task succeeds, and failure when
     * either step fails. A null listener is allowed.
     */
    public void setAppGrade(Activity activity, UGSDKListener.AppGradeListener appGradeListener) {

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // Launched only after the request task succeeds, since the review info comes
                    // from that task.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                if (appGradeListener != null) {
                                    appGradeListener.onSetAppGradeSuccess();
                                }
                            } else {
                                if (appGradeListener != null) {
                                    appGradeListener.onSetAppGradeFailed();
                                }
                            }
                        }
                    });

                } else {
                    if (appGradeListener != null) {
                        appGradeListener.onSetAppGradeFailed();
                    }
                }
            }
        });
    }

    /**
     * Forwards a game event given as a JSON object string to analytics as a map. A server-list
     * error event also starts a diagnostics run against the server-list domain, whose result then
     * goes to analytics as well; see traceroute. Malformed JSON is printed and the event is
     * dropped, so no run starts. onLoginSuccess also uses this for its deletion events.
     */
    public void onCustomEvent(String eventName, String eventPropeties) {
        try {
            Map<String,Object> properties = JsonUtils.jsonToMap(eventPropeties);
            UGAnalytics.getInstance().onCustomEvent(eventName, properties);
            // Comparison is exact and case-sensitive.
            if(eventName.equals("game_get_server_list_error")) {
                traceroute(ApplicationHolder.getCurrApplication(), "lists.samplestudio.example");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the share screen at most once per 2000 ms; faster calls are dropped without calling
     * their listener. The listener is stored for onShareSuccess and onShareFailed, replacing any
     * earlier one.
     */
    public void share(Activity activity, UGShare ugShare, UGSDKListener.ShareResultListener shareResultListener) {

        if (System.currentTimeMillis() - laseShareTime < 2000) {
            Log.e("", "openUserCenter failed. please don't login repeat. just ignore.");
            return;
        }

        laseShareTime = System.currentTimeMillis();
        this.shareResultListener = shareResultListener;
        Intent intent = new Intent(activity, ShareActivity.class);
        // The share data travels as an Intent extra under the key "UGShare".
        intent.putExtra("UGShare",ugShare);
        activity.startActivity(intent);
    }

    /**
     * Builds a new list of supported locales on every call. setLanguage compares only the language
     * part of each entry, so the countries given here do not limit matching; for example a
     * Canadian French locale matches the French entry.
     */
    public ArrayList<Locale> getSupportLanguage(Activity activity) {
        ArrayList<Locale> localeList = new ArrayList<>();
        Locale zh_Locale = Locale.SIMPLIFIED_CHINESE;
        Locale en_Locale = Locale.ENGLISH;
        Locale fr_Locale = Locale.FRANCE;
        Locale de_Locale = Locale.GERMANY;
        Locale it_Locale = Locale.ITALY;
        Locale extra1_Locale = new Locale("");
        Locale extra2_Locale = new Locale("");
        Locale extra3_Locale = new Locale("");
        Locale extra4_Locale = new Locale("", "");
        Locale extra5_Locale = new Locale("");
        Locale extra6_Locale = new Locale("");

        localeList.add(zh_Locale);
        localeList.add(en_Locale);
        localeList.add(fr_Locale);
        localeList.add(de_Locale);
        localeList.add(it_Locale);
        localeList.add(extra1_Locale);
        localeList.add(extra2_Locale);
        localeList.add(extra3_Locale);
        localeList.add(extra4_Locale);
        localeList.add(extra5_Locale);
        localeList.add(extra6_Locale);
        return localeList;
    }

    /**
     * Applies a game-chosen locale. null leaves everything as it is. Any non-null locale is
     * remembered, even an unsupported one. When its language is in the supported list, the
     * activity's resource configuration, currentLanguage and the help SDK language change;
     * otherwise the configuration is pushed back unchanged and the help SDK gets an empty code.
     * Only the given activity's Resources are updated.
     */
    public void setLanguage(Activity activity, final Locale localeLanguage) {
        if (localeLanguage == null) {
            return;
        }
        // Stored before the support check, so login and other entry points reapply it later either
        // way.
        this.localeLanguage = localeLanguage;
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        ArrayList<Locale> localeArrayList = getSupportLanguage(activity);
        boolean hasLanguage = false;
        // Stops at the first entry with the same language code; country and variant are not
        // compared.
        for(int i=0; i<localeArrayList.size(); i++) {
            if (localeArrayList.get(i).getLanguage().equals(localeLanguage.getLanguage())) {
                hasLanguage = true;
                break;
            }
        }
        Log.e("","hasLanguage == " + hasLanguage);
        if (hasLanguage) {
            config.locale = localeLanguage;
            currentLanguage = localeLanguage.getLanguage();
            AIHelpSupport.updateSDKLanguage(localeLanguage.getLanguage());
        } else {
            AIHelpSupport.updateSDKLanguage("");
        }
        // Called in both branches; when unsupported, the configuration is unchanged.
        resources.updateConfiguration(config, dm);
    }

    public String getDeviceID(Activity activity) {
        return DeviceUtils.getDeviceID(activity);
    }

    public String getThinkingID() {
        return UGAnalytics.getInstance().getThinkingId();
    }

    /**
     * Also called from the unread-message path in init and in onLoginSuccess.
     */
    public void openCustomerService(Activity activity) {
        UGHelperManager.getInstance().showCustomerService(activity);
    }

    /**
     * Stores the listener, then asks UGPay for the products; results come back through
     * onQuerySuccess or onQueryFailed.
     */
    public void getProductList(Activity activity, ArrayList<String> productIds, UGSDKListener.ProductQueryListener productQueryListener) {
        this.productQueryListener = productQueryListener;
        UGPay.getInstance().getProductList(activity, productIds);
    }

    /**
     * Schedules a local notification. If notification permission is not granted and the permission
     * screen has not yet been opened by this instance, it is opened once; scheduling goes ahead
     * right away without waiting for the answer. The body fills both ticker and text. A
     * periodTrigger of 0 or less gives a one-time entry tagged "once"; a positive value, such as
     * 3600, is stored as intervalAtMillis 3600 instead.
     */
    public void addNotify(final Activity activity, String title, String body, int firstTrigger, int notificationId, int periodTrigger) {
        // The permission is given as a plain string, so this line compiles without the Android 13
        // constant.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED && !pushPermissionState) {
            pushPermissionState = true;
            activity.startActivity(new Intent(activity, UGPermissionActivity.class));
        }

        JSONObject object = new JSONObject();
        try {
            object.put("ticker", body);
            object.put("title", title);
            object.put("text", body);
            if (periodTrigger <= 0) {
                object.put("tag", "once");
            } else {
                object.put("intervalAtMillis", periodTrigger);
            }
            // firstTrigger is stored unchanged in every case.
            object.put("triggerOffset", firstTrigger);
            object.put("", notificationId);
            // The calling activity's class name goes into the payload.
            object.put("activityName", activity.getLocalClassName());

            // The whole payload goes to the alarm manager as one JSON string; a JSONException
            // while building it cancels scheduling.
            UGPushAlarmManager.alarmNotify(activity, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels by the id used when scheduling.
     */
    public void removeNotify(Activity activity, int notificationId) {
        UGPushAlarmManager.cancelNotify(activity, notificationId);
    }

    /**
     * Opens the community page for a logged-in user with role data and saves the last community id
     * seen, so getIsHaveNewCommunity does not report the same id again. Otherwise it only logs.
     */
    public void openCommunity(Activity activity, UGRoleData roleData, String communityUrl) {
        if (currLoginedUser == null || roleData == null) {
            Log.e("", "openCommunity failed. user not login or not enter game");
            return;
        }
        UGCommunityActivity.showCommunity(activity, roleData, communityUrl);

        // Saves the id from the latest server check; before any check this is 0.
        UserStore.getInstance().saveLastCommunityId(lastId);
        return;
    }

    public void showGooglePlayStore(Activity activity, String url) {
        UGCommunityActivity.showGooglePlayStore(activity, url);
        return;
    }

    /**
     * Reports whether battery saving is on. The standard PowerManager flag is checked first and
     * returns true when set. If not, two vendor-specific checks are tried, chosen by manufacturer:
     * type 1 reads the SmartModeStatus system setting and may also read a system property, type 2
     * reads POWER_SAVE_MODE_OPEN and treats 1 as on. A missing setting throws, is caught, and the
     * result stays false.
     */
    public boolean isPowerSaveModeCompat(Activity context) {
        boolean ret = false;
        int type = 0;
        if (Build.MANUFACTURER.equalsIgnoreCase("")) {
            type = 2;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("")) {
            type = 1;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isPowerSaveMode())
            return true;

        // No vendor match means only the standard flag counts.
        if (type == 0) {
            return false;
        }

        try {
            if (type == 1) {
                // SmartModeStatus values other than the two handled below leave the result false.
                int mode = Settings.System.getInt(context.getContentResolver(), "SmartModeStatus");
                if (mode == 4) { //info 超级省电模式时
                    ret = true;
                } else if (mode == 1) { //info 普通省电
                    String spsm = getSystemProperty("sys.super_power_save");
                    ret = "true".equals(spsm);
                }
            } else if (type == 2) {
                ret = Settings.System.getInt(context.getContentResolver(), "POWER_SAVE_MODE_OPEN") == 1;
            }
        } catch (Exception e) {
        }

        // ret stays false unless one vendor check set it.
        return ret;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(String). Any
     * reflection failure is printed and gives null, so callers should compare it as
     * "true".equals(value), as isPowerSaveModeCompat does.
     */
    public String getSystemProperty(String propName) {
        String result = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            result = (String) get.invoke(null, propName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Host activity resume hook: lets UGPay react and clears notifications already shown by the
     * alarm manager.
     */
    public void onResume(Activity context) {
        Log.d("","onResume called in SDKManager");
        UGPay.getInstance().onResume(context);

        UGPushAlarmManager.removeNotification(context);
    }

    /**
     * Passes the host's destroy event to UGPay only.
     */
    public void onDestroy(Context context) {
        UGPay.getInstance().onDestroy(context);
    }

    /**
     * Logout handler for calls from inside the SDK: it clears the in-memory and saved user and
     * tells the game. Unlike logout it does not save the logout flag, stop the online timer or
     * clear role data.
     */
    public void onLogout() {
        Log.d("","sdk on logout called");
        currLoginedUser = null;
        UserStore.getInstance().deleteLoginedUser();

        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Finishes every login. For a NORMAL account it saves the user, may prompt a visitor to
     * upgrade, shows a tip, records analytics, starts the online timer, then tells the game and
     * delivers any pending deep link and unread message. Other states show dialogs instead:
     * CANCELED sends a one-time event and leads back to login, while any other state offers to
     * cancel the pending deletion, which, on success, runs this method again on the normal path.
     */
    public void onLoginSuccess(int loginType, UGUser loginResult) {
        Log.d("","sdk login success. login type:" + loginType + ";login result:" + loginResult.getUid());
        if (loginResult.getAccountStates() == Constants.AccountStatus.NORMAL) {

            // Same object as this, because the class is a singleton.
            SDKManager.getInstance().currLoginedUser = loginResult;

            // Saved as the current user and added to the list of known accounts; clearing the
            // logout and first-open flags makes the next login() try auto login.
            UserStore.getInstance().saveLoginedUser(currLoginedUser);
            UserStore.getInstance().saveAllUser(currLoginedUser);
            UserStore.getInstance().saveLogout(false);
            UserStore.getInstance().saveFirstOpen(false);

            // Only for visitor accounts on login paths that did not clear showUpgradeTip, meaning
            // the login screens rather than guest or auto login.
            if (loginResult.getAccountType() == Constants.LoginType.Visitor && showUpgradeTip && loginActivity != null) {
                Intent intent = new Intent(loginActivity, VisitorUpgradeActivity.class);
                intent.putExtra("fromLogin",true);
                loginActivity.startActivityForResult(intent,RC_UPGRADE);
            }

            try {
                // When no activity was recorded, the application context is cast to Activity; any
                // exception from the cast or the tip is caught, so login goes on without the tip.
                if (loginActivity == null) {
                    loginActivity = (Activity) ApplicationHolder.getCurrApplication().getApplicationContext();
                }
                ResourceUtils.showTip(loginActivity, "R.string.ug_login_success");
            } catch ( Exception e) {
                e.printStackTrace();
            }

            // Reset here so the next login prompts again unless its path clears the flag.
            showUpgradeTip = true;
            // Registration analytics only for accounts the server marks as new; login analytics
            // follow for every normal login.
            if (loginResult.isNewAccount()) {
                UGAnalytics.getInstance().onRegister(loginResult);
            }

            Log.d("", "sdk UGHelperManager updateUserInfo");
            // Null is passed because no role is known right after login; submitGameData later
            // passes real role data.
            UGHelperManager.getInstance().updateUserInfo(null);

            UGAnalytics.getInstance().onLogin(loginResult);

            // Runs on each login, so new community content is checked once per session.
            getIsHaveNewCommunity();

            // Ticks send nothing until submitGameData supplies role data.
            startOnlineClock();

            // 登入回調deeplink
            if (listener != null) {
                // The game hears about the login before any deep link or unread message.
                listener.onLoginSuccess(currLoginedUser);
                // Delivered once, then cleared; setDeepLinkString leaves a link here only when no
                // listener existed when it arrived.
                if (deepLinkString != null && deepLinkString.length() > 0) {
                    listener.onDeepLinkCallBack(deepLinkString);
                    deepLinkString = "";
                }

                // Saved unread-message record; it acts only when its uid matches the user just
                // logged in and the flag is true, and a malformed record is printed and skipped.
                String unReadMsgStr = UserStore.getInstance().hasUnreadMsg();
                try {
                    if (!TextUtils.isEmpty(unReadMsgStr)) {
                        JSONObject unReadJson = new JSONObject(unReadMsgStr);
                        String uid = unReadJson.getString("uid");
                        boolean hasUnReadMsg = unReadJson.getBoolean("hasUnReadMsg");
                        if (loginResult.getUid().equals(uid) && hasUnReadMsg) {
                            listener.unreadMsgArrived();
                            openCustomerService(loginActivity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Both dialogs and their actions use the activity recorded at login.
            Context context = loginActivity;
            // 帳號需要刪除
            if (loginResult.getAccountStates() == Constants.AccountStatus.CANCELED) {
                // A marker saved per uid makes the deletion_confirm event fire once per account on
                // this device.
                if (StoreUtils.getString(context, "deletion_confirm_" + loginResult.getUid()).isEmpty()) {
                    Map<String, Object> eventPropeties = new HashMap<>();
                    eventPropeties.put("uid", loginResult.getUid());
                    eventPropeties.put("accountType", loginResult.getAccountType());
                    String jsonStr = new JSONObject(eventPropeties).toString();
                    onCustomEvent("deletion_confirm", jsonStr);
                    StoreUtils.putString(context, "deletion_confirm_" + loginResult.getUid(), "confirm");
                }

                String deleteString = ResourceUtils.getString(loginActivity, "R.string.ug_deleteAccount_login_title2");
                String okString = ResourceUtils.getString(loginActivity, "R.string.ug_user_center_switch");
                // Visitor accounts get different dialog text and button labels.
                if (loginResult.getAccountType()== Constants.LoginType.Visitor) {
                    deleteString = ResourceUtils.getString(loginActivity, "R.string.ug_deleteAccount_login_title3");
                    okString = ResourceUtils.getString(loginActivity, "R.string.ug_confirm_ok");
                }

                String finalDeleteString = deleteString;
                String finalOkString = okString;
                // Dialogs are posted to the UI thread of the login activity.
                loginActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog cf = new ConfirmDialog(loginActivity, finalDeleteString);
                        cf.setTitle(" ", "", finalOkString);
                        cf.setListener(new ConfirmDialog.IConfirmListener() {
                            @Override
                            public void onConfirm() {
                                cf.dismiss();
                                // For visitors, GUtils.genNewUID runs before the login screen
                                // opens.
                                if (loginResult.getAccountType() == Constants.LoginType.Visitor) {
                                    GUtils.genNewUID(context);
                                }

                                context.startActivity(new Intent(context, LoginActivity.class));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        cf.show(false, false);
                    }
                });
            } else {
                //帳號延長保護期
                loginActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Confirm keeps the account by calling userAccountDelete with this uid;
                        // Cancel returns to the login screen.
                        ConfirmDialog cf = new ConfirmDialog(loginActivity, ResourceUtils.getString(loginActivity, "R.string.ug_deleteAccount_login_title"));
                        cf.setTitle(" ", ResourceUtils.getString(loginActivity, "R.string.ug_user_center_switch"), ResourceUtils.getString(loginActivity, "R.string.ug_login_title"));
                        cf.setListener(new ConfirmDialog.IConfirmListener() {
                            @Override
                            public void onConfirm() {
                                cf.dismiss();
                                // The state is set to NORMAL right after this request is sent, so
                                // a success reply that arrives after that line re-enters
                                // onLoginSuccess on the normal path.
                                UserApi.userAccountDelete(loginResult.getUid(), "2", new IApiListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        loginActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onLoginSuccess(loginType,loginResult);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String errorMsg) {
                                        // A server error is shown as a tip and reported to the
                                        // game through onLoginFailed, which also deletes the saved
                                        // user.
                                        ResourceUtils.showTip(context, errorMsg);
                                        onLoginFailed(loginType, errorCode, errorMsg);
                                    }
                                });
                                Map<String, Object> eventPropeties = new HashMap<>();
                                eventPropeties.put("uid", loginResult.getUid());
                                eventPropeties.put("accountType", loginResult.getAccountType());
                                String jsonStr = new JSONObject(eventPropeties).toString();
                                onCustomEvent("deletion_cancel", jsonStr);
                                // Changes the same user object that the success callback passes
                                // back in.
                                loginResult.setAccountStates(Constants.AccountStatus.NORMAL);
                            }

                            @Override
                            public void onCancel() {
                                // The account stays in its pending state and the user goes back to
                                // the login screen.
                                cf.dismiss();
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        });
                        cf.show(true, false);
                    }
                });
            }
        }
    }

    /**
     * Deletes the saved user so the next login does not try the same token, then reports code 1 to
     * the game; the login type and real error code are only logged.
     */
    public void onLoginFailed(int loginType, int errorCode, String errorMsg) {
        Log.e("","sdk login failed. login type:" + loginType + ";error msg:" + errorMsg);
        UserStore.getInstance().deleteLoginedUser();

        if (listener != null) {
            listener.onLoginFailed(1,errorMsg);
        }
    }

    /**
     * Forwards a login screen cancel; no state changes.
     */
    public void onLoginCancel() {

        if (listener != null) {
            listener.onLoginCancel();
        }
    }

    /**
     * Replaces the current user with the upgraded account and saves it as current and known; the
     * online timer, role data and flags are left as they are.
     */
    public void onUpgradeSuccess(int loginType, UGUser loginResult) {
        Log.d("","sdk visitor upgrade success. login type:" + loginType + ";login result:" + loginResult.getUid());
        currLoginedUser = loginResult;

        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        UserStore.getInstance().saveAllUser(currLoginedUser);

        if (listener != null) {

            listener.onUpgradeSuccess(currLoginedUser);
        }
    }

    /**
     * Runs the cumulative-purchase check before telling the game, then records the purchase in
     * analytics; currLoginedUser must be set, because on7DayPurchase reads its uid.
     */
    public void onPaySuccess(UGOrder ugOrder) {
        Log.d("","sdk pay success");
        on7DayPurchase();
        if (listener != null) {
            listener.onPaySuccess(ugOrder);
        }

        UGAnalytics.getInstance().onPurchase(ugOrder);
    }

    /**
     * Sends purchase threshold events at most once each per user. The highest threshold already
     * sent is saved per uid; if that is purchase_30 nothing more happens. Thresholds already
     * passed are removed, then the server's total recharge decides which remaining ones are sent.
     * The total is unboxed only after flag == 1, and flag stays 0 when the response has no data
     * object, so a missing object ends quietly.
     */
    public void on7DayPurchase() {
        Log.d("","sdk on7DayPurchase begin" );
        String event7DayPurchaseName = UserStore.getInstance().getStringToStoreUtils("PurchaseEventName" + currLoginedUser.getUid());
        Log.d("", "sdk on7DayPurchase event7DayPurchaseName" + event7DayPurchaseName);
        // purchase_30 is the top threshold, so once it is saved no further check or request is
        // made.
        if (event7DayPurchaseName.equals("purchase_30")) {
            Log.d("","sdk on7DayPurchase end1" );
            return;
        }
        ArrayList eventNames = new ArrayList();
        eventNames.add("purchase_5");
        eventNames.add("purchase_10");
        eventNames.add("purchase_20");
        eventNames.add("purchase_30");

        // Removal runs from the highest index down so lower indices still point at the same
        // entries. Saved purchase_5 leaves [10, 20, 30]; purchase_10 leaves [20, 30]; purchase_20
        // leaves [30].
        if (eventNames.contains(event7DayPurchaseName)) {
            if (event7DayPurchaseName.equals("purchase_5")) {
                eventNames.remove(0);
            } else if (event7DayPurchaseName.equals("purchase_10")) {
                eventNames.remove(1);
                eventNames.remove(0);
            } else if (event7DayPurchaseName.equals("purchase_20")) {
                eventNames.remove(2);
                eventNames.remove(1);
                eventNames.remove(0);
            }
        }
        Log.d("", "sdk on7DayPurchase all eventNames" + eventNames.toString());

        // The request runs asynchronously; a failure is ignored and nothing is saved or sent.
        UserApi.getTotalRecharge(currLoginedUser.getUid(), new IApiListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    Double totalRecharge = null;
                    int flag = 0;
                    if (data != null) {
                        totalRecharge = data.optDouble("totalRecharge", 0);
                        flag = data.optInt("", 0);
                    }
                    Log.e("", "" + flag);
                    Log.e("", "" + totalRecharge);
                    // Events are sent only when the response flag equals 1.
                    if (flag == 1) {
                        String eventName = "";
                        // Totals of 29.99 or more keep every remaining threshold; lower totals cut
                        // from the top. Example: saved purchase_5 and a total of 12.50 start from
                        // [10, 20, 30], drop 20 and 30 in the 9.99 branch, and send only
                        // purchase_10.
                        if (!(totalRecharge >= 29.99)) {
                            if(totalRecharge >= 19.99) {
                                eventNames.remove("purchase_30");
                                eventName = "";
                            }
                            else if (totalRecharge >= 9.99) {
                                eventNames.remove("purchase_20");
                                eventNames.remove("purchase_30");
                                eventName = "";
                            }
                            else if (totalRecharge >= 4.99) {
                                eventNames.remove("purchase_10");
                                eventNames.remove("purchase_20");
                                eventNames.remove("purchase_30");
                                eventName = "";
                            } else {
                                // Below 4.99 no threshold is reached, so nothing is saved or sent.
                                Log.d("","sdk on7DayPurchase end2" );
                                return;
                            }
                        }

                        Log.d("", "sdk on7DayPurchase now eventName " + eventName);
                        Log.d("", "sdk on7DayPurchase last all eventNames" + eventNames.toString());
                        // Saved under the same per-uid key read at the start of the method.
                        UserStore.getInstance().saveStringToStoreUtils("PurchaseEventName" + currLoginedUser.getUid(), eventName);

                        Map<String, Object> eventPropeties = new HashMap<>();
                        eventPropeties.put("uid", currLoginedUser.getUid());
                        eventPropeties.put("totalRecharge", totalRecharge);

                        // Each remaining name is sent with the same uid and total properties.
                        for(Object tmpEventName:eventNames) {
                            Log.d("", "sdk on7DayPurchase this eventName " + tmpEventName);
                            UGAnalytics.getInstance().onCustomEvent((String) tmpEventName, eventPropeties);
                        }

                        Log.d("","sdk on7DayPurchase end3" );
                    }

                } catch (Exception e) {
                    Log.e("", "response parse failed with exception.", e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Reports to the game always with code 1; the given code is only logged. pay uses it for its
     * own refusals.
     */
    public void onPayFailed(int errorCode, String errorMsg) {
        Log.d("","sdk pay failed. code:" + errorCode + ";msg:" + errorMsg);
        if (listener != null) {
            listener.onPayFailed(1,errorMsg);
        }
    }

    /**
     * Goes to the listener from the latest share call; ignored when none was given.
     */
    public void onShareSuccess(int platform) {
        if (shareResultListener != null) {
            shareResultListener.onShareSuccess(platform);
        }
    }

    public void onShareFailed(int platform, int errorType, String errorMsg) {
        if (shareResultListener != null) {
            shareResultListener.onShareFailed(platform, errorType, errorMsg);
        }
    }

    /**
     * Gets openUserCenter's not-logged-in failure; nothing is passed to the game.
     */
    public void onOpenUserCenterFailed(int errorCode, String errorMsg) {

    }

    public UGUser getLoginedUser() {
        return currLoginedUser;
    }

    /**
     * Language chosen through setLanguage, otherwise the application's current configuration
     * language.
     */
    public String getCurrentLanguage() {
        if (currentLanguage == null) {
            return getCurrentLanguage(ApplicationHolder.getCurrApplication());
        }
        return currentLanguage;
    }

    /**
     * Takes a deep link and push message id, turning nulls into empty strings. With a listener,
     * the link is delivered at once and cleared; without one, it waits for onLoginSuccess. The
     * push event is sent now if init is done; otherwise the init success handler sends it.
     */
    public void setDeepLinkString(String _deepLink, String _pushMessageID) {
        deepLinkString = _deepLink == null ? "" : _deepLink;
        pushMessageID = _pushMessageID == null ? "" : _pushMessageID;
        if (listener != null) {
            listener.onDeepLinkCallBack(deepLinkString);
            deepLinkString = "";
        }
        Log.d("", "sendPushEvent pushMessageID = " + _pushMessageID);
        // pushMessageID is kept, not cleared, after sending.
        if (inited) {
            sendPushEvent();
        }
    }

    /**
     * Reports a push open with the saved user's uid (empty when none is saved) and the token from
     * DeviceUtils, using an empty string when it returns null. Both outcomes are ignored.
     */
    private void sendPushEvent() {
        String uid = "";

        UGUser lastLoginUser = UserStore.getInstance().getLoginedUser();
        if(lastLoginUser != null) {
            uid = lastLoginUser.getUid();
        }
        String firebaseToken = "";
        // The token is fetched twice, once for the null check and once for the value.
        if (DeviceUtils.getFirebaseToken(ApplicationHolder.getCurrApplication().getApplicationContext(), uid) != null) {
            firebaseToken = DeviceUtils.getFirebaseToken(ApplicationHolder.getCurrApplication().getApplicationContext(), uid);
        }

        // Sent whether or not a user is logged in.
        UserApi.sendPushEvent(pushMessageID, uid, firebaseToken, new IApiListener() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Reads SDK extras from an intent delivered to the host activity: an "elva" extra equal to
     * "yes" passes its uid to the help manager as an unread message, and a "UGDeepLink" extra goes
     * to setDeepLinkString with the "UGPushMessageID" extra.
     */
    public void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("elva")) {
            if ("yes".equals(bundle.getString("elva"))) {
                UGHelperManager.getInstance().onUnReadMessageArrived(bundle.getString("uid"));
            }
        }

        if (intent.hasExtra("UGDeepLink")) {
            String deepLink = intent.getStringExtra("UGDeepLink");
            Log.d("", "bundle UGDeepLink data: " + deepLink);
            setDeepLinkString(deepLink, intent.getStringExtra("UGPushMessageID"));
        }

    }

    /**
     * The launch intent gets the same extra handling as onNewIntent, so a push that starts the app
     * is handled as well.
     */
    public void onCreate(Intent intent, Bundle savedInstanceState) {
        onNewIntent(intent);
    }

    /**
     * Goes to the listener from the latest getProductList call; ignored when none is stored.
     */
    public void onQuerySuccess(final ArrayList<UGProduct> ugProducts) {
        if (productQueryListener != null) {
            productQueryListener.onQuerySuccess(ugProducts);
        }
    }

    /**
     * Passes the error code and message unchanged, unlike onPayFailed, which always uses code 1.
     */
    public void onQueryFailed(int errorCode, String errorMsg) {
        if (productQueryListener != null) {
            productQueryListener.onQueryFailed(errorCode, errorMsg);
        }
    }

}
