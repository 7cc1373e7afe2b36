/*
 * Shows the result of a finished exam, read as a serialized ExamResult from the intent extra
 * "exam_result", and lets the user review the whole paper, review only the wrong answers, or start
 * a new exam. initData fills the widgets bound in initWidgets, so those views must already be
 * found when it runs. It then requests an interstitial ad that is shown as soon as it arrives. A
 * separate media listener logs video-ad playback, and onDestroy releases the ad. If no result
 * arrives, the activity finishes before filling any text or requesting the ad.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdLoader;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.DateUtils;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class ExamOfReportActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleText;
    private TextView scoreText;
    private TextView carTypeText;
    private TextView subjectText;
    private TextView durationText;
    private TextView dateText;
    private TextView resultText;
    private TextView checkPaperText;
    private TextView checkWrongText;
    private TextView reExamText;

    /**
     * The exam being reported; it is also forwarded unchanged to the check screen by both review
     * buttons.
     */
    private ExamResult examResult;

    /**
     * Kept as a field so the load callback can show the ad and onDestroy can release it.
     */
    private UnifiedInterstitialAD interstitialAd;

    private void loadInterstitialAd() {
        // AdLoader may return null, so the listener and the loadAD call below both check the field
        // before using it.
        interstitialAd = AdLoader.loadInterstitialAd(this, new UnifiedInterstitialADListener() {

            @Override
            public void onADReceive() {
                // Video interstitials report playback through the media listener
                if (interstitialAd.getAdPatternType() == 2) {
                    interstitialAd.setMediaListener(mediaListener);
                }
                if (interstitialAd != null) {
                    // The ad is shown as soon as it is received, with no user action, so it
                    // appears over the freshly filled report.
                    interstitialAd.show();
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
            }

        });
        // Loading starts only after the listener is registered, so a fast receive still reaches
        // onADReceive.
        if (interstitialAd != null) {
            interstitialAd.loadAD();
        }
    }

    /**
     * Every video event here is only logged under the "devlog" tag; the listener is attached only
     * to video-pattern ads in onADReceive.
     */
    private UnifiedInterstitialMediaListener mediaListener = new UnifiedInterstitialMediaListener() {

        @Override
        public void onVideoInit() {
            Log.i("devlog", "onVideoInit");
        }

        @Override
        public void onVideoLoading() {
            Log.i("devlog", "onVideoLoading");
        }

        @Override
        public void onVideoReady(long videoDuration) {
            Log.i("devlog", "onVideoReady, duration = " + videoDuration);
        }

        @Override
        public void onVideoStart() {
            Log.i("devlog", "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            Log.i("devlog", "onVideoPause");
        }

        @Override
        public void onVideoComplete() {
            Log.i("devlog", "onVideoComplete");
        }

        @Override
        public void onVideoError(AdError adError) {
            Log.i("devlog", "onVideoError, code = " + adError.getErrorCode() + ", msg = " + adError.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen() {
            Log.i("devlog", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose() {
            Log.i("devlog", "onVideoPageClose");
        }

    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_exam_report);
    }

    @Override
    protected void initWidgets() {
        titleText = findViewById(R.id.tv_exam_report_title);
        scoreText = findViewById(R.id.tv_exam_score);
        carTypeText = findViewById(R.id.tv_user_cartype);
        subjectText = findViewById(R.id.tv_user_subject);
        durationText = findViewById(R.id.tv_exam_duration);
        dateText = findViewById(R.id.tv_exam_date);
        resultText = findViewById(R.id.tv_exam_result);
        checkPaperText = findViewById(R.id.tv_check_paper);
        checkWrongText = findViewById(R.id.tv_check_wrong);
        reExamText = findViewById(R.id.tv_re_exam);
    }

    @Override
    protected void initListener() {
        checkPaperText.setOnClickListener(this);
        checkWrongText.setOnClickListener(this);
        reExamText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if(getIntent()!=null){
            examResult = (ExamResult) getIntent().getSerializableExtra("exam_result");
        }
        // Without a result there is nothing to display, and every later line dereferences
        // examResult, so the screen closes at once.
        if(examResult==null){
            finish();
            return;
        }
        // A score of 90 or more takes the pass branch; for example 90 is shown as a pass and 89 as
        // a fail, which sets the score colour, title text, title colour and result badge together.
        if(examResult.getScore()>=90){
            scoreText.setTextColor(ContextCompat.getColor(context, R.color.exam_report_pass_color));
            titleText.setText("恭喜您通过考试");
            titleText.setTextColor(ContextCompat.getColor(context, R.color.exam_report_pass_color));
            resultText.setText("合格");
            resultText.setBackgroundResource(R.drawable.exam_result_pass_bg);
        }else{
            scoreText.setTextColor(ContextCompat.getColor(context, R.color.exam_report_unpass_color));
            titleText.setText("很遗憾未通过考试");
            titleText.setTextColor(ContextCompat.getColor(context, R.color.exam_report_unpass_color));
            resultText.setText("不合格");
            resultText.setBackgroundResource(R.drawable.exam_result_unpass_bg);
        }
        // The score is printed as a number followed by the 分 suffix, so 92 appears as "92分".
        scoreText.setText(examResult.getScore()+"分");
        carTypeText.setText(AppHelper.getVehicleTypeName(examResult.getCartype()));
        subjectText.setText(AppHelper.getSubjectName(examResult.getSubject()));

        int duration = examResult.getDuration();
        // Integer division splits the duration into whole minutes and the remainder; for example
        // 125 gives min 2 and sec 5, displayed as "2分5秒".
        int min = (duration)/60;
        int sec = (duration)-min*60;
        durationText.setText(min + "分" + sec + "秒");
        long date = examResult.getExamDate();
        dateText.setText(DateUtils.formatDate(date, "yyyy-MM-dd"));

        loadInterstitialAd();
    }

    @Override
    public void onClick(View view) {
        Intent checkIntent;
        switch (view.getId()){
            case R.id.tv_check_paper:
                // Both review buttons open the same check screen with the same result, differing
                // only in check_mode: 0 from the paper button, 1 from the wrong-answers button.
                checkIntent = new Intent(context, ExamOfCheckActivity.class);
                checkIntent.putExtra("exam_result", examResult);
                checkIntent.putExtra("check_mode", 0);
                startActivityWithAnim(checkIntent);
                break;
            case R.id.tv_check_wrong:
                checkIntent = new Intent(context, ExamOfCheckActivity.class);
                checkIntent.putExtra("exam_result", examResult);
                checkIntent.putExtra("check_mode", 1);
                startActivityWithAnim(checkIntent);
                break;
            case R.id.tv_re_exam:
                // A new exam replaces this report: it is finished after starting the next screen,
                // so going back does not return to the old result.
                startActivityWithAnim(new Intent(context, ExamWithModeActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the ad here releases it with the activity, and nulling the field makes the
        // null checks in the load path skip it afterwards.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
