/*
 * Serves as the app's single data-access point for a bundled question bank and for the user's own
 * exam results, answered exam records, mistake and collection entries and exercise progress. It
 * works through greenDAO sessions from DaoManager and through raw SQLite queries. On first
 * creation it copies the question database from a raw resource when the file is absent or the
 * stored db_version is below 1006, then opens the session. Question rows are read through
 * DaoManager.getQuestionDaoSession, and user data goes through DaoManager.getDaoSession.
 * getRandomExamQuestions links the two: it reads recent exam_result rows and leaves their question
 * ids out of a new draw. Most question queries match cartype 0 or 3 exactly, widen any other
 * cartype to include the cartype 0 pool, and drop chapters 105 and 106 unless
 * AppHelper.isShanghai(context) is true.
 */
package com.symezo.subjectone.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.database.entity.MistakeCollection;
import com.symezo.subjectone.database.gen.ExamRecordDao;
import com.symezo.subjectone.database.gen.ExamResultDao;
import com.symezo.subjectone.database.gen.ExerciseRecordDao;
import com.symezo.subjectone.database.gen.MistakeCollectionDao;
import com.symezo.subjectone.database.question.ExamQuestionsDao;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.AssetUtils;
import com.symezo.subjectone.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库
 */
public class ExamDatabase {
    /**
     * Application context, set in initDatabase and set again in resetDatabase; every DaoManager
     * and AppHelper call in this class passes it.
     */
    private Context context;
    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * instance also sees the fields the constructor wrote.
     */
    private static volatile ExamDatabase instance;
    /**
     * Private, so getInstance is the only way in. The first getInstance call does the database
     * file check and copy on the calling thread before returning.
     */
    private ExamDatabase() {
        initDatabase();
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static ExamDatabase getInstance() {
        if (instance == null) {
            synchronized (ExamDatabase.class) {
                if (instance == null) {
                    instance = new ExamDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Decides whether the question database file must be copied from R.raw.km1_exam_questions,
     * then opens the DAO session. The resource is copied only when the file is missing or the
     * stored db_version is lower than 1006.
     */
    private void initDatabase() {
        context = DriverExamOneApplication.getInstance().getApplicationContext();
        // Read before the file check so both branches below can use it; the value for a missing
        // key comes from PreferenceUtils.
        int dbVersion = PreferenceUtils.getInt(context, "db_version");
        // getDatabasePath gives the app's database directory path for this file name, which is
        // where the copied file must sit for the session to find it.
        String dbFileName = context.getDatabasePath("km1_exam_questions.db").getPath();
        // A missing file is copied whatever the stored version says, for example after app data
        // has been cleared.
        if (!new File(dbFileName).exists()) {
            try {
                AssetUtils.copyRawResource(context, dbFileName, R.raw.km1_exam_questions);
                // The version is written only after the copy returns without an exception. A
                // failed copy leaves the old value, so the check runs again the next time the
                // singleton is built.
                PreferenceUtils.putInt(context, "db_version", 1006);
            } catch (Exception e) {
                // A copy failure is only logged; construction goes on and still opens the session
                // below.
                Log.i("examdb", "copyRawFile error1");
            }
        } else if (dbVersion < 1006) {
            try {
                AssetUtils.copyRawResource(context, dbFileName, R.raw.km1_exam_questions);
                PreferenceUtils.putInt(context, "db_version", 1006);
            } catch (Exception e) {
                Log.i("examdb", "copyRawFile error2");
            }
        }
        // Opens the session now and discards the result, so the first query does not pay the
        // opening cost. It runs after the copy so the session sees the copied file.
        DaoManager.getDaoSession(context);
    }

    /**
     * Returns the row id that greenDAO's insert reports for the new exam_result row.
     */
    public long insertExamResult(ExamResult examResult) {
        return DaoManager.getDaoSession(context).getExamResultDao().insert(examResult);
    }

    /**
     * Returns at most the 20 newest results for one cartype and subject, newest first by the Time
     * column.
     */
    public List<ExamResult> getRecentExamResults(int cartype, int subject) {
        QueryBuilder<ExamResult> queryBuilder = DaoManager.getDaoSession(context).getExamResultDao().queryBuilder();
        // Conditions passed to one where call, and to later where calls, are joined with AND by
        // greenDAO.
        queryBuilder.where(ExamResultDao.Properties.Cartype.eq(cartype), ExamResultDao.Properties.Subject.eq(subject));
        // limit and orderDesc may be called in either order, because the SQL is built only when
        // list() runs.
        queryBuilder.limit(20);
        queryBuilder.orderDesc(ExamResultDao.Properties.Time);
        return queryBuilder.list();
    }

    /**
     * Collects every question id stored in the latest exam_result rows for this cartype and
     * subject, as strings. getRandomExamQuestions uses them to leave out recently seen questions.
     */
    private List<String> getRecentQuestionIds(int cartype, int subject) {
        List<String> recentQuestionIds = new ArrayList<>();
        List<String> joinedIds = new ArrayList<>();
        // The query ends in "limit " so the row count can be appended below; it runs on the
        // user-data session, not the question session.
        String query = "select quesitionids from exam_result where cartype = " + cartype + " and subject = " + subject + " order by time desc limit ";
        // Cartype 3 looks back 7 results, the others 10. With the draw sizes in
        // getRandomExamQuestions that is up to 7 × 50 = 350 or 10 × 100 = 1000 excluded ids.
        if (cartype == 3) {
            query = query + "7";
        } else {
            query = query + "10";
        }
        Cursor cursor = DaoManager.getDaoSession(context).getDatabase().rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The column name comes from the generated Properties, so it follows the
                    // entity mapping instead of a hard-coded string.
                    joinedIds.add(cursor.getString(cursor.getColumnIndex(ExamResultDao.Properties.Quesitionids.columnName)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        for (String ids : joinedIds) {
            // Each row holds ids joined by ";". For example "12;;45;" splits to "12", "", "45",
            // because String.split drops only trailing empty strings. The empty middle entry is
            // skipped later in getRandomExamQuestions.
            String[] idArray = ids.split(";");
            if (idArray != null && idArray.length > 0) {
                // Ids are not deduplicated; an id seen in several recent exams appears several
                // times, which only repeats it inside the NOT IN list.
                recentQuestionIds.addAll(Arrays.asList(idArray));
            }
        }
        return recentQuestionIds;
    }

    /**
     * Draws a new exam by filling fixed quotas per chapter and question type with random rows,
     * leaving out ids from recent results. Per cartype and AppHelper.isShanghai(context) it builds
     * one UNION of limited random subqueries, then maps each row to an ExamQuestions.
     */
    public List<ExamQuestions> getRandomExamQuestions(int cartype, int subject) {
        List<String> recentQuestionIds = getRecentQuestionIds(cartype, subject);
        // Stays empty when there is no history, so every subquery has no id exclusion.
        String except = "";
        if (recentQuestionIds != null && recentQuestionIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String id : recentQuestionIds) {
                // Skips the empty strings that split leaves between consecutive ";" separators.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                sb.append(id + ",");
            }
            if (sb.length() > 0) {
                // Drops the trailing comma. For ids "12" and "45" the builder goes from "12,45,"
                // to "12,45".
                sb.deleteCharAt(sb.length() - 1);
            }
            // Gives "and questionid not in (12,45) " for that example. The trailing space is
            // needed because the text that follows starts directly with ORDER BY.
            except = "and questionid not in (" + sb.toString() + ") ";
        }
        String command = "";
        // Any cartype other than 0 to 3 leaves command empty.
        switch (cartype) {
            case 0:
                // The AppHelper.isShanghai branch moves four slots from chapters 101 to 103 into
                // one question of each type from chapters 105 and 106.
                if (AppHelper.isShanghai(context)) {
                    // Quotas 17+15+6+26+10+11+5+6 = 96 plus four single picks from 105/106 give
                    // 100 rows at most. The 105/106 subqueries carry no exclusion clause, so they
                    // can repeat recent questions. The outer ORDER BY type,random() puts every
                    // type 0 row before type 1 rows and shuffles inside each type.
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " + except +
                            "ORDER BY random() limit 17) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " + except +
                            "ORDER BY random() limit 15) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " + except +
                            "ORDER BY random() limit 26) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " + except +
                            "ORDER BY random() limit 10) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " + except +
                            "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " + except +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 1 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 1 ORDER BY random() limit 1)) ORDER BY type,random()";
                } else {
                    // Quotas 18+16+6+27+11+11+5+6 = 100 rows at most. A bucket with fewer
                    // remaining rows than its limit gives fewer, so the exam can come out short.
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " + except +
                            "ORDER BY random() limit 18) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " + except +
                            "ORDER BY random() limit 16) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " + except +
                            "ORDER BY random() limit 27) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " + except +
                            "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " + except +
                            "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " + except +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " + except +
                            "ORDER BY random() limit 6)) ORDER BY type,random()";
                }
                break;
            case 1:
                // Default for cartype 1: 15+14+6+23+9+11+5+6 = 89 from the cartype 0 pool plus 5+6
                // = 11 from chapter 111 of cartype 1, 100 at most. The chapter 111 subqueries do
                // not use except.
                command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " + except +
                        "ORDER BY random() limit 15) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " + except +
                        "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " + except +
                        "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " + except +
                        "ORDER BY random() limit 23) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " + except +
                        "ORDER BY random() limit 9) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " + except +
                        "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " + except +
                        "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " + except +
                        "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 1 AND subject = 1 AND chapterid = 111 AND type = 0 ORDER BY random() limit 5) " +
                        "UNION select * from(select * from exam_questions  WHERE cartype = 1 AND subject = 1 AND chapterid = 111 AND type = 1 ORDER BY random() limit 6)) ORDER BY type,random()";
                // When AppHelper.isShanghai is true this replaces the query just built:
                // 14+13+6+22+9+10+5+6 = 85, plus 11 from chapter 111, plus 4 from chapters 105 and
                // 106, 100 at most.
                if (AppHelper.isShanghai(context)) {
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " + except +
                            "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " + except +
                            "ORDER BY random() limit 13) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " + except +
                            "ORDER BY random() limit 22) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " + except +
                            "ORDER BY random() limit 9) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " + except +
                            "ORDER BY random() limit 10) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " + except +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 1 AND subject = 1 AND chapterid = 111 AND type = 0 ORDER BY random() limit 5) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 1 AND subject = 1 AND chapterid = 111 AND type = 1 ORDER BY random() limit 6) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 1 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 1 ORDER BY random() limit 1)) ORDER BY type,random()";
                }
                break;
            case 2:
                // Same layout as cartype 1 with chapter 121 of cartype 2 instead of 111: 85 + 11 +
                // 4 = 100 rows at most.
                if (AppHelper.isShanghai(context)) {
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " + except +
                            "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " + except +
                            "ORDER BY random() limit 13) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " + except +
                            "ORDER BY random() limit 22) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " + except +
                            "ORDER BY random() limit 9) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " + except +
                            "ORDER BY random() limit 10) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " + except +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 2 AND subject = 1 AND chapterid = 121 AND type = 0 ORDER BY random() limit 5) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 2 AND subject = 1 AND chapterid = 121 AND type = 1 ORDER BY random() limit 6) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 1 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 1 ORDER BY random() limit 1)) " +
                            "ORDER BY type,random()";
                } else {
                    // 89 from the cartype 0 pool plus 5+6 from chapter 121 of cartype 2, 100 rows
                    // at most.
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " + except +
                            "ORDER BY random() limit 15) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " + except +
                            "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " + except +
                            "ORDER BY random() limit 23) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " + except +
                            "ORDER BY random() limit 9) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " + except +
                            "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " + except +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " + except +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 2 AND subject = 1 AND chapterid = 121 AND type = 0 ORDER BY random() limit 5) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 2 AND subject = 1 AND chapterid = 121 AND type = 1 ORDER BY random() limit 6)) " +
                            "ORDER BY type,random()";
                }
                break;
            case 3:
                // Cartype 3 draws only from its own chapters: 14+18+8+10 = 50 rows at most.
                // Chapter 132 is drawn only as type 1 and chapter 133 only as type 0.
                command = "select * from(select * from(select * from exam_questions WHERE cartype = 3 AND subject = 1 AND chapterid = 131 AND type = 0 " + except +
                        "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 3 AND subject = 1 AND chapterid = 131 AND type = 1 " + except +
                        "ORDER BY random() limit 18) UNION select * from(select * from exam_questions  WHERE cartype = 3 AND subject = 1 AND chapterid = 132 AND type = 1 " + except +
                        "ORDER BY random() limit 8) UNION select * from(select * from exam_questions  WHERE cartype = 3 AND subject = 1 AND chapterid = 133 AND type = 0 " + except +
                        "ORDER BY random() limit 10)) ORDER BY type,random()";
                break;
        }
        // Stays empty if the query fails or returns nothing; callers get an empty list, not null.
        List<ExamQuestions> questions = new ArrayList<>();
        try {
            // Runs on the question session, while the exclusion list above came from the user-data
            // session.
            Cursor cursor = DaoManager.getQuestionDaoSession(context).getDatabase().rawQuery(command, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ExamQuestions examQuestions = new ExamQuestions();
                        // Columns are looked up by name, so a renamed column in the bundled
                        // database makes getColumnIndex return -1 and the read throw, which the
                        // catch below handles.
                        examQuestions.setQuestionid(cursor.getInt(cursor.getColumnIndex("questionid")));
                        examQuestions.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
                        examQuestions.setOptionA(cursor.getString(cursor.getColumnIndex("optiona")));
                        examQuestions.setOptionB(cursor.getString(cursor.getColumnIndex("optionb")));
                        examQuestions.setOptionC(cursor.getString(cursor.getColumnIndex("optionc")));
                        examQuestions.setOptionD(cursor.getString(cursor.getColumnIndex("optiond")));
                        examQuestions.setImage(cursor.getString(cursor.getColumnIndex("image")));
                        examQuestions.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        examQuestions.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
                        examQuestions.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterid")));
                        examQuestions.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
                        examQuestions.setCartype(cursor.getInt(cursor.getColumnIndex("cartype")));
                        examQuestions.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                        examQuestions.setAnalysis(cursor.getString(cursor.getColumnIndex("analysis")));
                        questions.add(examQuestions);
                    } while (cursor.moveToNext());
                }
                // Closed only on the normal path; an exception thrown while reading skips this
                // line and goes straight to the catch.
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure is printed and the method returns whatever rows were already added.
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Builds one raw SELECT over exam_questions for an exercise mode and returns the rows in the
     * order that mode sets. chapterid is used by "chapter", "mistake" and "collection", special
     * only by "special", and questionIds only by "mistake", "collection" and "undo".
     */
    public List<ExamQuestions> getQuestions(int cartype, int subject, String exerciseType, int chapterid, int special, List<Integer> questionIds) {
        String questionString = "";
        // Joins the ids into a comma list, for example [3, null, 9] becomes "3,9"; null entries
        // are skipped and the trailing comma removed.
        if (questionIds != null && questionIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer id : questionIds) {
                if (id == null) {
                    continue;
                }
                sb.append(id + ",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            questionString = sb.toString();
        }
        StringBuilder sb = new StringBuilder();
        // Cartype 0 and 3 match exactly. Any other value also takes cartype 0 rows, so cartype 2
        // reads "cartype in(0,2)".
        if (cartype == 0 || cartype == 3) {
            sb.append("SELECT * FROM exam_questions WHERE cartype =" + cartype + " AND subject =" + subject);
        } else {
            sb.append("SELECT * FROM exam_questions WHERE cartype in(0," + cartype + ") AND subject =" + subject);
        }
        // Chapters 105 and 106 are left out unless AppHelper.isShanghai(context) is true, the same
        // rule as countQuestions and getChapterIds.
        if (!AppHelper.isShanghai(context)) {
            sb.append(" AND chapterid not in (105,106)");
        }
        // exerciseType must not be null: a switch on a null String throws NullPointerException,
        // and this switch is outside the try. An unknown value adds nothing, so the query runs
        // with no extra filter and no ORDER BY.
        switch (exerciseType) {
            case "sequential":
                // Column names are written in upper case here; SQLite matches identifiers without
                // regard to case.
                sb.append(" order by CHAPTERID ASC,QUESTIONID ASC");
                break;
            case "random":
                sb.append(" order by random()");
                break;
            case "chapter":
                // No check that chapterid is non-negative in this mode; a negative id simply
                // matches no rows.
                sb.append(" AND CHAPTERID = " + chapterid);
                sb.append(" order by QUESTIONID ASC");
                break;
            case "special":
                // A negative special adds neither a filter nor an ORDER BY, leaving only the
                // cartype, subject and chapter conditions.
                if (special >= 0) {
                    String where = "";
                    // 1015/1016 select by question type, 1017/1018 by missing or present image, others by class id
                    if (special == 1015) {
                        where = " AND TYPE = 0";
                    } else if (special == 1016) {
                        where = " AND TYPE = 1";
                    } else if (special == 1017) {
                        where = " AND IMAGE IS NULL";
                    } else if (special == 1018) {
                        where = " AND IMAGE IS NOT NULL";
                    } else {
                        where = " AND CLASSID LIKE '%" + special + "%'";
                    }
                    // The class-id case is a substring match: special 12 matches a classid of "12"
                    // but also "112" or "5,120".
                    sb.append(where);
                    sb.append(" order by CHAPTERID ASC,QUESTIONID ASC");
                }
                break;
            case "mistake":
            case "collection":
                // A negative chapterid means every chapter.
                if (chapterid >= 0) {
                    sb.append(" AND CHAPTERID = " + chapterid);
                }
                // With an empty id list no QUESTIONID filter is added, so every question of that
                // cartype, subject and chapter is returned.
                if (!TextUtils.isEmpty(questionString)) {
                    sb.append(" AND QUESTIONID in (" + questionString + ") ");
                }
                sb.append(" order by CHAPTERID ASC,QUESTIONID ASC");
                break;
            case "undo":
                // "undo" keeps questions whose ids are not in the list, for example ids the user
                // has already answered; an empty list keeps all.
                if (!TextUtils.isEmpty(questionString)) {
                    sb.append(" AND QUESTIONID not in (" + questionString + ") ");
                }
                sb.append(" order by CHAPTERID ASC,QUESTIONID ASC");
                break;
        }
        List<ExamQuestions> questions = new ArrayList<>();
        try {
            // Runs on the question session; the mapping below is the same column-by-name copy as
            // in getRandomExamQuestions.
            Cursor cursor = DaoManager.getQuestionDaoSession(context).getDatabase().rawQuery(sb.toString(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ExamQuestions examQuestions = new ExamQuestions();
                        examQuestions.setQuestionid(cursor.getInt(cursor.getColumnIndex("questionid")));
                        examQuestions.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
                        examQuestions.setOptionA(cursor.getString(cursor.getColumnIndex("optiona")));
                        examQuestions.setOptionB(cursor.getString(cursor.getColumnIndex("optionb")));
                        examQuestions.setOptionC(cursor.getString(cursor.getColumnIndex("optionc")));
                        examQuestions.setOptionD(cursor.getString(cursor.getColumnIndex("optiond")));
                        examQuestions.setImage(cursor.getString(cursor.getColumnIndex("image")));
                        examQuestions.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        examQuestions.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
                        examQuestions.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterid")));
                        examQuestions.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
                        examQuestions.setCartype(cursor.getInt(cursor.getColumnIndex("cartype")));
                        examQuestions.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                        examQuestions.setAnalysis(cursor.getString(cursor.getColumnIndex("analysis")));
                        questions.add(examQuestions);
                    } while (cursor.moveToNext());
                }
                // Closed only when reading finishes without an exception.
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are printed and the rows gathered so far are returned.
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * insertInTx writes the whole list in one transaction, so one exam's answers are stored
     * together.
     */
    public void saveExamRecords(List<ExamRecord> examRecords) {
        DaoManager.getDaoSession(context).getExamRecordDao().insertInTx(examRecords);
    }

    /**
     * Returns every exam record of one stored exam, matched by cartype, subject and resultid, in
     * greenDAO's default order.
     */
    public List<ExamRecord> getExamRecords(int cartype, int subject, Long resultid) {
        QueryBuilder<ExamRecord> queryBuilder = DaoManager.getDaoSession(context).getExamRecordDao().queryBuilder();
        queryBuilder.where(ExamRecordDao.Properties.Cartype.eq(cartype), ExamRecordDao.Properties.Subject.eq(subject));
        queryBuilder.where(ExamRecordDao.Properties.Resultid.eq(resultid));
        return queryBuilder.list();
    }

    /**
     * Same as the three-argument version, with an added match on the Anserstate column, so a
     * caller can fetch, for example, only the records with one answer state.
     */
    public List<ExamRecord> getExamRecords(int cartype, int subject, Long resultid, Integer state) {
        QueryBuilder<ExamRecord> queryBuilder = DaoManager.getDaoSession(context).getExamRecordDao().queryBuilder();
        queryBuilder.where(ExamRecordDao.Properties.Cartype.eq(cartype), ExamRecordDao.Properties.Subject.eq(subject));
        queryBuilder.where(ExamRecordDao.Properties.Resultid.eq(resultid));
        queryBuilder.where(ExamRecordDao.Properties.Anserstate.eq(state));
        return queryBuilder.list();
    }

    /**
     * Inserts only when no row has the same cartype, subject, collect type (Mc) and questionid, so
     * saving the same entry twice leaves one row. Chapterid is not part of this key.
     */
    public void saveMistake(MistakeCollection mistakeCollection) {
        QueryBuilder<MistakeCollection> queryBuilder = DaoManager.getDaoSession(context).getMistakeCollectionDao().queryBuilder();
        queryBuilder.where(MistakeCollectionDao.Properties.Cartype.eq(mistakeCollection.getCartype()), MistakeCollectionDao.Properties.Subject.eq(mistakeCollection.getSubject()));
        queryBuilder.where(MistakeCollectionDao.Properties.Mc.eq(mistakeCollection.getCollectType()));
        queryBuilder.where(MistakeCollectionDao.Properties.Questionid.eq(mistakeCollection.getQuestionid()));
        // count() runs a COUNT query; the check and the insert are two separate statements with no
        // transaction around them.
        if (queryBuilder.count() <= 0) {
            DaoManager.getDaoSession(context).getMistakeCollectionDao().insert(mistakeCollection);
        }
    }

    /**
     * Counts mistake or collection rows of type mc for one cartype and subject. Pass chapterid -1
     * for all chapters and a negative questionid for all questions.
     */
    public long countMistakes(int cartype, int subject, int chapterid, int mc, int questionid) {
        QueryBuilder<MistakeCollection> queryBuilder = DaoManager.getDaoSession(context).getMistakeCollectionDao().queryBuilder();
        queryBuilder.where(MistakeCollectionDao.Properties.Cartype.eq(cartype), MistakeCollectionDao.Properties.Subject.eq(subject));
        queryBuilder.where(MistakeCollectionDao.Properties.Mc.eq(mc));
        // Only the value -1 means all chapters; any other value, including other negatives,
        // filters on that exact chapter.
        if (chapterid != -1) {
            queryBuilder.where(MistakeCollectionDao.Properties.Chapterid.eq(chapterid));
        } else if (!AppHelper.isShanghai(context)) {
            queryBuilder.where(MistakeCollectionDao.Properties.Chapterid.notIn(105, 106));
        }
        // With questionid 0 or more the result is 0 or 1 when saveMistake has kept the key unique,
        // which tells whether one question is already stored.
        if (questionid >= 0) {
            queryBuilder.where(MistakeCollectionDao.Properties.Questionid.eq(questionid));
        }
        return queryBuilder.count();
    }

    /**
     * Deletes mistake or collection entries of type mc for one cartype and subject; a negative
     * questionid deletes all of them, otherwise only that question.
     */
    public void deleteMistakes(int cartype, int subject, int questionid, int mc) {
        QueryBuilder<MistakeCollection> deleteQueryBuilder = DaoManager.getDaoSession(context).getMistakeCollectionDao().queryBuilder();
        deleteQueryBuilder.where(MistakeCollectionDao.Properties.Cartype.eq(cartype), MistakeCollectionDao.Properties.Subject.eq(subject));
        deleteQueryBuilder.where(MistakeCollectionDao.Properties.Mc.eq(mc));
        if (questionid >= 0) {
            deleteQueryBuilder.where(MistakeCollectionDao.Properties.Questionid.eq(questionid));
        }
        // Deletes in SQL without detaching entities already loaded into the session, so objects
        // read before the delete can still be held in memory.
        deleteQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Shortcut with special -1 and an empty city, so the count falls back to
     * AppHelper.isShanghai(context) for the chapter 105/106 rule.
     */
    public long countQuestions(int cartype, int subject, String exerciseType, int chapterid) {
        return countQuestions(cartype, subject, exerciseType, chapterid, -1, "");
    }

    /**
     * Shortcut with special -1 that passes the caller's city string to the chapter 105/106 rule.
     */
    public long countQuestions(int cartype, int subject, String exerciseType, int chapterid, String city) {
        return countQuestions(cartype, subject, exerciseType, chapterid, -1, city);
    }

    /**
     * Counts questions with the same cartype, subject, chapter and special rules as getQuestions,
     * but through greenDAO's query builder. A non-empty city string decides the 105/106 exclusion
     * in place of AppHelper.isShanghai.
     */
    public long countQuestions(int cartype, int subject, String exerciseType, int chapterid, int special, String city) {
        // -1 is what callers get when the count throws; a real count is never negative.
        long count = -1;
        try {
            QueryBuilder<ExamQuestions> queryBuilder = DaoManager.getQuestionDaoSession(context).getExamQuestionsDao().queryBuilder();
            // An empty city falls back to the stored setting in AppHelper.
            if (TextUtils.isEmpty(city)) {
                if (!AppHelper.isShanghai(context)) {
                    queryBuilder.where(ExamQuestionsDao.Properties.Chapterid.notIn(105, 106));
                }
            } else if (!city.contains("\u4e0a\u6d77")) {
                queryBuilder.where(ExamQuestionsDao.Properties.Chapterid.notIn(105, 106));
            }
            // Same cartype rule as getQuestions: 0 and 3 exact, any other value also counts the
            // cartype 0 pool.
            if (cartype == 0 || cartype == 3) {
                queryBuilder.where(ExamQuestionsDao.Properties.Cartype.eq(cartype), ExamQuestionsDao.Properties.Subject.eq(subject));
            } else {
                queryBuilder.where(ExamQuestionsDao.Properties.Subject.eq(subject));
                queryBuilder.where(ExamQuestionsDao.Properties.Cartype.in(0, cartype));
            }
            // Only "chapter" and "special" narrow the count. "sequential", "random", "mistake",
            // "undo" and any other value count every question that passed the filters above. A
            // null exerciseType throws NullPointerException, which the catch turns into -1.
            switch (exerciseType) {
                case "chapter":
                    // Unlike getQuestions, a negative chapterid here means no chapter filter.
                    if (chapterid >= 0) {
                        queryBuilder.where(ExamQuestionsDao.Properties.Chapterid.eq(chapterid));
                    }
                    break;
                case "special":
                    if (special >= 0) {
                        // 1015 to 1018 use the same meanings as in getQuestions: type 0, type 1,
                        // no image, has an image.
                        if (special == 1015) {
                            queryBuilder.where(ExamQuestionsDao.Properties.Type.eq(0));
                        } else if (special == 1016) {
                            queryBuilder.where(ExamQuestionsDao.Properties.Type.eq(1));
                        } else if (special == 1017) {
                            queryBuilder.where(ExamQuestionsDao.Properties.Image.isNull());
                        } else if (special == 1018) {
                            queryBuilder.where(ExamQuestionsDao.Properties.Image.isNotNull());
                        } else {
                            // Substring match on Classid, so special 12 also counts classids such
                            // as "112", the same as the LIKE clause in getQuestions.
                            queryBuilder.where(ExamQuestionsDao.Properties.Classid.like("%" + special + "%"));
                        }
                    }
                    break;
            }
            // All where conditions are joined with AND and run as one COUNT query.
            count = queryBuilder.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * insertOrReplace overwrites a stored row that has the same primary key, so answering the same
     * question again keeps one record.
     */
    public void insertExerciseRecord(ExerciseRecord exerciseRecord) {
        DaoManager.getDaoSession(context).getExerciseRecordDao().insertOrReplace(exerciseRecord);
    }

    /**
     * Builds the same per-chapter, per-type random draw as getRandomExamQuestions, 100 rows at
     * most or 50 for cartype 3, but with no exclusion of recently seen questions.
     */
    public List<ExamQuestions> getMockExamQuestions(int cartype, int subject) {
        String command = "";
        switch (cartype) {
            case 0:
                if (AppHelper.isShanghai(context)) {
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " +
                            "ORDER BY random() limit 17) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " +
                            "ORDER BY random() limit 15) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " +
                            "ORDER BY random() limit 26) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " +
                            "ORDER BY random() limit 10) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " +
                            "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 1 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 1 ORDER BY random() limit 1)) ORDER BY type,random()";
                } else {
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " +
                            "ORDER BY random() limit 18) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " +
                            "ORDER BY random() limit 16) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " +
                            "ORDER BY random() limit 27) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " +
                            "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " +
                            "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " +
                            "ORDER BY random() limit 6)) ORDER BY type,random()";
                }
                // Quotas as in getRandomExamQuestions: 17+15+6+26+10+11+5+6+4 = 100 with
                // AppHelper.isShanghai, otherwise 18+16+6+27+11+11+5+6 = 100.
                break;
            case 1:
                command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " +
                        "ORDER BY random() limit 15) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " +
                        "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " +
                        "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " +
                        "ORDER BY random() limit 23) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " +
                        "ORDER BY random() limit 9) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " +
                        "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " +
                        "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " +
                        "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 1 AND subject = 1 AND chapterid = 111 AND type = 0 ORDER BY random() limit 5) " +
                        "UNION select * from(select * from exam_questions  WHERE cartype = 1 AND subject = 1 AND chapterid = 111 AND type = 1 ORDER BY random() limit 6)) ORDER BY type,random()";
                // The AppHelper.isShanghai layout replaces the default cartype 1 query just built:
                // 85 + 11 from chapter 111 + 4 from chapters 105/106 = 100.
                if (AppHelper.isShanghai(context)) {
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " +
                            "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " +
                            "ORDER BY random() limit 13) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " +
                            "ORDER BY random() limit 22) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " +
                            "ORDER BY random() limit 9) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " +
                            "ORDER BY random() limit 10) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 1 AND subject = 1 AND chapterid = 111 AND type = 0 ORDER BY random() limit 5) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 1 AND subject = 1 AND chapterid = 111 AND type = 1 ORDER BY random() limit 6) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 1 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 1 ORDER BY random() limit 1)) ORDER BY type,random()";
                }
                break;
            // Cartype 2 uses chapter 121 of cartype 2 where cartype 1 uses chapter 111; totals are
            // 100 in both branches.
            case 2:
                if (AppHelper.isShanghai(context)) {
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " +
                            "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " +
                            "ORDER BY random() limit 13) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " +
                            "ORDER BY random() limit 22) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " +
                            "ORDER BY random() limit 9) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " +
                            "ORDER BY random() limit 10) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 2 AND subject = 1 AND chapterid = 121 AND type = 0 ORDER BY random() limit 5) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 2 AND subject = 1 AND chapterid = 121 AND type = 1 ORDER BY random() limit 6) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 105 AND type = 1 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 0 ORDER BY random() limit 1) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 106 AND type = 1 ORDER BY random() limit 1)) " +
                            "ORDER BY type,random()";
                } else {
                    command = "select * from(select * from(select * from exam_questions WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 0 " +
                            "ORDER BY random() limit 15) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 101 AND type = 1 " +
                            "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 0 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 102 AND type = 1 " +
                            "ORDER BY random() limit 23) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 0 " +
                            "ORDER BY random() limit 9) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 103 AND type = 1 " +
                            "ORDER BY random() limit 11) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 0 " +
                            "ORDER BY random() limit 5) UNION select * from(select * from exam_questions  WHERE cartype = 0 AND subject = 1 AND chapterid = 104 AND type = 1 " +
                            "ORDER BY random() limit 6) UNION select * from(select * from exam_questions  WHERE cartype = 2 AND subject = 1 AND chapterid = 121 AND type = 0 ORDER BY random() limit 5) " +
                            "UNION select * from(select * from exam_questions  WHERE cartype = 2 AND subject = 1 AND chapterid = 121 AND type = 1 ORDER BY random() limit 6)) " +
                            "ORDER BY type,random()";
                }
                break;
            // 14+18+8+10 = 50 rows from cartype 3 chapters 131 to 133.
            case 3:
                command = "select * from(select * from(select * from exam_questions WHERE cartype = 3 AND subject = 1 AND chapterid = 131 AND type = 0 " +
                        "ORDER BY random() limit 14) UNION select * from(select * from exam_questions  WHERE cartype = 3 AND subject = 1 AND chapterid = 131 AND type = 1 " +
                        "ORDER BY random() limit 18) UNION select * from(select * from exam_questions  WHERE cartype = 3 AND subject = 1 AND chapterid = 132 AND type = 1 " +
                        "ORDER BY random() limit 8) UNION select * from(select * from exam_questions  WHERE cartype = 3 AND subject = 1 AND chapterid = 133 AND type = 0 " +
                        "ORDER BY random() limit 10)) ORDER BY type,random()";
                break;
        }
        // Unlike getRandomExamQuestions there is no try here, so a query or read exception reaches
        // the caller.
        Cursor cursor = DaoManager.getQuestionDaoSession(context).getDatabase().rawQuery(command, null);
        List<ExamQuestions> mockQuestions = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ExamQuestions examQuestions = new ExamQuestions();
                    examQuestions.setQuestionid(cursor.getInt(cursor.getColumnIndex("questionid")));
                    examQuestions.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
                    examQuestions.setOptionA(cursor.getString(cursor.getColumnIndex("optiona")));
                    examQuestions.setOptionB(cursor.getString(cursor.getColumnIndex("optionb")));
                    examQuestions.setOptionC(cursor.getString(cursor.getColumnIndex("optionc")));
                    examQuestions.setOptionD(cursor.getString(cursor.getColumnIndex("optiond")));
                    examQuestions.setImage(cursor.getString(cursor.getColumnIndex("image")));
                    examQuestions.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    examQuestions.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
                    examQuestions.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterid")));
                    examQuestions.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
                    examQuestions.setCartype(cursor.getInt(cursor.getColumnIndex("cartype")));
                    examQuestions.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                    examQuestions.setAnalysis(cursor.getString(cursor.getColumnIndex("analysis")));
                    mockQuestions.add(examQuestions);
                } while (cursor.moveToNext());
            }
            // Closed only when reading completes without an exception.
            cursor.close();
        }
        return mockQuestions;
    }

    /**
     * Deletes every exam_result row for this cartype and subject in SQL, without detaching loaded
     * entities. The matching exam records are removed separately by deleteExamRecords.
     */
    public void deleteExamResults(int cartype, int subject) {
        QueryBuilder<ExamResult> deleteQueryBuilder = DaoManager.getDaoSession(context).getExamResultDao().queryBuilder();
        deleteQueryBuilder.where(ExamResultDao.Properties.Cartype.eq(cartype), ExamResultDao.Properties.Subject.eq(subject));
        deleteQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes every exam record for this cartype and subject, whatever resultid they belong to.
     */
    public void deleteExamRecords(int cartype, int subject) {
        QueryBuilder<ExamRecord> deleteQueryBuilder = DaoManager.getDaoSession(context).getExamRecordDao().queryBuilder();
        deleteQueryBuilder.where(ExamRecordDao.Properties.Cartype.eq(cartype), ExamRecordDao.Properties.Subject.eq(subject));
        deleteQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clears exercise progress for one cartype and subject, narrowed by mode. "sequential",
     * "random", "mistake", "undo" and any other value clear every record of that cartype and
     * subject.
     */
    public void deleteExerciseRecords(int cartype, int subject, String exerciseType, int chapterid, int special) {
        QueryBuilder<ExerciseRecord> deleteQueryBuilder = DaoManager.getDaoSession(context).getExerciseRecordDao().queryBuilder();
        deleteQueryBuilder.where(ExerciseRecordDao.Properties.Cartype.eq(cartype), ExerciseRecordDao.Properties.Subject.eq(subject));
        // A null exerciseType throws NullPointerException before anything is deleted.
        switch (exerciseType) {
            case "sequential":
                break;
            case "random":
                break;
            case "chapter":
                // A negative chapterid in "chapter" mode adds no filter and so clears the whole
                // cartype and subject.
                if (chapterid >= 0) {
                    deleteQueryBuilder.where(ExerciseRecordDao.Properties.Chapterid.eq(chapterid));
                }
                break;
            case "special":
                if (special >= 0) {
                    // Exact match on Classid as a string, for example special 12 deletes only
                    // records whose Classid is "12". This differs from the substring match that
                    // getQuestions and countQuestions use to find the questions.
                    deleteQueryBuilder.where(ExerciseRecordDao.Properties.Classid.eq(String.valueOf(special)));
                }
                break;
        }
        deleteQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns stored exercise records for one cartype and subject, with chapters 105/106 hidden
     * unless AppHelper.isShanghai is true, ordered by mode.
     */
    public List<ExerciseRecord> getExerciseRecords(int cartype, int subject, String exerciseType, int chapterid) {
        QueryBuilder<ExerciseRecord> queryBuilder = DaoManager.getDaoSession(context).getExerciseRecordDao().queryBuilder();
        queryBuilder.where(ExerciseRecordDao.Properties.Cartype.eq(cartype), ExerciseRecordDao.Properties.Subject.eq(subject));
        if (!AppHelper.isShanghai(context)) {
            queryBuilder.where(ExerciseRecordDao.Properties.Chapterid.notIn(105, 106));
        }
        switch (exerciseType) {
            case "sequential":
                // Sorted by chapter then question, which matches the order of getQuestions in
                // "sequential" mode.
                queryBuilder.orderAsc(ExerciseRecordDao.Properties.Chapterid, ExerciseRecordDao.Properties.Questionid);
                break;
            case "random":
                queryBuilder.orderAsc(ExerciseRecordDao.Properties.Chapterid, ExerciseRecordDao.Properties.Questionid);
                break;
            case "chapter":
                // No check that chapterid is non-negative here; a negative value returns nothing.
                queryBuilder.where(ExerciseRecordDao.Properties.Chapterid.eq(chapterid));
                queryBuilder.orderAsc(ExerciseRecordDao.Properties.Questionid);
                break;
            case "special":
                // "special" adds neither a filter nor an order, so every record of the cartype and
                // subject comes back in greenDAO's default order.
                break;
            default:
                // Any other mode, such as "mistake" or "undo", gets the chapter-then-question
                // order.
                queryBuilder.orderAsc(ExerciseRecordDao.Properties.Chapterid, ExerciseRecordDao.Properties.Questionid);
                break;
        }
        return queryBuilder.list();
    }

    /**
     * Counts the exercise records for one cartype and subject. Both branches build the same query,
     * except that chapters 105 and 106 are left out unless AppHelper.isShanghai(context) is true.
     */
    public long countExerciseRecords(int cartype, int subject) {
        QueryBuilder<ExerciseRecord> queryBuilder;
        if (!AppHelper.isShanghai(context)) {
            queryBuilder = DaoManager.getDaoSession(context).getExerciseRecordDao().queryBuilder();
            queryBuilder.where(ExerciseRecordDao.Properties.Cartype.eq(cartype), ExerciseRecordDao.Properties.Subject.eq(subject), ExerciseRecordDao.Properties.Chapterid.notIn(105, 106));
        } else {
            queryBuilder = DaoManager.getDaoSession(context).getExerciseRecordDao().queryBuilder();
            queryBuilder.where(ExerciseRecordDao.Properties.Cartype.eq(cartype), ExerciseRecordDao.Properties.Subject.eq(subject));
        }
        return queryBuilder.count();
    }

    /**
     * Returns the distinct chapter ids that have questions for this cartype and subject,
     * ascending, with the same cartype widening and 105/106 rule as getQuestions.
     */
    public List<Integer> getChapterIds(int cartype, int subject) {
        List<Integer> chapterIds = new ArrayList<>();
        String command;
        // For cartype 1 this yields the cartype 0 chapters plus its own, for example 101 to 104
        // and 111, and 105 and 106 too when AppHelper.isShanghai is true.
        if (cartype == 0 || cartype == 3) {
            command = "SELECT DISTINCT chapterid FROM exam_questions WHERE cartype =" + cartype + " AND subject =" + subject;
        } else {
            command = "SELECT DISTINCT chapterid FROM exam_questions WHERE cartype in(0," + cartype + ") AND subject =" + subject;
        }
        if (!AppHelper.isShanghai(context)) {
            command = command + " AND chapterid not in (105,106)";
        }
        command = command + " order by chapterid ASC";
        // Runs on the question session; a failure is not caught and reaches the caller.
        Cursor cursor = DaoManager.getQuestionDaoSession(context).getDatabase().rawQuery(command, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    chapterIds.add(cursor.getInt(cursor.getColumnIndex("chapterid")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return chapterIds;
    }

    /**
     * Reads the question ids of mistake or collection type mc from the user-data session,
     * ascending, so they can be passed to getQuestions as the questionIds list.
     */
    public List<Integer> getMistakeQuestionIds(int cartype, int subject, int chapterid, int mc) {
        List<Integer> questionIds = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT questionid FROM mistake_collection WHERE cartype = " + cartype + " AND subject = " + subject);
        // A negative chapterid reads every chapter. Unlike countMistakes there is no 105/106
        // exclusion here, so those ids are returned and any filtering happens in the later
        // question query.
        if (chapterid >= 0) {
            sb.append(" AND chapterid = " + chapterid);
        }
        // mc is appended after the optional chapter clause so both forms stay valid SQL.
        sb.append(" AND mc = " + mc);
        sb.append(" order by questionid ASC");
        Cursor cursor = DaoManager.getDaoSession(context).getDatabase().rawQuery(sb.toString(), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    questionIds.add(cursor.getInt(cursor.getColumnIndex(MistakeCollectionDao.Properties.Questionid.columnName)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return questionIds;
    }

    /**
     * Reads every answered question id for one cartype and subject from exercise_record,
     * ascending, for example as the questionIds of getQuestions in "undo" mode.
     */
    public List<Integer> getExerciseQuestionIds(int cartype, int subject) {
        List<Integer> questionIds = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Column name taken from the generated Properties so it follows the entity mapping; the
        // table name is written directly.
        sb.append("SELECT " + ExerciseRecordDao.Properties.Questionid.columnName + " FROM exercise_record WHERE cartype = " + cartype + " AND subject = " + subject);
        sb.append(" order by " + ExerciseRecordDao.Properties.Questionid.columnName + " ASC");
        Cursor cursor = DaoManager.getDaoSession(context).getDatabase().rawQuery(sb.toString(), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The value is read as a long and narrowed to int; ids beyond the int range
                    // would wrap.
                    questionIds.add((int) cursor.getLong(cursor.getColumnIndex(ExerciseRecordDao.Properties.Questionid.columnName)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return questionIds;
    }

    /**
     * Loads the questions with the given ids for this cartype and subject and returns them in the
     * order of questionIds, for example to show the questions of a stored exam in the order they
     * were asked.
     */
    public List<ExamQuestions> getQuestionsByIds(int cartype,int subject, List<Integer> questionIds) {
        QueryBuilder<ExamQuestions> questionQueryBuilder = DaoManager.getQuestionDaoSession(context).getExamQuestionsDao().queryBuilder();
        if (cartype == 0 || cartype == 3) {
            questionQueryBuilder.where(ExamQuestionsDao.Properties.Cartype.eq(cartype), ExamQuestionsDao.Properties.Subject.eq(subject));
        } else {
            questionQueryBuilder.where(ExamQuestionsDao.Properties.Subject.eq(subject));
            questionQueryBuilder.where(ExamQuestionsDao.Properties.Cartype.in(0, cartype));
        }
        // One IN query fetches every requested id at once; ids that do not exist or fail the
        // cartype filter are missing from the result.
        questionQueryBuilder.where(ExamQuestionsDao.Properties.Questionid.in(questionIds));
        // This ordering is replaced by the loop below, which rebuilds the list in request order.
        questionQueryBuilder.orderAsc(ExamQuestionsDao.Properties.Type);
        List<ExamQuestions> unsortedQuestions = questionQueryBuilder.list();
        List<ExamQuestions> sortedQuestions = new ArrayList<>();
        // keep the order of the requested ids
        for (Integer id : questionIds) {
            // Null ids are skipped and add nothing to the result.
            if(id == null) {
                continue;
            }
            for (ExamQuestions question : unsortedQuestions) {
                // For each requested id this scans the remaining rows. For ids [42, 7] it adds
                // question 42 first and 7 second, whatever order the query returned.
                if (question != null && id.equals(question.getQuestionid())) {
                    sortedQuestions.add(question);
                    // Removing the match shortens later scans, and the break right after keeps the
                    // for-each loop from continuing over the changed list. A duplicate id in
                    // questionIds finds nothing on its second pass, so each question appears once.
                    unsortedQuestions.remove(question);
                    break;
                }
            }
        }
        return sortedQuestions;
    }

    /**
     * Copies the bundled question database to its path again whatever db_version holds. The stored
     * version becomes 1006 only when the copy succeeds.
     */
    public void resetDatabase(){
        // Reset so the copy below does not depend on initDatabase having set the field.
        context = DriverExamOneApplication.getInstance().getApplicationContext();
        String dbFileName = context.getDatabasePath("km1_exam_questions.db").getPath();
        try {
            AssetUtils.copyRawResource(context, dbFileName, R.raw.km1_exam_questions);
            // Runs only after the copy returned without an exception; if the copy throws, neither
            // this nor the version write happens.
            DaoManager.reset();
            PreferenceUtils.putInt(context, "db_version", 1006);
        } catch (Exception e) {
            // A copy failure is only logged; the old file and the stored version are left as they
            // were.
            Log.i("examdb", "resetDatabase copy error");
        }
        // Reopens the session on both paths, so queries made after a reset go through a fresh call
        // to DaoManager.getDaoSession.
        DaoManager.getDaoSession(context);

    }
}
