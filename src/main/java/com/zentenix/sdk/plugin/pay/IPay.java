/*
 * Contract for a payment plugin. It starts a purchase for an order, queries products by id,
 * rechecks failed orders, reports whether a payment is in progress and releases resources in
 * destroy.
 */
package com.zentenix.sdk.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.plugin.IPlugin;

import java.util.ArrayList;

/**
 * A pay plugin.
 */
public interface IPay extends IPlugin {

    void destroy(Context context);

    void checkFailedOrder(Activity activity);

    void pay(Activity activity, UGOrder order);

    void getProductList(Activity activity, ArrayList<String> productIds);

    boolean isPaying();
}
