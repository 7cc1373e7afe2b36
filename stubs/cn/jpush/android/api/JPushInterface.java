/*
 * Stand-in for the push service's client API (cn.jpush.android.api), which no registry serves
 * (io.github.jpush:jiguang-sdk on Maven Central is the server-side client): nothing is registered.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
