/*
 * Stand-in for the analytics SDK's configuration (com.tencent.stat), which no registry serves.
 * There is no remote configuration: no custom property is known.
 */
package com.tencent.stat;

public class StatConfig {

    /** No remote property is known: always null, so callers take their built-in defaults. */
    public static String getCustomProperty(String key) {
        return null;
    }

    public static void setDebugEnable(boolean enable) {
    }
}
