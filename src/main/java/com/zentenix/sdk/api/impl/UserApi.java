package com.zentenix.sdk.api.impl;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.IResponseCallback;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.config.UGConfig;
import com.zentenix.sdk.data.UGDevice;
import com.zentenix.sdk.data.UGUser;

import org.json.JSONObject;

/**
 * Account calls on the backend. Every call is signed (ApiRequest.execute) and answers on the
 * HTTP worker thread.
 */
public class UserApi {

    public static void init(UGDevice device, final IApiListener<UGConfig> listener) {
        new ApiRequest.Builder("/user/init")
                .addParam("channelID", device.getChannelID() + "")
                .addParam("deviceOS", device.getDeviceOS() + "")
                .addParam("deviceDpi", device.getDeviceDpi() + "")
                .addParam("deviceID", device.getDeviceID())
                .addParam("deviceType", device.getDeviceType())
                .addParam("mac", device.getMac())
                .build().execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        listener.onSuccess(parseConfig(response.optJSONObject("data")));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    public static void tokenLogin(int loginType, String uid, String token, String deviceId, String firebaseToken, IApiListener<UGUser> listener) {
        new ApiRequest.Builder("/user/tokenLogin")
                .addParam("loginType", loginType + "")
                .addParam("uid", uid)
                .addParam("token", token)
                .addParam("deviceID", deviceId)
                .addParam("firebaseToken", firebaseToken)
                .build().execute(userCallback(listener));
    }

    public static void platformLogin(int type, String openId, String name, String token, String deviceId, String gaId, String firebaseToken, IApiListener<UGUser> listener) {
        new ApiRequest.Builder("/user/platformLogin")
                .addParam("type", type + "")
                .addParam("openID", openId)
                .addParam("name", name)
                .addParam("token", token)
                .addParam("deviceID", deviceId)
                .addParam("gaID", gaId)
                .addParam("firebaseToken", firebaseToken)
                .build().execute(userCallback(listener));
    }

    public static void login(String email, String password, String deviceId, String gaId, String firebaseToken, IApiListener<UGUser> listener) {
        new ApiRequest.Builder("/user/login")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("deviceID", deviceId)
                .addParam("gaID", gaId)
                .addParam("firebaseToken", firebaseToken)
                .build().execute(userCallback(listener));
    }

    // creates an email account; code is the one sent by sendEmailCodeForRegister
    public static void register(String email, String password, String code, String deviceId, String gaId, String firebaseToken, IApiListener<UGUser> listener) {
        new ApiRequest.Builder("/user/register")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("deviceID", deviceId)
                .addParam("gaID", gaId)
                .addParam("firebaseToken", firebaseToken)
                .build().execute(userCallback(listener));
    }

    // binds a new email account (checked with the code sent for register) to the user
    public static void upgrade(UGUser user, String email, String password, String code, IApiListener<UGUser> listener) {
        new ApiRequest.Builder("/user/upgrade")
                .addParam("uid", user.getUid())
                .addParam("userToken", user.getToken())
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .build().execute(userCallback(listener));
    }

    public static void upgradeEmail(UGUser user, String email, String password, IApiListener<UGUser> listener) {
        new ApiRequest.Builder("/user/upgradeEmail")
                .addParam("uid", user.getUid())
                .addParam("userToken", user.getToken())
                .addParam("email", email)
                .addParam("password", password)
                .build().execute(userCallback(listener));
    }

    // executeWithServerCode: callers branch on the server codes 53-58 (third-party account already bound)
    public static void upgradeThirdParty(UGUser user, int type, String name, String openId, String token, IApiListener<UGUser> listener) {
        new ApiRequest.Builder("/user/upgradeThirdParty")
                .addParam("uid", user.getUid())
                .addParam("userToken", user.getToken())
                .addParam("type", type + "")
                .addParam("name", name)
                .addParam("openID", openId)
                .addParam("token", token)
                .build().executeWithServerCode(userCallback(listener));
    }

    // type "1": change with the old password; "2": reset with an email code
    public static void resetPassword(String email, String password, String newPassword, String code, String type, IApiListener listener) {
        new ApiRequest.Builder("/user/resetPassword")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("newPassword", newPassword)
                .addParam("code", code)
                .addParam("type", type)
                .build().execute(dataCallback(listener));
    }

    public static void sendEmailCodeForRegister(String email, IApiListener listener) {
        new ApiRequest.Builder("/user/sendRegisterCode")
                .addParam("email", email)
                .build().execute(dataCallback(listener));
    }

    public static void sendEmailCodeForReset(String email, IApiListener listener) {
        new ApiRequest.Builder("/user/sendResetCode")
                .addParam("email", email)
                .build().execute(dataCallback(listener));
    }

    public static void verifyEmailCode(String passportId, String code, IApiListener listener) {
        new ApiRequest.Builder("/user/verifyCode")
                .addParam("email", passportId)
                .addParam("code", code)
                .build().execute(dataCallback(listener));
    }

    public static void changeEmail(String oldPassportId, String newPassportId, String code, IApiListener listener) {
        new ApiRequest.Builder("/user/changeEmail")
                .addParam("oldEmail", oldPassportId)
                .addParam("newEmail", newPassportId)
                .addParam("code", code)
                .build().execute(dataCallback(listener));
    }

    // type "1": request deletion; "2": cancel it
    public static void userAccountDelete(String uid, String type, IApiListener listener) {
        new ApiRequest.Builder("/user/delete")
                .addParam("uid", uid)
                .addParam("type", type)
                .build().execute(dataCallback(listener));
    }

    // callers read the whole response: optJSONObject("data") with totalRecharge and is7Day
    public static void getTotalRecharge(String uid, final IApiListener<JSONObject> listener) {
        new ApiRequest.Builder("/user/totalRecharge")
                .addParam("uid", uid)
                .build().execute(responseCallback(listener));
    }

    public static void getLastCommunity(String omniGameId, final IApiListener<Integer> listener) {
        new ApiRequest.Builder("/community/last")
                .addParam("omniGameID", omniGameId)
                .build().execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        listener.onSuccess(response.optInt("data", 0));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    public static void sendPushEvent(String pushMessageId, String uid, String firebaseToken, IApiListener listener) {
        new ApiRequest.Builder("/push/event")
                .addParam("pushMessageID", pushMessageId)
                .addParam("uid", uid)
                .addParam("firebaseToken", firebaseToken)
                .build().execute(dataCallback(listener));
    }

    // callers read the whole response: optJSONObject("data") with openid and name
    public static void getTikTokUserInfoV2(String authCode, String redirectUri, String codeVerifier, IApiListener<JSONObject> listener) {
        new ApiRequest.Builder("/user/tiktokUserInfo")
                .addParam("code", authCode)
                .addParam("redirectUri", redirectUri)
                .addParam("codeVerifier", codeVerifier)
                .build().execute(responseCallback(listener));
    }

    static IResponseCallback dataCallback(final IApiListener listener) {
        return new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response.opt("data"));
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        };
    }

