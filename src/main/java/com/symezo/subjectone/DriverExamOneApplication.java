/*
 * Application entry point that runs once per process. It publishes itself as a static instance,
 * starts the analytics SDKs, loads the saved vehicle type into the shared AppConfig and touches
 * the exam database singleton. It then records the first-launch time once and uses reflection to
 * mark the hidden-API warning as already shown.
 */
package com.symezo.subjectone;

import android.app.Application;

import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.util.PreferenceUtils;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DriverExamOneApplication extends Application {
    /**
     * Set in onCreate and null until the framework creates the application, so getInstance returns
     * null if called earlier.
     */
    private static DriverExamOneApplication instance;

    public static DriverExamOneApplication getInstance() {
        return instance;
    }

    /**
     * Each reflective step has its own try block, so a failed constructor lookup in the first
     * block still lets the second block run; any exception is only printed.
     */
    private void disableHiddenApiWarning() {
        try {
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = cls.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field warningShownField = cls.getDeclaredField("mHiddenApiWarningShown");
            warningShownField.setAccessible(true);
            // The flag is set on the live ActivityThread returned by currentActivityThread, not on
            // the class, so it affects only this process.
            warningShownField.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        AppConfig.vehicleType = PreferenceUtils.getInt(this, "vehicle_type", 0);
        ExamDatabase.getInstance();
        StatConfig.setDebugEnable(false);
        StatService.registerActivityLifecycleCallbacks(this);
        // -1 marks "not stored yet": only a launch that finds no value writes the current time,
        // and later launches keep the first one.
        long startDate = PreferenceUtils.getLong(this, "first_start_date", -1L);
        if (startDate < 0) {
            startDate = System.currentTimeMillis();
            PreferenceUtils.putLong(this, "first_start_date", startDate);
        }
        disableHiddenApiWarning();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
