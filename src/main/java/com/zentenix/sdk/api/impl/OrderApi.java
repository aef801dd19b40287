package com.zentenix.sdk.api.impl;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.IResponseCallback;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGOrderResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderApi {

    public static void getPayInfo(String uid, final IApiListener<JSONArray> listener) {
        new ApiRequest.Builder("/order/payInfo")
                .addParam("uid", uid)
                .build().execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        listener.onSuccess(response.optJSONArray("data"));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    // the "data" object holds xsollaOrderUrl
    public static void createThirdOrder(String postUrl, String orderID, String uid, String outProductID, String isSandBox, String channel, IApiListener<JSONObject> listener) {
        new ApiRequest.Builder(postUrl)
                .addParam("orderID", orderID)
                .addParam("uid", uid)
                .addParam("outProductID", outProductID)
                .addParam("isSandBox", isSandBox)
                .addParam("channel", channel)
                .build().execute(UserApi.dataCallback(listener));
    }

    public static void createOrder(UGOrder order, String uid, String deviceId, final IApiListener<UGOrderResult> listener) {
        new ApiRequest.Builder("/order/create")
                .addParam("uid", uid)
                .addParam("deviceID", deviceId)
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("price", String.valueOf(order.getPrice()))
                .addParam("currency", order.getCurrency())
                .addParam("serverID", order.getServerID())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("orderType", order.getOrderType())
                .addParam("payType", order.getPayType() + "")
                .addParam("extension", order.getExtension())
                .build().execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        UGOrderResult result = new UGOrderResult();
                        result.setOrderID(data.optString("orderID"));
                        result.setProductID(data.optString("productID"));
                        result.setRealProductID(data.optString("realProductID"));
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    // the "data" object's "code" is the order's state: 0 paid, other values unpaid
    public static void orderStatusCheck(String orderID, IApiListener<JSONObject> listener) {
        new ApiRequest.Builder("/order/status")
                .addParam("orderID", orderID)
                .build().execute(UserApi.dataCallback(listener));
    }
}
