/*
 * Maps MistakeCollection objects to rows of the mistake_collection table for greenDAO. createTable
 * makes the table, bindValues writes an entity's nine fields into statement positions 1 to 9, and
 * readEntity fills an entity from cursor columns starting at an offset. The Properties ordinals,
 * the column order in createTable, the bind positions (ordinal plus one) and the cursor offsets
 * must all agree, so a new column has to go in at the same place in each. The key is the
 * autoincrement _id: after an insert, greenDAO hands the new row id to updateKeyAfterInsert, which
 * writes it back into the entity.
 */
package com.symezo.subjectone.database.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.symezo.subjectone.database.entity.MistakeCollection;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table mistake_collection (MistakeCollection).
 */
public class MistakeCollectionDao extends AbstractDao<MistakeCollection, Long> {

    public static final String TABLENAME = "mistake_collection";

    /**
     * The columns; greenDAO reads them from this class by reflection.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key true; the field name id maps to the column _id. Each ordinal
         * here is the cursor offset readEntity uses for that column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Questionid = new Property(1, Integer.class, "questionid", false, "questionid");
        public final static Property Cartype = new Property(2, Integer.class, "cartype", false, "cartype");
        public final static Property Subject = new Property(3, Integer.class, "subject", false, "subject");
        public final static Property Chapterid = new Property(4, Integer.class, "chapterid", false, "chapterid");
        public final static Property Classid = new Property(5, String.class, "classid", false, "classid");
        public final static Property Questionno = new Property(6, Integer.class, "questionno", false, "questionno");
        public final static Property Chaptername = new Property(7, String.class, "chaptername", false, "chaptername");
        public final static Property Mc = new Property(8, Integer.class, "mc", false, "mc");
    }

    public MistakeCollectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a call on a
        // database that already has the table does nothing; with false, SQLite reports an error in
        // that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"mistake_collection\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"questionid\" INTEGER," +
                "\"cartype\" INTEGER," +
                "\"subject\" INTEGER," +
                "\"chapterid\" INTEGER," +
                "\"classid\" TEXT," +
                "\"questionno\" INTEGER," +
                "\"chaptername\" TEXT," +
                "\"mc\" INTEGER);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MistakeCollection entity) {
        // Bindings stay on a reused statement until cleared; without this, a field that is null
        // now would keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves position 1 as NULL, and SQLite then gives the INTEGER PRIMARY KEY
        // AUTOINCREMENT column a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer questionid = entity.getQuestionid();
        if (questionid != null) {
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
        String classid = entity.getClassid();
        if (classid != null) {
            stmt.bindString(6, classid);
        }
        Integer questionno = entity.getQuestionNo();
        if (questionno != null) {
            stmt.bindLong(7, questionno);
        }
        String chaptername = entity.getChapterName();
        if (chaptername != null) {
            stmt.bindString(8, chaptername);
        }
        // The entity's collect type goes to column mc, just as questionNo and chapterName go to
        // questionno and chaptername.
        Integer mc = entity.getCollectType();
        if (mc != null) {
            stmt.bindLong(9, mc);
        }
    }

    /** The same binding through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MistakeCollection entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MistakeCollection readEntity(Cursor cursor, int offset) {
        MistakeCollection entity = new MistakeCollection();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MistakeCollection entity, int offset) {
        // Each column at offset plus its ordinal is read as null when NULL, so unset fields stay
        // null rather than becoming 0; with offset 0, column 1 is questionid and column 8 is mc.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestionid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCartype(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSubject(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setChapterid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setClassid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setQuestionNo(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setChapterName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCollectType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(MistakeCollection entity, long rowId) {
        // Receives the row id SQLite gave the new row, e.g. 15; the entity's id becomes 15, and 15
        // is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MistakeCollection entity) {
        if (entity == null || entity.getId() == null) {
            return null;
        }
        return entity.getId();
    }

    @Override
    public boolean hasKey(MistakeCollection entity) {
        // Unlike getKey, this expects a non-null entity and throws NullPointerException for null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
