/*
 * Stand-in for the analytics SDK's setup (com.umeng.commonsdk). The served package
 * (com.umeng.umsdk:common 9.8.9) fails the JVM's bytecode verifier (VerifyError in
 * UMConfigure), so it cannot run here: init does nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
