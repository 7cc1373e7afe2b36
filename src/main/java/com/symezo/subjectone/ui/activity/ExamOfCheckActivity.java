/*
 * Shows a finished exam for review, either every question of the paper or only the wrong ones, one
 * question per page with a jump-to grid sheet in a sliding panel. initData reads the ExamResult
 * from the launching intent, splits its semicolon-separated id string, loads the matching
 * questions and attaches each stored answer record to its question while counting right answers.
 * Each page change updates currentIndex, the progress text and the collection button and stops any
 * speech. It also sends a delayed message through ExamCheckHandler that moves the sheet's
 * highlight. The title-bar button adds or removes the current question from the collected mistakes
 * table, and onDestroy releases speech, the adapters and the banner.
 */
package com.symezo.subjectone.ui.activity;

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
import com.symezo.subjectone.speech.SpeechSettings;
import com.symezo.subjectone.speech.tts.BaiduSpeechController;
import com.symezo.subjectone.speech.tts.SpeechConfig;
import com.symezo.subjectone.speech.tts.SpeechController;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.database.entity.MistakeCollection;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.IntParser;
import com.symezo.subjectone.ui.adapter.ExamModePagerAdapter;
import com.symezo.subjectone.ui.adapter.QuestionSheetAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.pager.DepthPageTransformer;
import com.symezo.subjectone.ui.widget.pager.TransViewPager;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看
 */
public class ExamOfCheckActivity extends BaseActivity {

    private CommonTitleBar titleBar;
    private RelativeLayout bannerContainer;
    private RelativeLayout adContainer;
    private TextView progressText;
    private TransViewPager examPager;
    private SlidingUpPanelLayout slidingPanel;
    private ConstraintLayout topLayout;
    private RecyclerView questionSheet;

    private ExamModePagerAdapter pagerAdapter;
    private QuestionSheetAdapter sheetAdapter;
    private CommonDialog exitDialog;

    private Handler checkHandler;
    private UnifiedBannerView bannerAd;

    /**
     * Zero-based index of the page on screen, updated in onPageSelected and read by the title-bar
     * click to choose which question to collect or uncollect.
     */
    private int currentIndex;
    private ExamResult examResult;
    private List<ExamQuestions> questions;
    /**
     * Assigned only in initData, where it is set to 1 just before being passed to
     * ExamModePagerAdapter.
     */
    private int mode;
    /**
     * Incremented only for a matched record whose answerResult is 1, so questions without any
     * record are never counted here.
     */
    private int rightCount;
    private int wrongCount;
    private int checkMode;//0，查看试卷；1，查看错题
    private TextView rightText;
    private TextView wrongText;
    /**
     * Built by initSpeech and passed to the pager adapter; onDestroy sets it to null, so the null
     * check in onPageSelected skips it afterwards.
     */
    protected SpeechController ttsManager;
    protected Handler uiHandler;

    /**
     * Holds the activity only through a weak reference, so a queued message such as the 500 ms
     * sheet update does not keep a finished activity alive; a message arriving after the activity
     * is gone does nothing.
     */
    private static class ExamCheckHandler extends Handler {

        private final WeakReference<ExamOfCheckActivity> activityRef;

