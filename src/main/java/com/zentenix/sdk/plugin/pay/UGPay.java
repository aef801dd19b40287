/*
 * Routes payment requests from the game to one of the registered pay components and relays their
 * outcomes to SDKManager. Plugins are registered first. pay then creates a server order through
 * OrderApi and hands the filled order to a component on the UI thread. With one component this
 * happens straight away; with several, it happens after the user picks one in PayDialog. The
 * orderCreating flag and the component's isPaying state keep payments from overlapping.
 * onEnterGame marks the manager ready so that onResume starts re-checking failed orders, and
 * onDestroy clears that state.
 */
package com.zentenix.sdk.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.OrderApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGOrderResult;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.plugin.PluginInfo;
import com.zentenix.sdk.plugin.analytics.UGAnalytics;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.widgets.PayDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGPay{
    /**
     * Lazily created singleton; getInstance builds it on the first call and returns the same
     * object afterwards.
     */
    private static UGPay instance;
    /**
     * Registered plugins keyed by name; PayDialog receives this map to list the choices the user
     * can pick from.
     */
    private Map<String, PluginInfo> plugins;
    /**
     * Set by each registerPlugin call and replaced by the user's choice in the pay dialog;
     * getProductList, checkFailedOrders and onDestroy all delegate to it.
     */
    private IPay currPayComponent; // current pay component;
    /**
     * Holds one entry per distinct plugin name; its size decides whether pay shows the chooser
     * dialog.
     */
    private List<IPay> payPlugins; //pay plugins
    private UGParams payParams; //pay plugin configs
    /**
     * Set in onEnterGame, cleared in onDestroy, and checked by onResume.
     */
    private volatile boolean payReady; // if pay component initialize completed and ready
    /**
     * True from the start of pay until the order is handed to a component, creation fails, the
     * dialog is closed or an exception is caught; a second pay call in that window is rejected.
     */
    private volatile boolean orderCreating;

    private UGPay() {
        this.plugins = new HashMap<>();
        this.payPlugins = new ArrayList<>();
    }

    public static UGPay getInstance() {
        if (instance == null) {
            instance = new UGPay();
        }

        return instance;
    }

    /**
     * Each accepted plugin becomes the current component, so with several registrations the last
     * one wins.
     */
    public void registerPlugin(final PluginInfo payPlugin) {
        if (payPlugin == null || payPlugin.getPlugin() == null) {
            Log.w("UGSDK", "registerPlugin in UGPay failed. plugin is null");
            return;
        }

        if (!(payPlugin.getPlugin() instanceof IPay)) {
            Log.w("UGSDK", "registerPlugin in UGPay failed. plugin is not implement IPay");
            return;
        }

        currPayComponent = (IPay) payPlugin.getPlugin();
        payParams = payPlugin.getParams();
        // A name seen before still updates the current component and params above but adds no
        // second entry, which keeps plugins and payPlugins in step.
        if (!plugins.containsKey(payPlugin.getName())) {
            plugins.put(payPlugin.getName(), payPlugin);
            payPlugins.add((IPay) payPlugin.getPlugin());
        }
    }

    public void pay(final Activity activity, final UGOrder order, final UGUser currUser) {
        try {
            if (currPayComponent == null) {
                Log.e("UGSDK", "currPayComponent is null. do you call the init method ? ");
                return;
            }

            // Rejects a new payment while the component is mid-purchase or an order request is
            // outstanding, and shows the user a tip instead.
            if (currPayComponent.isPaying() || orderCreating) {
                Log.w("UGSDK", "curr is paying or creating order, just ignore this payment for productID:" + order.getProductID());
                ResourceUtils.showTip(activity, "R.string.ug_paying_tip");
                return;
            }

            // Set before any asynchronous work so that a quick second call hits the guard above;
            // each exit path below resets it.
            this.orderCreating = true;

            // more than one pay plugin: let the user choose one in the pay dialog
            if (payPlugins.size() > 1) {
                PayDialog.showPayDialog(activity, plugins, order, new PayDialog.IPayDialogListener() {

                    @Override
                    public void onClose() {
                        // user close dialog
                        Log.e("UGSDK", "pay failed. createOrder failed. user closed");
                        orderCreating = false;
                    }

                    @Override
                    public void onSelect(final PluginInfo info) {
                        // user select pay plugin
                        order.setPayType(info.getParams().getInt("payType"));
                        // setup select pay component
                        final IPay selectedPayComponent = (IPay) info.getPlugin();
                        // Switching the shared current component here means later getProductList,
                        // checkFailedOrders and onDestroy calls go to the plugin the user picked.
                        currPayComponent = selectedPayComponent;
                        // next user request create order

                        Log.e("UGSDK", "onSelect pay begin");
                        UGAnalytics.getInstance().onPurchaseBegin(order);
                        OrderApi.createOrder(order, currUser.getUid(), DeviceUtils.getDeviceID(activity), new IApiListener<UGOrderResult>() {

                            @Override
                            public void onSuccess(final UGOrderResult result) {
                                // The component is invoked through runOnUiThread so the purchase
                                // starts on the activity's main thread whichever thread delivered
                                // the result.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selectedPayComponent == null) {
                                            Log.e("UGSDK", "curr pay component is null. internal error.");
                                            orderCreating = false;
                                            SDKManager.getInstance().onPayFailed(1,
                                                    "curr pay component is null. internal error.");
                                            return;
                                        }

                                        order.setOrderResult(result);
                                        selectedPayComponent.pay(activity, order);
                                        // Cleared only after the component's pay returns; from
                                        // then on its own isPaying state blocks repeat purchases.
                                        orderCreating = false;
                                    }
                                });
                            }

                            @Override
                            public void onFailed(final int code, final String msg) {
                                Log.e("UGSDK", "pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                                orderCreating = false;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With R_CODE_FAIL the server's message is shown as is;
                                        // any other code shows the generic create-order-failed
                                        // string.
                                        if (code == ApiRequest.R_CODE_FAIL) {
                                            ResourceUtils.showTip(activity, msg);
                                        } else {
                                            ResourceUtils.showTip(activity, "R.string.ug_create_order_failed");
                                        }

                                        // The SDK listener gets code 1 with the raw message,
                                        // whichever tip was shown.
                                        SDKManager.getInstance().onPayFailed(1, msg);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // Single-component path: same order flow as the dialog branch, but no payType is
                // set on the order and whatever currPayComponent holds at callback time is used.
                UGAnalytics.getInstance().onPurchaseBegin(order);
                OrderApi.createOrder(order, currUser.getUid(), DeviceUtils.getDeviceID(activity), new IApiListener<UGOrderResult>() {

                    @Override
                    public void onSuccess(final UGOrderResult result) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currPayComponent == null) {
                                    Log.e("UGSDK", "curr pay component is null. internal error.");
                                    orderCreating = false;
                                    SDKManager.getInstance().onPayFailed(1,
                                            "curr pay component is null. internal error.");
                                    return;
                                }

                                order.setOrderResult(result);
                                currPayComponent.pay(activity, order);
                                orderCreating = false;
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                        orderCreating = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == ApiRequest.R_CODE_FAIL) {
                                    ResourceUtils.showTip(activity, msg);
                                } else {
                                    ResourceUtils.showTip(activity, "R.string.ug_create_order_failed");
                                }

                                SDKManager.getInstance().onPayFailed(1, msg);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            // Clears the busy flag so that an exception thrown while starting the flow does not
            // block all later payments.
            orderCreating = false;
            Log.e("UGSDK", "pay failed. createOrder failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only logs when no component is registered; exceptions from the component are printed and
     * swallowed.
     */
    public void getProductList(final Activity activity, final ArrayList<String> products) {
        try {
            if (currPayComponent == null) {
                Log.e("UGSDK", "currPayComponent is null. do you call the init method ? ");
                return;
            }

            currPayComponent.getProductList(activity, products);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the manager ready before checking, so onResume calls from now on also re-check failed
     * orders.
     */
    public void onEnterGame(Activity activity) {
        Log.d("UGSDK", "begin to query purchases on enter game");
        try {
            payReady = true;
            checkFailedOrders(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the check until onEnterGame has run, and again after onDestroy.
     */
    public void onResume(Activity activity) {
        if (!payReady) {
            Log.d("UGSDK", "pay component now not ready. just ignore check in onResume");
            return;
        }

        checkFailedOrders(activity);
    }

    /**
     * Asks the current component to look for unfinished orders; any exception is printed and
     * swallowed so lifecycle callers are not interrupted.
     */
    public void checkFailedOrders(Activity activity) {
        try {
            currPayComponent.checkFailedOrder(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears readiness first so a later onResume won't query a destroyed component, then tears
     * down the current one.
     */
    public void onDestroy(Context context) {
        payReady = false;
        try {
            currPayComponent.destroy(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*内部方法*/
    public void onPaySuccess(UGOrder order){
        // The log reads the server order ID, so the order must already carry the result set from
        // createOrder.
        Log.d("UGSDK", "UGPayManager:sdk pay success.orderID:" + order.getOrderResult().getOrderID());
        SDKManager.getInstance().onPaySuccess(order);
    }

    /**
     * Only errorMsg reaches SDKManager, paired with code 1; errorCode appears in the log alone.
     */
    public void onPayFailed(int errorCode, String errorMsg){
        Log.e("UGSDK", "UGPayManager:sdk pay failed. code:" + errorCode + "; msg:" + errorMsg);
        SDKManager.getInstance().onPayFailed(1, errorMsg);
    }

    /**
     * Relays a component's product query result to SDKManager unchanged.
     */
    public void onQuerySuccess(ArrayList<UGProduct> products){
        SDKManager.getInstance().onQuerySuccess(products);
    }

    /**
     * Failure is forwarded with code 1 and the component's message.
     */
    public void onQueryFailed(String errorMsg){
        SDKManager.getInstance().onQueryFailed(1, errorMsg);
    }
}
