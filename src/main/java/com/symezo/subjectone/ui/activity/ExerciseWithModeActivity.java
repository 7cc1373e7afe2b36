package com.symezo.subjectone.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.database.entity.MistakeCollection;
import com.symezo.subjectone.entity.AnswerStates;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.speech.SpeechSettings;
import com.symezo.subjectone.speech.tts.BaiduSpeechController;
import com.symezo.subjectone.speech.tts.SpeechConfig;
import com.symezo.subjectone.speech.tts.SpeechController;
import com.symezo.subjectone.ui.adapter.ExerciseModePagerAdapter;
import com.symezo.subjectone.ui.adapter.QuestionSheetAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.pager.DepthPageTransformer;
import com.symezo.subjectone.ui.widget.pager.TransViewPager;
import com.symezo.subjectone.ui.widget.titlebar.ExerciseTitleBar;
import com.symezo.subjectone.util.AppHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

/**
 * Exercise activity: Provides questions with answer mode and read mode.
 */
public class ExerciseWithModeActivity extends BaseActivity {

    // Modes of the title bar tabs
    private final static int MODE_ANSWER = 0; // Answer mode
    private final static int MODE_READ = 1; // Read mode, answers shown

    // TitleBar
    private ExerciseTitleBar titleBar;
    private int mode = MODE_ANSWER;

    // Exercise source, from the starting screen
    private String exerciseType;
    private int chapterId = -1;
    private int specialId = -1;

    // Questions
    private TransViewPager exercisePager;
    private List<ExamQuestions> questions;
    private ExerciseModePagerAdapter pagerAdapter;
    private final static int MSG_SHEET_SELECT_POSITION = 1001;

    private int rightCount;
    private int wrongCount;
    private int currentPosition;

    // Question sheet
    private RecyclerView sheetRecycler;
    private QuestionSheetAdapter sheetAdapter;

    private SlidingUpPanelLayout slidingPanel;
    private ConstraintLayout topLayout;

    private TextView progressText, rightText, wrongText;

    private Handler handler;

    /**
     * Set mode: the selected tab is marked and every live page is rebuilt with the new mode.
     *
     * @param newMode 0 - answer mode, 1 - read mode
     */
    private void setMode(int newMode) {
        mode = newMode;
        titleBar.getTvDoMode().setSelected(mode == MODE_ANSWER);
        titleBar.getTvReadMode().setSelected(mode == MODE_READ);
        if (pagerAdapter != null) {
            pagerAdapter.setMode(mode);
        }
    }

    /**
     * Update the collection text of the title bar for the question at index.
     */
    private void updateCollectionTitle(int index) {
        // An out-of-range index or a null question leaves the text unchanged.
        if (questions == null || index < 0 || index >= questions.size()) {
            return;
        }
        ExamQuestions question = questions.get(index);
        if (question == null) {
            return;
        }
        Boolean isCollect = question.getCollected();
        // Null means the state has not been looked up yet. The database is asked once for a
        // collection entry (mc 1), and the answer is cached on the question so later page changes
        // skip the query.
        if (isCollect == null) {
            isCollect = ExamDatabase.getInstance().countMistakes(AppConfig.vehicleType,
                    AppConfig.subjectIndex, question.getChapterId(), 1, question.getQuestionid()) > 0;
            question.setCollected(isCollect);
        }
        if (isCollect) {
            titleBar.setTvRight(context.getString(R.string.exercise_remove_collection));
        } else {
            titleBar.setTvRight(context.getString(R.string.exercise_add_collection));
        }
    }

    /**
     * Add the question at index to the collection, or remove it when it is already there.
     */
    private void toggleCollection(int index) {
        if (questions == null || index < 0 || index >= questions.size()) {
            return;
        }
        ExamQuestions question = questions.get(index);
        if (question == null) {
            return;
        }
        Boolean isCollect = question.getCollected();
        // A null flag counts as not collected, so the first tap adds the question. Both ways use
        // the vehicle type of the app, the one the collection list is read with.
        if (isCollect != null && isCollect) {
            titleBar.setTvRight(context.getString(R.string.exercise_add_collection));
            question.setCollected(false);
            ExamDatabase.getInstance().deleteMistakes(AppConfig.vehicleType, AppConfig.subjectIndex,
                    question.getQuestionid(), 1);
            CommonToast.getInstance().showToast(context, context.getString(R.string.exercise_collect_remove_toast));
        } else {
            titleBar.setTvRight(context.getString(R.string.exercise_remove_collection));
            question.setCollected(true);
            MistakeCollection collection = new MistakeCollection();
            collection.setQuestionid(question.getQuestionid());
            collection.setCartype(AppConfig.vehicleType);
            collection.setSubject(AppConfig.subjectIndex);
            collection.setChapterid(question.getChapterId());
            collection.setChapterName(question.getChapterName());
            collection.setCollectType(1);
            ExamDatabase.getInstance().saveMistake(collection);
            CommonToast.getInstance().showToast(context, context.getString(R.string.exercise_collect_add_toast));
        }
    }

