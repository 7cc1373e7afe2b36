/*
 * Shows a list of chapters, each with its question count, in one of three modes taken from the
 * "exercise_type" intent extra: "mistake", "collection" or, by default, "chapter". initData picks
 * the mode and the title, and loadChapters fills chapterList from ExamDatabase. The same list
 * object is then handed to ChapterListAdapter. Tapping a chapter that has questions opens
 * ExerciseWithModeActivity. In the mistake and collection modes a title-bar icon clears all stored
 * entries after confirmation, and onResume reloads the counts.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.entity.ChapterInfo;
import com.symezo.subjectone.ui.adapter.ChapterListAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;
import com.symezo.subjectone.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ExerciseOfChapterActivity extends BaseActivity {

  private CommonTitleBar titleBar;
  private RecyclerView recyclerView;

  private List<ChapterInfo> chapterList;
  private ChapterListAdapter adapter;

  private String exerciseType;

  private CommonDialog dialog;

  @Override protected void initView() {
    setContentView(R.layout.activity_chapter);
  }

  @Override protected void initWidgets() {
    titleBar = findViewById(R.id.ctb_chapter);
    recyclerView = findViewById(R.id.rv_chapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  @Override protected void initListener() {
    titleBar.setRightIvClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The clear icon is set only in the mistake and collection modes, and this check also
        // makes a click in chapter mode do nothing.
        if ("mistake".equals(exerciseType)
            || "collection".equals(exerciseType)) {
          dialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
              "您是否要全部清除？", new String[] {
              context.getString(R.string.dialog_common_cancel),
              context.getString(R.string.dialog_common_ok)
          }, new View.OnClickListener[] {
              new View.OnClickListener() {
                @Override public void onClick(View v) {
                  dialog.dismiss();
                }
              }, new View.OnClickListener() {
            @Override public void onClick(View v) {
              if ("mistake".equals(exerciseType)) {
                // The fourth argument is 0 here and 1 in the collection branch, the same values
                // countMistakes receives for these modes in loadChapters.
                ExamDatabase.getInstance().deleteMistakes(AppConfig.vehicleType,
                    AppConfig.subjectIndex, -1, 0);
                CommonToast.getInstance().showToast(context, context.getString(R.string.exercise_clear_mistake_toast));
              } else if ("collection".equals(exerciseType)) {
                ExamDatabase.getInstance().deleteMistakes(AppConfig.vehicleType,
                    AppConfig.subjectIndex, -1, 1);
                CommonToast.getInstance().showToast(context, context.getString(R.string.exercise_clear_collect_toast));
              }
              dialog.dismiss();
              // Counts are zeroed in place instead of being reloaded from the database, so every
              // row shows 0 and a later tap gives the no-questions toast until onResume reloads
              // the real counts.
              if (adapter != null) {
                if (chapterList != null) {
                  for (ChapterInfo info : chapterList) {
                    if (info != null) {
                      info.setQuestionCount(0);
                    }
                  }
                }
                adapter.notifyDataSetChanged();
              }
            }
          }
          });
          dialog.show();
        }
      }
    });
  }

  @Override protected void initData() {
    // A missing or empty extra falls back to "chapter", so exerciseType is never null after this
    // branch.
    if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("exercise_type"))) {
      exerciseType = getIntent().getStringExtra("exercise_type");
    }
    else {
      exerciseType = "chapter";
    }
    if ("mistake".equals(exerciseType)) {
      titleBar.setTitle("我的错题");
      titleBar.setIvRight(R.drawable.ic_clear_12);
    }
    else if ("collection".equals(exerciseType)) {
      titleBar.setTitle("我的收藏");
      titleBar.setIvRight(R.drawable.ic_clear_12);
    }
    else {
      titleBar.setTitle("章节练习");
      titleBar.setIvRight(-1);
    }

    loadChapters();
    adapter = new ChapterListAdapter(context, chapterList);
    recyclerView.setAdapter(adapter);
    adapter.setOnChapterClickListener(new ChapterListAdapter.ChapterClickListener() {
      @Override public void onChapterClick(int position) {
        // The bounds check ignores a position that is outside the current list, for example after
        // the list was refilled with fewer entries.
        if (chapterList != null && position < chapterList.size()) {
          // Chapters with a count of 0 are not opened; the chapter id is passed as "chapter_type"
          // alongside the mode.
          if (chapterList.get(position).getQuestionCount() > 0) {
            Intent intent = new Intent(context, ExerciseWithModeActivity.class);
            intent.putExtra("exercise_type", exerciseType);
            intent.putExtra("chapter_type", chapterList.get(position).getChapterId());
            startActivityWithAnim(intent);
          }
          else {
            CommonToast.getInstance().showToast(context, "没有试题哦~");
          }
        }
      }
    });
  }

  private void loadChapters() {
    // The list is refilled in place rather than replaced because it is the same object given to
    // ChapterListAdapter in initData, and callers only notify the adapter afterwards.
    if (chapterList == null) {
      chapterList = new ArrayList<>();
    }
    else {
      chapterList.clear();
    }

    List<Integer> ids =
        ExamDatabase.getInstance().getChapterIds(AppConfig.vehicleType, AppConfig.subjectIndex);
    // Only these two modes get an extra entry with id -1 appended after the chapter ids.
    if ("mistake".equals(exerciseType) || "collection".equals(exerciseType)) {
      ids.add(-1);
    }
    for (Integer id : ids) {
      // Null ids are skipped so that unboxing in setChapterId cannot fail.
      if (id == null) {
        continue;
      }
      ChapterInfo info = new ChapterInfo();
      info.setChapterId(id);
      info.setChapterName(AppHelper.getSpecialName(id));
      long questionCount = 0;
      // Mistake and collection modes count stored entries through countMistakes with 0 or 1, while
      // chapter mode counts all questions of the chapter through countQuestions.
      if ("mistake".equals(exerciseType)) {
        questionCount = ExamDatabase.getInstance().countMistakes(AppConfig.vehicleType,
            AppConfig.subjectIndex, id, 0, -1);
      }
      else if ("collection".equals(exerciseType)) {
        questionCount = ExamDatabase.getInstance().countMistakes(AppConfig.vehicleType,
            AppConfig.subjectIndex, id, 1, -1);
      }
      else {
        questionCount = ExamDatabase.getInstance().countQuestions(AppConfig.vehicleType,
            AppConfig.subjectIndex, "chapter", id);
      }
      info.setQuestionCount(questionCount);
      chapterList.add(info);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Only the two modes whose counts can change elsewhere reload on resume; the adapter check
    // skips the refresh when no adapter has been set yet.
    if ("mistake".equals(exerciseType) || "collection".equals(exerciseType)) {
      loadChapters();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
