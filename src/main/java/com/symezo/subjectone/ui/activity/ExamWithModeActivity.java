/*
 * Runs a timed mock exam. initData takes questions already restored by restoreAppState, or else
 * loads them from the database, counts any that already have answers, builds the question pager
 * and a six-column answer-sheet grid, and starts a one-second Timer. The timer's task posts tick
 * messages to a handler holding a weak reference, so the countdown and page changes run on the
 * main thread. Answer events from the event subscription update counts and scores, schedule a move
 * to the next page, and can open a completion or failure dialog. submitExam is reached from those
 * dialogs, from hand-in or when time runs out; it stores the result and its records, then opens
 * the report screen.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdLoader;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.speech.SpeechSettings;
import com.symezo.subjectone.speech.tts.BaiduSpeechController;
import com.symezo.subjectone.speech.tts.SpeechConfig;
import com.symezo.subjectone.speech.tts.SpeechController;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.adapter.ExamModePagerAdapter;
import com.symezo.subjectone.ui.adapter.QuestionSheetAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.pager.DepthPageTransformer;
import com.symezo.subjectone.ui.widget.pager.TransViewPager;
import com.symezo.subjectone.ui.widget.titlebar.ExamTitleBar;
import com.symezo.subjectone.util.AppHelper;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.functions.Consumer;

/**
 * Exam activity: Provides questions with exam mode.
 */
public class ExamWithModeActivity extends BaseActivity {

    // TitleBar
    private ExamTitleBar titleBar;
    /**
     * handInDialog is rebuilt on every hand-in click. failDialog, once created, is never rebuilt
     * or cleared, so the failure prompt appears at most once per activity instance.
     */
    private CommonDialog handInDialog, failDialog;

    // Time
    private int totalTime;
    /**
     * Replaced in startTimer and cancelled when the countdown reaches zero or the activity is
     * destroyed.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds left. -1 means not yet set; startTimer copies totalTime in only while it is still
     * -1, so a value restored from the saved bundle is kept.
     */
    private int remainingTime = -1;
    /**
     * The three MSG_ codes are the only message kinds ExamHandler acts on.
     */
    private final static int MSG_EXAM_TICK_TIME = 1003;

    // Questions
    private TransViewPager examPager;
    /**
     * The same list is passed to the pager and sheet adapters, and answers are read back from its
     * ExamRecord objects when submitting.
     */
    private List<ExamQuestions> questions;
    private ExamModePagerAdapter pagerAdapter;
    private final static int MSG_EXAM_GO_NEXT_PAGE = 1002;
    private final static int MSG_SHEET_SELECT_POSITION = 1001;

    /**
     * Answered questions so far; questions.size() minus both counts gives the unanswered number
     * shown in dialogs.
     */
    private int rightCount;
    private int wrongCount;
    /**
     * Updated by the pager's page-change listener and used to advance after an answer and to
     * refresh the sheet cell.
     */
    private int currentPosition;

    // Question sheet
    private RecyclerView sheetRecycler;
    private QuestionSheetAdapter sheetAdapter;

    private SlidingUpPanelLayout slidingPanel;
    private ConstraintLayout topLayout;

    private TextView progressText, rightText, wrongText;

    /**
     * An ExamHandler created in initData; it must exist before startTimer, because the timer task
     * posts to it.
     */
    private Handler handler;

    private final static int STATE_RUNNING = 0;
    private final static int STATE_PAUSE = 1;
    /**
     * Read from the Timer thread. While it is STATE_PAUSE the task keeps firing but posts nothing,
     * so remainingTime stays frozen.
     */
    private int timeState = STATE_RUNNING;

    private CommonDialog completeDialog, pauseDialog, exitDialog;

    // Whether the exam runs in undo mode
    private boolean isUndoMode = false;

    /**
     * Set time state.
     *
     * @param state State
     */
    private void setTimeState(int state) {
        // The title bar's pause indicator is kept in step with the state here. startTimer sets the
        // field directly and leaves the title bar as it is.
        if (state == STATE_PAUSE) {
            timeState = STATE_PAUSE;
            titleBar.setExamTimeState(true);
        } else {
            timeState = STATE_RUNNING;
            titleBar.setExamTimeState(false);
        }
    }

