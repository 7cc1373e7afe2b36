/*
 * Shows an answer sheet of numbered cells, one per question, and marks each cell right, wrong or
 * unanswered from the question's exercise or exam record. One cell, selectedPosition, is drawn
 * bold with the selected variant of its background. setSelectedPosition moves that highlight by
 * rebinding the old and new cells, and cell taps report the position to OnQuestionClickListener.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.database.entity.ExamQuestions;

import java.util.List;

public class QuestionSheetAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnQuestionClickListener listener;
    /**
     * Index of the highlighted cell, set by the constructor and by setSelectedPosition.
     */
    private int selectedPosition;
    private List<ExamQuestions> questions;

    public QuestionSheetAdapter(Context context, List<ExamQuestions> questions, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.questions = questions;
    }

    @NonNull
    public SheetViewHolder createSheetViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_question_sheet, parent, false);
        return new SheetViewHolder(view);
    }

    public void setSelectedPosition(int position) {
        // Both notifies only schedule rebinds that run on a later layout pass, so updating the
        // field afterwards still lets both cells see the new value; the second notify is skipped
        // when the position is unchanged, so one cell isn't notified twice.
        notifyItemChanged(selectedPosition);
        if (selectedPosition != position) {
            notifyItemChanged(position);
        }
        selectedPosition = position;
    }

    public void setListener(OnQuestionClickListener listener) {
        this.listener = listener;
    }

    public void bindSheetViewHolder(@NonNull SheetViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unguarded call: setListener must run before any cell can be tapped.
                listener.onQuestionClick(position);
            }
        });
        ExamQuestions question = questions.get(position);
        // Cells are numbered from 1, so position 0 shows 1.
        holder.questionText.setText(String.valueOf(position + 1));
        
        // A cell is right if either record says 1 (exercise state or exam answer result), wrong if
        // either says -1, else unanswered. Right is tested first, so a cell with 1 in one record
        // and -1 in the other shows as right.
        if (selectedPosition == position) {
            holder.questionText.getPaint().setFakeBoldText(true);
            // 判断对错状态
            if ((question.getExerciseRecord() != null && question.getExerciseRecord().getState() == 1) || 
                (question.getExamRecord() != null && question.getExamRecord().getAnswerResult() == 1)) {
                // 正确
                holder.questionText.setBackgroundResource(R.drawable.bg_sheet_item_right_select);
                holder.questionText.setTextColor(context.getResources().getColor(R.color.mode_sheet_item_right_color));
            } else if ((question.getExerciseRecord() != null && question.getExerciseRecord().getState() == -1) || 
                      (question.getExamRecord() != null && question.getExamRecord().getAnswerResult() == -1)) {
                // 错误
                holder.questionText.setBackgroundResource(R.drawable.bg_sheet_item_wrong_select);
                holder.questionText.setTextColor(context.getResources().getColor(R.color.mode_sheet_item_wrong_color));
            } else {
                // 未作答
                holder.questionText.setBackgroundResource(R.drawable.bg_sheet_item_undo_select);
                holder.questionText.setTextColor(context.getResources().getColor(R.color.mode_sheet_item_default_text_color));
            }
        } else {
            // Same three-way test as the selected branch, with the plain backgrounds; text colours
            // match the selected branch.
            holder.questionText.getPaint().setFakeBoldText(false);
            // 判断对错状态
            if ((question.getExerciseRecord() != null && question.getExerciseRecord().getState() == 1) || 
                (question.getExamRecord() != null && question.getExamRecord().getAnswerResult() == 1)) {
                // 正确
                holder.questionText.setBackgroundResource(R.drawable.bg_sheet_item_right);
                holder.questionText.setTextColor(context.getResources().getColor(R.color.mode_sheet_item_right_color));
            } else if ((question.getExerciseRecord() != null && question.getExerciseRecord().getState() == -1) || 
                      (question.getExamRecord() != null && question.getExamRecord().getAnswerResult() == -1)) {
                // 错误
                holder.questionText.setBackgroundResource(R.drawable.bg_sheet_item_wrong);
                holder.questionText.setTextColor(context.getResources().getColor(R.color.mode_sheet_item_wrong_color));
            } else {
                // 未作答
                holder.questionText.setBackgroundResource(R.drawable.bg_sheet_item_undo);
                holder.questionText.setTextColor(context.getResources().getColor(R.color.mode_sheet_item_default_text_color));
            }
        }
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindSheetViewHolder((SheetViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSheetViewHolder(parent, viewType);
    }

    class SheetViewHolder extends RecyclerView.ViewHolder {
        private TextView questionText;

        public SheetViewHolder(@NonNull View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.tv_question_item);
        }
    }

    public interface OnQuestionClickListener {
        void onQuestionClick(int position);
    }
}
