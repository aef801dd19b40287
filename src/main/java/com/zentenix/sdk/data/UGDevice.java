/*
 * Carries device facts as plain fields with getters and setters. Nothing is checked or derived:
 * int fields start at 0 and strings at null until a setter runs, so a half-filled instance can
 * reach whoever reads it.
 */
package com.zentenix.sdk.data;

public class UGDevice {

    private int channelID;
    private int deviceOS;
    /**
     * An int, like the value DeviceUtils.getScreenDpi returns.
     */
    private int deviceDpi;
    private String deviceID;
    private String deviceType;
    private String mac;

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(int deviceOS) {
        this.deviceOS = deviceOS;
    }

    public int getDeviceDpi() {
        return deviceDpi;
    }

    public void setDeviceDpi(int deviceDpi) {
        this.deviceDpi = deviceDpi;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
