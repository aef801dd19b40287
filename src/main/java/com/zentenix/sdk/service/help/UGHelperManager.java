/*
 * Connects the SDK to the AIHelp customer support library through a lazily created singleton. It
 * opens conversation and FAQ screens, pushes the player's profile and role data, and keeps an
 * unread-message flag. showCustomerService and showFAQ first fetch the user's recharge total with
 * a loading indicator shown. Back on the UI thread, they tag the user with a recharge tier and
 * open the screen, and the total decides whether human support is offered. updateUserInfo caches
 * the last role so setAiHelpUserTag can reuse it. The unread flag is kept in memory and persisted
 * per uid through UserStore, and the listeners hear about it only for the logged-in user's uid.
 */
package com.zentenix.sdk.service.help;

import android.app.Activity;
import android.content.Context;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UGHelperManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UGHelperManager instance;
    /**
     * Told about unread arrivals and about messages being resolved; may be null, so every call
     * site checks it.
     */
    private IHelpResultListener helpResultListener;

    /**
     * Asked to refresh when an unread message arrives for the logged-in user; may be null.
     */
    private RefreshHandler refreshHandler;

    /**
     * In-memory copy of the unread state; setHasUnReadMessage also writes it to UserStore under
     * the given uid.
     */
    private boolean hasUnReadMessage;

    /**
     * Last non-null role passed to updateUserInfo; setAiHelpUserTag reads it to fill the custom
     * data.
     */
    private UGRoleData helpRoleData;

    private UGHelperManager() {

    }

    public static UGHelperManager getInstance() {
        if (instance == null) {
            instance = new UGHelperManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Sets up the AIHelp library with its app key, domain and app id.
        AIHelpSupport.init(context, "YOUR_AIHELP_APP_KEY",
                "helpdesk.example", "YOUR_AIHELP_APP_ID");
    }

    public void showConversation(float total) {
        // Opening the conversation counts as reading the messages, so the flag is cleared, which
        // also fires onMsgResolved for the logged-in user.
        setHasUnReadMessage(false, SDKManager.getInstance().getLoginedUser().getUid());
        ConversationConfig.Builder builder = new ConversationConfig.Builder();
        // The total comes from the recharge lookup as a float, so a total of 1 or more shows the
        // human support button and 0 does not.
        if (total > 0.99) { // users with a recharge total of at least 1 get the human support button
            builder.setAlwaysShowHumanSupportButtonInBotPage(true);
        }
        AIHelpSupport.showConversation(builder.build());
        // Registered after the screen is shown; on close it clears the flag again and unregisters
        // itself, so it runs once per opened session.
        AIHelpSupport.setOnAIHelpSessionCloseCallback(new OnAIHelpSessionCloseCallback() {
            @Override
            public void onAIHelpSessionClosed() {
                setHasUnReadMessage(false, SDKManager.getInstance().getLoginedUser().getUid());
                AIHelpSupport.setOnAIHelpSessionCloseCallback(null);
            }
        });
    }

    public void showCustomerService(final Activity activity) {
        // Returns without showing the loading indicator when nobody is logged in.
        if (SDKManager.getInstance().getLoginedUser() == null)
            return;
        UGLoadingUtils.showLoading(activity);
        // The lookup is asynchronous, and both outcomes switch to the UI thread because they hide
        // the loading indicator and open a screen.
        UserApi.getTotalRecharge(SDKManager.getInstance().getLoginedUser().getUid(),
                new IApiListener<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject data) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoadingUtils.hideLoading();
                                // Stays 0 when the response has no data object, lacks
                                // totalRecharge, or fails to parse; is7Day is read but its value
                                // is discarded.
                                Long totalRecharge = 0L;
                                try {
                                    JSONObject dataJson = data.optJSONObject("data");
                                    if (dataJson != null) {
                                        totalRecharge = dataJson.optLong("totalRecharge", 0L);
                                        dataJson.optInt("is7Day", 0);
                                    }
                                } catch (Exception e) {
                                    Log.e("UGSDK", "response parse failed with exception.", e);
                                }
                                Log.e("UGSDK", totalRecharge + "");
                                // The tag is updated before the conversation opens, e.g. a total
                                // of 2500 tags the user Elite1 and shows the human support button.
                                setAiHelpUserTag(totalRecharge.intValue());
                                UGHelperManager.getInstance()
                                        .showConversation(totalRecharge.floatValue());
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoadingUtils.hideLoading();
                                // On failure the user tag is left unchanged and the conversation
                                // opens as if nothing had been recharged.
                                UGHelperManager.getInstance().showConversation(0);
                            }
                        });
                    }
                });
    }

    public void showFAQ(final Activity activity) {
        // Unlike showCustomerService there is no logged-in check here, so getLoginedUser() must be
        // non-null when this is called.
        UGLoadingUtils.showLoading(activity);
        UserApi.getTotalRecharge(SDKManager.getInstance().getLoginedUser().getUid(),
                new IApiListener<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject data) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoadingUtils.hideLoading();
                                Long totalRecharge = 0L;
                                try {
                                    JSONObject dataJson = data.optJSONObject("data");
                                    if (dataJson != null) {
                                        totalRecharge = dataJson.optLong("totalRecharge", 0L);
                                        dataJson.optInt("is7Day", 0);
                                    }
                                } catch (Exception e) {
                                    Log.e("UGSDK", "response parse failed with exception.", e);
                                }
                                Log.e("UGSDK", totalRecharge + "");
                                setAiHelpUserTag(totalRecharge.intValue());
                                // The same flow as showCustomerService, except it opens the FAQ
                                // screen with the total truncated to an int.
                                UGHelperManager.getInstance()
                                        .showAllFAQSections(totalRecharge.intValue());
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGLoadingUtils.hideLoading();
                                // A failed lookup opens the FAQ with bot support only.
                                UGHelperManager.getInstance().showAllFAQSections(0);
                            }
                        });
                    }
                });
    }

    /**
     * Contact is offered only after the user marks an FAQ unhelpful; any positive total, e.g. 1,
     * routes it to human support, otherwise to the bot.
     */
    public void showAllFAQSections(int total) {
        FaqConfig.Builder faqBuilder = new FaqConfig.Builder();
        ConversationConfig.Builder csBuilder = new ConversationConfig.Builder();
        faqBuilder.setShowConversationMoment(ShowConversationMoment.AFTER_MARKING_UNHELPFUL);
        if (total > 0) {
            csBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
        } else {
            csBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT);
        }
        faqBuilder.setConversationConfig(csBuilder.build());
        AIHelpSupport.showAllFAQSections(faqBuilder.build());
    }

    /**
     * Skipped when nobody is logged in; a null roleData sends empty custom data and leaves the
     * cached helpRoleData as it was.
     */
    public void updateUserInfo(UGRoleData roleData) {
        if (SDKManager.getInstance().getLoginedUser() == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            if (roleData != null) {
                helpRoleData = roleData;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // createTime is in seconds; the 1000L literal forces long arithmetic for the
                // milliseconds, and the date is formatted in the device's default time zone.
                String dateStr =
                        simpleDateFormat.format(new Date(roleData.getCreateTime() * 1000L));
                jsonObject.put("role_level", roleData.getRoleLevel());
                jsonObject.put("diamond", roleData.getDiamond());
                jsonObject.put("register_time", dateStr);
                jsonObject.put("language", SDKManager.getInstance().getCurrentLanguage());
                jsonObject.put("server_id", roleData.getServerID());
                jsonObject.put("role_name", roleData.getRoleName());
                jsonObject.put("role_id", roleData.getRoleID());
            }
            // The push token comes from the uid-specific Firebase lookup, which is called twice,
            // and an empty string is sent when it returns null.
            AIHelpSupport.updateUserInfo(
                    new UserConfig.Builder()
                            .setUserId(SDKManager.getInstance().getLoginedUser().getUid())
                            .setUserName(
                                    SDKManager.getInstance().getLoginedUser().getLoginName())
                            .setCustomData(jsonObject.toString())
                            .setPushToken(DeviceUtils
                                    .getFirebaseTokenWithUid(ApplicationHolder.getCurrApplication()
                                            .getApplicationContext(),
                                            SDKManager.getInstance().getLoginedUser().getUid()) == null
                                            ? ""
                                            : DeviceUtils.getFirebaseTokenWithUid(
                                                    ApplicationHolder.getCurrApplication()
                                                            .getApplicationContext(),
                                                    SDKManager.getInstance().getLoginedUser()
                                                            .getUid()))
                            .setPushPlatform(PushPlatform.FIREBASE).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAiHelpUserTag(long total) {
        try {
            JSONObject customJson = new JSONObject();
            // The custom data here has no role_name or role_id, unlike updateUserInfo, and stays
            // empty until updateUserInfo has cached a role.
            if (helpRoleData != null) {
                UGRoleData roleData = helpRoleData;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateStr =
                        simpleDateFormat.format(new Date(roleData.getCreateTime() * 1000L));
                customJson.put("role_level", roleData.getRoleLevel());
                customJson.put("diamond", roleData.getDiamond());
                customJson.put("register_time", dateStr);
                customJson.put("language", SDKManager.getInstance().getCurrentLanguage());
                customJson.put("server_id", roleData.getServerID());
            }
            // The recharge tier is sent as the user tag, and the push token is taken from
            // getFirebaseToken rather than the uid-specific lookup.
            String rechargeTag = getRechargeTag(total);
            AIHelpSupport.updateUserInfo(
                    new UserConfig.Builder()
                            .setUserId(SDKManager.getInstance().getLoginedUser().getUid())
                            .setUserName(
                                    SDKManager.getInstance().getLoginedUser().getLoginName())
                            .setUserTags(rechargeTag)
                            .setCustomData(customJson.toString())
                            .setPushToken(
                                    DeviceUtils.getFirebaseToken(
                                            ApplicationHolder.getCurrApplication()
                                                    .getApplicationContext(),
                                            SDKManager.getInstance().getLoginedUser()
                                                    .getUid()) == null
                                            ? ""
                                            : DeviceUtils.getFirebaseToken(
                                                    ApplicationHolder.getCurrApplication()
                                                            .getApplicationContext(),
                                                    SDKManager.getInstance().getLoginedUser()
                                                            .getUid()))
                            .setPushPlatform(PushPlatform.FIREBASE).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHelpResultListener(IHelpResultListener listener) {
        this.helpResultListener = listener;
    }

    public void setRefreshHandler(RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    public void onUnReadMessageArrived(String uid) {
        // The flag is set and persisted for any uid, but listeners are notified only when that uid
        // belongs to the logged-in user.
        setHasUnReadMessage(true, uid);
        if (SDKManager.getInstance().getLoginedUser() == null
                || !SDKManager.getInstance().getLoginedUser().getUid().equals(uid))
            return;
        if (helpResultListener != null) {
            helpResultListener.unReadMessageArrived();
        }
        if (refreshHandler != null) {
            refreshHandler.needRefresh();
        }
    }

    public void onUnReadMessageArrivedAndShowCS(String uid) {
        // Same as onUnReadMessageArrived, but the listener is asked to show customer service as
        // well.
        setHasUnReadMessage(true, uid);
        if (SDKManager.getInstance().getLoginedUser() == null
                || !SDKManager.getInstance().getLoginedUser().getUid().equals(uid))
            return;
        if (helpResultListener != null) {
            helpResultListener.unReadMessageArrivedAndShowCS();
        }
        if (refreshHandler != null) {
            refreshHandler.needRefresh();
        }
    }

    public boolean hasUnReadMessage() {
        return hasUnReadMessage;
    }

    public void setHasUnReadMessage(boolean hasUnReadMessage, String uid) {
        this.hasUnReadMessage = hasUnReadMessage;
        UserStore.getInstance().saveUnReadMsg(this.hasUnReadMessage, uid);
        // onMsgResolved fires only when the flag is cleared for the logged-in user's uid; setting
        // it to true never fires it.
        if (this.hasUnReadMessage == false && SDKManager.getInstance().getLoginedUser() != null
                && SDKManager.getInstance().getLoginedUser().getUid().equals(uid)) {
            if (helpResultListener != null) {
                helpResultListener.onMsgResolved();
            }
        }
    }

    /**
     * Each tier includes its lower bound and excludes its upper bound, e.g. 2999 is Elite1 and
     * 3000 is Elite2. Anything below 1000, including negative totals, is Non-Elite, and 100000 and
     * above is Super-Elite.
     */
    public String getRechargeTag(long total) {
        String tag = "Non-Elite";
        if (total < 1000L) {
            tag = "Non-Elite";
        } else if (total >= 1000L && total < 3000L) {
            tag = "Elite1";
        } else if (total >= 3000L && total < 10000L) {
            tag = "Elite2";
        } else if (total >= 10000L && total < 20000L) {
            tag = "Elite3";
        } else if (total >= 20000L && total < 30000L) {
            tag = "Elite4";
        } else if (total >= 30000L && total < 50000L) {
            tag = "Elite5";
        } else if (total >= 50000L && total < 100000L) {
            tag = "Elite6";
        } else {
            tag = "Super-Elite";
        }
        return tag;
    }

    /**
     * Callback the host registers to redraw its unread indicator when a message arrives.
     */
    public interface RefreshHandler {
        void needRefresh();
    }

}
