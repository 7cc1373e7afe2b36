/*
 * Stand-in for the analytics SDK's reporting service (com.tencent.stat), which no registry
 * serves: nothing is recorded or sent.
 */
package com.tencent.stat;

import android.app.Application;

public class StatService {

    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
