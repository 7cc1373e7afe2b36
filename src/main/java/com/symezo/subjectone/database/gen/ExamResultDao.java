/*
 * Maps ExamResult objects to rows of exam_result and back, in the column order of its Properties:
 * _id, cartype, subject, quesitionids, wrongids, score, duration, time. Unlike the record tables,
 * the primitive fields become NOT NULL columns, so they are bound and read without null checks.
 */
package com.symezo.subjectone.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.symezo.subjectone.database.entity.ExamResult;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table exam_result (ExamResult).
 */
public class ExamResultDao extends AbstractDao<ExamResult, Long> {

    public static final String TABLENAME = "exam_result";

    /**
     * The columns; greenDAO reads them from this class by reflection.
     */
    public static class Properties {
        /**
         * Bind index is ordinal + 1 and cursor offset is the ordinal, so score, ordinal 5, is
         * bound at 6 and read at offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cartype = new Property(1, int.class, "cartype", false, "cartype");
        public final static Property Subject = new Property(2, int.class, "subject", false, "subject");
        public final static Property Quesitionids = new Property(3, String.class, "quesitionids", false, "quesitionids");
        public final static Property Wrongids = new Property(4, String.class, "wrongids", false, "wrongids");
        public final static Property Score = new Property(5, int.class, "score", false, "score");
        public final static Property Duration = new Property(6, int.class, "duration", false, "duration");
        public final static Property Time = new Property(7, long.class, "time", false, "time");
    }

    public ExamResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A row with cartype, subject, score, duration or time left as SQL NULL would fail these
        // NOT NULL constraints; the entity's primitives default to 0 and so always supply a value.
        db.execSQL("CREATE TABLE " + constraint + "\"exam_result\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"cartype\" INTEGER NOT NULL," +
                "\"subject\" INTEGER NOT NULL," +
                "\"quesitionids\" TEXT," +
                "\"wrongids\" TEXT," +
                "\"score\" INTEGER NOT NULL," +
                "\"duration\" INTEGER NOT NULL," +
                "\"time\" INTEGER NOT NULL);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExamResult entity) {
        // Clearing first stops a null quesitionids or wrongids from keeping the previous result's
        // text on a reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters cannot return null, so these are always bound; a result never given a
        // score is stored with 0.
        stmt.bindLong(2, entity.getCartype());
        stmt.bindLong(3, entity.getSubject());
        String quesitionids = entity.getQuestionIds();
        if (quesitionids != null) {
            stmt.bindString(4, quesitionids);
        }
        String wrongids = entity.getWrongQuestionIds();
        if (wrongids != null) {
            stmt.bindString(5, wrongids);
        }
        stmt.bindLong(6, entity.getScore());
        stmt.bindLong(7, entity.getDuration());
        // The long millisecond value fits bindLong without loss.
        stmt.bindLong(8, entity.getExamDate());
    }

    /** The same binding through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExamResult entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ExamResult readEntity(Cursor cursor, int offset) {
        ExamResult entity = new ExamResult();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExamResult entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull check is needed here because the column is NOT NULL.
        entity.setCartype(cursor.getInt(offset + 1));
        entity.setSubject(cursor.getInt(offset + 2));
        // The id lists come back as null when they were never set, rather than as text.
        entity.setQuestionIds(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWrongQuestionIds(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setScore(cursor.getInt(offset + 5));
        entity.setDuration(cursor.getInt(offset + 6));
        entity.setExamDate(cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(ExamResult entity, long rowId) {
        // insert writes the new _id back here, and the records of this exam then take it as their
        // resultid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ExamResult entity) {
        // null marks a result that has not been inserted yet.
        if (entity == null || entity.getId() == null) {
            return null;
        }
        return entity.getId();
    }

    @Override
    public boolean hasKey(ExamResult entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update() rewrite an existing result row by its _id.
        return true;
    }
}
