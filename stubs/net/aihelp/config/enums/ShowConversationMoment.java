/*
 * Stand-in for AIHelp (net.aihelp:android-aihelp, ShowConversationMoment): when the FAQ pages offer
 * the conversation.
 */
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    AFTER_MARKING_UNHELPFUL
}
