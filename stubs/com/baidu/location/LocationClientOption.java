/*
 * Stand-in for the location SDK's request options (com.baidu.location), which no registry serves.
 * Used by the stand-in LocationClient: openGps (include the GPS provider) and isNeedAddress (look
 * up the address); the other options are taken and dropped (the platform's last known location is
 * one fix, in WGS84).
 */
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;
    boolean openGps;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }
}
