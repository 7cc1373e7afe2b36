/*
 * A ViewPager adapter that inflates one fresh page per ExamQuestions, showing the question, an
 * optional asset image, two or four checkbox options, the answer and the analysis. In mode 1
 * answers are revealed at once; otherwise they appear after the user checks an option. Answering
 * writes an ExamRecord onto the question, saves a MistakeCollection through ExamDatabase when the
 * answer is wrong, recolors the options and posts event 1002 with the result on RxBus. Answer
 * state lives on the question objects themselves, so a page rebuilt after swiping away shows its
 * earlier result. A voice button reads the question and its options through the shared
 * SpeechController.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.constraint.Group;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.MistakeCollection;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.event.RxBus;
import com.symezo.subjectone.speech.tts.SpeechController;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.AssetUtils;
import com.symezo.subjectone.util.IntParser;
import com.symezo.subjectone.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容：拖动滚动的适配器(滚动)
 */
public class ExamModePagerAdapter extends PagerAdapter {
    private Context context;
    private List<ExamQuestions> questions;
    /**
     * 1 reveals answers and disables every option from the start; any other value lets the user
     * answer each question once.
     */
    private int mode;
    private SpeechController voicePlayer;

    /**
     * While true, getItemPosition makes each page object report POSITION_NONE once, which forces
     * ViewPager to rebuild that page.
     */
    private boolean needsRefresh = false;
    /**
     * Page objects already sent back as POSITION_NONE during the current refresh, compared with
     * getCount to know when every page has been rebuilt.
     */
    private List<Object> refreshedItems;

    public ExamModePagerAdapter(Context context, List<ExamQuestions> questions, int mode, SpeechController voicePlayer) {
        this.context = context;
        this.questions = questions;
        this.mode = mode;
        refreshedItems = new ArrayList<>();
        this.voicePlayer = voicePlayer;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than throwing.
        if (questions == null) {
            return 0;
        }
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Example with three pages: the first three distinct objects each return POSITION_NONE and
        // are added, and the third addition makes the size equal getCount and clears the flag. Any
        // later call falls through to the default result.
        if (needsRefresh && !refreshedItems.contains(object)) {
            refreshedItems.add(object);
            if (refreshedItems.size() == getCount()) {
                needsRefresh = false;
            }
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ExamQuestions examQuestion = questions.get(position);
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_exercise_exam_mode, null);
        QuestionViewHolder holder = createViewHolder(itemView);
        // A null question still gets a page, left with the layout's defaults.
        if (examQuestion != null) {
            bindQuestion(examQuestion, holder);
        }
        container.addView(itemView);

        return itemView;
    }

    private QuestionViewHolder createViewHolder(View view) {
        QuestionViewHolder holder = new QuestionViewHolder();
        holder.questionText = view.findViewById(R.id.tv_question);
        holder.questionImage = view.findViewById(R.id.iv_pic);
        holder.optionACheck = view.findViewById(R.id.cb_a);
        holder.optionBCheck = view.findViewById(R.id.cb_b);
        holder.optionCCheck = view.findViewById(R.id.cb_c);
        holder.optionDCheck = view.findViewById(R.id.cb_d);
        holder.optionAImage = view.findViewById(R.id.iv_a);
        holder.optionBImage = view.findViewById(R.id.iv_b);
        holder.optionCImage = view.findViewById(R.id.iv_c);
        holder.optionDImage = view.findViewById(R.id.iv_d);
        holder.groupA = view.findViewById(R.id.group_a);
        holder.groupB = view.findViewById(R.id.group_b);
        holder.groupC = view.findViewById(R.id.group_c);
        holder.groupD = view.findViewById(R.id.group_d);
        holder.voiceButton = view.findViewById(R.id.iv_voice);
        holder.answerText = view.findViewById(R.id.tv_answer);
        holder.analysisText = view.findViewById(R.id.tv_anaysis_content);
        holder.analysisGroup = view.findViewById(R.id.group_anaysis);
        return holder;
    }

