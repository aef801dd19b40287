/*
 * Stand-in for AIHelp (net.aihelp:android-aihelp, AIHelpSupport): only the members the SDK calls.
 * Each call is logged and recorded in CALLS as "<method> <argument>"; no support screen opens.
 * closeSession() lets the host end the open session, which fires the registered close callback.
 */
package net.aihelp.init;

import android.content.Context;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;

import java.util.ArrayList;
import java.util.List;

public final class AIHelpSupport {

    /** Every call, in order, e.g. "showConversation ConversationConfig{...}". */
    public static final List<String> CALLS = new ArrayList<>();

    private static OnAIHelpSessionCloseCallback sessionCloseCallback;

    private AIHelpSupport() {
    }

    private static void record(String call) {
        Log.d("AIHelp", call);
        synchronized (CALLS) {
            CALLS.add(call);
        }
    }

    public static void init(Context context, String appKey, String domain, String appId) {
        record("init appKey=" + appKey + ", domain=" + domain + ", appId=" + appId);
    }

    public static void updateSDKLanguage(String language) {
        record("updateSDKLanguage " + language);
    }

    public static void showConversation(ConversationConfig config) {
        record("showConversation " + config);
    }

    public static void showAllFAQSections(FaqConfig config) {
        record("showAllFAQSections " + config);
    }

    public static void updateUserInfo(UserConfig config) {
        record("updateUserInfo " + config);
    }

    public static void setOnAIHelpSessionCloseCallback(OnAIHelpSessionCloseCallback callback) {
        record("setOnAIHelpSessionCloseCallback " + (callback == null ? "null" : "set"));
        sessionCloseCallback = callback;
    }

    /**
     * Host hook: the user closes the support session.
     */
    public static void closeSession() {
        record("closeSession");
        if (sessionCloseCallback != null) {
            sessionCloseCallback.onAIHelpSessionClosed();
        }
    }
}
