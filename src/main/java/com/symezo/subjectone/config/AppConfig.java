/*
 * Process-wide mutable settings; the application's onCreate loads vehicleType from preferences,
 * defaulting to 0.
 */
package com.symezo.subjectone.config;

public class AppConfig {
    public static int vehicleType;

    public static int subjectIndex = 1;
}
