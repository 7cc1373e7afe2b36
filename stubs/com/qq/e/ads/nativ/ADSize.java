/*
 * Stand-in for the ad SDK (com.qq.e), which no registry serves: the requested size of a native ad.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