    /**
     * Builds one utterance from the non-empty parts, each followed by a comma. For example,
     * question "Q" with options A "Yes" and B "No" gives "Q,A.Yes,B.No,". If every part is empty,
     * nothing is spoken.
     */
    private void speakQuestion(ExamQuestions examQuestion) {
        String speakContent = "";
        if (!TextUtils.isEmpty(examQuestion.getQuestion())) {
            speakContent = speakContent + examQuestion.getQuestion() + ",";
        }
        if (!TextUtils.isEmpty(examQuestion.getOptionA())) {
            speakContent = speakContent + "A." + examQuestion.getOptionA() + ",";
        }
        if (!TextUtils.isEmpty(examQuestion.getOptionB())) {
            speakContent = speakContent + "B." + examQuestion.getOptionB() + ",";
        }
        if (!TextUtils.isEmpty(examQuestion.getOptionC())) {
            speakContent = speakContent + "C." + examQuestion.getOptionC() + ",";
        }
        if (!TextUtils.isEmpty(examQuestion.getOptionD())) {
            speakContent = speakContent + "D." + examQuestion.getOptionD() + ",";
        }
        if (!TextUtils.isEmpty(speakContent)) {
            voicePlayer.speak(speakContent);
        }
    }

    private void bindQuestion(final ExamQuestions examQuestion, final QuestionViewHolder holder) {
        // A null type is written back to the question as 0, so later checks, including the C and D
        // listener check, see a value.
        if (examQuestion.getType() == null) {
            examQuestion.setType(0);
        }
        // Type 0 is a two-option true/false question with the judge icon; type 1 shows all four
        // options. For any other type, the groups keep their layout visibility and the
        // single-choice icon is used.
        if (examQuestion.getType() == 0) {
            holder.groupA.setVisibility(View.VISIBLE);
            holder.groupB.setVisibility(View.VISIBLE);
            holder.groupC.setVisibility(View.GONE);
            holder.groupD.setVisibility(View.GONE);
            holder.optionACheck.setText(examQuestion.getOptionA());
            holder.optionBCheck.setText(examQuestion.getOptionB());
        } else if (examQuestion.getType() == 1) {
            holder.groupA.setVisibility(View.VISIBLE);
            holder.groupB.setVisibility(View.VISIBLE);
            holder.groupC.setVisibility(View.VISIBLE);
            holder.groupD.setVisibility(View.VISIBLE);
            holder.optionACheck.setText(examQuestion.getOptionA());
            holder.optionBCheck.setText(examQuestion.getOptionB());
            holder.optionCCheck.setText(examQuestion.getOptionC());
            holder.optionDCheck.setText(examQuestion.getOptionD());
        }

        holder.questionText.setText(IntParser.buildIconText(context, examQuestion.getQuestion(),
                examQuestion.getType() == 0 ? R.drawable.ic_judge : R.drawable.ic_single_choice));
        if (!TextUtils.isEmpty(examQuestion.getImage())) {
            // Images are read from assets as "one/<image>.webp". If the bitmap fails to load, the
            // image is hidden instead of showing an empty frame.
            String picAssetPath = "one/" + examQuestion.getImage() + ".webp";
            Bitmap bitmap = AssetUtils.loadAssetBitmap(context, picAssetPath);
            if (bitmap != null) {
                holder.questionImage.setImageBitmap(bitmap);
                holder.questionImage.setVisibility(View.VISIBLE);
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }
        } else {
            holder.questionImage.setVisibility(View.GONE);
        }
        // The click listener is attached even when the image is hidden; it opens the picture only
        // if the question names one.
        holder.questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(examQuestion.getImage())) {
                    AppHelper.openPicture(context, examQuestion.getImage());
                }
            }
        });
        holder.answerText.setText(examQuestion.getAnswer());
        CharSequence analysis = "";
        if (!TextUtils.isEmpty(examQuestion.getAnalysis())) {
            // The flag version of Html.fromHtml exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                analysis = Html.fromHtml(examQuestion.getAnalysis(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                analysis = Html.fromHtml(examQuestion.getAnalysis());
            }
        }
        holder.analysisText.setText(analysis);
        boolean showAnswer = false;
        // A question already answered on an earlier visit, or any question in mode 1, is shown
        // revealed with its options locked so it cannot be answered again.
        if (mode == 1 || examQuestion.isAnswered()) {
            holder.analysisGroup.setVisibility(View.VISIBLE);
            holder.optionACheck.setEnabled(false);
            holder.optionBCheck.setEnabled(false);
            holder.optionCCheck.setEnabled(false);
            holder.optionDCheck.setEnabled(false);
            showAnswer = true;
        } else {
            holder.analysisGroup.setVisibility(View.GONE);
            holder.optionACheck.setEnabled(true);
            holder.optionBCheck.setEnabled(true);
            holder.optionCCheck.setEnabled(true);
            holder.optionDCheck.setEnabled(true);
        }
        // Colors are set before the listeners are attached, and the freshly inflated checkboxes
        // start unchecked, so binding never fires an answer.
        bindOptions(holder, examQuestion, showAnswer);

        // Fires on the first check and at once disables every option, so each question records
        // exactly one answer. A, B, C and D are scanned in order, and the last checked one wins.
        // The state is 1 if that letter equals getAnswer, -1 if it differs, and 0 if nothing is
        // checked. Example: answer "B" and the user checks A, so selected is "A", state is -1 and
        // a mistake is saved.
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                examQuestion.setAnswered(true);
                holder.analysisGroup.setVisibility(View.VISIBLE);
                holder.optionACheck.setEnabled(false);
                holder.optionBCheck.setEnabled(false);
                holder.optionCCheck.setEnabled(false);
                holder.optionDCheck.setEnabled(false);
                String selectedValue = "";
                if (holder.optionACheck.isChecked()) {
                    selectedValue = "A";
                }
                if (holder.optionBCheck.isChecked()) {
                    selectedValue = "B";
                }
                if (holder.optionCCheck.isChecked()) {
                    selectedValue = "C";
                }
                if (holder.optionDCheck.isChecked()) {
                    selectedValue = "D";
                }
                ExamRecord examRecord = new ExamRecord();
                examRecord.setQuestionid(examQuestion.getQuestionid());
                examRecord.setCartype(AppConfig.vehicleType);
                examRecord.setSubject(AppConfig.subjectIndex);
                examRecord.setChapterid(examQuestion.getChapterId());
                examRecord.setAnswer(examQuestion.getAnswer());
                examRecord.setSelectedAnswer(selectedValue);
                // 1 答对，-1 答错，0 未作答
                int state = 0;
                if (!TextUtils.isEmpty(selectedValue)) {
                    if (selectedValue.equals(examQuestion.getAnswer())) {
                        state = 1;
                    } else {
                        state = -1;
                    }
                }
                examRecord.setAnswerResult(state);
                // The record is stored on the question so bindOption can mark the chosen wrong
                // option and the page can be redrawn revealed.
                examQuestion.setExamRecord(examRecord);
                if (state == -1) {
                    MistakeCollection mistakeCollection = new MistakeCollection();
                    mistakeCollection.setQuestionid(examQuestion.getQuestionid());
                    mistakeCollection.setCartype(AppConfig.vehicleType);
                    mistakeCollection.setSubject(AppConfig.subjectIndex);
                    mistakeCollection.setChapterid(examQuestion.getChapterId());
                    mistakeCollection.setQuestionNo(examQuestion.getQuestionNo());
                    mistakeCollection.setClassid(examQuestion.getClassid());
                    // Wrong answers are saved with status 0, tagged with the current
                    // AppConfig.vehicleType and subject and the question's chapter, number and
                    // category.
                    mistakeCollection.setCollectType(0);
                    ExamDatabase.getInstance().saveMistake(mistakeCollection);
                }
                // Recolors with showAnswer forced true: the correct option turns green and a wrong
                // pick is marked with the wrong icon.
                bindOptions(holder, examQuestion, true);
                // Publishes event 1002 carrying the 1, -1 or 0 result for whoever tallies answers.
                RxBus.getInstance().post(Event.withData(1002, state));
            }
        };
        holder.optionACheck.setOnCheckedChangeListener(changeListener);
        holder.optionBCheck.setOnCheckedChangeListener(changeListener);
        // C and D get listeners only for four-option questions; for type 0 those boxes stay hidden
        // and unwired.
        if (examQuestion.getType() == 1) {
            holder.optionCCheck.setOnCheckedChangeListener(changeListener);
            holder.optionDCheck.setOnCheckedChangeListener(changeListener);
        }
        holder.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voicePlayer != null && examQuestion != null) {
                    if (voicePlayer.isSpeaking()) {
                        voicePlayer.stop();
                    } else {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            voicePlayer.stop();
                            speakQuestion(examQuestion);
                        } else {
                            CommonToast.getInstance().showToast(context, "语音读题需连接网络~");
                        }
                    }
                }
            }
        });
    }

    /**
     * All four options are colored every time, including hidden C and D on true/false questions.
     */
    private void bindOptions(QuestionViewHolder holder, ExamQuestions examQuestion, boolean showAnswer) {
        bindOption("A", holder.optionAImage, holder.optionACheck, examQuestion, showAnswer, R.drawable.ic_option_a);
        bindOption("B", holder.optionBImage, holder.optionBCheck, examQuestion, showAnswer, R.drawable.ic_option_b);
        bindOption("C", holder.optionCImage, holder.optionCCheck, examQuestion, showAnswer, R.drawable.ic_option_c);
        bindOption("D", holder.optionDImage, holder.optionDCheck, examQuestion, showAnswer, R.drawable.ic_option_d);
    }

    /**
     * The correct option shows the right icon and color once the answer is revealed or in mode 1.
     * Any other option shows the wrong icon only when it is the recorded selection. Example:
     * answer "A", selected "C", revealed: A is right, C is wrong, and B and D keep defaultId. The
     * record's selected answer is always a non-null string here, because the change listener sets
     * it to at least "".
     */
    private void bindOption(String option, ImageView imageView, CheckBox checkBox, ExamQuestions examQuestion, boolean showAnswer, int defaultId) {
        if (examQuestion.getAnswer() != null && examQuestion.getAnswer().equals(option)) {
            if (showAnswer || mode == 1) {
                imageView.setBackgroundResource(R.drawable.ic_option_right);
                checkBox.setTextColor(context.getResources().getColor(R.color.mode_option_right_text_color));
            } else {
                imageView.setBackgroundResource(defaultId);
                checkBox.setTextColor(context.getResources().getColor(R.color.mode_answer_text_color));
            }
        } else {
            if (showAnswer && examQuestion.getAnswer() != null && !examQuestion.getAnswer().equals(option) && examQuestion.getExamRecord() != null && examQuestion.getExamRecord().getSelectedAnswer().equals(option)) {
                imageView.setBackgroundResource(R.drawable.ic_option_wrong);
                checkBox.setTextColor(context.getResources().getColor(R.color.mode_option_wrong_text_color));
            } else {
                imageView.setBackgroundResource(defaultId);
                checkBox.setTextColor(context.getResources().getColor(R.color.mode_answer_text_color));
            }
        }
    }

    /**
     * Holds the looked-up views of one page; the bound listeners capture it, so each page keeps
     * its own holder without tagging the view.
     */
    public static class QuestionViewHolder {
        private TextView questionText;
        private ImageView questionImage;
        private CheckBox optionACheck;
        private CheckBox optionBCheck;
        private CheckBox optionCCheck;
        private CheckBox optionDCheck;
        private ImageView optionAImage;
        private ImageView optionBImage;
        private ImageView optionCImage;
        private ImageView optionDImage;
        private Group groupA;
        private Group groupB;
        private Group groupC;
        private Group groupD;
        private ImageView voiceButton;
        private TextView answerText;
        private TextView analysisText;
        private Group analysisGroup;
    }
}
