/*
 * Holds the server's init config as plain mutable fields with getters and setters, plus a nested
 * Version for update info. Nothing is validated. The int states are 0, meaning off, until set, and
 * the URL strings start as "" but may be set to null.
 */
package com.zentenix.sdk.config;

/**
 * Server config from init. States are 1 for on; socialLoginTypes are decimal login type ids.
 */
public class UGConfig {

    /**
     * Each state is a plain int, so a value other than 0 or 1 from the server is stored as it is.
     */
    private int loginState;
    private int emailLoginState;
    private int socialLoginState;
    /**
     * null until set; the ids are kept as strings and are not parsed.
     */
    private String[] socialLoginTypes;
    private int payState;
    private int europeState;
    private int protocolState;
    private int visitorAutoLogin;
    private String privacyProtocolUrl = "";
    private String userProtocolUrl = "";
    private String helpUrl = "";
    private String communityUrl = "";
    /**
     * Starts as "" like the URL fields.
     */
    private String googleWebClientId = "";
    private int maxScore;
    private String rating = "unknown";
    /**
     * null until set, so callers must check it before reading update info.
     */
    private Version version;

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public int getEmailLoginState() {
        return emailLoginState;
    }

    public void setEmailLoginState(int emailLoginState) {
        this.emailLoginState = emailLoginState;
    }

    public int getSocialLoginState() {
        return socialLoginState;
    }

    public void setSocialLoginState(int socialLoginState) {
        this.socialLoginState = socialLoginState;
    }

    /**
     * Returns the stored array itself, so changes made through it change this config.
     */
    public String[] getSocialLoginTypes() {
        return socialLoginTypes;
    }

    public void setSocialLoginTypes(String[] socialLoginTypes) {
        this.socialLoginTypes = socialLoginTypes;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getEuropeState() {
        return europeState;
    }

    public void setEuropeState(int europeState) {
        this.europeState = europeState;
    }

    public int getProtocolState() {
        return protocolState;
    }

    public void setProtocolState(int protocolState) {
        this.protocolState = protocolState;
    }

    public int getVisitorAutoLogin() {
        return visitorAutoLogin;
    }

    public void setVisitorAutoLogin(int visitorAutoLogin) {
        this.visitorAutoLogin = visitorAutoLogin;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public void setPrivacyProtocolUrl(String privacyProtocolUrl) {
        this.privacyProtocolUrl = privacyProtocolUrl;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public void setUserProtocolUrl(String userProtocolUrl) {
        this.userProtocolUrl = userProtocolUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    /**
     * Only this getter maps a null URL to ""; the other URL getters return null if null was set.
     */
    public String getCommunityUrl() {
        return communityUrl == null ? "" : communityUrl;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public void setGoogleWebClientId(String googleWebClientId) {
        this.googleWebClientId = googleWebClientId;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Starts as "unknown" rather than null until this setter replaces it.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    /**
     * Update info from the server: a long version code, a display name, a url and a forced-update
     * flag. All fields default to 0, null or false.
     */
    public static class Version {

        /**
         * A long, the same type ApkHelper.getVersionCode returns, so the two compare without
         * conversion.
         */
        private long versionCode;
        private String versionName;
        private String url;
        private boolean forceUpdate;

        public long getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(long versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }
    }
}