    static IResponseCallback responseCallback(final IApiListener<JSONObject> listener) {
        return new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        };
    }

    private static IResponseCallback userCallback(final IApiListener<UGUser> listener) {
        return new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                UGUser user = new UGUser();
                user.setUid(data.optString("uid"));
                user.setName(data.optString("name"));
                user.setLoginName(data.optString("loginName"));
                user.setToken(data.optString("token"));
                user.setAccountType(data.optInt("accountType"));
                user.setLoginType(data.optInt("loginType"));
                user.setPassportID(data.optString("passportID"));
                user.setLastLoginTime(data.optLong("lastLoginTime"));
                user.setAccountStates(data.optInt("accountStates", Constants.AccountStatus.NORMAL));
                user.setNewAccount(data.optBoolean("newAccount"));
                listener.onSuccess(user);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        };
    }

    private static UGConfig parseConfig(JSONObject data) {
        UGConfig config = new UGConfig();
        config.setLoginState(data.optInt("loginState"));
        config.setEmailLoginState(data.optInt("emailLoginState"));
        config.setSocialLoginState(data.optInt("socialLoginState"));
        config.setSocialLoginTypes(data.optString("socialLoginTypes").split(","));
        config.setPayState(data.optInt("payState"));
        config.setEuropeState(data.optInt("europeState"));
        config.setProtocolState(data.optInt("protocolState"));
        config.setVisitorAutoLogin(data.optInt("visitorAutoLogin"));
        config.setPrivacyProtocolUrl(data.optString("privacyProtocolUrl"));
        config.setUserProtocolUrl(data.optString("userProtocolUrl"));
        config.setHelpUrl(data.optString("helpUrl"));
        config.setCommunityUrl(data.optString("communityUrl"));
        config.setGoogleWebClientId(data.optString("googleWebClientId"));
        config.setMaxScore(data.optInt("maxScore"));
        config.setRating(data.optString("rating", "unknown"));
        JSONObject v = data.optJSONObject("version");
        if (v != null) {
            UGConfig.Version version = new UGConfig.Version();
            version.setVersionCode(v.optLong("versionCode"));
            version.setVersionName(v.optString("versionName"));
            version.setUrl(v.optString("url"));
            version.setForceUpdate(v.optBoolean("forceUpdate"));
            config.setVersion(version);
        }
        return config;
    }
}
