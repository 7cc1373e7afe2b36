/*
 * Hosts the home screen: it binds the exercise, exam, video and reference entries and sends every
 * click through one switch that builds an Intent and starts it with an animation. On each resume
 * it counts the sequential questions in ExamDatabase. A negative count starts a background
 * database reset and a blocking dialog; the dialog's confirm button hands off to MainHandler,
 * which polls until the reset thread ends and then refreshes the done-count and average-score
 * labels. Otherwise the labels are refreshed and two native express ads are requested, each
 * replacing any earlier ad view, and both ad views are destroyed in onDestroy. An event
 * subscription keeps the title bar's vehicle type and city current, and a two-press timer guards
 * the back button.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.deb.jump.BannerView;
import com.deb.jump.Hm_slideShow;
import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdLoader;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.MainTitleBar;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.PreferenceUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The activity is its own View.OnClickListener, so every home entry registered in initListener
 * lands in the single onClick switch below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private MainTitleBar titleBar;
    private TextView chapterText;
    private TextView specialText;
    private TextView randomText;
    private TextView undoneText;
    private TextView examRecordText;
    private TextView wrongText;
    private TextView statisticsText;
    private TextView collectionText;
    private LinearLayout mockTestLayout;
    private LinearLayout orderExerciseLayout;
    private TextView doneText;
    private TextView averageScoresText;
    /**
     * Cached count of sequential questions for the current vehicle type and subject. onResume
     * queries again only while this is zero or less, and a negative result means the database must
     * be reset.
     */
    private long totalCount;
    /**
     * Number of exercise records, shown beside totalCount as done/total by refreshDoneCount.
     */
    private long doneCount;

    private RelativeLayout mainAdContainer;
    private LinearLayout mainAdLayout;
    private NativeExpressADView mainAdView;
    private NativeExpressAD mainAdLoader;
    private NativeExpressADView secondAdView;
    private NativeExpressAD secondAdLoader;
    private RelativeLayout secondAdContainer;
    private LinearLayout secondAdLayout;
    /**
     * A MainHandler that holds this activity only weakly, so a delayed reset-poll message cannot
     * keep a destroyed activity alive.
     */
    private Handler handler;

    private LinearLayout dcrkLayout;
    private LinearLayout pdqtLayout;
    private LinearLayout cftcLayout;
    private LinearLayout qxxsLayout;
    private LinearLayout zjzwLayout;

    private LinearLayout trafficSignLayout;
    private LinearLayout carEquipmentLayout;
    private LinearLayout policeGestureLayout;
    private LinearLayout indicatorLightLayout;

    private TextView testProcessText;
    private TextView examBookText;
    private TextView examAttentionText;

    /**
     * True while a video ad's full page is open, as reported through mediaListener. loadMainAd
     * returns early while it is set, so returning from that page does not replace the ad that
     * opened it.
     */
    private boolean isVideoPageOpen;
    private TextView km4Text;
    private String channel;

    /**
     * Built once on the first negative count and reused on later resumes, so repeated resumes show
     * the same dialog instead of stacking new ones.
     */
    private CommonDialog updateDialog;
    /**
     * Runs ExamDatabase.resetDatabase off the main thread. MainHandler reads isAlive on it, so it
     * must be assigned before message 10000 is sent, which the order in onResume ensures.
     */
    private Thread resetThread;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set
     * finishes the activity.
     */
    private boolean exitPending = false;

    @Override
    protected void initView() {
        channel = AppHelper.getChannel(this);
        // The layout must be set before any findViewById call, both here and in initWidgets.
        setContentView(R.layout.activity_main_style_1);
        // Binds the slideshow view from the layout just set to a BannerView; no reference to the
        // banner object is kept.
        new BannerView(this, (Hm_slideShow) findViewById(com.app.gg.jinsha76669.R.id.mBanner));

        //极光推送
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);

        // Created here so it exists before onResume can send the reset-poll message.
        handler = new MainHandler(this);
    }

    @Override
    protected void initWidgets() {
        // Looks up every view used later. All of these ids must exist in activity_main_style_1,
        // because initListener registers listeners on most of them without null checks. Only
        // mockTestLayout, orderExerciseLayout, doneText and averageScoresText are null-checked
        // where they are used.
        titleBar = findViewById(R.id.mtb_main);

        chapterText = findViewById(R.id.tv_chapter);
        specialText = findViewById(R.id.tv_special);
        randomText = findViewById(R.id.tv_random);
        undoneText = findViewById(R.id.tv_everyday);
        examRecordText = findViewById(R.id.tv_exam_record);
        wrongText = findViewById(R.id.tv_wrong);
        statisticsText = findViewById(R.id.tv_static);
        collectionText = findViewById(R.id.tv_search_subject);
        testProcessText = findViewById(R.id.tv_test_process);
        examBookText = findViewById(R.id.tv_exam_book);
        examAttentionText = findViewById(R.id.tv_exam_attention);

        mainAdContainer = findViewById(R.id.rl_native_spot_ad);
        mainAdLayout = findViewById(R.id.ly_ad_main);

        secondAdContainer = findViewById(R.id.rl_native_spot_ad_3);
        secondAdLayout = findViewById(R.id.ly_ad_main_3);

        km4Text = findViewById(R.id.tv_km_4);
        dcrkLayout = findViewById(R.id.ly_dcrk);
        pdqtLayout = findViewById(R.id.ly_pdqt);
        cftcLayout = findViewById(R.id.ly_cftc);
        qxxsLayout = findViewById(R.id.ly_qxxs);
        zjzwLayout = findViewById(R.id.ly_zjzw);

        mockTestLayout = findViewById(R.id.mock_test_layout);
        orderExerciseLayout = findViewById(R.id.order_exercise_layout);
        doneText = findViewById(R.id.done_tv);
        averageScoresText = findViewById(R.id.average_scores_tv);

        trafficSignLayout = findViewById(R.id.ly_traffic_sign);
        carEquipmentLayout = findViewById(R.id.ly_car_equipment);
        policeGestureLayout = findViewById(R.id.ly_police_gesture);
        indicatorLightLayout = findViewById(R.id.ly_indicator_light);
    }

    @Override
    protected void initListener() {
        // Relies on initWidgets having filled these fields; any view left null here would throw a
        // NullPointerException.
        chapterText.setOnClickListener(this);
        specialText.setOnClickListener(this);
        randomText.setOnClickListener(this);
        undoneText.setOnClickListener(this);
        examRecordText.setOnClickListener(this);

        wrongText.setOnClickListener(this);
        statisticsText.setOnClickListener(this);
        collectionText.setOnClickListener(this);
        km4Text.setOnClickListener(this);

        // These two layouts are registered only when the layout provides them; onClick still
        // routes them to the mock exam and the sequential exercise.
        if (null != mockTestLayout) {
            mockTestLayout.setOnClickListener(this);
        }

        if (null != orderExerciseLayout) {
            orderExerciseLayout.setOnClickListener(this);
        }

        dcrkLayout.setOnClickListener(this);
        pdqtLayout.setOnClickListener(this);
        cftcLayout.setOnClickListener(this);
        qxxsLayout.setOnClickListener(this);
        zjzwLayout.setOnClickListener(this);

        trafficSignLayout.setOnClickListener(this);
        carEquipmentLayout.setOnClickListener(this);
        policeGestureLayout.setOnClickListener(this);
        indicatorLightLayout.setOnClickListener(this);

        // 标题栏右侧设置按钮点击事件
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivityWithAnim(intent);
            }
        });
        // 标题栏左侧切换城市按钮点击事件
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CityPickActivity.class);
                startActivityWithAnim(intent);
            }
        });

        testProcessText.setOnClickListener(this);
        examBookText.setOnClickListener(this);
        examAttentionText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title joins a fixed prefix with the name for AppConfig.vehicleType. The event
        // handler below rebuilds it the same way when the vehicle type changes.
        titleBar.setTitle("驾考 " + AppHelper.getVehicleTypeName(AppConfig.vehicleType));
        String cityName = PreferenceUtils.getString(context, "city_name");
        // With no saved city name, the left text keeps whatever the title bar already shows.
        if (!TextUtils.isEmpty(cityName)) {
            titleBar.setLeftText(cityName);
        }

        // 注册事件
        subscribeEvent(new Consumer<Event>() {
            @Override
            public void accept(Event event) {
                if (event == null) {
                    return;
                }

                // Only codes 1005 and 1003 are handled. Every other code is ignored, and so is any
                // event that arrives as null.
                switch (event.getCode()) {
                    // 车型变更
                    case 1005:
                        // Guards against an event delivered before initWidgets has assigned the
                        // title bar.
                        if (null == titleBar) {
                            return;
                        }
                        titleBar.setTitle("驾考 " + AppHelper.getVehicleTypeName(AppConfig.vehicleType));

                        // Both the title and the saved city are re-read, so one event refreshes
                        // the whole bar after a vehicle type change.
                        String cityName = PreferenceUtils.getString(context, "city_name");
                        if (!TextUtils.isEmpty(cityName)) {
                            titleBar.setLeftText(cityName);
                        }
                        break;

                    // 城市变更
                    case 1003:
                        // The event data must be a String; any other type would throw
                        // ClassCastException here.
                        String city = (String) event.getData();
                        // An empty or null city leaves the current left text as it is.
                        if (TextUtils.isEmpty(city)) {
                            return;
                        }

                        titleBar.setLeftText(city);
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, a first press at t=0 shows the toast and
        // sets the flag; a second press at t=1500 finishes the activity. A second press at t=2500
        // comes after the flag was cleared, so it shows the toast again.
        if (exitPending) {
            finish();
        } else {
            exitPending = true;
            CommonToast.getInstance().showToast(context, "再按一次退出程序");
            // The runnable runs on the main thread, so it can clear the flag without any locking.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        // Stays null for ids that match no case, and then nothing is started.
        Intent intent = null;
        // Several screens share one Activity and are told apart by the exercise_type extra, for
        // example chapter, mistake and collection all open ExerciseOfChapterActivity.
        switch (view.getId()) {
            case R.id.tv_chapter:
                intent = new Intent(this, ExerciseOfChapterActivity.class);
                intent.putExtra("exercise_type", "chapter");
                break;
            case R.id.tv_special:
                intent = new Intent(this, ExerciseOfSpecialActivity.class);
                break;
            case R.id.tv_random:
                intent = new Intent(this, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "random");
                break;
            case R.id.tv_everyday:
                intent = new Intent(this, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "undo");
                break;
            case R.id.tv_exam_record:
                intent = new Intent(this, ExamOfHistoryActivity.class);
                break;
            case R.id.tv_wrong:
                intent = new Intent(this, ExerciseOfChapterActivity.class);
                intent.putExtra("exercise_type", "mistake");
                break;
            case R.id.tv_static:
                intent = new Intent(this, ExerciseOfStatisticsActivity.class);
                break;
            case R.id.tv_search_subject:
                intent = new Intent(this, ExerciseOfChapterActivity.class);
                intent.putExtra("exercise_type", "collection");
                break;
            // Two view ids share one case, so either one opens the exam preparation screen.
            case R.id.cp_exam:
            case R.id.mock_test_layout:
                intent = new Intent(this, ExamOfPreparationActivity.class);
                break;
            // Either id opens the sequential exercise mode with the same extra.
            case R.id.cp_exercise:
            case R.id.order_exercise_layout:
                intent = new Intent(this, ExerciseWithModeActivity.class);
                intent.putExtra("exercise_type", "sequential");
                break;
            case R.id.tv_test_process:
                intent = new Intent(this, TestProcessActivity.class);
                break;
            case R.id.tv_exam_attention:
                intent = new Intent(this, ExamAttentionActivity.class);
                break;
            case R.id.tv_exam_book:
                intent = new Intent(this, OnlineBookExamActivity.class);
                break;
            // The five video layouts map to video_code values 0 through 4, in the order the
            // layouts are declared.
            case R.id.ly_dcrk:
                intent = new Intent(context, VideoOfSubjectActivity.class);
                intent.putExtra("video_code", 0);
                break;
            case R.id.ly_pdqt:
                intent = new Intent(context, VideoOfSubjectActivity.class);
                intent.putExtra("video_code", 1);
                break;
            case R.id.ly_cftc:
                intent = new Intent(context, VideoOfSubjectActivity.class);
                intent.putExtra("video_code", 2);
                break;
            case R.id.ly_qxxs:
                intent = new Intent(context, VideoOfSubjectActivity.class);
                intent.putExtra("video_code", 3);
                break;
            case R.id.ly_zjzw:
                intent = new Intent(context, VideoOfSubjectActivity.class);
                intent.putExtra("video_code", 4);
                break;
            case R.id.tv_km_4:
                // Builds a VIEW intent for the store's market URI, opening the details page of the
                // package named in the URI.
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.cai.kmof"));//id为包名
                // createChooser returns a new wrapping Intent, which replaces the one built above
                // so the user is asked which app should handle the URI.
                intent = Intent.createChooser(intent, "欢迎下载科目四");
                break;
            case R.id.ly_traffic_sign:
                intent = new Intent(this, TrafficSignTypeListActivity.class);
                break;
            case R.id.ly_car_equipment:
                // The three reference pages load bundled HTML from the app's assets through
                // WebPageActivity, with a page title passed as an extra.
                intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("detail_url", "file:///android_asset/equipment/qczz.html");
                intent.putExtra("detail_title", "汽车装置");
                break;
            case R.id.ly_police_gesture:
                intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("detail_url", "file:///android_asset/gesture/jjss.html");
                intent.putExtra("detail_title", "交警手势");
                break;
            case R.id.ly_indicator_light:
                intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("detail_url", "file:///android_asset/light/zsd.html");
                intent.putExtra("detail_title", "指示灯");
                break;
            default:
                break;
        }

        // Every Intent built above starts through the same animated transition.
        if (intent != null) {
            startActivityWithAnim(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Both ad views are released before super.onDestroy. The ad callbacks check isDestroyed
        // for ads that arrive later.
        if (null != mainAdView) {
            mainAdView.destroy();
        }

        if (null != secondAdView) {
            secondAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the counts, the average score and both ads are
        // refreshed each time.
        super.onResume();

        // The count is queried here only while no positive value is cached. refreshDoneCount
        // queries it again anyway before the label is drawn.
        if (totalCount <= 0) {
            totalCount = ExamDatabase.getInstance().countQuestions(AppConfig.vehicleType, AppConfig.subjectIndex, "sequential", 0);
            // A negative count sends the code down the reset path; a count of exactly zero falls
            // through to refreshDoneCount, which finishes the activity.
            if (totalCount < 0) {
                // 重置数据库
                resetThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExamDatabase.getInstance().resetDatabase();
                    }
                });
                resetThread.start();

                // The dialog takes a title, a message and one confirm button with its listener;
                // the trailing false is passed on to CommonDialog.
                if (updateDialog == null) {
                    updateDialog = new CommonDialog(context, context.getString(R.string.dialog_common_title), "题库需要更新哦~", new String[]{"确定"},
                            new View.OnClickListener[]{new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showProgressDialog();
                                    // Message 10000 is handled by MainHandler after 2000 ms, and
                                    // again until the reset thread has finished, before the
                                    // counts are re-read.
                                    handler.sendEmptyMessageDelayed(10000, 2000);
                                    updateDialog.dismiss();
                                }
                            }}, false);
                    // The final false argument and setBackPressBlocked(true) keep the user from
                    // dismissing the dialog without pressing the confirm button, so the refresh
                    // path above is the only way out.
                    updateDialog.setBackPressBlocked(true);
                }

                // Returning here skips the label refresh and both ad loads. MainHandler refreshes
                // the labels after the reset, but the ads are not loaded until the next resume.
                updateDialog.show();
                return;
            }
        }

        // Labels are refreshed before the ads are requested. If refreshDoneCount finishes the
        // activity, the ad requests still go out, and any result that comes back is destroyed by
        // the isDestroyed check.
        refreshDoneCount();
        refreshAverageScore();
        loadSecondAd();
        loadMainAd();
    }

    /**
     * Requests one third-party native ad and keeps at most one view in secondAdContainer. Each
     * call replaces the loader, and each loaded ad destroys the previous view.
     */
    private void loadSecondAd() {
        secondAdLoader = AdLoader.loadThirdPartyNativeAd(this, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.i("devtag", "onNoAD3");
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                Log.i("devtag", "onADLoaded3");
                // An ad that arrives after onDestroy is released at once.
                if (isDestroyed()) {
                    // loadAD(1) asks for a single ad, so only the first element of the list is
                    // used.
                    adList.get(0).destroy();
                    return;
                }
                // The previous ad view is released before its field is overwritten; otherwise a
                // resume would leave it undestroyed.
                if (null != secondAdView) {
                    secondAdView.destroy();
                }

                secondAdView = adList.get(0);
                // The view is rendered and then attached, after the layout is made visible again,
                // since an earlier close may have hidden it.
                secondAdView.render();

                if (secondAdLayout.getVisibility() != View.VISIBLE) {
                    secondAdLayout.setVisibility(View.VISIBLE);
                }

                // The container is emptied first so the new ad does not sit next to the one just
                // destroyed.
                if (secondAdContainer.getChildCount() > 0) {
                    secondAdContainer.removeAllViews();
                }

                secondAdContainer.addView(secondAdView);
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                Log.i("devtag", "onADExposure3");
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {

            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                // Closing the ad empties the container and hides its layout; the next successful
                // load makes it visible again.
                if (null != secondAdContainer && secondAdContainer.getChildCount() > 0) {
                    secondAdContainer.removeAllViews();
                    secondAdLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {

            }
        });
        // Guards against AdLoader returning no loader, in which case no request is made.
        if (null != secondAdLoader) {
            secondAdLoader.loadAD(1);
        }

    }

    private void loadMainAd() {
        // Skipping the load while a video page is open keeps the playing ad's view and its
        // listener in place.
        if (isVideoPageOpen) {
            return;
        }

        // Follows the same replace, render and attach steps as loadSecondAd, adding video handling
        // for the main slot.
        mainAdLoader = AdLoader.loadPicNativeAd(this, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT),
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                                    Log.i("devtag", "onNoAD");
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        // An ad that arrives after onDestroy is released at once.
                        if (isDestroyed()) {
                            adList.get(0).destroy();
                            return;
                        }
                        if (null != mainAdView) {
                            mainAdView.destroy();
                        }

                        mainAdView = adList.get(0);
                        // Only ads whose pattern type takes this branch, which logs NATIVE_VIDEO,
                        // get mediaListener, so only they can set isVideoPageOpen.
                        if (mainAdView.getBoundData().getAdPatternType() == 2) {
                            // 回调处理
                            Log.i("devtag", "NATIVE_VIDEO");
                            mainAdView.setMediaListener(mediaListener);
                        }

                        mainAdView.render();
                        if (mainAdLayout.getVisibility() != View.VISIBLE) {
                            mainAdLayout.setVisibility(View.VISIBLE);
                        }

                        if (mainAdContainer.getChildCount() > 0) {
                            mainAdContainer.removeAllViews();
                        }

                        mainAdContainer.addView(mainAdView);
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        Log.i("devtag", "onADExposure");
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        if (null != mainAdContainer && mainAdContainer.getChildCount() > 0) {
                            mainAdContainer.removeAllViews();
                            mainAdLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {

                    }
                });

        if (null != mainAdLoader) {
            mainAdLoader.loadAD(1);
        }

    }

    /**
     * Always queries the total again, even when onResume has already cached it, so the label
     * reflects the database after a reset.
     */
    private void refreshDoneCount() {
        totalCount = ExamDatabase.getInstance().countQuestions(AppConfig.vehicleType, AppConfig.subjectIndex, "sequential", 0);
        // Zero or a negative total shows 0/0 and finishes the home screen. A total of 1200 with
        // 350 records shows 350/1200.
        if (totalCount <= 0) {
            if (doneText != null) {
                doneText.setText("已做题：0/0");
            }

            finish();
            return;
        }

        doneCount = ExamDatabase.getInstance().countExerciseRecords(AppConfig.vehicleType, AppConfig.subjectIndex);
        if (doneText != null) {
            doneText.setText("已做题：" + doneCount + "/" + totalCount);
        }
    }

    /**
     * Averages the scores of the recent exam results with integer division, which truncates. For
     * example, scores 90, 85 and 96 give a sum of 271 over a count of 3, so the label shows 90.
     */
    private void refreshAverageScore() {
        List<ExamResult> resultList = ExamDatabase.getInstance().getRecentExamResults(AppConfig.vehicleType, AppConfig.subjectIndex);
        int averageScore = 0;
        // A null or empty list leaves the average at 0.
        if (resultList != null && resultList.size() > 0) {
            int sum = 0;
            int count = 0;
            for (ExamResult result : resultList) {
                // Null entries are skipped and not counted, so they do not pull the average down.
                if (result == null) {
                    continue;
                }

                sum += result.getScore();
                count++;
            }
            // The count check covers a list that holds only nulls, which would otherwise divide by
            // zero.
            averageScore = count > 0 ? sum / count : 0;
        }

        if (averageScoresText != null) {
            averageScoresText.setText("平均成绩：" + averageScore + "分");
        }
    }

    /**
     * Attached only to video main ads. Only the page open and page close callbacks change state;
     * the rest only log.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            // describePlayer returns null when the ad has no video player, which shows up as the
            // text null in the log.
            Log.i("devtag", "onVideoInit: " + describePlayer(nativeExpressADView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i("devtag", "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.i("devtag", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i("devtag", "onVideoStart: " + describePlayer(nativeExpressADView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i("devtag", "onVideoPause: " + describePlayer(nativeExpressADView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i("devtag", "onVideoComplete: " + describePlayer(nativeExpressADView.getBoundData()
                    .getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i("devtag", "onVideoError");
        }

        // Sets isVideoPageOpen so that a resume after leaving this page does not reload the main
        // ad.
        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

            Log.i("devtag", "onVideoPageOpen");
            isVideoPageOpen = true;
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i("devtag", "onVideoPageClose");
            isVideoPageOpen = false;
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            Log.i("devtag", "onVideoCached");
        }
    };

    /**
     * Formats the player's state, duration and current position as one brace-wrapped log string,
     * or returns null when there is no player.
     */
    private String describePlayer(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            return "{state:" + videoPlayer.getVideoState() + ",duration:" + videoPlayer.getDuration() + ",position:" + videoPlayer.getCurrentPosition() + "}";
        }
        return null;
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued delayed messages cannot
     * keep a finished activity reachable.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected by the time a delayed message is
            // handled; in that case the message is dropped.
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Only message 10000, the reset poll, is handled; other message codes are ignored.
            switch (msg.what) {
                case 10000:
                    // The reset may still be running; the counts wait until it has finished.
                    if (activity.resetThread.isAlive()) {
                        // Checks again every 200 ms. If a reset takes 2500 ms, the checks at 2000,
                        // 2200 and 2400 ms find the thread alive, and the check at about 2600 ms
                        // goes on to refresh.
                        sendEmptyMessageDelayed(10000, 200);
                        break;
                    }
                    // Closes the progress dialog opened by the confirm button before the labels
                    // are refreshed.
                    if (null != activity.progressDialog) {
                        activity.progressDialog.dismiss();
                    }
                    // The counts are read again only after the reset thread has ended, so they
                    // come from the rebuilt database.
                    activity.refreshDoneCount();
                    activity.refreshAverageScore();
                    break;
            }
        }
    }

}
