/*
 * Stand-in for AIHelp (net.aihelp:android-aihelp, PushPlatform): the push service of a push token.
 */
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
