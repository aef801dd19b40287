/*
 * Stand-in for AIHelp (net.aihelp:android-aihelp, ConversationIntent): who answers a conversation.
 */
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT,
    HUMAN_SUPPORT
}
