package com.symezo.subjectone;

import com.symezo.subjectone.database.DaoManager;
import com.symezo.subjectone.database.ExamDatabase;
import com.baidu.tts.client.SpeechSynthesizer;

import java.lang.reflect.Field;

/**
 * The app under test. Robolectric builds a new Application for every test but keeps static
 * fields, so the singletons that hold the last test's databases and speech engine are let go
 * before the app starts.
 */
public class TestDriverExamOneApplication extends DriverExamOneApplication {

    @Override
    public void onCreate() {
        SpeechSynthesizer.getInstance().release();
        DaoManager.reset();
        clear(DaoManager.class, "daoSession");
        clear(ExamDatabase.class, "instance");
        super.onCreate();
    }

    private static void clear(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
