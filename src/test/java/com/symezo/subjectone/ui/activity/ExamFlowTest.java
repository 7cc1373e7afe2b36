/*
 * Robolectric tests that drive the mock exam from the main screen through preparation, the timed
 * exam, the report, the paper and mistake reviews, and the exam history. The static helpers store
 * the user's choices and start MainActivity, tap views and hand over to Screens.follow for the
 * next activity, read texts and the latest showing dialog, read private fields by reflection, and
 * find and answer the pager's shown page. exam() chains the main screen, preparation and one start
 * button, and handIn() confirms the hand-in dialog. PracticeListsTest imports several of these
 * helpers statically, so their signatures are shared between the two classes.
 */
package com.symezo.subjectone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.Screens;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.DateUtils;
import com.symezo.subjectone.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The mock exam from the main screen: preparation, the timed exam, report, reviews, history. */
@RunWith(RobolectricTestRunner.class)
public class ExamFlowTest {

    /** The main screen of a user who has chosen privacy, city and vehicle type before. */
    static MainActivity main(String city, int vehicle) {
        // The choices are written before Screens.start so the main screen finds them at launch;
        // the static AppConfig field is set to the same vehicle, so code reading either place sees
        // one value.
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putBoolean(app, "privacy_allow", true);
        PreferenceUtils.put(app, "city_name", city);
        PreferenceUtils.putInt(app, "vehicle_type", vehicle);
        AppConfig.vehicleType = vehicle;
        return Screens.start(MainActivity.class);
    }

