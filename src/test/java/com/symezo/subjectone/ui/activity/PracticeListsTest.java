/*
 * Robolectric tests of the chapter, special, mistake and collection lists and of the practice
 * statistics, reusing ExamFlowTest's helpers to store choices, follow screens and read dialogs.
 * Entries are written straight into ExamDatabase before the screens read them. rows() scrolls each
 * row into view and joins its texts, and open() taps a row and reports either the practice it
 * starts, as "type/id", or the toast it shows instead. The checks cover counts per city and
 * vehicle, and clearing through the confirm dialog, where btn_second clears and btn_first cancels.
 */
package com.symezo.subjectone.ui.activity;

import static com.symezo.subjectone.ui.activity.ExamFlowTest.dialog;
import static com.symezo.subjectone.ui.activity.ExamFlowTest.dialogText;
import static com.symezo.subjectone.ui.activity.ExamFlowTest.field;
import static com.symezo.subjectone.ui.activity.ExamFlowTest.main;
import static com.symezo.subjectone.ui.activity.ExamFlowTest.tap;
import static com.symezo.subjectone.ui.activity.ExamFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symezo.subjectone.R;
import com.symezo.subjectone.Screens;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.database.entity.MistakeCollection;
import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Chapter, special, mistake and collection lists and the practice statistics. */
@RunWith(RobolectricTestRunner.class)
public class PracticeListsTest {

