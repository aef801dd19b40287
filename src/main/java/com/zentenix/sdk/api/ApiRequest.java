/*
 * Sends HTTP requests to the SDK server and passes each reply, parsed as a JSON object, to an
 * IResponseCallback. Requests come from the nested Builder, which keeps only non-empty parameters.
 * At send time getUrl resolves the stored URL against a base URL chosen from the sandbox and
 * backup-server settings. get sends its parameters unchanged and accepts any JSON that parses.
 * execute and executeWithServerCode first add appID, timestamp and sign, then POST, and treat only
 * a "code" of 0 as success; the two differ only in the failure code they report. Parse and
 * server-code failures are reported through sendSDKErrorLog, which itself posts with execute.
 */
package com.zentenix.sdk.api;

import android.text.TextUtils;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.http.HttpClient;
import com.zentenix.sdk.common.http.IHttpClientListener;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.EncryptUtils;
import com.zentenix.sdk.common.utils.SignUtils;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.service.SDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiRequest {

    /**
     * R_CODE values are what callers receive in onFailed. S_CODE values are compared against the
     * "code" field of a server reply, and only the success and failure values are used here.
     */
    public static final int R_CODE_SUCCESS = 0;    //响应码：成功
    public static final int R_CODE_FAIL = 1;    //响应码：失败
    public static final int R_CODE_NETWORK_ERROR = 2;    //响应码：网络错误
    public static final int R_CODE_RESPONSE_ERROR = 3;    //响应码：响应数据格式错误
    public static final int R_CODE_EXCEPTION = 4;    //响应码：异常错误

    public static final int S_CODE_SUCCESS = 0;    //服务器：成功
    public static final int S_CODE_FAILURE = 1;    //服务器：失败
    public static final int S_CODE_EXCEPTION = -1;    //服务器：异常

    /**
     * May be empty, a path, or a full URL. It is resolved by getUrl only when a request is sent.
     */
    private String url;
    /**
     * After build this is the builder's own map, not a copy, so parameters that execute adds also
     * appear in the builder's map.
     */
    private Map<String, String> params;

    /**
     * Private so that instances are created only through Builder.
     */
    private ApiRequest() {
    }

    /**
     * No appID, timestamp or sign is added here, and the reply's "code" is not checked. Any reply
     * that parses as JSON goes to onSuccess, even one that reports an error.
     */
    public void get(final IResponseCallback callback) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        HttpClient.getInstance().get(getUrl(url), params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("UGSDK", "api request result. url:" + url + "; result:" + result);
                // With a null callback the reply is only logged. No error report is sent either,
                // because reporting sits inside this check.
                if (callback != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        callback.onSuccess(obj);
                    } catch (Exception e) {
                        Log.e("UGSDK", "api request failed", e);
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                        sendSDKErrorLog(url, params, null);
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }

    /**
     * The order matters: appID and timestamp are put first, so the sign covers them. A
     * caller-supplied sign is kept as is, which is how sendSDKErrorLog uses its own signature.
     */
    public void execute(final IResponseCallback callback) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        if (!this.params.containsKey("appID")) {
            this.params.put("appID", GlobalConfig.getInstance().getAppID());
        }
        if (!this.params.containsKey("timestamp")) {
            // Seconds since the epoch, truncated. For example, 5123 ms gives "5".
            this.params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        }
        if (!this.params.containsKey("sign")) {
            this.params.put("sign", SignUtils.sign(this.params, GlobalConfig.getInstance().getAppKey()));
        }
        HttpClient.getInstance().post(getUrl(url), params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("UGSDK", "api request result. url:" + url + "; result:" + result);
                if (callback != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A reply with no "code" field defaults to failure, so only an explicit 0
                        // counts as success.
                        int code = obj.optInt("code", S_CODE_FAILURE);
                        String msg = obj.optString("msg", "");
                        if (code == S_CODE_SUCCESS) {
                            callback.onSuccess(obj);
                        } else {
                            // Every server error code is reduced to R_CODE_FAIL here. executeWithServerCode
                            // passes the server code through instead.
                            callback.onFailed(R_CODE_FAIL, msg);
                            sendSDKErrorLog(url, params, obj);
                        }
                    } catch (
                            Exception e) {
                        Log.e("UGSDK", "api request failed", e);
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                        sendSDKErrorLog(url, params, null);
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });

    }


    /**
     * Same flow as execute, except a non-zero server code reaches the callback unchanged. For
     * example, {"code":-1,"msg":"x"} yields onFailed(-1, "x") here, but onFailed(1, "x") from
     * execute.
     */
    public void executeWithServerCode(final IResponseCallback callback) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        if (!this.params.containsKey("appID")) {
            this.params.put("appID", GlobalConfig.getInstance().getAppID());
        }
        if (!this.params.containsKey("timestamp")) {
            this.params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        }
        if (!this.params.containsKey("sign")) {
            this.params.put("sign", SignUtils.sign(this.params, GlobalConfig.getInstance().getAppKey()));
        }
        HttpClient.getInstance().post(getUrl(url), params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("UGSDK", "api request result. url:" + url + "; result:" + result);
                if (callback != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int code = obj.optInt("code", S_CODE_FAILURE);
                        String msg = obj.optString("msg", "");
                        if (code == S_CODE_SUCCESS) {
                            callback.onSuccess(obj);
                        } else {
                            callback.onFailed(code, msg);
                            sendSDKErrorLog(url, params, obj);
                        }
                    } catch (
                            Exception e) {
                        Log.e("UGSDK", "api request failed", e);
                        // A reply that is not JSON falls back to R_CODE_RESPONSE_ERROR, since no
                        // server code can be read.
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                        sendSDKErrorLog(url,params,null);
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }

    /**
     * Chooses the base URL in this order. The sandbox flag from the init params wins and selects
     * ug.server.devUrl. Otherwise the backup flag selects ug.serverBackup.url. Failing both,
     * ug.server.url is kept.
     */
    protected String getBaseUrl() {
        UGInitParams initParams = SDKManager.getInstance().getUgInitParams();
        String baseUrl = GlobalConfig.getInstance().getLocalConfig("ug.server.url");
        if (initParams != null && initParams.isSandBox()) {
            baseUrl = GlobalConfig.getInstance().getLocalConfig("ug.server.devUrl");
        } else {
            if (GlobalConfig.getInstance().isServerBackup()) {
                //获取备用服务器地址
                baseUrl = GlobalConfig.getInstance().getLocalConfig("ug.serverBackup.url");
            }
        }
        //去除尾部的/
        while (baseUrl.endsWith("/")){
            // Strips every trailing slash, not just one. For example, "host/api//" becomes
            // "host/api", so getUrl can add its own leading slash without doubling it.
            baseUrl=baseUrl.substring(0,baseUrl.length()-1);
        }
        return baseUrl;
    }

    /**
     * An empty url resolves to the bare base URL. A url starting with "http" is used unchanged.
     * Anything else is a path: for example, "user/login" becomes base + "/user/login".
     */
    protected String getUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = getBaseUrl();
        } else if (!url.startsWith("http") && !url.startsWith("https")) {
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = getBaseUrl() + url;
        }
        return url;
    }


    //上报失败的请求
    public static void sendSDKErrorLog(String url, Map<String, String> requestParams, JSONObject response){
        // Reports to the error-log service go through execute, which calls this method again when
        // they fail. Returning early for that host stops such a failure from triggering another
        // report.
        if(url.contains("https://webhook.game-studio.example")){
            //统计服务本身不上报
            return;
        }
        String deviceId = DeviceUtils.getDeviceID(ApplicationHolder.getCurrApplication());
        // The full request parameters, including appID, timestamp and sign, are copied into the
        // report. uid and roleID fall back to the literal strings "uid" and "roleID" when absent.
        JSONObject params=new JSONObject(requestParams);
        String uid = params.optString("uid","uid");
        String roleId = params.optString("roleID","roleID");
        long timestamp=System.currentTimeMillis()/1000;
        String strTimestamp = "" + timestamp;
        JSONArray arrRequestParams=new JSONArray();
        // Each payload is wrapped in a one-element JSON array. For example, {"uid":"7"} becomes
        // [{"uid":"7"}].
        arrRequestParams.put(params);
        String strRequestparams=arrRequestParams.toString();
        // When there is no response, this stays empty, and addParam drops empty values, so
        // errorInfo is missing from reports of parse failures.
        String strResponseParams = "";
        if(response!=null){
            JSONArray arrResponseParams=new JSONArray();
            arrResponseParams.put(response);
            strResponseParams=arrResponseParams.toString();
        }
        // The report carries its own sign, so execute keeps it rather than signing with the app
        // key. The callback ignores both outcomes, which makes the report fire-and-forget.
        new Builder("https://webhook.game-studio.example/sdk_error")
                .addParam("url",url)
                .addParam("params",strRequestparams)
                .addParam("errorInfo",strResponseParams)
                .addParam("deviceID",deviceId)
                .addParam("roleID",roleId)
                .addParam("uid",uid)
                .addParam("timestamp",strTimestamp)
                .addParam("sign",sdkErrorLogSign(deviceId,roleId,strTimestamp,uid))
                .build().execute(
                        new IResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {

                            }

                            @Override
                            public void onFailed(int code, String msg) {

                            }
                        }
        );
    }

    /**
     * The key is appended straight after uid with no separator, e.g.
     * "deviceID=d&roleID=r&timestamp=5&uid=u" followed by appKey, then MD5 in upper case.
     */
    private static String sdkErrorLogSign(String deviceId, String roleId, String timestamp, String uid) {
        // A fixed local key, separate from the app key in GlobalConfig, so these reports are
        // signed independently of the game's own configuration.
        String appKey = "YOUR_SDK_ERROR_SIGN_KEY";
        String str = String.format("deviceID=%s&roleID=%s&timestamp=%s&uid=%s%s", deviceId, roleId, timestamp, uid, appKey);
        return EncryptUtils.md5(str).toUpperCase();
    }

    public static class Builder {
        private String url;
        private Map<String, String> params;

        /**
         * Each builder starts with a fresh, empty map.
         */
        public Builder(String url) {
            this.url = url;
            this.params = new HashMap();
        }

        /**
         * A null or empty name or value is logged and skipped, and the builder is still returned
         * so a chain continues. For example, an empty deviceId leaves out deviceID, while the
         * signature still uses the empty string.
         */
        public Builder addParam(String name, String value) {
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                Log.d("UGSDK", "ApiRequest ignore a null param.key:" + name + ";val:" + value);
                return this;
            }
            this.params.put(name, value);
            return this;
        }

        /**
         * Hands over the builder's URL and map by reference. Building twice from one builder gives
         * requests that share a single parameter map.
         */
        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = this.url;
            request.params = this.params;
            return request;
        }
    }
}
