/*
 * Shows answer statistics for the current vehicle type and subject. refreshStatistics counts right
 * and wrong exercise records against the total number of questions and draws the three parts as an
 * animated pie chart. It also writes the done, wrong and right percentages into three TextViews.
 * initData runs it once, and the title-bar clear icon runs it again after deleting exercise
 * records on confirmation.
 */
package com.symezo.subjectone.ui.activity;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.IntParser;
import com.razerdp.widget.animatedpieview.AnimatedPieView;
import com.razerdp.widget.animatedpieview.AnimatedPieViewConfig;
import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import java.util.List;

public class ExerciseOfStatisticsActivity extends BaseActivity {

  private int rightCount = 0, wrongCount = 0, unansweredCount = 0;
  /**
   * -1 means the total has not been loaded yet; refreshStatistics queries the database only while
   * the total is 0 or less, so later refreshes reuse the first positive value.
   */
  private int totalCount = -1;

  private CommonTitleBar titleBar;
  private AnimatedPieView pieView;
  private TextView wrongRateView, rightRateView, doRateView;

  private CommonDialog dialog;

  @Override protected void initView() {
    setContentView(R.layout.activity_exercise_statistics);
  }

  @Override protected void initWidgets() {
    pieView = findViewById(R.id.apv_statistics);
    rightRateView = findViewById(R.id.tv_right_rate);
    wrongRateView = findViewById(R.id.tv_wrong_rate);
    doRateView = findViewById(R.id.tv_do_rate);
    titleBar = findViewById(R.id.ctb_statistics);
  }

  @Override protected void initListener() {
    titleBar.setRightIvClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
            "您是否要清除练习记录？", new String[] {
            context.getString(R.string.dialog_common_cancel),
            context.getString(R.string.dialog_common_ok)
        }, new View.OnClickListener[] {
            new View.OnClickListener() {
              @Override public void onClick(View v) {
                dialog.dismiss();
              }
            }, new View.OnClickListener() {
          @Override public void onClick(View v) {
            ExamDatabase.getInstance().deleteExerciseRecords(AppConfig.vehicleType,
                AppConfig.subjectIndex, "", -1, -1);
            dialog.dismiss();
            // The chart is redrawn from whatever records remain, while the cached total stays
            // unchanged.
            refreshStatistics();
          }
        }
        });
        dialog.show();
      }
    });
  }

  @Override protected void initData() {
    titleBar.setIvRight(R.drawable.ic_clear_12);
    refreshStatistics();
  }

  private void refreshStatistics() {
    // unansweredCount is not reset here because it is recomputed below whenever totalCount is
    // positive.
    rightCount = 0;
    wrongCount = 0;

    if (totalCount <= 0) {
      totalCount = (int) ExamDatabase.getInstance()
          .countQuestions(AppConfig.vehicleType, AppConfig.subjectIndex, "", -1);
      unansweredCount = totalCount;
    }

    if (totalCount > 0) {
      List<ExerciseRecord> records = ExamDatabase.getInstance()
          .getExerciseRecords(AppConfig.vehicleType, AppConfig.subjectIndex, "", -1);
      if (records != null && records.size() > 0) {
        for (ExerciseRecord record : records) {
          if (record == null) {
            continue;
          }
          // 1 = answered right, -1 = answered wrong
          if (record.getState() == 1) {
            ++rightCount;
          } else if (record.getState() == -1) {
            ++wrongCount;
          }
        }
      }
      // Records with a state other than 1 or -1 add to neither counter and so end up in the
      // unanswered part; for example, 100 questions with 30 right and 10 wrong give 60 unanswered.
      unansweredCount = totalCount - rightCount - wrongCount;
    } else {
      // A total of 0 or less is stored as 0, so the next refresh queries the database again and
      // all percentages below stay 0.
      totalCount = 0;
    }

    // Slices are added in the order wrong, unanswered, right, starting at -45 degrees, and each is
    // labelled with its count.
    AnimatedPieViewConfig config = new AnimatedPieViewConfig();
    config.startAngle(-45.0F);
    config.addData(new SimplePieInfo(wrongCount,
        ContextCompat.getColor(context, R.color.statistics_color_wrong),
        "答错:" + wrongCount + "题"), false);
    config.addData(new SimplePieInfo(unansweredCount,
        ContextCompat.getColor(context, R.color.statistics_color_other),
        "未做:" + unansweredCount + "题"), false);
    config.addData(new SimplePieInfo(rightCount,
        ContextCompat.getColor(context, R.color.statistics_color_right),
        "答对:" + rightCount + "题"), false);
    config.drawText(true).duration(1000L)
        .textSize(AppHelper.spToPx(context, 12))
        .strokeMode(false);
    pieView.applyConfig(config);
    pieView.start();

    double donePercentage = 0;
    double wrongPercentage = 0;
    double rightPercentage = 0;
    int answerCount = rightCount + wrongCount;
    if (totalCount > 0) {
      // The done rate is measured against all questions, but the wrong and right rates only
      // against answered ones: 100 questions with 30 right and 10 wrong give 40, 25 and 75.
      donePercentage = ((double) answerCount) / totalCount * 100;
    }
    if (answerCount > 0) {
      wrongPercentage = ((double) wrongCount) / answerCount * 100;
      rightPercentage = ((double) rightCount) / answerCount * 100;
    }
    // An exact 0 is shown as "0" without going through IntParser.format, and every other value
    // uses that formatter.
    String doneRateText = donePercentage == 0 ? "0" : IntParser.format(donePercentage);
    String wrongRateText = wrongPercentage == 0 ? "0" : IntParser.format(wrongPercentage);
    String rightRateText = rightPercentage == 0 ? "0" : IntParser.format(rightPercentage);
    wrongRateView.setText(wrongRateText);
    rightRateView.setText(rightRateText);
    doRateView.setText(doneRateText);
  }
}
