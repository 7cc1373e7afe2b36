/*
 * Maps ExamQuestions objects to rows of exam_questions for greenDAO: bindValues writes the
 * fourteen fields into statement positions 1 to 14, and readEntity fills an entity from cursor
 * columns starting at an offset, in the order of the Properties ordinals. The entity's key,
 * questionid, is an Integer while the DAO is keyed by Long, so getKey widens it, readKey reads the
 * column as a long and updateKeyAfterInsert narrows the new row id to int. The DaoSession of the
 * question package builds this DAO for the database DaoMaster opens.
 */
package com.symezo.subjectone.database.question;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.symezo.subjectone.database.entity.ExamQuestions;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table exam_questions (ExamQuestions) in the bundled question bank file. The key is
 * questionid; the table is never created here, the bank ships with it.
 */
public class ExamQuestionsDao extends AbstractDao<ExamQuestions, Long> {

    public static final String TABLENAME = "exam_questions";

    /**
     * The columns; greenDAO reads them from this class by reflection.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key, mapped to column questionid with no separate _id;
         * ordinals 0 to 13 are the cursor offsets readEntity uses and one less than the bind
         * positions.
         */
        public final static Property Questionid = new Property(0, Integer.class, "questionid", true, "questionid");
        public final static Property Question = new Property(1, String.class, "question", false, "question");
        public final static Property Optiona = new Property(2, String.class, "optiona", false, "optiona");
        public final static Property Optionb = new Property(3, String.class, "optionb", false, "optionb");
        public final static Property Optionc = new Property(4, String.class, "optionc", false, "optionc");
        public final static Property Optiond = new Property(5, String.class, "optiond", false, "optiond");
        public final static Property Image = new Property(6, String.class, "image", false, "image");
        public final static Property Type = new Property(7, Integer.class, "type", false, "type");
        public final static Property Answer = new Property(8, String.class, "answer", false, "answer");
        public final static Property Chapterid = new Property(9, Integer.class, "chapterid", false, "chapterid");
        public final static Property Classid = new Property(10, String.class, "classid", false, "classid");
        public final static Property Cartype = new Property(11, Integer.class, "cartype", false, "cartype");
        public final static Property Subject = new Property(12, Integer.class, "subject", false, "subject");
        public final static Property Analysis = new Property(13, String.class, "analysis", false, "analysis");
    }

    public ExamQuestionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExamQuestions entity) {
        // Bindings stay on a reused statement until cleared; without this, a null field would keep
        // the previous entity's value rather than be written as NULL.
        stmt.clearBindings();
        Integer questionid = entity.getQuestionid();
        if (questionid != null) {
            stmt.bindLong(1, questionid);
        }
        String question = entity.getQuestion();
        if (question != null) {
            stmt.bindString(2, question);
        }
        String optiona = entity.getOptionA();
        if (optiona != null) {
            stmt.bindString(3, optiona);
        }
        String optionb = entity.getOptionB();
        if (optionb != null) {
            stmt.bindString(4, optionb);
        }
        String optionc = entity.getOptionC();
        if (optionc != null) {
            stmt.bindString(5, optionc);
        }
        String optiond = entity.getOptionD();
        if (optiond != null) {
            stmt.bindString(6, optiond);
        }
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(7, image);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(9, answer);
        }
        // Entity names differ from the columns in places: getChapterId and getOptionA to
        // getOptionD are written to chapterid and optiona to optiond.
        Integer chapterid = entity.getChapterId();
        if (chapterid != null) {
            stmt.bindLong(10, chapterid);
        }
        String classid = entity.getClassid();
        if (classid != null) {
            stmt.bindString(11, classid);
        }
        Integer cartype = entity.getCartype();
        if (cartype != null) {
            stmt.bindLong(12, cartype);
        }
        Integer subject = entity.getSubject();
        if (subject != null) {
            stmt.bindLong(13, subject);
        }
        String analysis = entity.getAnalysis();
        if (analysis != null) {
            stmt.bindString(14, analysis);
        }
    }

    /** The same binding through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExamQuestions entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is read as a long and returned boxed, e.g. questionid 42 gives 42L,
        // matching the Long type getKey returns; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ExamQuestions readEntity(Cursor cursor, int offset) {
        ExamQuestions entity = new ExamQuestions();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExamQuestions entity, int offset) {
        // Every column is read as null when NULL, so missing text or numbers stay null; with
        // offset 0, column 8 is answer and column 13 is analysis.
        entity.setQuestionid(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setQuestion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOptionA(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOptionB(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOptionC(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOptionD(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setAnswer(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChapterId(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setClassid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCartype(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSubject(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setAnalysis(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(ExamQuestions entity, long rowId) {
        // The new row id is stored in the Integer questionid as an int, while the Long returned to
        // greenDAO keeps the full value; for row id 7 both are 7.
        entity.setQuestionid((int) rowId);
        return rowId;
    }

    @Override
    public Long getKey(ExamQuestions entity) {
        // Returns null for a null entity or one without questionid; otherwise the Integer is
        // widened, so 42 becomes 42L, the same value readKey gives for that row.
        if (entity == null || entity.getQuestionid() == null) {
            return null;
        }
        return entity.getQuestionid().longValue();
    }

    @Override
    public boolean hasKey(ExamQuestions entity) {
        // Expects a non-null entity; a null one throws NullPointerException, unlike getKey.
        return entity.getQuestionid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