    /**
     * Load the questions of the exercise type.
     */
    private List<ExamQuestions> loadQuestions() {
        List<Integer> questionIds = null;
        switch (exerciseType) {
            case "mistake":
            case "collection":
                // mc 0 - mistakes, 1 - collection; a negative chapter means all chapters.
                questionIds = ExamDatabase.getInstance().getMistakeQuestionIds(AppConfig.vehicleType,
                        AppConfig.subjectIndex, chapterId, "mistake".equals(exerciseType) ? 0 : 1);
                // With no ids getQuestions would add no id filter and return the whole bank, so an
                // empty list ends here.
                if (questionIds == null || questionIds.size() <= 0) {
                    return null;
                }
                break;
            case "undo":
                // The questions already practised, which getQuestions leaves out.
                questionIds = ExamDatabase.getInstance().getExerciseQuestionIds(AppConfig.vehicleType,
                        AppConfig.subjectIndex);
                break;
        }
        return ExamDatabase.getInstance().getQuestions(AppConfig.vehicleType, AppConfig.subjectIndex,
                exerciseType, chapterId, specialId, questionIds);
    }

    /**
     * Show earlier practice answers as answered, and count them as right or wrong.
     */
    private void restoreExerciseRecords() {
        rightCount = 0;
        wrongCount = 0;
        List<ExerciseRecord> records = ExamDatabase.getInstance().getExerciseRecords(AppConfig.vehicleType,
                AppConfig.subjectIndex, exerciseType, chapterId);
        if (records == null || records.size() <= 0) {
            return;
        }
        // One record is kept per question, so the records are looked up by question id.
        Map<Integer, ExerciseRecord> recordMap = new HashMap<>();
        for (ExerciseRecord record : records) {
            if (record == null || record.getQuestionid() == null) {
                continue;
            }
            recordMap.put(record.getQuestionid().intValue(), record);
        }
        for (ExamQuestions question : questions) {
            if (question == null || question.getQuestionid() == null) {
                continue;
            }
            ExerciseRecord record = recordMap.get(question.getQuestionid().intValue());
            if (record == null) {
                continue;
            }
            question.setExerciseRecord(record);
            question.setAnswered(true);
            if (record.getState() == null) {
                continue;
            }
            if (record.getState() == 1) {
                // Right
                rightCount++;
            } else if (record.getState() == -1) {
                // Wrong
                wrongCount++;
            }
        }
    }

    protected SpeechController speechPlayer;
    protected Handler speechHandler;

