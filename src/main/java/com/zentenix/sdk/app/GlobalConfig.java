/*
 * Holds process-wide SDK settings in one lazily created instance: init parameters (app ID, key,
 * orientation), a server-supplied UGConfig that drives feature switches, two asset property files
 * read from the app package, device rating data and a backup-server flag. Most getters that depend
 * on config return a closed or empty fallback (false, "", null or 0) while it is unset, so callers
 * get a closed state before setConfig rather than an exception. Local values require
 * loadLocalParams to run first; until then getLocalConfig returns null.
 */
package com.zentenix.sdk.app;

import android.content.Context;
import android.content.res.Configuration;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ApkHelper;
import com.zentenix.sdk.common.utils.Arrays;
import com.zentenix.sdk.config.UGConfig;
import com.zentenix.sdk.data.UGDeviceRatingData;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGParams;

import java.util.Map;

public class GlobalConfig {

    /**
     * Created on the first getInstance call and never replaced, so every caller shares the same
     * fields.
     */
    private static GlobalConfig instance;
    private String appID, appKey;
    private int orientation;
    /**
     * Set by setConfig and null until then, which each config-dependent getter checks before use.
     */
    private UGConfig config;
    /**
     * localParams holds ug_dev.properties and localVersion holds ug_version.properties;
     * loadLocalParams loads each at most once.
     */
    private UGParams localParams, localVersion;
    private UGDeviceRatingData deviceRatingData;
    private boolean isServerBackup;

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public void setInitParams(UGInitParams params) {
        appID = params.getAppID();
        appKey = params.getAppKey();
        orientation = params.getOrientation();
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isOrientationLandscape() {
        // The stored orientation is compared with Android's Configuration constant, so
        // setInitParams must receive values in that scheme.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setConfig(UGConfig config) {
        this.config = config;
    }

    public boolean isEmailLoginOpen() {
        // Returns true regardless of config, unlike the other switches.
        return true;
    }

    public boolean isLoginOpen() {
        if (config == null) {
            Log.d(Constants.TAG, "config is null");
            return false;
        }

        // Login needs at least one channel open as well as the master switch: email state 0,
        // social state 1 and login state 1 give true, while both channel states at 0 give false
        // whatever the login state is.
        if (config.getEmailLoginState() != 1 && config.getSocialLoginState() != 1) {
            Log.w(Constants.TAG, "email login and social login both closed. login will be closed");
            return false;
        }

        return config.getLoginState() == 1;
    }

    public boolean isPayOpen() {
        if (config == null) {
            Log.d(Constants.TAG, "config is null");
            return false;
        }

        return config.getPayState() == 1;
    }

    public boolean isEuropeState() {

        if (config == null) {
            Log.d(Constants.TAG, "config is null");
            return false;
        }

        return config.getEuropeState() == 1;
    }
    public boolean isProtocolOpen() {
        if (config == null) {
            Log.d(Constants.TAG, "config is null");
            return false;
        }

        return config.getProtocolState() == 1;
    }

    public String getPrivacyProtocolUrl() {
        if (config == null) {
            Log.d(Constants.TAG, "config is null");
            return "";
        }

        return config.getPrivacyProtocolUrl();
    }


    public String getUserProtocolUrl() {
        if (config == null) {
            Log.d(Constants.TAG, "config is null");
            return "";
        }

        return config.getUserProtocolUrl();
    }

    public String getHelpUrl() {
        if (config == null) {
            Log.d(Constants.TAG, "config is null");
            return "";
        }

        return config.getHelpUrl();
    }


    public boolean isVisitorAutoLogin() {
        if (config == null) {
            return false;
        }

        return config.getVisitorAutoLogin() == 1;
    }

    public String getCommunityUrl() {
        if (config == null) {
            Log.d(Constants.TAG, "config is null");
            return "";
        }

        return config.getCommunityUrl();
    }

    public boolean isSocailLoginOpen() {
        if (config == null) {
            return false;
        }

        // Social login counts as open only when its state is 1 and at least one type is listed;
        // the provider checks below rely on this to avoid reading a null type array.
        return config.getSocialLoginState() == 1 && config.getSocialLoginTypes() != null && config.getSocialLoginTypes().length > 0;
    }

    public String[] getSocailLoginTypes() {
        if (config == null) {
            return null;
        }

        return config.getSocialLoginTypes();
    }

    public String getGoogleWebClientID() {
        if (config == null) {
            return "";
        }

        return config.getGoogleWebClientId();
    }

    public boolean isGoogleLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }

        // Type codes are compared as strings and match Constants.LoginType values: "1" visitor,
        // "3" Google, "4" Facebook, "6" TikTok.
        return Arrays.contain(config.getSocialLoginTypes(), "3");
    }

    public boolean isFacebookLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "4");
    }

    public boolean isVisitorLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "1");
    }

    public boolean isTiktokLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "6");
    }

    public UGConfig.Version getVersion() {
        if (config == null) {
            return null;
        }

        return config.getVersion();
    }

    public void loadLocalParams(Context ctx) {
        // Each file is read only while its holder is null, so repeated calls keep the first values
        // and do not reread the assets.
        if (localParams == null) {
            Map<String, String> props = ApkHelper.getAssetPropConfig(ctx, "ug_dev.properties");
            localParams = new UGParams(props);
        }

        if (localVersion == null) {
            Map<String, String> props = ApkHelper.getAssetPropConfig(ctx, "ug_version.properties");
            localVersion = new UGParams(props);
        }
    }

    public UGParams getLocalConfigs() {
        if (localParams == null) {
            Log.e(Constants.TAG, "getLocalConfigs failed. localParams is null, maybe not set UGApplication");
            return null;
        }

        return localParams;
    }

    public String getLocalConfig(String key) {
        if (localParams == null) {
            Log.e(Constants.TAG, "getLocalConfig failed. localParams is null, maybe not set UGApplication");
            return null;
        }

        return localParams.getString(key);
    }

    public String getLocalSDKVersionName() {
        if (localVersion == null) {
            Log.e(Constants.TAG, "getLocalVersionName failed.localVersion is null, please check ug_version.properties");
            return null;
        }

        return localVersion.getString("versionName");
    }

    public void setDeviceRatingData(UGDeviceRatingData data) {
        deviceRatingData = data;
    }

    public UGDeviceRatingData getDeviceRating() {
        if (deviceRatingData == null) {
            Log.e(Constants.TAG, "getDeviceRating failed.deviceRatingData is null, please after init success");
            // Without data from setDeviceRatingData, a placeholder with rating "unknown" and score
            // 0 is created and stored, so later calls return that same object until it is
            // replaced.
            deviceRatingData = new UGDeviceRatingData();
            deviceRatingData.setRating("unknown");
            deviceRatingData.setScore(0);
        }
        return deviceRatingData;
    }

    public int getDeviceScore() {
        if (config == null) {
            Log.e(Constants.TAG, "getDeviceRating failed.config is null, please after init success");
            return 0;
        }
        // Reads the max score from config, which is separate from the score held in
        // deviceRatingData.
        return config.getMaxScore();
    }

    public String getConfigCommunityUrl() {
        if (config == null) {
            Log.e(Constants.TAG, "getDeviceRating failed.config is null, please after init success");
            return "";
        }
        // Returns the same value as getCommunityUrl but logs the unset case at error level.
        return config.getCommunityUrl();
    }


    public boolean isServerBackup() {
        return isServerBackup;
    }

    public void setServerBackup(boolean serverBackup) {
        this.isServerBackup = serverBackup;
    }
}
