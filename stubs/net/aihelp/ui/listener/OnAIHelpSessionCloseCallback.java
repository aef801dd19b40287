/*
 * Stand-in for AIHelp (net.aihelp:android-aihelp, OnAIHelpSessionCloseCallback): told when the
 * support session closes.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpSessionCloseCallback {

    void onAIHelpSessionClosed();
}
