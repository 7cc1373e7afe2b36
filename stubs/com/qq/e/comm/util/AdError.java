/*
 * Stand-in for the ad SDK (com.qq.e), which no registry serves: the error an ad listener's onNoAD receives.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** The code the stand-in gives when no ad is served (there is never one). */
    public static AdError noAd() {
        return new AdError(5004, "no ad: the ad service is not part of this build");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