    /** Each row's texts joined, e.g. "第一章 道路交通安全法律、法规和规章 374题". */
    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Screens.texts gives the row's texts, joined here with single spaces.
            rows.add(String.join(" ", Screens.texts(row(list, i))));
        }
        return rows;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row; returns "type/id" of the practice it opens, or the toast it shows. */
    private static String open(Activity activity, int listId, int position) {
        row((RecyclerView) activity.findViewById(listId), position).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        assertEquals(ExerciseWithModeActivity.class.getName(), next.getComponent().getClassName());
        String type = next.getStringExtra("exercise_type");
        // Special practices carry special_type and all others chapter_type, e.g. "chapter/101".
        return type + "/" + next.getIntExtra(type.equals("special") ? "special_type" : "chapter_type", 0);
    }

    private static void mistake(int questionId, int chapter, int mc) {
        MistakeCollection entry = new MistakeCollection();
        entry.setQuestionid(questionId);
        entry.setCartype(0);
        entry.setSubject(1);
        entry.setChapterid(chapter);
        // Type 0 is a mistake and type 1 a collection, as the two lists below show.
        entry.setCollectType(mc);
        ExamDatabase.getInstance().saveMistake(entry);
    }

    @Test
    public void chapterListPerCityOpensTheChapter() {
        ExerciseOfChapterActivity beijing = tap(main("北京市", 0), R.id.tv_chapter, ExerciseOfChapterActivity.class);
        List<String> rows = rows(beijing, R.id.rv_chapter);
        // Beijing has four chapters, Shanghai two more (105 and 106), and the truck a fifth
        // chapter of its own.
        assertEquals(4, rows.size());
        assertEquals("第一章 道路交通安全法律、法规和规章 374题", rows.get(0));
        assertEquals("第四章 机动车驾驶操作相关基础知识 121题", rows.get(3));
        assertEquals("chapter/101", open(beijing, R.id.rv_chapter, 0));

        ExerciseOfChapterActivity shanghai = tap(main("上海市", 0), R.id.tv_chapter, ExerciseOfChapterActivity.class);
        rows = rows(shanghai, R.id.rv_chapter);
        assertEquals(6, rows.size());
        assertEquals("第五章 上海地区题库 8题", rows.get(4));
        assertEquals("第六章 上海“快处易赔”专题 8题", rows.get(5));
        assertEquals("chapter/106", open(shanghai, R.id.rv_chapter, 5));

        ExerciseOfChapterActivity truck = tap(main("北京市", 1), R.id.tv_chapter, ExerciseOfChapterActivity.class);
        assertEquals("第五章 货车专题 17题", rows(truck, R.id.rv_chapter).get(4));
    }

    @Test
    public void specialListShowsTheTypesWithCountsAndOpensOne() {
        ExerciseOfSpecialActivity special = tap(main("北京市", 0), R.id.tv_special, ExerciseOfSpecialActivity.class);
        List<String> rows = rows(special, R.id.rv_knowledge);
        // Rows 12 and 13 split the 1100 questions 440 + 660, rows 14 and 15 split them 1092 + 8.
        assertEquals(15, rows.size());
        assertEquals("1 时间题 468 题", rows.get(0));
        // By type and by image the four last types split the same 1100 questions.
        assertEquals("12 判断题 440 题", rows.get(11));
        assertEquals("13 单选题 660 题", rows.get(12));
        assertEquals("14 文字题 1092 题", rows.get(13));
        assertEquals("15 图片题 8 题", rows.get(14));
        // Position 12 is the 13th row, 单选题, which opens special type 1016.
        assertEquals("special/1016", open(special, R.id.rv_knowledge, 12));
    }

    @Test
    public void mistakesAndCollectionsCountPerChapterOpenAndClear() {
        // Four mistakes in chapters 101, 101, 103 and 105, and one collection in chapter 102.
        mistake(1, 101, 0);
        mistake(2, 101, 0);
        mistake(3, 103, 0);
        mistake(200, 105, 0);
        mistake(4, 102, 1);
        MainActivity main = main("北京市", 0);
        ExerciseOfChapterActivity mistakes = tap(main, R.id.tv_wrong, ExerciseOfChapterActivity.class);
        assertEquals("我的错题", text(mistakes, R.id.tv_title));
        List<String> rows = rows(mistakes, R.id.rv_chapter);
        assertEquals("第一章 道路交通安全法律、法规和规章 2题", rows.get(0));
        assertEquals("第三章 安全行车、文明驾驶基础知识 1题", rows.get(2));
        // Shanghai's chapter 105 is not a row here and not in the 汇总 either.
        assertEquals("汇总 汇总 全部试题 3题", rows.get(4));
        // Row 1 is chapter 102, which has no mistake, so it only toasts.
        assertEquals("没有试题哦~", open(mistakes, R.id.rv_chapter, 1));
        assertEquals("mistake/101", open(mistakes, R.id.rv_chapter, 0));
        // Row 4, after the four chapters, is 汇总 and opens all chapters as -1.
        assertEquals("mistake/-1", open(mistakes, R.id.rv_chapter, 4));

        mistakes.findViewById(R.id.iv_right).performClick();
        assertEquals("您是否要全部清除？", dialogText());
        dialog().findViewById(R.id.btn_second).performClick();
        assertEquals("已清空错题", ShadowToast.getTextOfLatestToast());
        assertEquals("汇总 汇总 全部试题 0题", rows(mistakes, R.id.rv_chapter).get(4));
        // Clearing also removed the chapter 105 mistake that was never listed.
        assertEquals(0, ExamDatabase.getInstance().countMistakes(0, 1, 105, 0, -1));

        ExerciseOfChapterActivity collections = tap(main, R.id.tv_search_subject, ExerciseOfChapterActivity.class);
        assertEquals("我的收藏", text(collections, R.id.tv_title));
        assertEquals("第二章 交通信号 1题", rows(collections, R.id.rv_chapter).get(1));
        assertEquals("collection/102", open(collections, R.id.rv_chapter, 1));
        // btn_first cancels the clear, so the one collection is still counted.
        collections.findViewById(R.id.iv_right).performClick();
        dialog().findViewById(R.id.btn_first).performClick();
        assertEquals(1, ExamDatabase.getInstance().countMistakes(0, 1, -1, 1, -1));
        collections.findViewById(R.id.iv_right).performClick();
        dialog().findViewById(R.id.btn_second).performClick();
        assertEquals("已清空收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ExamDatabase.getInstance().countMistakes(0, 1, -1, 1, -1));
    }

    @Test
    public void statisticsPieRatesAndClear() throws Exception {
        // Each entry is {question id, chapter, state}, with 1 for right and -1 for wrong.
        int[][] answers = {{1, 101, 1}, {2, 101, 1}, {3, 102, 1}, {4, 103, -1}, {200, 105, -1}};
        for (int[] answer : answers) {
            ExerciseRecord record = new ExerciseRecord();
            record.setId((long) answer[0]);
            record.setQuestionid(answer[0]);
            record.setCartype(0);
            record.setSubject(1);
            record.setChapterid(answer[1]);
            record.setState(answer[2]);
            ExamDatabase.getInstance().insertExerciseRecord(record);
        }
        ExerciseOfStatisticsActivity statistics = tap(main("北京市", 0), R.id.tv_static,
                ExerciseOfStatisticsActivity.class);
        // 4 of the 1100 Beijing questions done (Shanghai's chapter 105 left out), 3 right, 1 wrong.
        assertEquals("75", text(statistics, R.id.tv_right_rate));
        assertEquals("25", text(statistics, R.id.tv_wrong_rate));
        // The done rate is 4 / 1100 × 100 ≈ 0.36, shown as 0.4; 1100 − 4 = 1096 are undone.
        assertEquals("0.4", text(statistics, R.id.tv_do_rate));
        assertEquals("[答错:1题, 未做:1096题, 答对:3题]", slices(statistics));

        statistics.findViewById(R.id.iv_right).performClick();
        assertEquals("您是否要清除练习记录？", dialogText());
        dialog().findViewById(R.id.btn_second).performClick();
        // After the clear every rate reads 0, all 1100 questions are undone and no screen has been
        // started.
        for (int id : new int[]{R.id.tv_right_rate, R.id.tv_wrong_rate, R.id.tv_do_rate}) {
            assertEquals("0", text(statistics, id));
        }
        assertEquals("[答错:0题, 未做:1100题, 答对:0题]", slices(statistics));
        assertEquals(0, ExamDatabase.getInstance().countExerciseRecords(0, 1));
        assertNull(shadowOf(statistics).getNextStartedActivity());
    }

    private static String slices(Activity statistics) throws Exception {
        List<String> labels = new ArrayList<>();
        // The pie slices are read from the chart's private config and its data list, one label per
        // slice.
        Object config = field(statistics.findViewById(R.id.apv_statistics), "config");
        for (Object slice : (List<?>) field(config, "data")) {
            labels.add(((SimplePieInfo) slice).getDesc());
        }
        return labels.toString();
    }
}
