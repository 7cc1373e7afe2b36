/*
 * Maps ExamRecord objects to rows of exam_record and back. createTable builds the table,
 * bindValues fills the insert and update statements, and readEntity fills an object from a cursor.
 * The Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets
 * all follow one order, with _id first and resultid last.
 */
package com.symezo.subjectone.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.symezo.subjectone.database.entity.ExamRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table exam_record (ExamRecord).
 */
public class ExamRecordDao extends AbstractDao<ExamRecord, Long> {

    public static final String TABLENAME = "exam_record";

    /**
     * The columns; greenDAO reads them from this class by reflection.
     */
    public static class Properties {
        /**
         * Ordinal n is bound at index n+1 and read at cursor offset n, so a column that is added
         * or moved must change all three places together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Questionid = new Property(1, Integer.class, "questionid", false, "questionid");
        public final static Property Cartype = new Property(2, Integer.class, "cartype", false, "cartype");
        public final static Property Subject = new Property(3, Integer.class, "subject", false, "subject");
        public final static Property Chapterid = new Property(4, Integer.class, "chapterid", false, "chapterid");
        public final static Property Answer = new Property(5, String.class, "answer", false, "answer");
        public final static Property Selectedanswer = new Property(6, String.class, "selectedanswer", false, "selectedanswer");
        public final static Property Anserstate = new Property(7, Integer.class, "anserstate", false, "anserstate");
        public final static Property Resultid = new Property(8, Long.class, "resultid", false, "resultid");
    }

    public ExamRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // false leaves a plain CREATE TABLE, which fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids above every id used before, so a deleted
        // record's id is not given out again.
        db.execSQL("CREATE TABLE " + constraint + "\"exam_record\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"questionid\" INTEGER," +
                "\"cartype\" INTEGER," +
                "\"subject\" INTEGER," +
                "\"chapterid\" INTEGER," +
                "\"answer\" TEXT," +
                "\"selectedanswer\" TEXT," +
                "\"anserstate\" INTEGER," +
                "\"resultid\" INTEGER);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExamRecord entity) {
        // The statement is reused for many entities; clearing resets every parameter to NULL, so a
        // field that is null now is not written with the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving _id unbound inserts NULL, and SQLite then picks the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer questionid = entity.getQuestionid();
        if (questionid != null) {
            // The Integer is widened to long; SQLite stores both as INTEGER.
            stmt.bindLong(2, questionid);
        }
        Integer cartype = entity.getCartype();
        if (cartype != null) {
            stmt.bindLong(3, cartype);
        }
        Integer subject = entity.getSubject();
        if (subject != null) {
            stmt.bindLong(4, subject);
        }
        Integer chapterid = entity.getChapterid();
        if (chapterid != null) {
            stmt.bindLong(5, chapterid);
        }
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(6, answer);
        }
        String selectedanswer = entity.getSelectedAnswer();
        if (selectedanswer != null) {
            stmt.bindString(7, selectedanswer);
        }
        Integer anserstate = entity.getAnswerResult();
        if (anserstate != null) {
            stmt.bindLong(8, anserstate);
        }
        Long resultid = entity.getExamResultId();
        if (resultid != null) {
            stmt.bindLong(9, resultid);
        }
    }

    /** The same binding through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExamRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0, the first of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ExamRecord readEntity(Cursor cursor, int offset) {
        ExamRecord entity = new ExamRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExamRecord entity, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code reads rows
        // whose selection begins with other columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestionid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCartype(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSubject(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setChapterid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAnswer(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSelectedAnswer(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A NULL anserstate reads back as null, not 0, so 0 keeps its own meaning of no answer.
        entity.setAnswerResult(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setExamResultId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(ExamRecord entity, long rowId) {
        // Writes the new rowid into the object, which is how an inserted record gets its id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ExamRecord entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity == null || entity.getId() == null) {
            return null;
        }
        return entity.getId();
    }

    @Override
    public boolean hasKey(ExamRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update() write changed fields back to the row with the same _id.
        return true;
    }
}
