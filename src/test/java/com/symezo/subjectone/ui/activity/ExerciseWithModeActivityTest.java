/*
 * Robolectric tests of the practice screen at a fixed screen size, reached mostly from the main
 * screen with the choices stored before each test. Helpers open screens by tapping and following
 * them, or start the practice screen directly with exercise_type, chapter_type and special_type
 * extras. page() waits for the pager to settle before picking the page in view, and answer() taps
 * only enabled options. Results are checked on screen and in ExamDatabase through the records and
 * mistakes queries, and the last test drives the counts through RxBus event 1001.
 */
package com.symezo.subjectone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.symezo.subjectone.R;
import com.symezo.subjectone.Screens;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.entity.AnswerStates;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.event.RxBus;
import com.symezo.subjectone.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The practice screen, reached from the main screen as a user goes (Beijing, small car: the bank
 * without the Shanghai chapters 105/106 holds 1100 questions; question 1 answers B, question 2 A).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExerciseWithModeActivityTest {

    /**
     * Fragments of the texts of questions 1 and 2, matched with contains().
     */
    private static final String Q1 = "机动车以90公里/小时";
    private static final String Q2 = "已记10分，再记5分";

    @Before
    public void storedChoices() {
        // Every test reads these choices when its screens start, so they are stored before each
        // one.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_allow", true);
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "city_name", "北京市");
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "vehicle_type", 0);
        AppConfig.vehicleType = 0;
    }

    @Test
    public void sequentialAnswersRightAndWrongOnceAndJumpsFromTheSheet() {
        ExerciseWithModeActivity ex = open(Screens.start(MainActivity.class), R.id.order_exercise_layout);
        assertEquals("1/1100", text(ex, R.id.tv_sheet_top_process));
        assertTrue(question(ex).contains(Q1));

        // Question 1 answers B, so A is a wrong answer: the analysis shows, both options lock and
        // the wrong count becomes 1.
        answer(ex, R.id.cb_a);
        View page = page(ex);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_anaysis_content).getVisibility());
        assertFalse(page.findViewById(R.id.cb_a).isEnabled() || page.findViewById(R.id.cb_b).isEnabled());
        assertCounts(ex, "0", "1");
        ExerciseRecord record = records("sequential", -1).get(0);
        // The record keeps question 1 with state -1 for a wrong answer in chapter 101.
        assertEquals(Arrays.asList(1, -1, 101), Arrays.asList(record.getQuestionid(), record.getState(), record.getChapterid()));
        assertEquals("A", record.getSelectedAnswer());
        // The wrong answer is also saved as a mistake (type 0) in chapter 101.
        assertEquals(Collections.singletonList(1), mistakes(101, 0));

        SlidingUpPanelLayout panel = ex.findViewById(R.id.supl_select);
        // The sheet cells are laid out only once the panel is expanded and 600 ms have passed.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Screens.idleFor(600);
        assertEquals(color(ex, R.color.mode_sheet_item_wrong_color), cellColor(ex, 0));
        // getChildAt(1) is the second laid-out cell, i.e. question 2 while the sheet is scrolled
        // to the top.
        sheet(ex).getChildAt(1).performClick();
        assertEquals("2/1100", text(ex, R.id.tv_sheet_top_process));
        assertTrue(question(ex).contains(Q2));
        // Question 2 answers A, so this is right and the counts become 1 right and 1 wrong.
        answer(ex, R.id.cb_a);
        assertCounts(ex, "1", "1");
        Screens.idleFor(600);
        assertEquals(color(ex, R.color.mode_sheet_item_right_color), cellColor(ex, 1));
        // Across all chapters (-1) the mistakes still hold only question 1; a right answer adds
        // none.
        assertEquals(Collections.singletonList(1), mistakes(-1, 0));

        ex.findViewById(R.id.iv_back).performClick();
        assertTrue(ex.isFinishing());
    }

    @Test
    public void readModeShowsAnswersAndCollectingFindsTheQuestionInMyCollection() {
        MainActivity main = Screens.start(MainActivity.class);
        ExerciseWithModeActivity ex = open(main, R.id.order_exercise_layout);
        // Read mode shows the analysis and locks the options; do mode unlocks them again.
        ex.findViewById(R.id.tv_read_mode).performClick();
        Screens.idle();
        assertTrue(ex.findViewById(R.id.tv_read_mode).isSelected());
        assertEquals(View.VISIBLE, page(ex).findViewById(R.id.tv_anaysis_content).getVisibility());
        assertFalse(page(ex).findViewById(R.id.cb_a).isEnabled());
        ex.findViewById(R.id.tv_do_mode).performClick();
        Screens.idle();
        assertTrue(page(ex).findViewById(R.id.cb_a).isEnabled());

        TextView right = ex.findViewById(R.id.tv_right);
        assertEquals("收藏", right.getText().toString());
        // Collecting flips the title to 取消收藏 and confirms with a toast.
        right.performClick();
        assertEquals("取消收藏", right.getText().toString());
        assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
        ex.onBackPressed();

        // tv_search_subject opens the collection list; row -1 is its 汇总 row, which holds just the
        // collected question.
        ExerciseOfChapterActivity mine = open(main, R.id.tv_search_subject, ExerciseOfChapterActivity.class);
        ExerciseWithModeActivity collected = row(mine, -1);
        assertEquals("1/1", text(collected, R.id.tv_sheet_top_process));
        assertTrue(question(collected).contains(Q1));
        TextView remove = collected.findViewById(R.id.tv_right);
        assertEquals("取消收藏", remove.getText().toString());
        // Un-collecting removes the entry, so no collection (type 1) remains in any chapter.
        remove.performClick();
        assertEquals("收藏", remove.getText().toString());
        assertTrue(mistakes(-1, 1).isEmpty());
    }

    @Test
    public void comingBackShowsEarlierAnswersAndUndoLeavesThemOut() {
        MainActivity main = Screens.start(MainActivity.class);
        // Answering question 1 here means the next visit leaves it out: 1/1099, starting at
        // question 2.
        ExerciseWithModeActivity undo = open(main, R.id.tv_everyday);
        assertEquals("1/1100", text(undo, R.id.tv_sheet_top_process));
        answer(undo, R.id.cb_a);
        undo.onBackPressed();

        undo = open(main, R.id.tv_everyday);
        assertEquals("1/1099", text(undo, R.id.tv_sheet_top_process));
        assertTrue(question(undo).contains(Q2));
        undo.onBackPressed();

        ExerciseWithModeActivity random = open(main, R.id.tv_random);
        // The random practice still holds all 1100 questions but counts the earlier wrong answer.
        assertEquals("1/1100", text(random, R.id.tv_sheet_top_process));
        assertCounts(random, "0", "1");
        random.onBackPressed();

        // The earlier answer is shown as answered: the counts, the sheet, and the page with its
        // wrong choice marked, the analysis shown and the options locked.
        ExerciseWithModeActivity again = open(main, R.id.order_exercise_layout);
        assertCounts(again, "0", "1");
        Screens.idleFor(600);
        assertEquals(color(again, R.color.mode_sheet_item_wrong_color), cellColor(again, 0));
        CheckBox optionA = page(again).findViewById(R.id.cb_a);
        assertEquals(color(again, R.color.mode_option_wrong_text_color), optionA.getCurrentTextColor());
        assertFalse(optionA.isEnabled());
    }

    @Test
    public void chapterMistakesSummaryAndSpecial() {
        MainActivity main = Screens.start(MainActivity.class);
        ExerciseOfChapterActivity chapters = open(main, R.id.tv_chapter, ExerciseOfChapterActivity.class);
        ExerciseWithModeActivity chapter = row(chapters, 1);
        // The second chapter row holds 363 questions.
        assertEquals("1/363", text(chapter, R.id.tv_sheet_top_process));
        assertTrue(question(chapter).contains("路口信号灯亮绿灯"));
        answer(chapter, R.id.cb_b);
        chapter.onBackPressed();
        // The B answer is wrong and is saved as a mistake with question id 375 in chapter 102.
        assertEquals(Collections.singletonList(375), mistakes(102, 0));

        ExerciseOfChapterActivity wrong = open(main, R.id.tv_wrong, ExerciseOfChapterActivity.class);
        // The 汇总 row of the mistake list shows just that question, counted as wrong.
        ExerciseWithModeActivity all = row(wrong, -1);
        assertEquals("1/1", text(all, R.id.tv_sheet_top_process));
        assertTrue(question(all).contains("路口信号灯亮绿灯"));
        assertCounts(all, "0", "1");
        all.onBackPressed();

        ExerciseOfSpecialActivity specials = open(main, R.id.tv_special, ExerciseOfSpecialActivity.class);
        ((RecyclerView) specials.findViewById(R.id.rv_knowledge)).getChildAt(2).performClick();
        assertEquals(1003, shadowOf(specials).peekNextStartedActivity().getIntExtra("special_type", 0));
        ExerciseWithModeActivity special = Screens.follow(specials, ExerciseWithModeActivity.class);
        assertEquals("1/161", text(special, R.id.tv_sheet_top_process));
        assertTrue(question(special).contains(Q1));
    }

    @Test
    public void noCollectionInTheChapterClosesTheScreen() {
        // Chapter 101 has no collected questions, so the screen toasts and closes itself.
        ExerciseWithModeActivity none = start("collection", 101, -1);
        assertEquals("没有试题哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void event1001MovesAQuestionBetweenTheCounts() {
        // States are 1 for right, -1 for wrong and 0 for undone; the old state's count goes down
        // and the new state's goes up.
        ExerciseWithModeActivity ex = start("sequential", -1, -1);
        post(1, 0);
        assertCounts(ex, "0", "0"); // no count goes below zero
        post(0, 1);
        post(0, -1);
        post(0, -1);
        // After +1 right and +2 wrong the counts are 1 and 2; each later post moves one question
        // from one count to another.
        assertCounts(ex, "1", "2");
        post(-1, 1);
        assertCounts(ex, "2", "1");
        post(1, 0);
        assertCounts(ex, "1", "1");
        post(1, -1);
        assertCounts(ex, "0", "2");
    }

    private static ExerciseWithModeActivity open(Activity from, int id) {
        return open(from, id, ExerciseWithModeActivity.class);
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return Screens.follow(from, cls);
    }

    /** Taps a row of a chapter list (a negative index counts from the end: -1 is 汇总). */
    private static ExerciseWithModeActivity row(Activity list, int index) {
        RecyclerView rows = list.findViewById(R.id.rv_chapter);
        // A negative index counts from the end: -1 on a list of n rows gives n - 1.
        int position = index < 0 ? rows.getAdapter().getItemCount() + index : index;
        // RecyclerView binds only rows on screen, so the row is scrolled in and laid out before
        // its holder is looked up.
        rows.scrollToPosition(position);
        Screens.idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Screens.follow(list, ExerciseWithModeActivity.class);
    }

    private static ExerciseWithModeActivity start(String type, int chapter, int special) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseWithModeActivity.class);
        intent.putExtra("exercise_type", type);
        // -1 stands for no chapter or no special type, as the callers pass it.
        intent.putExtra("chapter_type", chapter);
        intent.putExtra("special_type", special);
        return Screens.start(ExerciseWithModeActivity.class, intent);
    }

    /** The page on screen, once the pager has finished scrolling to it. */
    private static View page(Activity ex) {
        ViewPager pager = ex.findViewById(R.id.vp_exercise);
        // Waits up to 50 × 20 ms, calling computeScroll to advance the scroller, until the scroll
        // equals the current item times the page width.
        for (int i = 0; i < 50 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); i++) {
            Screens.idleFor(20);
            pager.computeScroll();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Once settled, the page in view is the child whose left edge equals the pager's
            // scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static String question(Activity ex) {
        return ((TextView) page(ex).findViewById(R.id.tv_question)).getText().toString();
    }

    /** A tap on an option, as a user can only make it while the option is enabled. */
    private static void answer(Activity ex, int option) {
        CheckBox box = page(ex).findViewById(option);
        // performClick fires even on a disabled view, so the assertion keeps the test from tapping
        // what a user could not.
        assertTrue(box.isEnabled());
        box.performClick();
        Screens.idle();
    }

    private static RecyclerView sheet(Activity ex) {
        return ex.findViewById(R.id.rv_question_sheet);
    }

    private static int cellColor(Activity ex, int index) {
        // getChildAt counts laid-out cells, which match adapter positions only while the sheet is
        // at the top.
        return ((TextView) sheet(ex).getChildAt(index).findViewById(R.id.tv_question_item)).getCurrentTextColor();
    }

    private static int color(Activity ex, int id) {
        return ex.getResources().getColor(id);
    }

    private static String text(Activity ex, int id) {
        return ((TextView) ex.findViewById(id)).getText().toString();
    }

    private static void assertCounts(Activity ex, String right, String wrong) {
        // Both counts are joined into one string so a failure shows them together.
        assertEquals(right + "/" + wrong, text(ex, R.id.tv_sheet_top_right) + "/" + text(ex, R.id.tv_sheet_top_wrong));
    }

    private static void post(int oldState, int newState) {
        AnswerStates states = new AnswerStates();
        states.setOldState(oldState);
        states.setNewState(newState);
        RxBus.getInstance().post(Event.withData(1001, states));
        // Idling lets work queued on the main looper by the event run before the counts are read.
        Screens.idle();
    }

    private static List<ExerciseRecord> records(String type, int chapter) {
        // The fixed 0 and 1 match the small car (vehicle 0) stored before each test.
        return ExamDatabase.getInstance().getExerciseRecords(0, 1, type, chapter);
    }

    private static List<Integer> mistakes(int chapter, int mc) {
        return ExamDatabase.getInstance().getMistakeQuestionIds(0, 1, chapter, mc);
    }
}