    /**
     * Fails with a NullPointerException if the id is not in the current layout; the next activity
     * is whatever the click started, checked against the given class by Screens.follow.
     */
    static <T extends Activity> T tap(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        return Screens.follow(from, next);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // Asserting isShowing makes a dismissed dialog fail here instead of being read as if it
        // were still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass is not found; setAccessible opens private fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The question page the pager shows. */
    static View page(ViewPager pager) throws Exception {
        // ViewPager keeps neighbouring pages as children too, so the shown page is the child whose
        // layout position equals the current item, not simply the first child.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The position of a page lives in a non-public LayoutParams field, which is read by
            // reflection.
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            if (position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Taps the right option, or a wrong one, on the shown page; returns the option tapped. */
    static CheckBox answer(Activity activity, boolean right) throws Exception {
        View page = page((ViewPager) activity.findViewById(R.id.vp_exam));
        String answer = ((TextView) page.findViewById(R.id.tv_answer)).getText().toString();
        // The right option is the first letter of the answer text minus 'A', e.g. "C" gives index
        // 2; for a wrong pick an answer of "A" gives B (1) and any other answer gives A (0).
        int index = right ? answer.charAt(0) - 'A' : answer.equals("A") ? 1 : 0;
        CheckBox option = page.findViewById(new int[]{R.id.cb_a, R.id.cb_b, R.id.cb_c, R.id.cb_d}[index]);
        option.performClick();
        // Gives the screen 800 ms of scheduled work, after which it has moved on, as the 4/100
        // progress after three answers shows.
        Screens.idleFor(800);
        return option;
    }

    static ExamWithModeActivity exam(int vehicle, int button) {
        // The city is always 北京市 here; button is btn_mock_exam or btn_undo_exam.
        ExamOfPreparationActivity prep = tap(main("北京市", vehicle), R.id.mock_test_layout,
                ExamOfPreparationActivity.class);
        return tap(prep, button, ExamWithModeActivity.class);
    }

    /**
     * content is the expected confirm text; btn_second is the button that goes on to the report,
     * btn_first the one that stays in the exam.
     */
    static ExamOfReportActivity handIn(ExamWithModeActivity exam, String content) {
        exam.findViewById(R.id.tv_right).performClick();
        assertEquals(content, dialogText());
        dialog().findViewById(R.id.btn_second).performClick();
        return Screens.follow(exam, ExamOfReportActivity.class);
    }

    static int color(int id) {
        // Resolves a colour resource to the int that getCurrentTextColor returns, so both sides
        // compare equal.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void preparationPerVehicleStartsTheTimedExamFromBothButtons() {
        // Indexed by vehicle type 0 to 3, in the same order as the preference value.
        String[] names = {"小车", "货车", "客车", "摩托车"};
        int[] images = {R.drawable.ic_car_main, R.drawable.ic_truck_main, R.drawable.ic_bus_main,
                R.drawable.ic_motor_main};
        for (int vehicle = 0; vehicle < 4; vehicle++) {
            ExamOfPreparationActivity prep = tap(main("北京市", vehicle), R.id.mock_test_layout,
                    ExamOfPreparationActivity.class);
            assertEquals(names[vehicle], text(prep, R.id.tv_car_type_content));
            // Vehicle 3, the motorcycle, has 50 questions and 30 minutes; every other vehicle has
            // 100 and 45.
            assertEquals(vehicle == 3 ? "50题" : "100题", text(prep, R.id.tv_exam_num_content));
            assertEquals(vehicle == 3 ? "30分钟" : "45分钟", text(prep, R.id.tv_exam_time_content));
            ImageView image = prep.findViewById(R.id.iv_car_type);
            assertEquals(images[vehicle], shadowOf(image.getDrawable()).getCreatedFromResId());

            // Odd vehicles (1 and 3) start from the undo button and even ones from the mock
            // button, so both buttons are covered by the four runs.
            boolean undo = vehicle % 2 == 1;
            prep.findViewById(undo ? R.id.btn_undo_exam : R.id.btn_mock_exam).performClick();
            // peekNextStartedActivity leaves the intent queued, so Screens.follow on the next line
            // still finds it.
            assertEquals(undo, shadowOf(prep).peekNextStartedActivity().getBooleanExtra("is_undo_mode", false));
            ExamWithModeActivity exam = Screens.follow(prep, ExamWithModeActivity.class);
            assertTrue(prep.isFinishing());
            assertEquals(vehicle == 3 ? "1/50" : "1/100", text(exam, R.id.tv_sheet_top_process));
            // The clock counts down and starts below the full time, e.g. 44:xx for a 45-minute
            // exam.
            assertTrue(text(exam, R.id.tv_exam_time).startsWith(vehicle == 3 ? "29:" : "44:"));
        }
    }

    @Test
    public void answerSheetPauseAndHandInGiveTheReport() throws Exception {
        ExamWithModeActivity exam = exam(0, R.id.btn_mock_exam);
        // With nothing answered, handing in only shows a toast and opens no dialog.
        exam.findViewById(R.id.tv_right).performClick();
        assertEquals("您还没有做题哦~", ShadowToast.getTextOfLatestToast());
        // Asked for from a worker thread, the toast shows and the worker goes on.
        Thread worker = new Thread(() -> CommonToast.getInstance().showToast(exam, "来自后台"));
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        // The toast appears only once the main looper runs, so the worker's request is posted
        // there and not shown on the worker itself.
        Screens.idle();
        assertEquals("来自后台", ShadowToast.getTextOfLatestToast());

        // Right, wrong, right: two right and one wrong, and the progress moves past the three
        // answered questions to 4/100.
        answer(exam, true);
        answer(exam, false);
        answer(exam, true);
        assertEquals("2", text(exam, R.id.tv_sheet_top_right));
        assertEquals("1", text(exam, R.id.tv_sheet_top_wrong));
        assertEquals("4/100", text(exam, R.id.tv_sheet_top_process));

        // The sheet: right green, wrong red, undone plain; a tap on a cell jumps there.
        RecyclerView sheet = exam.findViewById(R.id.rv_question_sheet);
        // Cells 0 and 2 were answered right, cell 1 wrong and cell 3 not at all, in the same order
        // as the three answers above.
        int[] colors = {R.color.mode_sheet_item_right_color, R.color.mode_sheet_item_wrong_color,
                R.color.mode_sheet_item_right_color, R.color.mode_sheet_item_default_text_color};
        int[] backgrounds = {R.drawable.bg_sheet_item_right, R.drawable.bg_sheet_item_wrong,
                R.drawable.bg_sheet_item_right, R.drawable.bg_sheet_item_undo_select};
        for (int i = 0; i < colors.length; i++) {
            TextView cell = sheet.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_question_item);
            assertEquals(color(colors[i]), cell.getCurrentTextColor());
            assertEquals(backgrounds[i], shadowOf(cell.getBackground()).getCreatedFromResId());
        }
        // Position 9 is the tenth question, so after 600 ms of scrolling the progress reads
        // 10/100.
        sheet.findViewHolderForAdapterPosition(9).itemView.performClick();
        Screens.idleFor(600);
        assertEquals("10/100", text(exam, R.id.tv_sheet_top_process));

        // The clock pauses with its dialog and stands still until 继续考试.
        exam.findViewById(R.id.tv_exam_time).performClick();
        // 97 is 100 questions minus the three answered.
        assertEquals("考试已暂停，您还有97道题未作答，休息一下再继续吧~", dialogText());
        Screens.idle();
        String paused = text(exam, R.id.tv_exam_time);
        // Over a second of wall-clock time passes; an unchanged clock text proves the countdown is
        // held.
        Thread.sleep(1100);
        Screens.idle();
        assertEquals(paused, text(exam, R.id.tv_exam_time));
        dialog().findViewById(R.id.btn_first).performClick();
        // Polls for up to 60 × 50 ms, three seconds, until the resumed clock shows a new value.
        for (int i = 0; i < 60 && paused.equals(text(exam, R.id.tv_exam_time)); i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        assertNotEquals(paused, text(exam, R.id.tv_exam_time));

        ExamOfReportActivity report = handIn(exam, "您还有97道题未作答，确定要交卷吗？");
        // Two right answers at one point each for the car give 2分, far below a pass.
        assertEquals("2分", text(report, R.id.tv_exam_score));
        assertEquals("不合格", text(report, R.id.tv_exam_result));
        assertEquals("很遗憾未通过考试", text(report, R.id.tv_exam_report_title));
        assertEquals("小车", text(report, R.id.tv_user_cartype));
        // Only a few seconds pass in the test, so the minutes are 0 and the seconds vary.
        assertTrue(text(report, R.id.tv_exam_duration).matches("0分\\d+秒"));
        assertEquals(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"),
                text(report, R.id.tv_exam_date));
    }

    /** Exam answers and mistakes are saved with the subject the review and the lists read. */
    @SuppressWarnings("unchecked")
    @Test
    public void paperReviewMarksAnswersTogglesCollectionAndReExams() throws Exception {
        // Vehicle 1 is the truck paper; one right and one wrong answer leave 98 unanswered.
        ExamWithModeActivity exam = exam(1, R.id.btn_mock_exam);
        answer(exam, true);
        CheckBox wrongPick = answer(exam, false);
        ExamOfReportActivity report = handIn(exam, "您还有98道题未作答，确定要交卷吗？");

        ExamOfCheckActivity paper = tap(report, R.id.tv_check_paper, ExamOfCheckActivity.class);
        assertEquals("查看试卷", text(paper, R.id.tv_title));
        // The review opens on the first question; the 99 wrong are the one wrong answer plus the
        // 98 unanswered.
        assertEquals("1/100", text(paper, R.id.tv_sheet_top_process));
        assertEquals("1", text(paper, R.id.tv_sheet_top_right));
        assertEquals("99", text(paper, R.id.tv_sheet_top_wrong));
        // Collecting and un-collecting a shared car question of the truck paper.
        List<ExamQuestions> questions = (List<ExamQuestions>) field(paper, "questions");
        int shared = 0;
        while (questions.get(shared).getCartype() != 0) {
            shared++;
        }
        RecyclerView sheet = paper.findViewById(R.id.rv_question_sheet);
        // A sheet cell jumps the review to that question before it is collected.
        sheet.findViewHolderForAdapterPosition(shared).itemView.performClick();
        for (String title : new String[]{"取消收藏", "收藏"}) {
            // The first tap collects and sets the title to 取消收藏 with one entry counted; the second
            // tap undoes both.
            paper.findViewById(R.id.tv_right).performClick();
            assertEquals(title, text(paper, R.id.tv_right));
            // The query passes 1 first where the car lists pass 0, so the entry counts under the
            // truck paper even though the question's cartype is 0.
            assertEquals(title.equals("取消收藏") ? 1 : 0,
                    ExamDatabase.getInstance().countMistakes(1, 1, -1, 1, -1));
        }

        ExamOfCheckActivity wrong = tap(report, R.id.tv_check_wrong, ExamOfCheckActivity.class);
        assertEquals("查看错题", text(wrong, R.id.tv_title));
        // Only the one answered wrong question is listed; unanswered ones are left out of the
        // mistake review.
        assertEquals("1/1", text(wrong, R.id.tv_sheet_top_process));
        View page = page((ViewPager) wrong.findViewById(R.id.vp_exam));
        // The option with the id of the wrong pick is marked in the wrong-answer text colour on
        // the review page.
        CheckBox marked = page.findViewById(wrongPick.getId());
        assertEquals(color(R.color.mode_option_wrong_text_color), marked.getCurrentTextColor());
        assertEquals(1, ExamDatabase.getInstance().countMistakes(1, 1, -1, 0, -1));

        // Re-examining finishes the report and opens a fresh exam with no right answers.
        ExamWithModeActivity again = tap(report, R.id.tv_re_exam, ExamWithModeActivity.class);
        assertTrue(report.isFinishing());
        assertEquals("0", text(again, R.id.tv_sheet_top_right));
    }

    @Test
    public void scorePerVehicleAndTheFailDialogPastTheLimit() throws Exception {
        // Car: one point a question, the dialog on the 11th wrong answer.
        ExamWithModeActivity car = exam(0, R.id.btn_mock_exam);
        answer(car, true);
        // With 100 one-point questions, ten wrong still allow 90; the 11th wrong caps the score at
        // 89, the first score that cannot pass, as the history test's 89 不合格 and 90 合格 show.
        for (int i = 0; i < 10; i++) {
            answer(car, false);
        }
        // Either no dialog has been created yet or the last one is already closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        answer(car, false);
        assertEquals("您已答错11道题，当前得分1分，本次考试已不能合格，是否继续答题？", dialogText());
        // btn_first continues the exam; a further wrong answer does not show the dialog again.
        dialog().findViewById(R.id.btn_first).performClick();
        answer(car, false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Motorcycle: two points a question, the dialog on the 6th; 立即交卷 hands in.
        ExamWithModeActivity motor = exam(3, R.id.btn_mock_exam);
        // With 50 two-point questions, six wrong cap the score at 88, under the 90 that passes.
        answer(motor, true);
        for (int i = 0; i < 6; i++) {
            answer(motor, false);
        }
        assertEquals("您已答错6道题，当前得分2分，本次考试已不能合格，是否继续答题？", dialogText());
        // btn_second hands in at once: one right answer × 2 points gives 2分.
        dialog().findViewById(R.id.btn_second).performClick();
        ExamOfReportActivity report = Screens.follow(motor, ExamOfReportActivity.class);
        assertEquals("2分", text(report, R.id.tv_exam_score));
        assertEquals("摩托车", text(report, R.id.tv_user_cartype));
    }

    /** Leaving the exam: a paused clock stays paused on return, and a rebuilt screen keeps its answers. */
    @Test
    public void pausedClockAndAnswersOutlastLeavingTheScreen() throws Exception {
        // Only stores the choices; the exam itself is built directly with a controller.
        main("北京市", 0);
        // controller.get() is called anew each time because recreate() replaces the activity
        // instance.
        ActivityController<ExamWithModeActivity> controller = Robolectric.buildActivity(ExamWithModeActivity.class).setup();
        answer(controller.get(), true);
        answer(controller.get(), false);
        controller.get().findViewById(R.id.tv_exam_time).performClick();
        Screens.idle();
        String paused = text(controller.get(), R.id.tv_exam_time);
        // A full trip to the background and back; the clock text and the pause dialog must both
        // survive it.
        controller.pause().stop().restart().start().resume();
        Thread.sleep(1100);
        Screens.idle();
        assertEquals(paused, text(controller.get(), R.id.tv_exam_time));
        assertTrue(dialogText().startsWith("考试已暂停"));

        // recreate() destroys and rebuilds the activity; the one right and one wrong answer still
        // show afterwards.
        controller.recreate();
        Screens.idle();
        assertEquals("1", text(controller.get(), R.id.tv_sheet_top_right));
        assertEquals("1", text(controller.get(), R.id.tv_sheet_top_wrong));
    }

    /** The exam as Android brings it back with one second left: it hands itself in at 00:00. */
    @Test
    public void theClockHandsInAtZero() throws Exception {
        main("北京市", 3);
        Bundle saved = new Bundle();
        // Passed to setup as the saved instance state, so the exam starts with one second
        // remaining.
        saved.putInt("time_remaining", 1);
        ExamWithModeActivity exam = Robolectric.buildActivity(ExamWithModeActivity.class).setup(saved).get();
        // Polls for up to 100 × 10 ms until the hand-in has started the report.
        for (int i = 0; i < 100 && shadowOf(exam).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertEquals("00:00", text(exam, R.id.tv_exam_time));
        assertTrue(exam.isFinishing());
        ExamOfReportActivity report = Screens.follow(exam, ExamOfReportActivity.class);
        // With nothing remaining the whole 30 minutes of the motorcycle exam count as the
        // duration.
        assertEquals("30分0秒", text(report, R.id.tv_exam_duration));
        assertEquals("0分", text(report, R.id.tv_exam_score));
    }

    @Test
    public void historyHeaderRowsReportsAndClear() throws Exception {
        MainActivity main = main("北京市", 0);
        // Three car results scoring 90, 89 and 100, and one motorcycle result of 40 that the car
        // history must leave out.
        int[] scores = {90, 89, 100};
        for (int i = 0; i < 4; i++) {
            ExamResult result = new ExamResult();
            result.setCartype(i < 3 ? 0 : 3);
            result.setSubject(1);
            result.setScore(i < 3 ? scores[i] : 40);
            // 125 seconds, shown as 2分5秒 in every row.
            result.setDuration(125);
            // Dates one minute apart, so the last inserted result is the newest.
            result.setExamDate(1700000000000L + i * 60000L);
            result.setQuestionIds("1;2");
            ExamDatabase.getInstance().insertExamResult(result);
        }
        ExamOfHistoryActivity history = tap(main, R.id.tv_exam_record, ExamOfHistoryActivity.class);
        // Car results only: three exams, two passes (90 and 100) and one fail (89).
        assertEquals("3", text(history, R.id.tv_exam_count));
        assertEquals("2", text(history, R.id.tv_exam_pass_count));
        assertEquals("1", text(history, R.id.tv_exam_unpass_count));
        // The average (90 + 89 + 100) / 3 is exactly 93, compared as a Float read from the
        // widget's private field.
        assertEquals(93f, field(history.findViewById(R.id.wp_average_score), "value"));

        RecyclerView list = history.findViewById(R.id.rv_exam_history);
        // Four items: a header at position 0 and the three car rows; tapping the header opens
        // nothing.
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(history).peekNextStartedActivity());
        // Rows run newest first: 100, then 89, then 90.
        String[][] rows = {{"100", "合格"}, {"89", "不合格"}, {"90", "合格"}};
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i + 1).itemView;
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_score)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_exam_result)).getText().toString());
            assertEquals("2分5秒", ((TextView) row.findViewById(R.id.tv_exam_duration)).getText().toString());
            row.performClick();
            ExamOfReportActivity report = Screens.follow(history, ExamOfReportActivity.class);
            assertEquals(rows[i][0] + "分", text(report, R.id.tv_exam_score));
            assertEquals(rows[i][1], text(report, R.id.tv_exam_result));
            assertEquals(rows[i][1].equals("合格") ? "恭喜您通过考试" : "很遗憾未通过考试",
                    text(report, R.id.tv_exam_report_title));
        }

        // Confirming the clear leaves only the header in the list and a count of 0.
        history.findViewById(R.id.iv_right).performClick();
        assertEquals("您是否要全部清除？", dialogText());
        dialog().findViewById(R.id.btn_second).performClick();
        Screens.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0", text(history, R.id.tv_exam_count));
        // Only the car results are removed; the motorcycle result of 40 is still stored.
        assertEquals(0, ExamDatabase.getInstance().getRecentExamResults(0, 1).size());
        assertEquals(1, ExamDatabase.getInstance().getRecentExamResults(3, 1).size());
    }
}
