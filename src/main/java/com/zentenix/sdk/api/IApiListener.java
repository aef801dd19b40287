package com.zentenix.sdk.api;

public interface IApiListener<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
