/*
 * Stand-in for the ad SDK (com.qq.e), which no registry serves: the data bound to a loaded ad view.
 */
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();

    <T> T getProperty(Class<T> type);

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
