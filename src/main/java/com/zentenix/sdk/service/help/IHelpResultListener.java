/*
 * Three notifications: an unread message arrives, an unread message arrives and asks for the
 * customer-service view, and a message is resolved.
 */
package com.zentenix.sdk.service.help;

/**
 * Customer-service message events for the SDK.
 */
public interface IHelpResultListener {

    void unReadMessageArrived();

    void unReadMessageArrivedAndShowCS();

    void onMsgResolved();
}
