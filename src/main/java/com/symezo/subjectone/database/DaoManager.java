package com.symezo.subjectone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.symezo.subjectone.database.gen.DaoMaster;
import com.symezo.subjectone.database.gen.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Holds the two open databases: the app database (results, records, mistakes, collections) and
 * the question bank that ExamDatabase copies from res/raw. Sessions keep no identity scope, so
 * every query gives fresh objects and answers set on a question never leak into the next screen.
 */
public class DaoManager {
    private static final String APP_DB_NAME = "km1_exam_app.db";
    private static DaoSession daoSession;
    private static com.symezo.subjectone.database.question.DaoSession questionDaoSession;

    /**
     * The app database, its tables created if missing.
     */
    public static synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), APP_DB_NAME);
            Database db = helper.getWritableDb();
            daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
        }
        return daoSession;
    }

    /**
     * The question bank, opened read-only from the same path ExamDatabase copies it to. Throws
     * when the file cannot be opened; the next call tries again.
     */
    public static synchronized com.symezo.subjectone.database.question.DaoSession getQuestionDaoSession(Context context) {
        if (questionDaoSession == null) {
            String dbFileName = context.getDatabasePath("km1_exam_questions.db").getPath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFileName, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            questionDaoSession = new com.symezo.subjectone.database.question.DaoMaster(db).newSession(IdentityScopeType.None);
        }
        return questionDaoSession;
    }

    /**
     * Closes the question bank so that the next session opens the file copied since.
     */
    public static synchronized void reset() {
        if (questionDaoSession != null) {
            questionDaoSession.getDatabase().close();
            questionDaoSession = null;
        }
    }
}
