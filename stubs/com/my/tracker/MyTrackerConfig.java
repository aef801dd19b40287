/*
 * Stand-in for MyTracker (com.my.tracker:mytracker-sdk, MyTrackerConfig): the tracker's config,
 * which UGVK fetches and does not use.
 */
package com.my.tracker;

public final class MyTrackerConfig {

    MyTrackerConfig() {
    }
}
