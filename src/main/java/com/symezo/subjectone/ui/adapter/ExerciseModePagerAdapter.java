/*
 * Shows one exam question per ViewPager page: judge questions (type 0, options A and B) and
 * single-choice questions (type 1, options A to D). instantiateItem inflates a page, collects its
 * views into QuestionViews and calls bindQuestion, which fills in the texts, the picture, the
 * answer and the analysis, and wires up the check boxes. Checking an option locks the page and
 * saves an ExerciseRecord. A wrong choice also stores a MistakeCollection and loads an ad. The
 * options are then recolored and event 1001 is posted on RxBus. refreshAll and setMode make the
 * pager recreate its pages through getItemPosition, and destroyAd releases the ad view that was
 * loaded last.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.constraint.Group;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdLoader;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.speech.tts.SpeechController;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.database.entity.MistakeCollection;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.event.RxBus;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.AssetUtils;
import com.symezo.subjectone.util.IntParser;
import com.symezo.subjectone.util.NetworkUtils;
import com.symezo.subjectone.entity.AnswerStates;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class ExerciseModePagerAdapter extends PagerAdapter {

    private Context context;
    private List<ExamQuestions> questions;
    //为true时，getItemPosition对每个已有页面各返回一次POSITION_NONE，使其重新创建
    private boolean needsRefresh = false;
    /**
     * In mode 1 every page shows its answer and analysis and locks its options; any other value
     * lets the user answer.
     */
    private int mode;
    /**
     * Holds the page objects that have already returned POSITION_NONE during the current refresh.
     */
    private List<Object> refreshedItems;
    private String sourceType;
    /**
     * A non-negative value replaces each question's own chapter id in saved records and mistakes;
     * a negative value keeps the question's id.
     */
    private int chapterId;
    private SpeechController voicePlayer;
    /**
     * The latest loader and the latest loaded ad view are shared by all pages, so a new load
     * destroys the previous view.
     */
    private NativeExpressAD expressAd;
    private NativeExpressADView expressAdView;

    public ExerciseModePagerAdapter(Context context, List<ExamQuestions> questions, int mode
            , String sourceType, int chapterId, SpeechController voicePlayer) {
        this.context = context;
        this.questions = questions;
        this.mode = mode;
        refreshedItems = new ArrayList<>();
        this.sourceType = sourceType;
        this.chapterId = chapterId;
        this.voicePlayer = voicePlayer;
    }

    @Override
    public int getCount() {
        if (questions == null) {
            return 0;
        } else {
            return questions.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ExamQuestions question = questions.get(position);
        // Each position gets a freshly inflated page. With a null root, the XML root's layout
        // params are not applied before the container adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_exercise_exam_mode, null);
        final QuestionViews views = buildHolder(view);
        // A null question still gets a page, left as inflated, so the page count matches getCount.
        if (question != null) {
            bindQuestion(question, views, position);
        }
        container.addView(view);
        // The page view is its own key, which is what isViewFromObject's identity check expects.
        return view;
    }

    /**
     * Looks up each page view once so that bindQuestion and the option listener share the same
     * references.
     */
    private QuestionViews buildHolder(View itemView) {
        QuestionViews views = new QuestionViews();
        views.questionText = itemView.findViewById(R.id.tv_question);
        views.questionPicture = itemView.findViewById(R.id.iv_pic);
        views.checkA = itemView.findViewById(R.id.cb_a);
        views.checkB = itemView.findViewById(R.id.cb_b);
        views.checkC = itemView.findViewById(R.id.cb_c);
        views.checkD = itemView.findViewById(R.id.cb_d);
        views.iconA = itemView.findViewById(R.id.iv_a);
        views.iconB = itemView.findViewById(R.id.iv_b);
        views.iconC = itemView.findViewById(R.id.iv_c);
        views.iconD = itemView.findViewById(R.id.iv_d);
        views.groupA = itemView.findViewById(R.id.group_a);
        views.groupB = itemView.findViewById(R.id.group_b);
        views.groupC = itemView.findViewById(R.id.group_c);
        views.groupD = itemView.findViewById(R.id.group_d);
        views.voiceButton = itemView.findViewById(R.id.iv_voice);
        views.answerText = itemView.findViewById(R.id.tv_answer);
        views.analysisText = itemView.findViewById(R.id.tv_anaysis_content);
        views.analysisGroup = itemView.findViewById(R.id.group_anaysis);
        views.adContainer = itemView.findViewById(R.id.rl_native_spot_ad);
        return views;
    }

    private void bindQuestion(final ExamQuestions question, final QuestionViews views, final int position) {
        // A missing type defaults to 0 and is written back into the shared question object.
        if (question.getType() == null) {
            question.setType(0);
        }
        // Types other than 0 and 1 leave the option groups and their texts as inflated.
        boolean needShowAnswer = false;
        //处理答案是否可点击、布局显示
        if (question.getType() == 0) {
            //判断
            views.groupA.setVisibility(View.VISIBLE);
            views.groupB.setVisibility(View.VISIBLE);
            views.groupC.setVisibility(View.GONE);
            views.groupD.setVisibility(View.GONE);
            views.checkA.setText(question.getOptionA());
            views.checkB.setText(question.getOptionB());
        } else if (question.getType() == 1) {
            //单选
            views.groupA.setVisibility(View.VISIBLE);
            views.groupB.setVisibility(View.VISIBLE);
            views.groupC.setVisibility(View.VISIBLE);
            views.groupD.setVisibility(View.VISIBLE);
            views.checkA.setText(question.getOptionA());
            views.checkB.setText(question.getOptionB());
            views.checkC.setText(question.getOptionC());
            views.checkD.setText(question.getOptionD());
        }

        // Any type other than 0 ends up with the single-choice icon.
        int qIconResId = R.drawable.ic_single_choice;

        if (question.getType() == 0) {
            qIconResId = R.drawable.ic_judge;
        } else if (question.getType() == 1) {
            qIconResId = R.drawable.ic_single_choice;
        }

        // Passes the question text and the chosen icon resource to IntParser.buildIconText.
        views.questionText.setText(IntParser.buildIconText(context, question.getQuestion(), qIconResId));
        if (!TextUtils.isEmpty(question.getImage())) {
            //加载图片
            String picAssetPath = "one/" + question.getImage() + ".webp";
            Bitmap bitmap = AssetUtils.loadAssetBitmap(context, picAssetPath);
            if (bitmap != null) {
                views.questionPicture.setImageBitmap(bitmap);
                views.questionPicture.setVisibility(View.VISIBLE);
            } else {
                views.questionPicture.setVisibility(View.GONE);
            }
        } else {
            views.questionPicture.setVisibility(View.GONE);
        }
        // A tap opens the picture only when the question has an image name.
        views.questionPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(question.getImage())) {
                    AppHelper.openPicture(context, question.getImage());
                }
            }
        });
        views.answerText.setText(question.getAnswer());

        if (!TextUtils.isEmpty(question.getAnalysis())) {
            // The two-argument fromHtml exists only from API 24 (N), so older devices use the
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                views.analysisText.setText(Html.fromHtml(question.getAnalysis(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                views.analysisText.setText(Html.fromHtml(question.getAnalysis()));
            }
        } else {
            views.analysisText.setText("");
        }
        // A page is revealed and locked in mode 1, or when the question was answered earlier, so a
        // rebuilt page keeps its answered look.
        if (mode == 1 || question.isAnswered()) {
            //模式1或已作答，显示答案解析
            views.analysisGroup.setVisibility(View.VISIBLE);
            needShowAnswer = true;
            views.checkA.setEnabled(false);
            views.checkB.setEnabled(false);
            views.checkC.setEnabled(false);
            views.checkD.setEnabled(false);
        } else {
            views.analysisGroup.setVisibility(View.GONE);
            views.checkA.setEnabled(true);
            views.checkB.setEnabled(true);
            views.checkC.setEnabled(true);
            views.checkD.setEnabled(true);
        }
        // Options are colored before the listener is attached, so the first highlight reflects any
        // saved record.
        bindOptions(views, question, needShowAnswer);

        // One listener is shared by all the option boxes. Its first change disables them all, so
        // the user cannot pick a second answer on this page.
        final CheckBox.OnCheckedChangeListener changeCallback = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                question.setAnswered(true);
                int state = 0;
                views.analysisGroup.setVisibility(View.VISIBLE);
                views.checkA.setEnabled(false);
                views.checkB.setEnabled(false);
                views.checkC.setEnabled(false);
                views.checkD.setEnabled(false);

                // When several boxes are checked, the last one checked wins. With none checked the
                // selection stays empty and the state ends up 0.
                String selectAnswer = "";
                if (views.checkA.isChecked()) {
                    selectAnswer = "A";
                }
                if (views.checkB.isChecked()) {
                    selectAnswer = "B";
                }
                if (views.checkC.isChecked()) {
                    selectAnswer = "C";
                }
                if (views.checkD.isChecked()) {
                    selectAnswer = "D";
                }
                // The previous state is read before the record is replaced, so the event can
                // report the change.
                ExerciseRecord oldRecord = question.getExerciseRecord();
                int oldPosState = 0;
                if (oldRecord != null && oldRecord.getState() != null) {
                    oldPosState = oldRecord.getState();
                }
                ExerciseRecord exerciseRecord = new ExerciseRecord();
                // The id joins the question id and the vehicle type as text before parsing; for
                // example, 123 and 4 become 1234.
                exerciseRecord.setId(IntParser.parseLong(question.getQuestionid() + "" + AppConfig.vehicleType));
                exerciseRecord.setQuestionid(question.getQuestionid());
                exerciseRecord.setCartype(AppConfig.vehicleType);
                exerciseRecord.setSubject(question.getSubject());
                exerciseRecord.setClassid(question.getClassid());
                if (chapterId >= 0) {
                    exerciseRecord.setChapterid(String.valueOf(chapterId));
                } else {
                    exerciseRecord.setChapterid(question.getChapterId());
                }
                exerciseRecord.setAnswer(question.getAnswer());
                exerciseRecord.setSelectedAnswer(selectAnswer);
                // The state is 1 when the selection matches the stored answer, -1 when it does
                // not, and 0 when nothing is selected.
                state = 0;
                if (!TextUtils.isEmpty(selectAnswer)) {
                    state = selectAnswer.equals(question.getAnswer()) ? 1 : -1;
                }
                exerciseRecord.setState(state);
                // Kept on the question so that bindOption can find the selected answer when it
                // marks the wrong choice.
                question.setExerciseRecord(exerciseRecord);
                ExamDatabase.getInstance().insertExerciseRecord(exerciseRecord);
                // Only a wrong answer saves a mistake entry and starts loading an ad into this
                // page.
                if (state == -1) {
                    //错误，记入错题集合
                    MistakeCollection mistakeCollection = new MistakeCollection();
                    mistakeCollection.setQuestionid(question.getQuestionid());
                    mistakeCollection.setCartype(AppConfig.vehicleType);
                    mistakeCollection.setSubject(question.getSubject());
                    mistakeCollection.setClassid(question.getClassid());
                    if (chapterId >= 0) {
                        mistakeCollection.setChapterid(String.valueOf(chapterId));
                    } else {
                        mistakeCollection.setChapterid(question.getChapterId());
                    }
                    mistakeCollection.setCollectType(0);
                    ExamDatabase.getInstance().saveMistake(mistakeCollection);

                    //0-用默认广告AD id 1-用备份广告
                    loadAd(views,position);
                }
                // Recolors with the answers revealed, marking the correct option and, when it
                // differs, the selected one.
                bindOptions(views, question, true);
                //通知答题状态变化
                AnswerStates answerStates = new AnswerStates();
                answerStates.setOldState(oldPosState);
                answerStates.setNewState(state);
                // Subscribers get the old and new state; for example, a first wrong answer posts
                // old 0 and new -1.
                RxBus.getInstance().post(Event.withData(1001, answerStates));
            }
        };
        views.checkA.setOnCheckedChangeListener(changeCallback);
        views.checkB.setOnCheckedChangeListener(changeCallback);
        // C and D get the listener only for single-choice questions, since judge questions hide
        // them.
        if (question.getType() == 1) {
            views.checkC.setOnCheckedChangeListener(changeCallback);
            views.checkD.setOnCheckedChangeListener(changeCallback);
        }
        // A tap while speech is playing only stops it. Otherwise the tap needs a network
        // connection, stops any speech, then reads the question aloud.
        views.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voicePlayer != null && question != null) {
                    if (voicePlayer.isSpeaking()) {
                        voicePlayer.stop();
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        CommonToast.getInstance().showToast(context, "语音读题需连接网络~");
                        return;
                    }
                    voicePlayer.stop();
                    speakQuestion(question);
                }
            }
        });
    }


    private void loadAd(final QuestionViews views,int position) {
        //0-用默认广告AD id 1-用备份广告
        int adVariant = position % 2;
        // A full-width ad with automatic height.
        ADSize adSize = new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (adVariant == 0) {
            // Both listeners handle events the same way; only the loader call differs.
            expressAd = AdLoader.loadDefaultNativeAd(context,adSize,new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // Only one ad view is kept across all pages, so the previous view is destroyed
                    // before the new one takes its place.
                    if(expressAdView!=null){
                        expressAdView.destroy();
                    }
                    Log.i("liuqf","onADLoaded");
                    // One ad is requested, so only the first entry of the list is used.
                    expressAdView = list.get(0);
                    expressAdView.render();
                    if(views!=null){
                        // Clearing first keeps at most one ad in this page's container.
                        if(views.adContainer.getChildCount()>0){
                            views.adContainer.removeAllViews();
                        }
                        views.adContainer.addView(expressAdView);
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    Log.i("liuqf","onADClosed");
                    // Closing the ad only empties the container; the shared view stays until the
                    // next load or destroyAd.
                    if(views.adContainer!=null&&views.adContainer.getChildCount()>0){
                        views.adContainer.removeAllViews();
                    }

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onNoAD(AdError adError) {
                    // A failed request is only logged, and the container stays as it was.
                    Log.i("liuqf","onNoAD："+adError.getErrorCode()+";"+adError.getErrorMsg());
                }
            });

        } else {
            // Handles events the same way as the default listener, but uses the backup loader.
            expressAd = AdLoader.loadBackupNativeAd(context,adSize,new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    if(expressAdView!=null){
                        expressAdView.destroy();
                    }
                    Log.i("liuqf","onADLoaded");
                    expressAdView = list.get(0);
                    expressAdView.render();
                    if(views!=null){
                        if(views.adContainer.getChildCount()>0){
                            views.adContainer.removeAllViews();
                        }
                        views.adContainer.addView(expressAdView);
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    Log.i("liuqf","onADClosed");
                    if(views.adContainer!=null&&views.adContainer.getChildCount()>0){
                        views.adContainer.removeAllViews();
                    }

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("liuqf","onNoAD："+adError.getErrorCode()+";"+adError.getErrorMsg());
                }
            });
        }
        // When the loader returns null, nothing is requested; otherwise one ad is asked for.
        if (expressAd != null) {
            expressAd.loadAD(1);
        }
    }

    /**
     * Applies the same coloring rule to each letter, including C and D when they are hidden.
     */
    private void bindOptions(QuestionViews views, ExamQuestions question, boolean needShowAnswer) {
        bindOption("A", views.iconA, views.checkA, question, needShowAnswer, R.drawable.ic_option_a);
        bindOption("B", views.iconB, views.checkB, question, needShowAnswer, R.drawable.ic_option_b);
        bindOption("C", views.iconC, views.checkC, question, needShowAnswer, R.drawable.ic_option_c);
        bindOption("D", views.iconD, views.checkD, question, needShowAnswer, R.drawable.ic_option_d);
    }

    private void bindOption(String optionKey, ImageView icon, CheckBox checkBox
            , ExamQuestions question, boolean needShowAnswer, int normalBg) {
        // Answers are compared as single letters such as A. The correct option is highlighted only
        // when answers are revealed or in mode 1.
        if (question.getAnswer() != null && question.getAnswer().equals(optionKey) && (needShowAnswer || mode == 1)) {
            //正确答案
            icon.setBackgroundResource(R.drawable.ic_option_right);
            checkBox.setTextColor(context.getResources().getColor(R.color.mode_option_right_text_color));
        } else if (needShowAnswer && question.getAnswer() != null
                && !question.getAnswer().equals(optionKey) && question.getExerciseRecord() != null
                && question.getExerciseRecord().getSelectedAnswer().equals(optionKey)) {
            //错误答案
            icon.setBackgroundResource(R.drawable.ic_option_wrong);
            // Reached only for the option the user picked, as read from the saved ExerciseRecord,
            // when it is not the answer.
            checkBox.setTextColor(context.getResources().getColor(R.color.mode_option_wrong_text_color));
        } else {
            // Every other option, and every option before the user answers, returns to its letter
            // icon and normal text color.
            icon.setBackgroundResource(normalBg);
            checkBox.setTextColor(context.getResources().getColor(R.color.mode_answer_text_color));
        }
    }

    /**
     * Builds one utterance: the question, then each non-empty option as its letter, a dot and its
     * text, each followed by a comma.
     */
    private void speakQuestion(ExamQuestions question) {
        String content = "";
        if (!TextUtils.isEmpty(question.getQuestion())) {
            content = question.getQuestion() + ",";
        }
        if (!TextUtils.isEmpty(question.getOptionA())) {
            content = content + "A." + question.getOptionA() + ",";
        }
        if (!TextUtils.isEmpty(question.getOptionB())) {
            content = content + "B." + question.getOptionB() + ",";
        }
        if (!TextUtils.isEmpty(question.getOptionC())) {
            content = content + "C." + question.getOptionC() + ",";
        }
        if (!TextUtils.isEmpty(question.getOptionD())) {
            content = content + "D." + question.getOptionD() + ",";
        }
        // Nothing is spoken when the question and all its options are empty.
        if (!TextUtils.isEmpty(content)) {
            voicePlayer.speak(content);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Marks a refresh and clears the record before notifyDataSetChanged, which makes the pager ask
     * getItemPosition about each page.
     */
    public void refreshAll() {
        needsRefresh = true;
        if (refreshedItems == null) {
            refreshedItems = new ArrayList<>();
        } else {
            refreshedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the pages the same way refreshAll does, so bindQuestion runs again under the new
     * mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        needsRefresh = true;
        if (refreshedItems == null) {
            refreshedItems = new ArrayList<>();
        } else {
            refreshedItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each page object returns POSITION_NONE once per refresh. The flag clears when as many
        // pages have answered as there are questions; with 3 questions and 3 live pages, the third
        // call clears it.
        if (needsRefresh && !refreshedItems.contains(object)) {
            refreshedItems.add(object);
            if (refreshedItems.size() == getCount()) {
                needsRefresh = false;
            }
            return POSITION_NONE;
        } else {
            // For mistake and collection sources the page object is looked up in questions. A
            // match returns its index, and no match makes the pager drop the page.
            if ("mistake".equals(sourceType) || "collection".equals(sourceType)) {
                int position = questions.indexOf(object);
                if (position >= 0) {
                    return position;
                }
                return POSITION_NONE;
            }
            // Other sources use the default result, which keeps pages where they are.
            return super.getItemPosition(object);
        }
    }

    /**
     * Releases only the latest ad view; earlier ones were destroyed when they were replaced.
     */
    public  void destroyAd(){
        if(expressAdView!=null){
            expressAdView.destroy();
        }
    }

    /**
     * Holds one page's views. The page's listeners capture it, so it lives as long as the page.
     */
    public static class QuestionViews {
        private TextView questionText;
        private ImageView questionPicture;
        private CheckBox checkA, checkB, checkC, checkD;
        private ImageView iconA, iconB, iconC, iconD;
        private Group groupA, groupB, groupC, groupD;
        private ImageView voiceButton;
        private TextView answerText, analysisText;
        private Group analysisGroup;
        private RelativeLayout adContainer;
    }
}
