/*
 * Tests drive ExamDatabase the way the app uses it: each test relies on the Application having
 * already copied the bank and opened the databases, and changes the stored city to switch the
 * Shanghai chapters on or off. The count tests check countQuestions three ways: against the size
 * of getQuestions, against the sum over chapters, and against the sum over special ids. The draw
 * tests check the mock and random papers by size, order, vehicle type and repeats. The remaining
 * tests write practice records, mistakes, collections, exam results and exam records, read them
 * back, and then clear them. Helpers build these entities as the app's screens fill them.
 */
package com.symezo.subjectone.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.symezo.subjectone.R;
import com.symezo.subjectone.Screens;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.database.entity.MistakeCollection;
import com.symezo.subjectone.ui.activity.MainActivity;
import com.symezo.subjectone.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The data layer as the app joins it: the Application has copied the bundled bank and opened
 * both databases before each test. Bank sizes: chapters 101-104 hold 1100 questions, the Shanghai
 * chapters 105/106 16, 111 and 121 17 each, 131-133 408.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExamDatabaseTest {

    /**
     * The bank's file name in the app's database directory, found with getDatabasePath.
     */
    private static final String BANK = "km1_exam_questions.db";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ExamDatabase db() {
        return ExamDatabase.getInstance();
    }

    /**
     * ExamDatabase reads this preference on each query, so changing it between calls changes which
     * chapters count without reopening anything.
     */
    private static void city(String name) {
        PreferenceUtils.put(app(), "city_name", name);
    }

    /** A returning user in Beijing with the car bank: StartUpActivity would lead here. */
    private static MainActivity startMain() {
        PreferenceUtils.putBoolean(app(), "privacy_allow", true);
        city("北京市");
        PreferenceUtils.put(app(), "vehicle_type", 0);
        // The static field is set as well as the preference, because Robolectric keeps static
        // state between tests and a value left by an earlier test would otherwise remain.
        AppConfig.vehicleType = 0;
        return Screens.start(MainActivity.class);
    }

    @Test
    public void firstStartCopiesBank() {
        assertTrue(app().getDatabasePath(BANK).isFile());
        assertEquals(1006, PreferenceUtils.getInt(app(), "db_version"));
    }

    @Test
    public void brokenBankIsResetThroughMainUpdateDialog() throws Exception {
        // Writing plain text over the copied file makes the bank unreadable, which MainActivity
        // must detect and answer with the update dialog.
        try (FileOutputStream out = new FileOutputStream(app().getDatabasePath(BANK))) {
            out.write("not a database".getBytes());
        }
        // resetDatabase runs on the thread onResume starts. Holding the resources' lock keeps its
        // copy of the bank waiting past the handler's 2 s: main must wait for the reset to end.
        MainActivity main;
        Dialog dialog;
        synchronized (app().getAssets()) {
            main = startMain();
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("题库需要更新哦~"));
            // The dialog's first button starts the reset on onResume's thread, which stays blocked
            // on the assets lock held here.
            dialog.findViewById(R.id.btn_first).performClick();
            Screens.idleFor(2500);
            assertFalse(main.isFinishing());
        }
        // Once the lock is released, the copy finishes on its own thread. This polls for up to 250
        // × 20 ms = 5 s until the car bank counts 1100 again.
        for (int i = 0; i < 250 && db().countQuestions(0, 1, "sequential", 0) != 1100; i++) {
            Thread.sleep(20);
        }
        // This lets the handler's delay run on the main looper so it can close the dialog and
        // redraw the progress text, showing 0 of 1100 answered.
        Screens.idleFor(2000);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(Screens.texts(main).contains("已做题：0/1100"));
    }

    @Test
    public void countsPerVehicleTypeChapterAndSpecialWithAndWithoutShanghai() {
        ExamDatabase db = db();
        String[] cities = {"北京市", "上海市"};
        // Rows are cities and columns are vehicle types 0-3. Shanghai adds 16 to types 0-2, so
        // 1100 becomes 1116 and 1117 (1100 plus chapter 111 or 121) becomes 1133. Type 3 stays at
        // 408 because its chapters 131-133 have no Shanghai part.
        int[][] totals = {{1100, 1117, 1117, 408}, {1116, 1133, 1133, 408}};
        for (int c = 0; c < 2; c++) {
            city(cities[c]);
            for (int type = 0; type < 4; type++) {
                long all = db.countQuestions(type, 1, "sequential", 0);
                assertEquals(totals[c][type], all);
                assertEquals(all, db.getQuestions(type, 1, "sequential", 0, -1, null).size());
                long chapters = 0;
                for (int chapter : db.getChapterIds(type, 1)) {
                    long count = db.countQuestions(type, 1, "chapter", chapter);
                    assertEquals(count, db.getQuestions(type, 1, "chapter", chapter, -1, null).size());
                    chapters += count;
                }
                assertEquals(all, chapters);
                // 1001-1011 are class ids, one per question, so no LIKE matches two of them
                long classes = 0;
                for (int special = 1001; special <= 1011; special++) {
                    classes += db.countQuestions(type, 1, "special", -1, special, "");
                }
                assertEquals(all, classes);
                // Specials 1015/1016 split the bank by question type and 1017/1018 by whether
                // there is an image, so each pair must add up to the whole bank.
                assertEquals(all, special(type, 1015) + special(type, 1016));
                assertEquals(all, special(type, 1017) + special(type, 1018));
                // Class 1003 is checked only through the helper: its list matches its count, is
                // not empty, and every question has that class id.
                special(type, 1003);
            }
        }
        // the question-bank screen passes its city, which wins over the stored one
        assertEquals(1100, db.countQuestions(0, 1, "", -1, "北京市"));
        // The stored city is still Shanghai from the loop, so type 1 lists the Shanghai chapters
        // 105/106 before its own chapter 111.
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 111), db.getChapterIds(1, 1));
        city("北京市");
        assertEquals(1116, db.countQuestions(0, 1, "", -1, "上海市"));
        // Without a city argument the stored Beijing applies, so the Shanghai chapter 105 counts
        // 0.
        assertEquals(0, db.countQuestions(0, 1, "chapter", 105));
        assertEquals(Arrays.asList(101, 102, 103, 104, 121), db.getChapterIds(2, 1));
        assertEquals(Arrays.asList(131, 132, 133), db.getChapterIds(3, 1));
    }

    /** The special's list: as long as its count, not empty, and every question fits the id. */
    private static long special(int type, int special) {
        long count = db().countQuestions(type, 1, "special", -1, special, "");
        List<ExamQuestions> list = db().getQuestions(type, 1, "special", -1, special, null);
        assertEquals(count, list.size());
        assertFalse(list.isEmpty());
        for (ExamQuestions q : list) {
            // Ids 1015-1018 are checked by a question field; every other id is compared with the
            // class id string.
            boolean fits = special == 1015 ? q.getType() == 0
                    : special == 1016 ? q.getType() == 1
                    : special == 1017 ? q.getImage() == null
                    : special == 1018 ? q.getImage() != null
                    : q.getClassid().equals(String.valueOf(special));
            assertTrue(special + " " + q.getQuestionid(), fits);
        }
        return count;
    }

    @Test
    public void mockExamDrawsHundredOrFiftyTrueFalseFirst() {
        String[] cities = {"北京市", "上海市"};
        for (int c = 0; c < 2; c++) {
            city(cities[c]);
            for (int type = 0; type < 4; type++) {
                List<ExamQuestions> exam = db().getMockExamQuestions(type, 1);
                // The paper has 100 questions for types 0-2 and 50 for type 3.
                assertEquals(type == 3 ? 50 : 100, exam.size());
                Set<Integer> ids = new HashSet<>();
                int lastType = 0;
                int shanghai = 0;
                for (ExamQuestions q : exam) {
                    assertTrue(ids.add(q.getQuestionid()));
                    // A question type never decreases, so all type-0 questions come first.
                    // lastType ending at 1 proves that both kinds appear.
                    assertTrue(q.getType() >= lastType);
                    lastType = q.getType();
                    // Types below 3 also accept rows with cartype 0, the car rows.
                    assertTrue(q.getCartype() == type || (type < 3 && q.getCartype() == 0));
                    if (q.getChapterId() == 105 || q.getChapterId() == 106) {
                        shanghai++;
                    }
                }
                assertEquals(1, lastType);
                // In Shanghai, papers for types 0-2 hold exactly 4 questions from chapters
                // 105/106. Beijing papers and type-3 papers hold none.
                assertEquals(c == 1 && type < 3 ? 4 : 0, shanghai);
            }
        }
    }

    @Test
    public void undoExamsInARowGiveFullPapersWithoutRepeatsInTheirWindow() {
        city("北京市");
        // {vehicle type, paper size, window}: the bank holds one paper more than the window, so
        // the exam after that only fills once the oldest paper has left the window
        int[][] runs = {{0, 100, 10}, {3, 50, 7}};
        for (int[] run : runs) {
            List<Set<Integer>> papers = new ArrayList<>();
            // This draws window + 2 papers. For the car run, 1100 / 100 gives 11 disjoint papers
            // (n = 0-10), so paper n = 11 can only be full once paper 0 is outside the window of
            // papers 1-10. Type 3 has 408 / 50, so 8 full papers against a window of 7.
            for (int n = 0; n < run[2] + 2; n++) {
                Set<Integer> paper = new HashSet<>();
                StringBuilder ids = new StringBuilder();
                for (ExamQuestions q : db().getRandomExamQuestions(run[0], 1)) {
                    paper.add(q.getQuestionid());
                    ids.append(q.getQuestionid()).append(';');
                }
                assertEquals(run[1], paper.size());
                // Only the last `window` papers must be disjoint from the new one. Older papers
                // may share questions with it.
                for (Set<Integer> earlier : papers.subList(Math.max(0, n - run[2]), n)) {
                    assertTrue(Collections.disjoint(earlier, paper));
                }
                papers.add(paper);
                // ids joined by ";" as the exam screen stores them
                db().insertExamResult(result(run[0], ids.toString(), 1000L + n));
            }
        }
    }

    private static ExamResult result(int cartype, String questionIds, long time) {
        ExamResult result = new ExamResult();
        result.setCartype(cartype);
        result.setSubject(1);
        result.setQuestionIds(questionIds);
        result.setWrongQuestionIds("");
        result.setScore(90);
        result.setExamDate(time);
        return result;
    }

    @Test
    public void practiceAnswersMistakesAndCollectionsAreReadBackAndCleared() {
        ExamDatabase db = db();
        city("上海市");
        // The chapter-102 question belongs to both cities. The chapter-105 question is read while
        // Shanghai is stored, because Beijing hides that chapter.
        ExamQuestions q = db.getQuestions(0, 1, "chapter", 102, -1, null).get(0);
        ExamQuestions sh = db.getQuestions(0, 1, "chapter", 105, -1, null).get(0);
        // a later answer to the same question replaces the earlier record
        db.insertExerciseRecord(record(q, -1));
        db.insertExerciseRecord(record(q, 1));
        db.insertExerciseRecord(record(sh, -1));
        List<ExerciseRecord> records = db.getExerciseRecords(0, 1, "chapter", 102);
        assertEquals(1, records.size());
        assertEquals(1, (int) records.get(0).getState());
        // Shanghai counts two records: the chapter-102 question, whose earlier record was
        // replaced, and the Shanghai question.
        assertEquals(2, db.countExerciseRecords(0, 1));
        // 1116 questions minus the 2 answered leaves 1114 not yet done.
        assertEquals(1114, db.getQuestions(0, 1, "undo", -1, -1, db.getExerciseQuestionIds(0, 1)).size());
        // the Shanghai chapter's answer counts in Shanghai only
        city("北京市");
        assertEquals(1, db.countExerciseRecords(0, 1));
        assertEquals(1, db.getExerciseRecords(0, 1, "", -1).size());
        // In Beijing, 1100 minus the one answered car question gives 1099.
        assertEquals(1099, db.getQuestions(0, 1, "undo", -1, -1, db.getExerciseQuestionIds(0, 1)).size());

        // one mistake row per question however often it is answered wrong; collections apart
        db.saveMistake(mistake(q, 0));
        db.saveMistake(mistake(q, 0));
        db.saveMistake(mistake(q, 1));
        db.saveMistake(mistake(sh, 0));
        // Collect type 0 counts 1. The chapter-102 question was saved twice as a mistake, and the
        // Shanghai question is not counted while Beijing is stored.
        assertEquals(1, db.countMistakes(0, 1, -1, 0, -1));
        assertEquals(1, db.countMistakes(0, 1, 102, 1, q.getQuestionid()));
        List<Integer> mistakeIds = db.getMistakeQuestionIds(0, 1, 102, 0);
        assertEquals(Collections.singletonList(q.getQuestionid()), mistakeIds);
        List<ExamQuestions> mistakes = db.getQuestions(0, 1, "mistake", 102, -1, mistakeIds);
        assertEquals(1, mistakes.size());
        assertEquals(q.getQuestion(), mistakes.get(0).getQuestion());

        // clears: one collection, all mistakes, one chapter's records, all records
        db.deleteMistakes(0, 1, q.getQuestionid(), 1);
        assertEquals(0, db.countMistakes(0, 1, -1, 1, -1));
        // This id list still holds the Shanghai question while Beijing is stored, unlike
        // countMistakes above, so two ids remain.
        assertEquals(2, db.getMistakeQuestionIds(0, 1, -1, 0).size());
        db.deleteMistakes(0, 1, -1, 0);
        assertTrue(db.getMistakeQuestionIds(0, 1, -1, 0).isEmpty());
        // Clearing chapter 105's records leaves only the chapter-102 question.
        db.deleteExerciseRecords(0, 1, "chapter", 105, -1);
        assertEquals(Collections.singletonList(q.getQuestionid()), db.getExerciseQuestionIds(0, 1));
        db.deleteExerciseRecords(0, 1, "", -1, -1);
        assertTrue(db.getExerciseQuestionIds(0, 1).isEmpty());
    }

    /** As the practice pager saves an answer: id = question id followed by the vehicle type. */
    private static ExerciseRecord record(ExamQuestions q, int state) {
        ExerciseRecord record = new ExerciseRecord();
        // The id is the question id followed by "0", for example 123 → 1230. A second answer to
        // the same question gets the same id, so it replaces the first record.
        record.setId(Long.valueOf(q.getQuestionid() + "" + 0));
        record.setQuestionid(q.getQuestionid());
        record.setCartype(0);
        record.setSubject(1);
        record.setChapterid(q.getChapterId());
        record.setClassid(q.getClassid());
        record.setAnswer(q.getAnswer());
        // A wrong answer is given as "X" and a right one as the correct answer.
        record.setSelectedAnswer(state == 1 ? q.getAnswer() : "X");
        record.setState(state);
        return record;
    }

    private static MistakeCollection mistake(ExamQuestions q, int mc) {
        MistakeCollection mistake = new MistakeCollection();
        mistake.setQuestionid(q.getQuestionid());
        mistake.setCartype(0);
        mistake.setSubject(1);
        mistake.setChapterid(q.getChapterId());
        mistake.setClassid(q.getClassid());
        // Collect type 0 marks a mistake and type 1 a collection, as the deletes in the test show.
        mistake.setCollectType(mc);
        return mistake;
    }

    @Test
    public void examResultsAndRecordsAreReadBackAndCleared() {
        ExamDatabase db = db();
        // The returned row id is what exam records use to link back to their result.
        long older = db.insertExamResult(result(0, "1;2", 1000L));
        long newer = db.insertExamResult(result(0, "3;4", 2000L));
        // This type-3 result must survive the type-0 deletes below.
        db.insertExamResult(result(3, "300", 3000L));
        List<ExamRecord> records = new ArrayList<>();
        for (int id = 3; id <= 4; id++) {
            ExamRecord record = new ExamRecord();
            record.setQuestionid(id);
            record.setCartype(0);
            record.setSubject(1);
            // Answer result -1 marks question 4 as wrong, so the filtered read at 353 returns only
            // that question.
            record.setAnswerResult(id == 4 ? -1 : 1);
            record.setExamResultId(newer);
            records.add(record);
        }
        db.saveExamRecords(records);

        // Results come back newest first by exam date.
        List<ExamResult> results = db.getRecentExamResults(0, 1);
        assertEquals(2, results.size());
        assertEquals(newer, (long) results.get(0).getId());
        assertEquals(older, (long) results.get(1).getId());
        assertEquals("3;4", results.get(0).getQuestionIds());
        assertEquals(2, db.getExamRecords(0, 1, newer).size());
        assertTrue(db.getExamRecords(0, 1, older).isEmpty());
        List<ExamRecord> wrong = db.getExamRecords(0, 1, newer, -1);
        assertEquals(1, wrong.size());
        assertEquals(4, (int) wrong.get(0).getQuestionid());
        // the paper is shown in the order of its ids
        List<ExamQuestions> paper = db.getQuestionsByIds(0, 1, Arrays.asList(4, 3));
        assertEquals(4, (int) paper.get(0).getQuestionid());
        assertEquals(3, (int) paper.get(1).getQuestionid());

        db.deleteExamResults(0, 1);
        db.deleteExamRecords(0, 1);
        assertTrue(db.getRecentExamResults(0, 1).isEmpty());
        assertTrue(db.getExamRecords(0, 1, newer).isEmpty());
        // The deletes were scoped to type 0, so the type-3 result remains.
        assertEquals(1, db.getRecentExamResults(3, 1).size());
    }
}
