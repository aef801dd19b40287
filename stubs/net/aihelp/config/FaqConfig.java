/*
 * Stand-in for AIHelp (net.aihelp:android-aihelp, FaqConfig): how the FAQ pages open.
 */
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public class FaqConfig {

    private final ShowConversationMoment showConversationMoment;
    private final ConversationConfig conversationConfig;

    private FaqConfig(Builder builder) {
        this.showConversationMoment = builder.showConversationMoment;
        this.conversationConfig = builder.conversationConfig;
    }

    @Override
    public String toString() {
        return "FaqConfig{showConversationMoment=" + showConversationMoment
                + ", conversationConfig=" + conversationConfig + "}";
    }

    public static class Builder {

        private ShowConversationMoment showConversationMoment;
        private ConversationConfig conversationConfig;

        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            this.showConversationMoment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig config) {
            this.conversationConfig = config;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(this);
        }
    }
}