    /**
     * Submit exam.
     */
    private void submitExam() {
        // Dismiss complete dialog
        if (completeDialog != null && completeDialog.isShowing()) {
            completeDialog.dismiss();
        }

        // Dismiss fail dialog
        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
        }

        // Dismiss hand in dialog
        if (handInDialog != null && handInDialog.isShowing()) {
            handInDialog.dismiss();
        }

        // Dismiss pause dialog
        if (pauseDialog != null && pauseDialog.isShowing()) {
            pauseDialog.dismiss();
        }

        // Builds one ExamResult from the in-memory answers, stores it, tags each answer record
        // with its id, and stores the records.
        ExamResult examResult = new ExamResult();

        StringBuilder allIds = new StringBuilder();
        StringBuilder wrongIds = new StringBuilder();
        List<ExamRecord> records = new ArrayList<>();
        for (int index = 0; index < questions.size(); index++) {
            ExamQuestions question = questions.get(index);

            if (question == null) {
                continue;
            }

            // The separator depends on the index, so the ids 11, 12 and 13 join as "11;12;13".
            allIds.append(question.getQuestionid());
            if (index < questions.size() - 1) {
                allIds.append(";");
            }

            // An unanswered question has no record, so it appears in allIds but adds nothing to
            // records or wrongIds.
            if (question.getExamRecord() == null) {
                continue;
            }

            records.add(question.getExamRecord());

            // An answerResult of -1 marks a wrong answer. The separator is added only when the
            // builder already holds an id, so wrong ids 12 and 15 give "12;15".
            if (question.getExamRecord().getAnswerResult() == -1) {
                if (!TextUtils.isEmpty(wrongIds.toString())) {
                    wrongIds.append(";");
                }
                wrongIds.append(question.getQuestionid());
            }
        }

        // Set exam questions
        examResult.setQuestionIds(allIds.toString()); // All
        examResult.setWrongQuestionIds(wrongIds.toString()); // Wrong

        // Set vehicle and subject type
        examResult.setCartype(AppConfig.vehicleType);
        examResult.setSubject(AppConfig.subjectIndex);

        // Set score
        if (rightScore > maxScore) {
            rightScore = maxScore;
        }
        examResult.setScore(rightScore); // Score

        // Set exam log
        examResult.setDuration(totalTime - remainingTime); // Time cost
        examResult.setExamDate(System.currentTimeMillis()); // Date

        // The result is inserted first so that its returned id can be written into every record
        // before the records are saved.
        long resultId = ExamDatabase.getInstance().insertExamResult(examResult);

        // Save exam records
        for (ExamRecord record : records) {
            if (record == null) {
                continue;
            }
            record.setExamResultId(resultId);
        }
        ExamDatabase.getInstance().saveExamRecords(records);

        Intent intent = new Intent(context, ExamOfReportActivity.class);
        intent.putExtra("exam_result", examResult);
        // The report screen receives the result object under "exam_result".
        startActivityWithAnim(intent);