        public ExamCheckHandler(ExamOfCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExamOfCheckActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Message 1001 carries the page position in arg1 and moves the sheet's
                    // highlight to that question.
                    case 1001:
                        int currentPos = msg.arg1;
                        if (activity.sheetAdapter != null) {
                            activity.sheetAdapter.setSelectedPosition(currentPos);
                        }
                        break;
                    case 1002:
                        // Message 1002 carries a boxed Integer in obj; a position past the end is
                        // clamped to the last index (120 with 100 questions becomes 99) before the
                        // pager moves.
                        int pos = (int) msg.obj;
                        if (activity.questions.size() > 0 && pos >= activity.questions.size()) {
                            pos = activity.questions.size() - 1;
                        }
                        if (activity.examPager != null) {
                            activity.examPager.setCurrentItem(pos);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 更新收藏按钮
     */
    private void updateCollectionTitle(int index) {
        if (questions == null || index >= questions.size()) {
            return;
        }
        ExamQuestions question = questions.get(index);
        if (question == null) {
            return;
        }
        // The collected flag is cached on the question: while it is still null the mistakes table
        // is counted once for collect type 1 and the answer is stored on the question, so later
        // visits to the same page skip the database.
        Boolean isCollect = question.getCollected();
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
     * 收藏或删除错题
     */
    private void toggleCollection(int index) {
        if (questions == null || index >= questions.size()) {
            return;
        }
        ExamQuestions question = questions.get(index);
        if (question == null) {
            return;
        }
        Boolean isCollect = question.getCollected();
        // A null flag counts as not collected, so the add branch runs; the button text and cached
        // flag change before the database write.
        if (isCollect != null && isCollect) {
            titleBar.setTvRight(context.getString(R.string.exercise_add_collection));
            question.setCollected(false);
            // The delete is keyed by vehicle type, the question's own subject, its id and collect
            // type 1, the same type the add branch writes.
            ExamDatabase.getInstance().deleteMistakes(AppConfig.vehicleType, question.getSubject(),
                    question.getQuestionid(), 1);
            CommonToast.getInstance().showToast(context, context.getString(R.string.exercise_collect_remove_toast));
        } else {
            titleBar.setTvRight(context.getString(R.string.exercise_remove_collection));
            question.setCollected(true);
            MistakeCollection mistake = new MistakeCollection();
            mistake.setQuestionid(question.getQuestionid());
            mistake.setCartype(AppConfig.vehicleType);
            mistake.setSubject(question.getSubject());
            mistake.setChapterid(question.getChapterId());
            mistake.setChapterName(question.getChapterName());
            // Collect type 1 is also the type countMistakes checks in updateCollectionTitle, which
            // keeps the button text in step with what is stored.
            mistake.setCollectType(1);
            ExamDatabase.getInstance().saveMistake(mistake);
            CommonToast.getInstance().showToast(context, context.getString(R.string.exercise_collect_add_toast));
        }
    }

    /**
     * 初始化语音配置
     */
    private void initSpeech() {
        uiHandler = new Handler();
        // Every callback is empty, so synthesis progress, completion and errors have no effect on
        // this screen.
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
        SpeechConfig config = new SpeechConfig("YOUR_TTS_APP_ID", "YOUR_TTS_API_KEY",
                "YOUR_TTS_SECRET_KEY", SpeechSettings.defaults, params, listener);
        // The controller posts its work through uiHandler, which is bound to the thread that ran
        // initSpeech.
        ttsManager = new BaiduSpeechController(this, config, uiHandler);
    }

    /**
     * 显示广告位
     */
    private void showAdArea() {
        adContainer.setVisibility(View.VISIBLE);
        bannerContainer.setVisibility(View.VISIBLE);
        loadBannerAd();
    }

    /**
     * 加载Banner广告
     */
    private void loadBannerAd() {
        bannerAd = AdLoader.loadBannerAd(ExamOfCheckActivity.this, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Hiding the ad area is posted through checkHandler, so it runs on the looper
                // thread that handler was created on rather than on the ad callback's thread.
                checkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adContainer.setVisibility(View.GONE);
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
                adContainer.setVisibility(View.GONE);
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
        // When no banner view is returned the whole ad area is hidden at once; otherwise the view
        // is attached at full width before loadAD starts the request.
        if (bannerAd != null) {
            bannerContainer.addView(bannerAd, AdLoader.getFullWidthLayoutParams(ExamOfCheckActivity.this));
            bannerAd.loadAD();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_exam_check);
    }

    @Override
    protected void initWidgets() {
        slidingPanel = findViewById(R.id.supl_select);
        topLayout = findViewById(R.id.cl_top);
        examPager = findViewById(R.id.vp_exam);
        questionSheet = findViewById(R.id.rv_question_sheet);
        progressText = findViewById(R.id.tv_sheet_top_process);
        rightText = findViewById(R.id.tv_sheet_top_right);
        wrongText = findViewById(R.id.tv_sheet_top_wrong);
        titleBar = findViewById(R.id.ctb_exam_check);
        bannerContainer = findViewById(R.id.rl_banner_ad);
        adContainer = findViewById(R.id.rl_ad);
    }

    @Override
    protected void initListener() {
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollection(currentIndex);
            }
        });
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPanel == null) {
                    return;
                }
                // A tap on the top strip collapses the sheet only when it is expanded or anchored;
                // in any other state the tap is ignored.
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        examPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Removing pending 1001 messages first means a fast run of swipes moves the sheet
                // highlight only once, 500 ms after the last selection.
                checkHandler.removeMessages(1001);
                Message msg = checkHandler.obtainMessage();
                msg.what = 1001;
                msg.arg1 = position;
                checkHandler.sendMessageDelayed(msg, 500);

                currentIndex = position;
                // Shows a one-based position; index 4 in a 50-question list reads 5/50.
                progressText.setText(currentIndex + 1 + "/" + questions.size());
                updateCollectionTitle(currentIndex);

                // Speech for the previous question stops as soon as a new page is selected.
                if (ttsManager != null && ttsManager.isSpeaking()) {
                    ttsManager.stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {
        // Created before showAdArea runs, because the banner's no-ad callback posts through this
        // handler.
        checkHandler = new ExamCheckHandler(this);
        if (getIntent() != null) {
            examResult = (ExamResult) getIntent().getSerializableExtra("exam_result");
            checkMode = getIntent().getIntExtra("check_mode", 0);
        }
        // The title is chosen before the null check below, so a missing result still closes the
        // screen.
        if (checkMode == 1) {
            titleBar.setTitle("查看错题");
        } else {
            titleBar.setTitle("查看试卷");
        }
        if (examResult == null) {
            finish();
            return;
        }
        String idsText = examResult.getQuestionIds();
        // Check mode 1 reviews only the wrong-question ids; any other value shows the whole paper.
        if (checkMode == 1) {
            idsText = examResult.getWrongQuestionIds();
        }
        if (TextUtils.isEmpty(idsText)) {
            CommonToast.getInstance().showToast(context, "没有试题哦~");
            finish();
            return;
        }
        // Ids are separated by semicolons; empty pieces, such as the one after a trailing
        // semicolon in 3;8;, are skipped, and only values IntParser returns as zero or above are
        // kept.
        String[] idParts = idsText.split(";");
        if (idParts == null || idParts.length == 0) {
            CommonToast.getInstance().showToast(context, "没有试题哦~");
            finish();
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (String id : idParts) {
            if (!TextUtils.isEmpty(id)) {
                int questionId = IntParser.parseInt(id);
                if (questionId >= 0) {
                    ids.add(questionId);
                }
            }
        }
        questions = ExamDatabase.getInstance().getQuestionsByIds(
                examResult.getCartype(), examResult.getSubject(), ids);
        // If none of the ids match a stored question the screen closes, without the toast shown
        // for an empty id string.
        if (questions == null || questions.size() <= 0) {
            finish();
            return;
        }
        List<ExamRecord> records;
        if (checkMode == 1) {
            records = ExamDatabase.getInstance().getExamRecords(
                    examResult.getCartype(), examResult.getSubject(), examResult.getId(), -1);
        } else {
            records = ExamDatabase.getInstance().getExamRecords(
                    examResult.getCartype(), examResult.getSubject(), examResult.getId());
        }
        // Each question takes the first record with an equal question id; that record is removed
        // and the inner loop breaks at once, so the removal never disturbs the iteration and one
        // record cannot match two questions.
        if (records != null && records.size() > 0) {
            for (ExamQuestions question : questions) {
                if (question == null) {
                    continue;
                }
                for (ExamRecord record : records) {
                    if (record == null) {
                        continue;
                    }
                    if (question.getQuestionid().equals(record.getQuestionid())) {
                        question.setExamRecord(record);
                        if (record.getAnswerResult() == 1) {
                            rightCount++;
                        }
                        records.remove(record);
                        break;
                    }
                }
            }
        }
        // Every question without a right record counts as wrong; 100 questions with 92 right
        // records give 8 wrong, and the clamp keeps the result at zero or above.
        wrongCount = questions.size() - rightCount;
        if (wrongCount < 0) {
            wrongCount = 0;
        }
        mode = 1;
        rightText.setText("" + rightCount);
        wrongText.setText("" + wrongCount);
        // initSpeech must run before the pager adapter is built, because the adapter receives
        // ttsManager.
        initSpeech();
        showAdArea();
        pagerAdapter = new ExamModePagerAdapter(this, questions, mode, ttsManager);
        examPager.setAdapter(pagerAdapter);
        examPager.setPageTransformer(true, new DepthPageTransformer());
        // Only one page on each side of the current one is kept built.
        examPager.setOffscreenPageLimit(1);
        currentIndex = 0;
        examPager.setCurrentItem(currentIndex);
        // The first page's progress text and collection button are set directly here rather than
        // left to the page listener.
        progressText.setText(currentIndex + 1 + "/" + questions.size());
        updateCollectionTitle(currentIndex);
        // The answer sheet is a six-column grid that starts with the first question highlighted.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        questionSheet.setLayoutManager(layoutManager);
        sheetAdapter = new QuestionSheetAdapter(context, questions, currentIndex);
        sheetAdapter.setListener(new QuestionSheetAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(int position) {
                // Taps at or beyond the list size are ignored; a valid tap moves the pager, which
                // triggers onPageSelected to update progress and highlight, and collapses the
                // panel.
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
        questionSheet.setAdapter(sheetAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirmation instead of closing; only the second button finishes the
        // screen, with the exit animation.
        exitDialog = new CommonDialog(context, context.getString(R.string.dialog_common_title), "您确定要退出本次查看吗？",
                new String[]{"继续查看", "马上退出"}, new View.OnClickListener[]{
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        finishWithAnim();
                    }
                }
        });
        exitDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Speech is stopped, released and nulled before super.onDestroy, so a late page callback
        // finds no controller to use.
        if (ttsManager != null) {
            ttsManager.stop();
            ttsManager.release();
            ttsManager = null;
        }
        super.onDestroy();
        if (examPager != null) {
            examPager.removeAllViews();
        }
        if (questions != null) {
            questions.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (sheetAdapter != null) {
            sheetAdapter = null;
        }
        // The banner is destroyed only if loadBannerAd created one.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
