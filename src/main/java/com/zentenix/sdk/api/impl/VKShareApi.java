/*
 * Posts a message with one photo to a VK wall through four chained asynchronous HTTP steps.
 * getWallUploadServer fetches an upload address, uploadPhoto sends the image file there,
 * saveWallPhoto registers the uploaded file, and wallPost publishes the post with the saved photo
 * attached. Each step starts the next one from its success callback and passes the access token,
 * message and listener along, so the chain is entered at getWallUploadServer. The API base address
 * comes from the local config key ug.vk.api.url. Any HTTP failure or parse exception at any step
 * ends the chain with listener.onFailed(3, ...) and the same message, so the caller cannot tell
 * which step failed.
 */
package com.zentenix.sdk.api.impl;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.http.HttpClient;
import com.zentenix.sdk.common.http.IHttpClientListener;
import com.zentenix.sdk.common.log.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKShareApi {

    // 获取墙图片上传地址，然后依次上传图片、保存图片、发布到墙
    public static void getWallUploadServer(final String access_token, final String message,final String photoPath, final IApiListener listener) {
        String url = GlobalConfig.getInstance().getLocalConfig("ug.vk.api.url") + "/photos.getWallUploadServer";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The v parameter fixes the VK API version, and the response fields read in these
        // callbacks are expected in that version's shape; every step sends the same value.
        params.put("v", "5.131");

        HttpClient.getInstance().post(url, params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(Constants.TAG, "api request result:" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // If the reply has no response object, optJSONObject yields null and the
                    // chained call throws, and the catch below turns that into onFailed rather
                    // than a crash.
                    String upload_url = resultObj.optJSONObject("response").optString("upload_url", "");
                    uploadPhoto(upload_url,access_token,message,photoPath,listener);
                } catch (Exception e) {
                    Log.e(Constants.TAG, "api request failed", e);
                    listener.onFailed(3, "vk wall post failed");
                }
            }

            @Override
            public void onFail() {
                listener.onFailed(3, "vk wall post failed");
            }
        });
    }

    /**
     * Sends the file at photoPath with postFormData directly to the upload address from the first
     * step, not to the configured API base.
     */
    public static void uploadPhoto(final String upload_url, final String access_token,final String message, final String photoPath, final IApiListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("v", "5.131");

        HttpClient.getInstance().postFormData(upload_url, params, photoPath, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(Constants.TAG, "api request result:" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The upload reply carries server, photo and hash at top level rather than
                    // under response; missing fields become empty strings and are still forwarded
                    // to saveWallPhoto.
                    String server = resultObj.optString("server", "");
                    String photo = resultObj.optString("photo", "");
                    String hash = resultObj.optString("hash", "");
                    saveWallPhoto(access_token,message,server,photo,hash,listener);
                } catch (Exception e) {
                    Log.e(Constants.TAG, "api request failed", e);
                    listener.onFailed(3, "vk wall post failed");
                }
            }

            @Override
            public void onFail() {
                listener.onFailed(3, "vk wall post failed");
            }
        });
    }

    public static void saveWallPhoto(final String access_token,final String message,final String server,final String photo,final String hash, final IApiListener listener) {
        String url = GlobalConfig.getInstance().getLocalConfig("ug.vk.api.url") + "/photos.saveWallPhoto";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("v", "5.131");
        params.put("photo", photo);
        params.put("server", server);
        params.put("hash", hash);

        HttpClient.getInstance().post(url, params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(Constants.TAG, "api request result:" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // getJSONArray throws when response is absent or is not an array, and only the
                    // first entry is used because a single file was uploaded.
                    JSONArray response=resultObj.getJSONArray("response");
                    JSONObject responseObj= response.getJSONObject(0);
                    String id = responseObj.optString("id", "");
                    String owner_id = responseObj.optString("owner_id", "");

                    // Joins owner and photo ids, e.g. owner_id "123" and id "456" give "123_456",
                    // which wallPost prefixes to form "photo123_456".
                    String attachment=owner_id+"_"+id;
                    wallPost(access_token,message,attachment,listener);
                } catch (Exception e) {
                    Log.e(Constants.TAG, "api request failed", e);
                    listener.onFailed(3, "vk wall post failed");
                }
            }

            @Override
            public void onFail() {
                listener.onFailed(3, "vk wall post failed");
            }
        });
    }

    public static void wallPost(final String access_token,final String message, final String attachment, final IApiListener listener) {
        String url = GlobalConfig.getInstance().getLocalConfig("ug.vk.api.url") + "/wall.post";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("v", "5.131");
        // Message and attachments are sent only when non-empty; on the saveWallPhoto path the
        // attachment always contains "_", so the photo is always attached there.
        if(!message.isEmpty() && message.length()>0){
            params.put("message", message);
        }
        if (!attachment.isEmpty() && attachment.length()>0){
            params.put("attachments", "photo"+attachment);
        }
        HttpClient.getInstance().post(url, params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(Constants.TAG, "api request result:" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String post_id = resultObj.optJSONObject("response").optString("post_id", "");
                    // A reply counts as success only when response.post_id is non-empty, and the
                    // listener then receives the whole parsed reply object rather than just the
                    // id.
                    if(post_id.length()>0){
                        listener.onSuccess(resultObj);
                    }
                    else {
                        listener.onFailed(3, "vk wall post failed");
                    }
                } catch (Exception e) {
                    Log.e(Constants.TAG, "api request failed", e);
                    listener.onFailed(3, "vk wall post failed");
                }
            }

            @Override
            public void onFail() {
                listener.onFailed(3, "vk wall post failed");
            }
        });
    }
}
