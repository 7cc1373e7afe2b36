/*
 * Stand-in for the ad SDK (com.qq.e), which no registry serves: splash ad events.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onNoAD(AdError error);

    void onADClicked();

    void onADDismissed();

    void onADPresent();

    void onADLoaded(long expireTimestamp);

    void onADExposure();

    void onADTick(long millisUntilFinished);
}
