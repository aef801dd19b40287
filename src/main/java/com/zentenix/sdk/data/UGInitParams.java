/*
 * Holds the values the game passes to init: app id, app key, screen orientation and a sandbox
 * flag, each with a getter and setter.
 */
package com.zentenix.sdk.data;

public class UGInitParams {

    private String appID;
    private String appKey;
    private int orientation;
    /**
     * Defaults to false when setSandBox is never called.
     */
    private boolean sandBox;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isSandBox() {
        return sandBox;
    }

    public void setSandBox(boolean sandBox) {
        this.sandBox = sandBox;
    }
}
