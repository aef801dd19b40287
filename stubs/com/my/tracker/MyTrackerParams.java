/*
 * Stand-in for MyTracker (com.my.tracker:mytracker-sdk, MyTrackerParams): the tracker's user
 * parameters; UGVK sets the custom user id.
 */
package com.my.tracker;

public final class MyTrackerParams {

    private volatile String customUserId;

    MyTrackerParams() {
    }

    public MyTrackerParams setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public String getCustomUserId() {
        return customUserId;
    }
}
