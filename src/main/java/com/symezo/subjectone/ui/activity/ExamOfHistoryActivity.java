/*
 * Lists recent exam results for the current vehicle type and subject, with an empty ExamResult
 * inserted at index 0 ahead of the real entries. Tapping a row at position 1 or later opens
 * ExamOfReportActivity with that result. The clear icon asks for confirmation before deleting
 * every stored result and answer record for the current vehicle type and subject, then leaves only
 * the empty entry in the list.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.adapter.ExamHistoryAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试记录
 */
public class ExamOfHistoryActivity extends BaseActivity {

    private CommonTitleBar titleBar;
    private RecyclerView recyclerView;

    /**
     * Shared with the adapter; both places that fill it put an empty ExamResult at index 0, so
     * real results start at position 1.
     */
    private List<ExamResult> results;
    private ExamHistoryAdapter adapter;
    private CommonDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_exam_history);
    }

    @Override
    protected void initWidgets() {
        titleBar = findViewById(R.id.ctb_exam_history);
        recyclerView = findViewById(R.id.rv_exam_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListener() {
        titleBar.setRightIvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
                        "您是否要全部清除？", new String[]{context.getString(R.string.dialog_common_cancel),
                        context.getString(R.string.dialog_common_ok)},
                        new View.OnClickListener[]{
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Results and their answer records are both deleted for
                                        // the current vehicle type and subject, then the list is
                                        // rebuilt as just the leading empty entry so the adapter
                                        // sees the same shape as after initData.
                                        ExamDatabase.getInstance().deleteExamResults(
                                                AppConfig.vehicleType, AppConfig.subjectIndex);
                                        ExamDatabase.getInstance().deleteExamRecords(
                                                AppConfig.vehicleType, AppConfig.subjectIndex);
                                        if (results == null) {
                                            results = new ArrayList<>();
                                        } else {
                                            results.clear();
                                        }
                                        results.add(0, new ExamResult());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                        });
                dialog.show();
            }
        });
    }

    @Override
    protected void initData() {
        titleBar.setIvRight(R.drawable.ic_clear_12);
        results = ExamDatabase.getInstance().getRecentExamResults(AppConfig.vehicleType, AppConfig.subjectIndex);
        if (results == null) {
            results = new ArrayList<>();
        }
        // Inserting the empty entry at index 0 shifts every loaded result down by one position.
        results.add(0, new ExamResult());
        adapter = new ExamHistoryAdapter(context, results);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ExamHistoryAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(int position) {
                // Position 0 is the leading empty entry and never opens a report; a tap on
                // position 1 opens the first loaded result.
                if (position > 0 && position < results.size()) {
                    ExamResult result = results.get(position);
                    Intent intent = new Intent(context, ExamOfReportActivity.class);
                    intent.putExtra("exam_result", result);
                    startActivityWithAnim(intent);
                }
            }
        });

    }
}
