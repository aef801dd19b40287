package com.zentenix.sdk;

import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.data.UGUser;

import java.util.ArrayList;

/**
 * Callbacks from the SDK to the game.
 */
public interface UGSDKListener {

    void onInitSuccess();

    void onInitFailed(int code, String msg);

    void onLoginSuccess(UGUser user);

    void onLoginFailed(int code, String msg);

    void onLoginCancel();

    void onLogout();

    void onUGAccountDeleteSuccess();

    void onUpgradeSuccess(UGUser user);

    void onPaySuccess(UGOrder order);

    void onPayFailed(int code, String msg);

    void onDeepLinkCallBack(String deepLink);

    void unreadMsgArrived();

    void onMsgResolved();

    void onUGNewCommunityCallBack();

    interface AppGradeListener {

        void onSetAppGradeSuccess();

        void onSetAppGradeFailed();
    }

    interface ShareResultListener {

        void onShareSuccess(int platform);

        void onShareFailed(int platform, int errorType, String errorMsg);
    }

    interface ProductQueryListener {

        void onQuerySuccess(ArrayList<UGProduct> products);

        void onQueryFailed(int code, String msg);
    }
}