    /**
     * Initialize play voice engine.
     */
    private void initSpeech() {
        speechHandler = new Handler();
        // No synthesizer listener: speaking state is read only through speechPlayer.isSpeaking().
        Map<String, String> params = AppHelper.getSpeechParams();
        SpeechConfig config = new SpeechConfig(
                "YOUR_APP_ID",
                "YOUR_API_KEY",
                "YOUR_SECRET_KEY",
                SpeechSettings.defaults,
                params,
                null);
        // speechPlayer must exist before the pager adapter is built in initData, because the
        // adapter receives this instance.
        speechPlayer = new BaiduSpeechController(this, config, speechHandler);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_exercise_mode);
    }

    @Override
    protected void restoreAppState(Bundle savedInstanceState) {
        super.restoreAppState(savedInstanceState);

        // Answers live in the database and are read back in initData, so only the page and the
        // mode are kept.
        if (savedInstanceState == null) {
            return;
        }

        currentPosition = savedInstanceState.getInt("current_position", 0);
        mode = savedInstanceState.getInt("exercise_mode", MODE_ANSWER);
    }

    @Override
    protected void initWidgets() {
        titleBar = findViewById(R.id.exctb_exercise);
        slidingPanel = findViewById(R.id.supl_select);
        topLayout = findViewById(R.id.cl_top);
        exercisePager = findViewById(R.id.vp_exercise);
        sheetRecycler = findViewById(R.id.rv_question_sheet);
        progressText = findViewById(R.id.tv_sheet_top_process);
        rightText = findViewById(R.id.tv_sheet_top_right);
        wrongText = findViewById(R.id.tv_sheet_top_wrong);
    }

    @Override
    protected void initListener() {
        titleBar.setDoModeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != MODE_ANSWER) {
                    setMode(MODE_ANSWER);
                }
            }
        });

        titleBar.setReadModeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != MODE_READ) {
                    setMode(MODE_READ);
                }
            }
        });

        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCollection(currentPosition);
            }
        });

        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                        slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        exercisePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Scroll to position
                handler.removeMessages(MSG_SHEET_SELECT_POSITION);
                Message message = handler.obtainMessage();
                message.what = MSG_SHEET_SELECT_POSITION;
                message.arg1 = position;
                handler.sendMessageDelayed(message, 500);

                currentPosition = position;
                // The progress text is 1-based, so position 0 of 100 reads "1/100".
                progressText.setText(currentPosition + 1 + "/" + questions.size());
                updateCollectionTitle(currentPosition);

                // Close voice
                if (speechPlayer != null && speechPlayer.isSpeaking()) {
                    speechPlayer.stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        // Exercise type and its chapter or special, as the starting screen gives them
        if (getIntent() != null) {
            exerciseType = getIntent().getStringExtra("exercise_type");
            chapterId = getIntent().getIntExtra("chapter_type", -1);
            specialId = getIntent().getIntExtra("special_type", -1);
        }
        if (TextUtils.isEmpty(exerciseType)) {
            exerciseType = "sequential";
        }

        handler = new ExerciseHandler(this);

        questions = loadQuestions();

        // With no questions there is nothing to show, and the activity closes before any view is
        // set up.
        if (questions == null || questions.size() <= 0) {
            CommonToast.getInstance().showToast(context, "没有试题哦~");
            finish();
            return;
        }

        // Assess
        restoreExerciseRecords();
        rightText.setText(rightCount + "");
        wrongText.setText(wrongCount + "");

        initSpeech();

        // Exercise viewpager
        pagerAdapter = new ExerciseModePagerAdapter(this, questions, mode, exerciseType, chapterId, speechPlayer);
        exercisePager.setAdapter(pagerAdapter);
        exercisePager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps one page on each side alive.
        exercisePager.setOffscreenPageLimit(1);
        // A page kept from saved state is clamped to the list, which may have changed meanwhile.
        if (currentPosition < 0 || currentPosition >= questions.size()) {
            currentPosition = 0;
        }
        exercisePager.setCurrentItem(currentPosition);
        titleBar.getTvDoMode().setSelected(mode == MODE_ANSWER);
        titleBar.getTvReadMode().setSelected(mode == MODE_READ);

        progressText.setText(currentPosition + 1 + "/" + questions.size());
        updateCollectionTitle(currentPosition);

        // Question sheet
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        sheetRecycler.setLayoutManager(gridLayoutManager);
        sheetAdapter = new QuestionSheetAdapter(context, questions, currentPosition);
        sheetAdapter.setListener(new QuestionSheetAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(int position) {
                // Positions past the end are ignored, so the pager is never asked for a missing
                // page.
                if (position < questions.size()) {
                    if (exercisePager != null) {
                        exercisePager.setCurrentItem(position);
                    }
                    if (slidingPanel != null) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            }
        });
        sheetRecycler.setAdapter(sheetAdapter);

        subscribeEvent(new Consumer<Event>() {
            @Override
            public void accept(Event event) {
                if (event == null) {
                    return;
                }

                switch (event.getCode()) {
                    // Event 1001 carries the states of one answer, before and after: 1 right,
                    // -1 wrong, 0 not answered. The question leaves the count of its old state and
                    // joins the count of its new one.
                    case 1001: {
                        if (!(event.getData() instanceof AnswerStates)) {
                            break;
                        }
                        AnswerStates answerStates = (AnswerStates) event.getData();
                        if (answerStates.getOldState() == 1 && rightCount > 0) {
                            rightCount--;
                        } else if (answerStates.getOldState() == -1 && wrongCount > 0) {
                            wrongCount--;
                        }
                        if (answerStates.getNewState() == 1) {
                            // Right
                            rightCount++;
                        } else if (answerStates.getNewState() == -1) {
                            // Wrong
                            wrongCount++;
                        }
                        rightText.setText(rightCount + "");
                        wrongText.setText(wrongCount + "");

                        // Answers come from the page on screen, so the current sheet cell is the
                        // one to redraw.
                        if (sheetAdapter != null) {
                            sheetAdapter.notifyItemChanged(currentPosition);
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Answers are saved as they are given, so Back leaves at once.
        finishWithAnim();
    }

    @Override
    protected void onDestroy() {
        // Speech is stopped and released before super.onDestroy so no playback continues after the
        // activity goes away.
        if (speechPlayer != null) {
            speechPlayer.stop();
            speechPlayer.release();
            speechPlayer = null;
        }

        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (exercisePager != null) {
            exercisePager.removeAllViews();
        }

        // Delete list
        if (questions != null) {
            // The list is cleared after the pager has released its views, since the adapters share
            // this list.
            questions.clear();
        }

        // Adapter: its native ad view goes with the screen
        if (pagerAdapter != null) {
            pagerAdapter.destroyAd();
            pagerAdapter = null;
        }

        if (sheetAdapter != null) {
            sheetAdapter = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save
        outState.putInt("current_position", currentPosition);
        outState.putInt("exercise_mode", mode);
    }

    /**
     * Use weak reference handler to avoid memory leak.
     */
    private static class ExerciseHandler extends Handler {

        /**
         * Holding the activity weakly lets delayed sheet messages be dropped after it is
         * collected.
         */
        private final WeakReference<ExerciseWithModeActivity> activityRef;

        public ExerciseHandler(ExerciseWithModeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExerciseWithModeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHEET_SELECT_POSITION: {
                    int position = msg.arg1;
                    if (activity.sheetAdapter != null) {
                        activity.sheetAdapter.setSelectedPosition(position);
                    }
                    break;
                }
            }
        }
    }
}
