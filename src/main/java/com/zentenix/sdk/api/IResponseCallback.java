package com.zentenix.sdk.api;

import org.json.JSONObject;

public interface IResponseCallback {

    void onSuccess(JSONObject response);

    void onFailed(int code, String msg);
}
