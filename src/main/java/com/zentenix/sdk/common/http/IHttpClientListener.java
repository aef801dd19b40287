package com.zentenix.sdk.common.http;

/**
 * Called on HttpClient's worker thread.
 */
public interface IHttpClientListener {

    void onSuccess(String result);

    void onFail();
}
