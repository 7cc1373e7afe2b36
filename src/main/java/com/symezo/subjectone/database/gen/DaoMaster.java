/*
 * Describes the app database schema: it creates the four tables, registers one DAO class per table
 * and hands out sessions. OpenHelper opens the file by name and runs table creation both on first
 * start and on upgrade.
 */
package com.symezo.subjectone.database.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The app database: exam results and their records, practice records, mistakes and
 * collections.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising it makes OpenHelper call onUpgrade on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables that are missing. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The tables have no foreign keys, and exam_record refers to exam_result only through the
        // value in resultid, so the creation order does not matter.
        ExamRecordDao.createTable(db, ifNotExists);
        ExamResultDao.createTable(db, ifNotExists);
        ExerciseRecordDao.createTable(db, ifNotExists);
        MistakeCollectionDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each call builds the DaoConfig that DaoSession later looks up by class; a DAO left out
        // here would make that lookup return null and the session constructor fail.
        registerDaoClass(ExamRecordDao.class);
        registerDaoClass(ExamResultDao.class);
        registerDaoClass(ExerciseRecordDao.class);
        registerDaoClass(MistakeCollectionDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the app database by name and creates its tables on the first start.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, true);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // With ifNotExists true this only adds missing tables; existing tables keep their rows
            // and their old columns.
            createAllTables(db, true);
        }
    }
}
