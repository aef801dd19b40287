/*
 * Stand-in for AIHelp (net.aihelp:android-aihelp, UserConfig): the user shown to support.
 */
package net.aihelp.config;

import net.aihelp.config.enums.PushPlatform;

public class UserConfig {

    private final String userId;
    private final String userName;
    private final String userTags;
    private final String customData;
    private final String pushToken;
    private final PushPlatform pushPlatform;

    private UserConfig(Builder builder) {
        this.userId = builder.userId;
        this.userName = builder.userName;
        this.userTags = builder.userTags;
        this.customData = builder.customData;
        this.pushToken = builder.pushToken;
        this.pushPlatform = builder.pushPlatform;
    }

    @Override
    public String toString() {
        return "UserConfig{userId=" + userId + ", userName=" + userName + ", userTags=" + userTags
                + ", customData=" + customData + ", pushToken=" + pushToken + ", pushPlatform=" + pushPlatform + "}";
    }

    public static class Builder {

        private String userId;
        private String userName;
        private String userTags;
        private String customData;
        private String pushToken;
        private PushPlatform pushPlatform;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setPushToken(String pushToken) {
            this.pushToken = pushToken;
            return this;
        }

        public Builder setPushPlatform(PushPlatform pushPlatform) {
            this.pushPlatform = pushPlatform;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