        // The exam screen closes, so going back from the report does not return to a finished
        // exam.
        finish();
    }

    /**
     * Show pause dialog.
     */
    private void showPauseDialog() {
        // Dismiss pause dialog
        if (pauseDialog != null && pauseDialog.isShowing()) {
            pauseDialog.dismiss();
        }

        // The unanswered count shown in the pause message, for example 100 - 40 - 5 = 55.
        int remaining = questions.size() - rightCount - wrongCount;
        pauseDialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
                context.getString(R.string.exam_pause, remaining),
                new String[]{context.getString(R.string.exam_dialog_btn_continue)},
                new View.OnClickListener[]{
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Continue is the only button, and back press is blocked below, so
                                // this is the usual way to resume from this dialog.
                                pauseDialog.dismiss();
                                setTimeState(STATE_RUNNING);
                            }
                        },
                });
        pauseDialog.setBackPressBlocked(true);
        pauseDialog.show();
    }

    /**
     * Start exam timer.
     */
    private void startTimer() {
        // Re-read on every call, so the duration always comes from the current vehicle type and
        // subject.
        totalTime = AppHelper.getExamDuration(AppConfig.vehicleType, AppConfig.subjectIndex);
        if (remainingTime == -1) {
            remainingTime = totalTime;
        }

        // A direct tick shows the time at once and decrements it. The scheduled task's first
        // message, sent with no delay, shows one second less.
        tickTimer();

        // Any earlier timer and task are cancelled before new ones are made, so only one task
        // posts ticks.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. It only checks the state and posts a message;
                // all work on views and on remainingTime is done in tickTimer on the handler's
                // thread.
                if (timeState == STATE_RUNNING) {
                    handler.sendEmptyMessage(MSG_EXAM_TICK_TIME);
                }
            }
        };

        // Tick every second, starting immediately
        timer.schedule(timerTask, 0, 1000);

        timeState = STATE_RUNNING;
    }

    /**
     * Time pass one second.
     */
    private void tickTimer() {
        // Shows the time before decrementing. For 125 seconds, 125 / 60 = 2 and 125 % 60 = 5,
        // zero-padded to "02:05", and 124 is left.
        if (remainingTime > 0) {
            String minute = remainingTime / 60 + "";
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            String second = remainingTime % 60 + "";
            if (second.length() == 1) {
                second = "0" + second;
            }
            titleBar.setExamTime(minute + ":" + second);
            remainingTime--;
        } else {
            // At zero the display stays at 00:00, the timer stops so no more ticks arrive, and the
            // exam is submitted automatically.
            titleBar.setExamTime("00:00");

            // Break
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            submitExam();
        }
    }

    protected SpeechController speechPlayer;
    protected Handler speechHandler;

    /**
     * Initialize play voice engine.
     */
    private void initSpeech() {
        // Created in initSpeech, so it is bound to the looper of the thread that calls initSpeech
        // (initData); it is handed to the speech controller.
        speechHandler = new Handler();
        // Every synthesis and playback callback is left empty, so speech events have no effect on
        // the exam.
        SpeechSynthesizerListener listener = new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String s) {

            }

            @Override
            public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

            }

            @Override
            public void onSynthesizeFinish(String s) {

            }

            @Override
            public void onSpeechStart(String s) {

            }

            @Override
            public void onSpeechProgressChanged(String s, int i) {

            }

            @Override
            public void onSpeechFinish(String s) {

            }

            @Override
            public void onError(String s, SpeechError speechError) {

            }
        };
        Map<String, String> params = AppHelper.getSpeechParams();
        SpeechConfig config = new SpeechConfig(
                "YOUR_APP_ID",
                "YOUR_API_KEY",
                "YOUR_SECRET_KEY",
                SpeechSettings.defaults,
                params,
                listener);
        // Must exist before the pager adapter is built, since initData passes it to
        // ExamModePagerAdapter. It is stopped on each page change and released in onDestroy.
        speechPlayer = new BaiduSpeechController(this, config, speechHandler);
    }

    /**
     * Banner advertising.
     */
    private UnifiedBannerView bannerAd;
    /**
     * bannerLayout holds the banner view; adLayout is the outer container, hidden whenever no ad
     * can be shown.
     */
    private RelativeLayout bannerLayout, adLayout;

    private void showAdLayout() {
        adLayout.setVisibility(View.VISIBLE);
        bannerLayout.setVisibility(View.VISIBLE);

        loadBannerAd();
    }

    private void loadBannerAd() {
        bannerAd = AdLoader.loadBannerAd(this, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // The hide is posted through handler, so the view change runs on that handler's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onADReceive() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClosed() {
                // Closing the banner hides the whole ad area.
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        // When the loader returns no view, nothing is added and the ad area is hidden at once.
        if (bannerAd != null) {
            bannerLayout.addView(bannerAd, AdLoader.getFullWidthLayoutParams(this));
            bannerAd.loadAD();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_exam_mode);
    }

    @Override
    protected void restoreAppState(Bundle savedInstanceState) {
        super.restoreAppState(savedInstanceState);

        // A fresh start has no bundle, so the default state (remainingTime -1, no questions) is
        // kept.
        if (savedInstanceState == null) {
            return;
        }

        // Bundle.getInt returns 0 when the key is missing, and a remainingTime of 0 makes the
        // first tick submit the exam.
        remainingTime = savedInstanceState.getInt("time_remaining");

        // Questions are taken from the bundle only if none are set yet; initData then skips the
        // database because the list is not empty.
        if (questions == null) {
            Serializable stateList = savedInstanceState.getSerializable("exam_questions");
            if (stateList instanceof List) {
                questions = (List<ExamQuestions>) stateList;
            }
        }
    }

    @Override
    protected void initWidgets() {
        titleBar = findViewById(R.id.etb_exam);
        slidingPanel = findViewById(R.id.supl_select);
        topLayout = findViewById(R.id.cl_top);
        examPager = findViewById(R.id.vp_exam);
        sheetRecycler = findViewById(R.id.rv_question_sheet);
        progressText = findViewById(R.id.tv_sheet_top_process);
        rightText = findViewById(R.id.tv_sheet_top_right);
        wrongText = findViewById(R.id.tv_sheet_top_wrong);
        bannerLayout = findViewById(R.id.rl_banner_ad);
        adLayout = findViewById(R.id.rl_ad);
    }

    @Override
    protected void initListener() {
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hand-in is refused until at least one question has an answer.
                if (wrongCount + rightCount <= 0) {
                    // Toast prompt
                    CommonToast.getInstance().showToast(context, "您还没有做题哦~");
                    return;
                }

                // With every question answered, remaining is 0 and a different confirmation text
                // is used.
                int remaining = questions.size() - rightCount - wrongCount;
                if (remaining >= 0) {
                    String content = context.getString(R.string.exam_dialog_content_hand, remaining);
                    if (remaining == 0) {
                        content = context.getString(R.string.exam_dialog_content_hand_1);
                    }
                    handInDialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
                            content,
                            new String[]{context.getString(R.string.dialog_common_cancel),
                                    context.getString(R.string.dialog_common_ok)},
                            new View.OnClickListener[]{
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            handInDialog.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            handInDialog.dismiss();
                                            submitExam();
                                        }
                                    }
                            });
                    handInDialog.show();
                }
            }
        });

        titleBar.setTimeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clock works as a toggle. Pausing opens the pause dialog, and tapping again
                // resumes and closes that dialog.
                if (timeState != STATE_PAUSE) {
                    setTimeState(STATE_PAUSE);
                    showPauseDialog();
                } else {
                    setTimeState(STATE_RUNNING);
                    // Dismiss pause dialog
                    if (pauseDialog != null && pauseDialog.isShowing()) {
                        pauseDialog.dismiss();
                    }
                }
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
                // Tapping the top area collapses the answer sheet only when it is open, either
                // expanded or anchored.
                if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                        slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        examPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
                // Progress is shown 1-based: position 4 of 100 shows "5/100".
                progressText.setText(currentPosition + 1 + "/" + questions.size());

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

    /**
     * Score settings for the session. wrongScore is checked against failScoreLimit, and rightScore
     * becomes the stored score.
     */
    private int maxScore = 100;
    /**
     * With a limit of 10 and 1 point per question, the eleventh wrong answer gives 11 > 10 and
     * opens the failure dialog.
     */
    private int failScoreLimit = 10; // Default limit
    private int scorePerQuestion = 1; // Score per question
    private int wrongScore = 0; // User wrong score
    private int rightScore = 0; // User right score

    @Override
    protected void initData() {
        // Check mode
        if (getIntent() != null) {
            // Undo mode is read from the "is_undo_mode" extra and defaults to false.
            isUndoMode = getIntent().getBooleanExtra("is_undo_mode", false);
        }

        maxScore = 100;
        failScoreLimit = AppHelper.getFailScoreLimit(AppConfig.vehicleType, AppConfig.subjectIndex);
        scorePerQuestion = AppHelper.getScorePerQuestion(AppConfig.vehicleType, AppConfig.subjectIndex);

        // Created before startTimer and before the event subscription, both of which post to it.
        handler = new ExamHandler(this);

        if (questions == null || questions.size() <= 0) {
            // Undo mode draws a random set and falls back to the mock set when the random query
            // returns nothing.
            if (isUndoMode) {
                questions = ExamDatabase.getInstance().getRandomExamQuestions(AppConfig.vehicleType, AppConfig.subjectIndex);
                if (questions == null || questions.size() == 0) {
                    questions = ExamDatabase.getInstance().getMockExamQuestions(AppConfig.vehicleType, AppConfig.subjectIndex);
                }
            } else {
                questions = ExamDatabase.getInstance().getMockExamQuestions(AppConfig.vehicleType, AppConfig.subjectIndex);
            }
        }

        // With no questions the screen closes, and the return skips all setup, including the
        // timer.
        if (questions == null || questions.size() <= 0) {
            finish();
            return;
        }

        // Assess
        rightCount = 0;
        wrongCount = 0;
        // Counts restored answers. An answerResult of 1 is right and -1 is wrong; any other value
        // is treated as unanswered and adds to neither score.
        for (ExamQuestions examQuestions : questions) {
            if (examQuestions == null || examQuestions.getExamRecord() == null) {
                continue;
            }
            if (examQuestions.getExamRecord().getAnswerResult() == 1) {
                // Right
                rightCount++;
                rightScore += scorePerQuestion;
            } else if (examQuestions.getExamRecord().getAnswerResult() == -1) {
                // Wrong
                wrongCount++;
                wrongScore += scorePerQuestion;
            }
        }
        rightText.setText(rightCount + "");
        wrongText.setText(wrongCount + "");

        // Speech is set up before the pager adapter because the adapter receives speechPlayer.
        initSpeech();

        showAdLayout();

        // Exam viewpager
        pagerAdapter = new ExamModePagerAdapter(this, questions, 0, speechPlayer);
        examPager.setAdapter(pagerAdapter);
        examPager.setPageTransformer(true, new DepthPageTransformer());
        // One page on each side of the current one is kept alive.
        examPager.setOffscreenPageLimit(1);
        currentPosition = 0;
        examPager.setCurrentItem(currentPosition);

        progressText.setText(currentPosition + 1 + "/" + questions.size());

        // Question sheet
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        sheetRecycler.setLayoutManager(gridLayoutManager);
        sheetAdapter = new QuestionSheetAdapter(context, questions, currentPosition);
        sheetAdapter.setListener(new QuestionSheetAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(int position) {
                // A click outside the list size is ignored.
                if (position < questions.size()) {
                    if (examPager != null) {
                        examPager.setCurrentItem(position);
                    }
                    if (slidingPanel != null) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            }
        });
        sheetRecycler.setAdapter(sheetAdapter);

        // start timer
        startTimer();

        subscribeEvent(new Consumer<Event>() {
            @Override
            public void accept(Event event) {
                if (event == null) {
                    return;
                }

                // Code 1002 carries an answer result. Its data is cast to int, so it must be an
                // Integer; 1 means right and -1 means wrong.
                switch (event.getCode()) {
                    case 1002: {
                        // Exam work
                        int result = (int) event.getData();
                        if (result == 1) {
                            // Right
                            rightCount++;
                            rightText.setText(rightCount + "");
                            rightScore += scorePerQuestion;
                        } else if (result == -1) {
                            // Wrong
                            wrongCount++;
                            wrongText.setText(wrongCount + "");
                            wrongScore += scorePerQuestion;

                            // Only a wrong answer refreshes the current cell of the answer sheet.
                            if (sheetAdapter != null) {
                                sheetAdapter.notifyItemChanged(currentPosition);
                            }
                        }

                        // After an answer the pager moves on 200 ms later unless this is the last
                        // question. removeMessages keeps at most one pending move, and ExamHandler
                        // clamps the target index.
                        if (currentPosition < questions.size() - 1) {
                            // Delay auto next
                            handler.removeMessages(MSG_EXAM_GO_NEXT_PAGE);
                            Message pageMsg = handler.obtainMessage();
                            pageMsg.what = MSG_EXAM_GO_NEXT_PAGE;
                            pageMsg.obj = currentPosition + 1;
                            handler.sendMessageDelayed(pageMsg, 200);
                        }

                        int alreadyDone = rightCount + wrongCount;

                        // When every question is answered, the completion dialog is built once and
                        // shown again on later events. Its OK button submits the exam.
                        if (alreadyDone >= questions.size()) {
                            if (completeDialog == null) {
                                completeDialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
                                        context.getString(R.string.exam_dialog_content_complete, alreadyDone, questions.size()),
                                        new String[]{
                                                context.getString(R.string.dialog_common_cancel),
                                                context.getString(R.string.dialog_common_ok)
                                        },
                                        new View.OnClickListener[]{
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        completeDialog.dismiss();
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        completeDialog.dismiss();
                                                        submitExam();
                                                    }
                                                }
                                        });
                            }
                            completeDialog.show();
                        } else {
                            // The fail check runs only while questions remain unanswered; a
                            // finished exam gets the completion dialog instead.
                            if (wrongScore > failScoreLimit) {
                                if (failDialog != null) {
                                    // break leaves the switch, so an existing failure dialog is
                                    // not shown again.
                                    break;
                                }

                                failDialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
                                        context.getString(R.string.exam_dialog_content_failed, wrongCount, rightScore),
                                        new String[]{context.getString(R.string.exam_dialog_btn_continue),
                                                context.getString(R.string.exam_dialog_btn_hand_exam)},
                                        new View.OnClickListener[]{
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        failDialog.dismiss();
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        failDialog.dismiss();
                                                        submitExam();
                                                    }
                                                }
                                        });
                                failDialog.show();
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A new confirmation dialog is made on each back press. Leaving through it finishes
        // without calling submitExam, so no result is stored.
        exitDialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
                "您确定要退出本次考试吗？",
                new String[]{"继续考试", "马上退出"},
                new View.OnClickListener[]{
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitDialog.dismiss();
                                finishWithAnim();
                            }
                        }
                });
        exitDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Speech is stopped and released before the base teardown, and the field is cleared.
        if (speechPlayer != null) {
            speechPlayer.stop();
            speechPlayer.release();
            speechPlayer = null;
        }

        super.onDestroy();

        if (examPager != null) {
            examPager.removeAllViews();
        }

        // Cancel timer
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Delete list
        if (questions != null) {
            // The list shared with both adapters is emptied. The saved bundle holds its own copy,
            // made in onSaveInstanceState.
            questions.clear();
        }

        // Adapter
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        if (sheetAdapter != null) {
            sheetAdapter = null;
        }

        // The banner view is destroyed only if one was created.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Continue exam, unless the user paused it with the clock and its dialog still shows
        if (timeState != STATE_RUNNING && (pauseDialog == null || !pauseDialog.isShowing())) {
            setTimeState(STATE_RUNNING);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save
        // A copy, since onDestroy clears the list while the bundle may still be handed back in
        // the same process.
        outState.putSerializable("exam_questions", new ArrayList<>(questions));
        // Saving the countdown lets startTimer continue from it rather than restarting at
        // totalTime.
        outState.putInt("time_remaining", remainingTime);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the clock while the screen is stopped; onResume restarts it unless the user's
        // pause dialog is showing.
        if (timeState == STATE_RUNNING) {
            // Pause
            setTimeState(STATE_PAUSE);
        }
    }

    /**
     * Use weak reference handler to avoid memory leak.
     */
    private static class ExamHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep a destroyed activity in memory.
         */
        private final WeakReference<ExamWithModeActivity> activityRef;

        public ExamHandler(ExamWithModeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExamWithModeActivity activity = activityRef.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_EXAM_GO_NEXT_PAGE: {
                    // obj holds a boxed Integer. With 100 questions a target of 100 is clamped to
                    // 99.
                    int position = (int) msg.obj;
                    if (activity.questions.size() > 0 && position >= activity.questions.size()) {
                        position = activity.questions.size() - 1;
                    }
                    if (activity.examPager != null) {
                        activity.examPager.setCurrentItem(position);
                    }
                    break;
                }
                case MSG_SHEET_SELECT_POSITION: {
                    // The page position is carried in arg1 and highlighted in the sheet.
                    int position = msg.arg1;
                    if (activity.sheetAdapter != null) {
                        activity.sheetAdapter.setSelectedPosition(position);
                    }
                    break;
                }
                case MSG_EXAM_TICK_TIME:
                    // The tick runs here on the handler's thread, so tickTimer can update views
                    // and call submitExam.
                    activity.tickTimer();
                    break;
            }
        }
    }
}
