/*
 * Runs a web checkout for one order at a time. pay() records the order and activity and asks the
 * order API for pay items. It then either lets the user pick a channel or goes on with an empty
 * channel. payWithChannel() has the server create the checkout order and opens the returned URL in
 * a web view. A success or close there leads to a server-side status check before the result
 * reaches UGPay. processingOrder is the busy flag shared by these steps, and the failure helpers
 * and the success handler clear it so the next pay() can start.
 */
package com.zentenix.sdk.pay.xsolla;

import android.app.Activity;
import android.content.Context;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.OrderApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.plugin.pay.IPay;
import com.zentenix.sdk.plugin.pay.UGPay;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.ProtocolActivity;
import com.zentenix.sdk.ui.activities.UGSelectItemActivity;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XsollaPay implements IPay {

    /**
     * Order being paid; a non-null value makes pay() drop new orders and isPaying() return true.
     */
    private UGOrder processingOrder;
    /**
     * Held weakly so this object does not keep the activity alive; a cleared reference makes
     * isNormalPay() fail.
     */
    private WeakReference<Activity> payActivity;


    @Override
    public void init(Context context, UGParams params) {

    }

    @Override
    public void destroy(Context context) {
        // Clearing both fields resets the busy state, so a late callback afterwards fails
        // isNormalPay() and is only logged.
        processingOrder = null;
        payActivity = null;
    }

    @Override
    public void checkFailedOrder(Activity activity) {

    }

    @Override
    public void pay(Activity activity, UGOrder order) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGLoadingUtils.showLoading(activity);
            }
        });
        Log.d("UGSDK", "XsollaPay pay start...");
        // Only one order may be in flight; a second call is logged and dropped without any
        // callback to UGPay.
        if (null != processingOrder) {
            Log.w("UGSDK", "pay canceled. a pay task already in process. productId:" + order.getProductID());
            return;
        }
        // Both fields are set before the async request so the success and failure helpers used by
        // its callbacks see a normal pay state.
        this.payActivity = new WeakReference<>(activity);
        this.processingOrder = order;
        Log.d("UGSDK","xsolla pay begin. productID:" + order.getOrderResult().getRealProductID());
        List<String> products = new ArrayList<>();
        products.add(order.getOrderResult().getRealProductID());
        // Requires a logged-in user, whose uid keys the pay-info request.
        String  uid = SDKManager.getInstance().getLoginedUser().getUid();
        OrderApi.getPayInfo(uid, new IApiListener<JSONArray>() {
            @Override
            public void onSuccess(final JSONArray payItems) {
                Log.d("UGSDK","open webview Url " );
                // A non-null array of pay items means the user picks a channel; a null result
                // skips the picker and creates the order with an empty channel string.
                if (payItems != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UGLoadingUtils.hideLoading();
                            // The picker title is a string resource looked up by name; choosing a
                            // channel continues to payWithChannel with that channel.
                            UGSelectItemActivity.showSelectView(activity, ResourceUtils.getString(activity, "R.string.ug_xsolla_privacy"), payItems, new UGSelectItemActivity.IShowSelectViewListener() {
                                @Override
                                public void onCancel() {
                                    // Dismissing the picker counts as a failed payment and frees
                                    // the busy flag.
                                    onPayFailed();
                                }
                                @Override
                                public void onSelect(String channel) {
                                    payWithChannel(activity, order, channel);
                                }

                            });
                        }
                    });
                } else {
                    payWithChannel(activity, order, "");
                }

            }
            @Override
            public void onFailed(int code, String msg) {
                onPayFailed();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoadingUtils.hideLoading();
                    }
                });
            }
        });

    }

    /**
     * Sends the order ID, user uid, real product ID, sandbox flag ("1" or "0" from the init
     * parameters) and chosen channel to the create-order endpoint, then opens the returned
     * checkout URL.
     */
    private void payWithChannel(Activity activity, UGOrder order, String channel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGLoadingUtils.showLoading(activity);
            }
        });
        String postUrl = "/order/createXsolla";
        UGInitParams ugInitParams = SDKManager.getInstance().getUgInitParams();
        String isSandBox = ugInitParams.isSandBox() ? "1" : "0";
        String uid = SDKManager.getInstance().getLoginedUser().getUid();
        String outProductID = order.getOrderResult().getRealProductID();
        String orderID = order.getOrderResult().getOrderID();
        OrderApi.createThirdOrder(postUrl, orderID, uid, outProductID, isSandBox, channel, new IApiListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d("UGSDK","open webview Url " );
                // A null body goes through this listener's own onFailed, so the busy flag and
                // loading indicator are cleared the same way as for a request failure.
                if (jsonObject == null) {
                onFailed(-1, "create order returned no data");
                return;
                }
                final String url = jsonObject.optString("xsollaOrderUrl", "");
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                        // The indicator shown at the start of payWithChannel is hidden before
                        // either branch runs.
                        UGLoadingUtils.hideLoading();
                        // When the response has no xsollaOrderUrl, no web view is opened and the pay fails.
                        if (url.length() > 0) {
                            openWebPay(activity, url);
                        } else {
                            onPayFailed();
                        }
                  }
                });
            }

        @Override
        public void onFailed(int code, String msg) {
            onPayFailed();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UGLoadingUtils.hideLoading();
                }
            });
        }
    });
}

    /**
     * Both a reported success and a plain close of the web view lead to the same server status
     * check, so closing the page is not a failure until the server says so.
     */
    private void openWebPay(Activity activity, String url) {
        ProtocolActivity.showProtocolListener(activity, ResourceUtils.getString(activity, "R.string.ug_xsolla_privacy"), url, new ProtocolActivity.IShowWebViewListener() {
            @Override
            public void onOpen() {
                // 视图打开的回调
            }

            @Override
            public void onSuccess() {
                onPaySuccessCallBack();
            }

            @Override
            public void onClose() {
                // 关闭后的回调
                onPaySuccess();
            }
        });

    }

    @Override
    public void getProductList(Activity activity, ArrayList<String> productList) {
        // Product queries are not served by this plugin: each call reports a query failure to
        // UGPay whatever list is passed in.
        onQueryFailed("querySkuDetails productIds is null or empty");
    }

    @Override
    public boolean isPaying() {
        return null != processingOrder;
    }

    /**
     * A pay counts as genuine only when the activity is still reachable and an order is recorded;
     * each missing part is logged on its own before the combined result is returned.
     */
    private boolean isNormalPay() {

        if (this.payActivity == null || this.payActivity.get() == null) {
            Log.d("UGSDK", "the pay activity is null. check in isNormalPay");
        }

        if (this.processingOrder == null) {
            Log.d("UGSDK", "the processingOrder is null. check in isNormalPay");
        }

        return this.payActivity != null && this.payActivity.get() != null && this.processingOrder != null;
    }

    /**
     * Clears the busy flag first, then forwards the code and message to UGPay.
     */
    private void onPayFailed(int code, String msg) {
        this.processingOrder = null;
        UGPay.getInstance().onPayFailed(code, msg);
    }

    private void onPayFailed() {
        onPayFailed(-1);
    }
    /**
     * With an intact pay state the failure goes to UGPay with a generic message; otherwise, for
     * example after destroy(), it is only logged and UGPay hears nothing.
     */
    private void onPayFailed(int errorCode) {
        if (isNormalPay()) {
            onPayFailed(errorCode, "sdk pay failed.");
        } else {
            this.processingOrder = null;
            Log.e("UGSDK", "sdk check failed order. pay failed. ");
        }
    }

    private void onPaySuccessCallBack() {
        onPaySuccess();
    }
    private void onPaySuccess() {
        if (isNormalPay()) {
            Log.d("UGSDK", "sdk check begin order. pay success. ");

            // The order is kept in a local before the field is cleared, so the async status check
            // still has it while a new pay() may already start.
            final UGOrder order = this.processingOrder;
            this.processingOrder = null;

            // The busy flag is already cleared here, so each outcome of the check is reported
            // straight to UGPay with code -1 on failure.
            OrderApi.orderStatusCheck(order.getOrderResult().getOrderID(), new IApiListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject o) {
                    try {
                    if (o == null) {
                        UGPay.getInstance().onPayFailed(-1, "h5 pay close");
                        return;
                    }
                    // A code of 0 reports success with the order on the UI thread, and any other
                    // value reports failure. A missing or non-integer code throws JSONException,
                    // which is only logged, and UGPay then receives no result.
                    int code = o.getInt("code");
                    if (0 == code) {

                            ResourceUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    UGPay.getInstance().onPaySuccess(order);
                                }
                            });

                    } else {
                        UGPay.getInstance().onPayFailed(-1, "h5 pay close");
                    }
                   } catch (JSONException e) {
                        Log.e("UGSDK", "order status check failed with exception.", e);
                   }
                }

                @Override
                public void onFailed(int code, String msg) {
                    UGPay.getInstance().onPayFailed(-1, "h5 pay close");
                }
            });

        } else {
            // Without a valid pay state, a success signal is still reported to UGPay as a failure.
            this.processingOrder = null;
            Log.d("UGSDK", "sdk check failed order. pay success. ");
            UGPay.getInstance().onPayFailed(-1, "h5 pay close");
        }

    }

    private void onQueryFailed(String msg) {
        UGPay.getInstance().onQueryFailed(msg);
    }

}
