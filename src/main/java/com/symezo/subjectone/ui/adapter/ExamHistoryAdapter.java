/*
 * Lists exam results in a RecyclerView with a summary row on top: position 0 uses the head layout
 * and every later position shows one ExamResult. The results list shares that indexing, so the
 * entry at index 0 is never drawn as a record and is left out of the summary.
 * bindHistoryViewHolder fills either the summary (average score in the wave view, exam count, pass
 * and fail counts) or one record (dot, score, pass mark, time, duration). Record taps go to
 * OnRecordClickListener with the row position.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.widget.progress.WaveProgress;
import com.symezo.subjectone.util.DateUtils;

import java.util.List;

public class ExamHistoryAdapter extends RecyclerView.Adapter {

    private final static int VIEW_TYPE_HEAD = 100;
    private Context context;
    private List<ExamResult> results;
    private OnRecordClickListener listener;

    public ExamHistoryAdapter(Context context, List<ExamResult> results) {
        this.context = context;
        this.results = results;
    }

    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_HEAD) {
            view = LayoutInflater.from(context).inflate(R.layout.item_history_head, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_history_record, parent, false);
        }
        return new HistoryViewHolder(view);
    }

    public void bindHistoryViewHolder(HistoryViewHolder holder, final int position) {
        // Position indexes results directly, with no offset for the head row.
        if (position > 0) {
            // Attached before the null check, and it calls the listener unguarded, so setListener
            // must run before any record row can be tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecordClick(position);
                }
            });
            ExamResult result = results.get(position);
            if (result == null) {
                return;
            }
            // Dots cycle every five rows: position 6 gives 1 and ic_dot1, while position 5 gives 0
            // and falls to ic_dot5.
            int dotStyle = position % 5;
            if (dotStyle == 1) {
                holder.dotView.setImageResource(R.drawable.ic_dot1);
            } else if (dotStyle == 2) {
                holder.dotView.setImageResource(R.drawable.ic_dot2);
            } else if (dotStyle == 3) {
                holder.dotView.setImageResource(R.drawable.ic_dot3);
            } else if (dotStyle == 4) {
                holder.dotView.setImageResource(R.drawable.ic_dot4);
            } else {
                holder.dotView.setImageResource(R.drawable.ic_dot5);
            }
            holder.scoreText.setText(result.getScore() + "");
            // 90 is the pass mark here and in the summary counts below; a score of exactly 90
            // passes.
            if (result.getScore() >= 90) {
                holder.resultText.setText("合格");
                holder.resultText.setTextColor(ContextCompat.getColor(context, R.color.exam_report_pass_color));
            } else {
                holder.resultText.setText("不合格");
                holder.resultText.setTextColor(ContextCompat.getColor(context, R.color.exam_report_unpass_color));
            }
            holder.timeText.setText(DateUtils.formatDate(result.getExamDate(), "MM-dd HH:mm"));

            // Duration is split as seconds: 125 gives 2 minutes and 5 seconds.
            int duration = result.getDuration();
            int minute = duration / 60;
            int second = duration - minute * 60;
            holder.durationText.setText(minute + "分" + second + "秒");
        } else {
            int avgScore = 0;
            // stats[0] counts passes and stats[1] fails; null records are skipped by both, so they
            // neither count as exams nor lower the average.
            int[] stats = new int[2];
            if (results != null && results.size() > 1) {
                int totalScore = 0;
                // Starts at 1 because index 0 belongs to the head row.
                for (int i = 1; i < results.size(); i++) {
                    ExamResult result = results.get(i);
                    if (result != null) {
                        totalScore += result.getScore();
                        if (result.getScore() >= 90) {
                            stats[0]++;
                        } else {
                            stats[1]++;
                        }
                    }
                }
                int recordCount = stats[0] + stats[1];
                if (recordCount > 0) {
                    // Integer division truncates: scores 95, 88 and 91 give 274 / 3 = 91. The
                    // recordCount check keeps a list of only null records from dividing by zero.
                    avgScore = totalScore / recordCount;
                }
                holder.scoreWave.setMaxValue(100);
                holder.scoreWave.setValue(avgScore);
                holder.countText.setText(recordCount + "");
                holder.passCountText.setText(stats[0] + "");
                holder.failCountText.setText(stats[1] + "");
            } else {
                // With no records past index 0, every figure shows zero.
                holder.scoreWave.setValue(0);
                holder.countText.setText("0");
                holder.passCountText.setText("0");
                holder.failCountText.setText("0");
            }
        }
    }

    public void setListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 101 marks record rows; createHistoryViewHolder only tests for VIEW_TYPE_HEAD and gives
        // every other type the record layout.
        return position == 0 ? VIEW_TYPE_HEAD : 101;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHistoryViewHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView dotView;
        private TextView scoreText;
        private TextView resultText;
        private TextView durationText;
        private TextView timeText;
        private WaveProgress scoreWave;
        private TextView countText;
        private TextView passCountText;
        private TextView failCountText;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            dotView = itemView.findViewById(R.id.iv_dot);
            scoreText = itemView.findViewById(R.id.tv_score);
            resultText = itemView.findViewById(R.id.tv_exam_result);
            durationText = itemView.findViewById(R.id.tv_exam_duration);
            timeText = itemView.findViewById(R.id.tv_exam_time);
            scoreWave = itemView.findViewById(R.id.wp_average_score);
            countText = itemView.findViewById(R.id.tv_exam_count);
            passCountText = itemView.findViewById(R.id.tv_exam_pass_count);
            failCountText = itemView.findViewById(R.id.tv_exam_unpass_count);
        }
    }

    public interface OnRecordClickListener {
        void onRecordClick(int position);
    }
}
