/*
 * Stand-in for the location SDK's listener (com.baidu.location), which no registry serves:
 * receives each result on the main thread.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
