/*
 * Forwards the SDK's analytics callbacks to the Yandex AppMetrica library as named events. init
 * must run first: it activates the library with the apiKey from params, turns on activity
 * auto-tracking, and stores the context and key that onPurchase later uses to get a revenue
 * reporter. Most hooks build a small map of uid, server and role ids and pass it through
 * onCustomEvent, which logs the event name and reports it. onPurchase also sends a revenue record,
 * and the consent, tutorial and id hooks do nothing or return null.
 */
package com.zentenix.sdk.plugin.yandex;

import android.app.Application;
import android.content.Context;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.analytics.IAnalytics;
import com.zentenix.sdk.service.SDKManager;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UGYandex implements IAnalytics {
    public static final String TAG = "UGSDK";
    /**
     * Event names reported for game and account milestones; the level-up name gets the role level
     * appended in onLevelup.
     */
    private static final String KEY_LOGIN = "yd_Login";
    private static final String KEY_ROLE_CREATE = "yd_Create_role";
    private static final String KEY_LEVEL_UP = "yd_Level";
    private static final String KEY_PAY = "yd_addcart";
    private static final String KEY_PAY_SUCCESS = "yd_purchase";
    private static final String KEY_NEW_LOGIN = "yd_New_Login";
    private static final String KEY_FIRST_PAY = "yd_First_pay";
    private static final String KEY_ENTER_GAME = "yd_RoleLogin";
    private static final String KEY_LOGOUT = "yd_RoleLogout";

    /**
     * SDK-stage events, reported with a null parameter map.
     */
    private static final String SDK_KEY_INIT_BEGIN = "yd_sdk_init_begin";
    private static final String SDK_KEY_INIT_SUC = "yd_sdk_init_success";
    private static final String SDK_KEY_LOGIN_BEGIN = "yd_sdk_login_begin";

    private Context context;
    private String apiKey;

    @Override
    public void init(Context context, UGParams params) {
        this.context = context;
        apiKey = params.getString("apiKey");
        Log.d(TAG, "yandex api key:" + apiKey);
        // The API key read from params is used both here and in onPurchase, so the revenue
        // reporter talks to the same key that was activated.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(apiKey).build();
        YandexMetrica.activate(this.context, config);
        // The cast requires the context given to init to be the Application itself; an Activity
        // context would throw ClassCastException here.
        YandexMetrica.enableActivityAutoTracking((Application) this.context);
        Log.d(TAG, "yandex init end");
    }

    @Override
    public void onInitBegin() {
        onCustomEvent(SDK_KEY_INIT_BEGIN, null);
    }

    @Override
    public void onSetConsent(boolean enabled) {

    }

    @Override
    public void onInitSuc() {
        onCustomEvent(SDK_KEY_INIT_SUC, null);
    }

    @Override
    public void onLoginBegin() {
        onCustomEvent(SDK_KEY_LOGIN_BEGIN, null);
    }

    @Override
    public void onLogin(UGUser user) {
        // A raw Map is built so it can be handed to onCustomEvent's Map<String,Object> parameter
        // through an unchecked conversion.
        Map paramsMap = new HashMap<String,String>();
        paramsMap.put("uid",user.getUid());
        onCustomEvent(KEY_LOGIN,paramsMap);
    }

    @Override
    public void onRegister(UGUser user) {
        Map paramsMap = new HashMap<String,String>();
        paramsMap.put("uid",user.getUid());
        onCustomEvent(KEY_NEW_LOGIN,paramsMap);
    }

    @Override
    public void onPurchaseBegin(UGOrder order) {
        // Expects a logged-in user; getUid() is called on the result without a null check.
        UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
        Map paramsMap = new HashMap<String,String>();
        paramsMap.put("uid",loginedUser.getUid());
        paramsMap.put("serverId",order.getServerID());
        paramsMap.put("roleId",order.getRoleID());
        onCustomEvent(KEY_PAY, paramsMap);
    }

    @Override
    public void onPurchase(UGOrder order,boolean isFirstPay) {
        UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
        String currency = "USD";
        Map paramsMap = new HashMap<Object,Object>();
        paramsMap.put("uid",loginedUser.getUid());
        paramsMap.put("serverId",order.getServerID());
        paramsMap.put("roleId",order.getRoleID());
        paramsMap.put("currency",currency);
        // The price is treated as a whole number of cents, e.g. 499 becomes 4.99f, and the
        // currency is always USD.
        paramsMap.put("revenue", order.getPrice().intValue()/100.0f);
        onCustomEvent(KEY_PAY_SUCCESS, paramsMap);
        if (isFirstPay){
            // The first-pay event is sent after the purchase event and carries no parameters.
            onCustomEvent(KEY_FIRST_PAY, new HashMap<String,Object>());
        }
        // The payload ties the revenue record back to the SDK order id and order type, serialized
        // as a JSON string.
        Map<String, Object> payload = new HashMap<String,Object>();
        payload.put("OrderID",order.getOrderResult().getOrderID());
        payload.put("source",order.getOrderType());
        JSONObject payloadObj = new JSONObject(payload);
        // Same cents-to-units division as above but in double precision, with a quantity fixed at
        // 1.
        Revenue newRevenue = Revenue.newBuilder(order.getPrice().intValue() / 100.0, Currency.getInstance(currency))
                .withProductID(order.getOrderResult().getProductID())
                .withQuantity(1)
                .withPayload(payloadObj.toString())
                .build();
        YandexMetrica.getReporter(context, apiKey).reportRevenue(newRevenue);
    }

    @Override
    public void onCreateRole(UGRoleData roleData) {
        Map paramsMap = new HashMap<String,String>();
        paramsMap.put("uid",roleData.getUid());
        paramsMap.put("roleId",roleData.getRoleID());
        paramsMap.put("serverId",roleData.getServerID());
        onCustomEvent(KEY_ROLE_CREATE, paramsMap);
    }

    @Override
    public void onEnterGame(UGRoleData roleData) {
        Map paramsMap = new HashMap<String,String>();
        paramsMap.put("uid",roleData.getUid());
        paramsMap.put("roleId",roleData.getRoleID());
        paramsMap.put("serverId",roleData.getServerID());
        onCustomEvent(KEY_ENTER_GAME, paramsMap);
    }

    @Override
    public void onLevelup(UGRoleData roleData) {
        Map<String,Object> paramsMap = new HashMap<String,Object>();
        paramsMap.put("uid",roleData.getUid());
        paramsMap.put("roleId",roleData.getRoleID());
        paramsMap.put("level",roleData.getRoleLevel());
        paramsMap.put("serverId",roleData.getServerID());
        // Each level gets its own event name, e.g. level 12 is reported as yd_Level12.
        onCustomEvent(KEY_LEVEL_UP+roleData.getRoleLevel(), paramsMap);
    }

    @Override
    public void onCustomEvent(String eventName, Map<String,Object> eventDetail) {
        Log.d(TAG, "onCustomEvent : " + eventName);
        // eventDetail is null for the SDK-stage events.
        YandexMetrica.reportEvent(eventName, eventDetail);
    }

    @Override
    public void onLogout(UGRoleData roleData) {
        Map paramsMap = new HashMap<String,String>();
        paramsMap.put("uid",roleData.getUid());
        paramsMap.put("roleId",roleData.getRoleID());
        paramsMap.put("serverId",roleData.getServerID());
        onCustomEvent(KEY_LOGOUT, paramsMap);
    }

    @Override
    public String getThinkingId() {
        return null;
    }

    @Override
    public void onCompleteTutorial(int step, String desc) {
    }

    @Override
    public String getAfId() {
        return null;
    }

}
