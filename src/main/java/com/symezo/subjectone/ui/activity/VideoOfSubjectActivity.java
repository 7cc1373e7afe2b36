/*
 * Plays one of five bundled driving-test videos on a SurfaceView, with a related HTML description,
 * a seek bar, a play/pause button and a full-screen toggle. The intent's video_code picks the
 * title, icon, raw video and asset page, using the same index in four switch methods.
 * startPlayback resets the shared MediaPlayer and prepares it asynchronously. onPrepared then
 * shows the duration, starts a one-second Timer that posts progress messages to ActivityHandler,
 * applies any saved position and starts playback. Top and bottom bars are toggled by touch and
 * auto-hidden by a delayed message, and onPause saves the position and marks the player for
 * reload.
 */
package com.symezo.subjectone.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.util.AppHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 科目二视频播放
 */
public class VideoOfSubjectActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        View.OnClickListener {

    private RelativeLayout videoContainer; // 视频容器
    private SurfaceView surfaceView; // 视频显示画布
    private ImageView playCenterButton; // 视频居中的播放按钮
    private RelativeLayout topBar; // 顶部工具条
    private ImageButton backButton; //返回按钮
    private TextView titleText; // 视图标题
    private ImageView videoIcon; // 视频图标
    /**
     * Taken from surfaceView; the player is attached to it only when surfaceCreated reports that
     * the surface exists.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Created in initWidgets, then released and set to null in onDestroy; updateProgress and
     * startPlayback check for null, so a late call after that does nothing.
     */
    private MediaPlayer mediaPlayer;
    private LinearLayout bottomBar; //底部工具条
    private ImageView playSmallButton; // 视频底部的播放按钮
    private SeekBar seekBar; /// 进度条
    private TextView currentTimeText; // 底部当前时间
    private TextView totalTimeText; // 视频总时间
    private ImageView fullScreenButton; // 全屏按钮
    private int screenOrientation; //屏幕方向
    private Animation topEntryAnim; //顶部入场动画
    private Animation topLeaveAnim; //顶部退场动画
    private Animation bottomEntryAnim; //底部入场动画
    private Animation bottomLeaveAnim; //底部退场动画
    /**
     * Replaced by a new Timer in each onPrepared and cancelled in onPause and onDestroy.
     */
    private Timer progressTimer; //进度计时器
    /**
     * Index 0 to 4 read from the intent extra video_code; any other value falls back to the same
     * resources as 0 in every lookup method.
     */
    private int videoType; //视频类型
    private WebView webView; // 相关的文字说明
    /**
     * The portrait height is derived from this width at a 16:9 ratio; see initData.
     */
    private int portraitWidth; //竖屏宽度
    private int portraitHeight; //竖屏高度
    private int landscapeWidth; //横屏宽度
    private int landscapeHeight; //横屏高度
    /**
     * Millisecond position saved when playback pauses; onPrepared seeks to it and resets it to 0,
     * and 0 means start from the beginning.
     */
    private int resumePosition = 0; // 恢复播放位置
    /**
     * Starts true and is set true again in onPause; while it is true, the small play button
     * re-prepares the video through startPlayback instead of resuming.
     */
    private boolean needsReload = true; //播放是否需要重新加载
    private CommonDialog exitDialog; //退出弹框
    /**
     * Carries the Timer thread's progress messages and the delayed auto-hide message back to the
     * thread that created it in initView.
     */
    private Handler handler;

    /**
     * Activity Handler
     */
    private static class ActivityHandler extends Handler {

        /**
         * Held weakly so queued or delayed messages do not keep a finished activity reachable;
         * once it has been collected, messages are dropped.
         */
        private final WeakReference<VideoOfSubjectActivity> activityRef;

        public ActivityHandler(VideoOfSubjectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoOfSubjectActivity activity = activityRef.get();
            if (activity == null) return;

            // Any other message code is ignored.
            switch (msg.what) {
                case 100: // 刷新进度
                    activity.updateProgress();
                    break;
                case 101: // 自动隐藏工具条
                    activity.toggleControls();
                    break;
            }
        }
    }

    /***
     * 时间格式化
     *
     * @param time 时间
     * @return 时间
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        // Lengths of an hour (3,600,000 ms) or more get an hour field: 65,000 ms gives "01:05" and
        // 3,725,000 ms gives "01:02:05".
        SimpleDateFormat format = new SimpleDateFormat(time >= 3600000 ? "HH:mm:ss" : "mm:ss");
        // The time is a length, not a clock time, so no zone offset is added.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * 设置View大小
     *
     * @param view   管理的View
     * @param width  view宽度
     * @param height view高度
     */
    private void setViewSize(View view, int width, int height) {
        // The new params replace the view's existing ones, and the left and top margins are zero.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = 0;
        params.topMargin = 0;
        view.setLayoutParams(params);
    }

    /**
     * 更新进度条进度
     */
    private void updateProgress() {
        // When there is no player or the position is 0, the display resets to "00:00" and an empty
        // bar.
        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
            currentTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
            // The bar runs from 0 to 100: at 30,000 ms of a 120,000 ms video the progress is 30000
            // * 100 / 120000 = 25.
            int progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
            seekBar.setProgress(progress);

            // Within the last 100 ms the display is reset to the start, matching the looping set
            // in startPlayback.
            if (mediaPlayer.getCurrentPosition() > mediaPlayer.getDuration() - 100) {
                currentTimeText.setText("00:00");
                seekBar.setProgress(0);
            }
        } else {
            currentTimeText.setText("00:00");
            seekBar.setProgress(0);
        }
    }

    /**
     * 设置工具条显示/隐藏
     */
    private void toggleControls() {
        // Removing any pending auto-hide first keeps at most one hide message queued.
        handler.removeMessages(101);
        if (bottomBar.getVisibility() == View.VISIBLE) {
            //如果已经播放则隐藏上下工具条
            if (!"00:00".equals(totalTimeText.getText().toString())) {
                // clearAnimation stops a running entry or leave animation before the new one
                // starts.
                topBar.clearAnimation();
                topBar.setVisibility(View.GONE);
                topBar.startAnimation(topLeaveAnim);

                bottomBar.clearAnimation();
                bottomBar.setVisibility(View.GONE);
                bottomBar.startAnimation(bottomLeaveAnim);
            }

        } else {
            //如果已经播放则显示上下工具条
            if (!"00:00".equals(totalTimeText.getText().toString())) {
                topBar.clearAnimation();
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(topEntryAnim);

                bottomBar.clearAnimation();
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(bottomEntryAnim);
            }
            // Each time the bars are shown, a hide is scheduled 6 seconds later; if they are still
            // visible then, this method runs again and hides them.
            handler.sendEmptyMessageDelayed(101, 6000);
        }

    }

    /**
     * 显示退出弹出框
     */
    private void showExitDialog() {
        // The first button closes only the dialog; the second closes it and calls finishWithAnim.
        exitDialog = new CommonDialog(context, "温馨提示", "您确定要退出视频播放吗？", new String[]{"继续", "退出"},
                new View.OnClickListener[]{new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        finishWithAnim();
                    }
                }
                });
        exitDialog.show();
    }

    /**
     * 当前是否竖屏
     */
    private boolean isPortrait() {
        // Any value other than landscape, including undefined, counts as portrait.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // After onDestroy the player is null and nothing happens.
        if (mediaPlayer == null) return;
        // Until onPause sets it again, the small play button resumes the prepared player instead
        // of reloading it.
        needsReload = false;
        //开始播放时隐藏图标和工具条
        videoIcon.setVisibility(View.GONE);
        playCenterButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        // reset returns the player to its idle state, so a new data source can be set even if the
        // video was already prepared or playing.
        mediaPlayer.reset();
        try {
            // The URI names a raw resource in this package by the id chosen in getVideoRes.
            String path = "android.resource://" + getPackageName() + "/" + getVideoRes();
            mediaPlayer.setDataSource(this, Uri.parse(path));
            // Preparation is asynchronous; playback starts in onPrepared, not here.
            mediaPlayer.prepareAsync();
            // With looping on, the video restarts by itself instead of stopping at the end.
            mediaPlayer.setLooping(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取标题文字
     *
     * @return 标题文字
     */
    private String getTitleText() {
        String title;
        // All four lookup methods use the same index for the same exercise, so a new type must be
        // added to each of them.
        switch (videoType) {
            case 0:
                title = "倒车入库";
                break;
            case 1:
                title = "坡道定点停车和起步";
                break;
            case 2:
                title = "侧方位停车";
                break;
            case 3:
                title = "曲线行驶";
                break;
            case 4:
                title = "直角转弯";
                break;
            default:
                title = "倒车入库";
                break;
        }
        return title;
    }

    /**
     * 获取html网页
     *
     * @return html文件
     */
    private String getHtmlUrl() {
        String url;
        switch (videoType) {
            case 0:
                url = "file:///android_asset/two/dcrk.html";
                break;
            case 1:
                url = "file:///android_asset/two/pdqt.html";
                break;
            case 2:
                url = "file:///android_asset/two/cftc.html";
                break;
            case 3:
                url = "file:///android_asset/two/qxxs.html";
                break;
            case 4:
                url = "file:///android_asset/two/zjzw.html";
                break;
            default:
                url = "file:///android_asset/two/dcrk.html";
                break;
        }
        return url;
    }

    /**
     * 获取视频文件
     *
     * @return 视频文件id
     */
    private int getVideoRes() {
        int res;
        switch (videoType) {
            case 0:
                res = R.raw.video_dcrk;
                break;
            case 1:
                res = R.raw.video_pdqt;
                break;
            case 2:
                res = R.raw.video_cftc;
                break;
            case 3:
                res = R.raw.video_qxxs;
                break;
            case 4:
                res = R.raw.video_zjzw;
                break;
            default:
                res = R.raw.video_dcrk;
                break;
        }
        return res;
    }

    /**
     * 获取视频图标
     *
     * @return 视频图标id
     */
    private int getIconRes() {
        int res;
        switch (videoType) {
            case 0:
                res = R.drawable.ic_dcrk;
                break;
            case 1:
                res = R.drawable.ic_pdddqt;
                break;
            case 2:
                res = R.drawable.ic_cftc;
                break;
            case 3:
                res = R.drawable.ic_qxxs;
                break;
            case 4:
                res = R.drawable.ic_zjzw;
                break;
            default:
                res = R.drawable.ic_dcrk;
                break;
        }
        return res;
    }

    @Override
    protected void initView() {
        // Hides the status bar for this activity before its layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_subject);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0.
            videoType = intent.getIntExtra("video_code", 0);
        }
        // Every toggle, seek and lifecycle method below posts to this handler.
        handler = new ActivityHandler(this);
    }

    @Override
    protected void initWidgets() {
        videoContainer = findViewById(R.id.rl_video_view);
        surfaceView = findViewById(R.id.surface_view_new);
        playCenterButton = findViewById(R.id.iv_play_center);
        topBar = findViewById(R.id.rl_title_Top);
        backButton = findViewById(R.id.ibtn_back_top);
        titleText = findViewById(R.id.tv_title_top);
        videoIcon = findViewById(R.id.iv_video_icon);
        surfaceHolder = surfaceView.getHolder();
        // One MediaPlayer serves the whole activity; startPlayback resets and reuses it.
        mediaPlayer = new MediaPlayer();
        bottomBar = findViewById(R.id.ly_bottom);
        playSmallButton = findViewById(R.id.iv_play_small);
        seekBar = findViewById(R.id.seek_bar);
        currentTimeText = findViewById(R.id.tv_current_time);
        totalTimeText = findViewById(R.id.tv_total_time);
        fullScreenButton = findViewById(R.id.iv_full_screen);
        topEntryAnim = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_top);
        topLeaveAnim = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_top);
        bottomEntryAnim = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_bottom);
        bottomLeaveAnim = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_bottom);
        webView = findViewById(R.id.video_webView);
    }

    @Override
    protected void initListener() {
        playCenterButton.setOnClickListener(this);
        mediaPlayer.setOnPreparedListener(this);
        backButton.setOnClickListener(this);
        playCenterButton.setOnClickListener(this);
        playSmallButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // Only a finger lift toggles the bars, and returning true consumes every touch on the
        // container.
        videoContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        toggleControls();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; updates made by updateProgress arrive with fromUser false
                // and do not feed back into the player.
                if (fromUser) {
                    // Progress 25 on a 120,000 ms video seeks to 25 * 120000 / 100 = 30,000 ms.
                    int time = progress * mediaPlayer.getDuration() / 100;
                    mediaPlayer.seekTo(time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The auto-hide is held off while dragging and rescheduled 6 seconds after
                // release.
                handler.removeMessages(101);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.sendEmptyMessageDelayed(101, 6000);
            }
        });

    }

    @Override
    protected void initData() {
        titleText.setText(getTitleText());
        videoIcon.setImageResource(getIconRes());
        // The portrait height is 9/16 of the screen width: 1080 px gives (int)(1080 * 0.5625) =
        // 607 px.
        portraitWidth = AppHelper.getScreenWidth(getApplicationContext());
        portraitHeight = (int) (portraitWidth * 0.5625f);
        // In landscape the container spans the screen height and is as tall as the portrait width.
        landscapeWidth = AppHelper.getScreenHeight(getApplicationContext());
        landscapeHeight = portraitWidth;
        setViewSize(videoContainer, portraitWidth, portraitHeight);
        // Keeps the screen on while the surface is shown.
        surfaceHolder.setKeepScreenOn(true);
        // The callback attaches the player once the surface is created.
        surfaceHolder.addCallback(this);
        webView.loadUrl(getHtmlUrl());
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only returns to portrait; the exit dialog appears only from portrait.
        if (!isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back_top:
                onBackPressed();
                break;
            case R.id.iv_full_screen:
                // Toggles between portrait and landscape; when onConfigurationChanged runs, it
                // resizes the container and swaps this button's icon.
                if (!isPortrait()) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                setRequestedOrientation(screenOrientation);
                break;
            case R.id.iv_play_center:
                startPlayback();
                break;
            case R.id.iv_play_small:
                // Any tap on the small button restarts the 6-second auto-hide countdown.
                handler.removeMessages(101);
                handler.sendEmptyMessageDelayed(101, 6000);

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // The saved position stays until the next prepare applies it; a plain resume
                    // below does not clear it.
                    resumePosition = mediaPlayer.getCurrentPosition();
                    playSmallButton.setImageResource(R.drawable.ic_video_play_small);
                } else {
                    // Before the first play and after onPause, the player is prepared again and
                    // resumePosition is applied in onPrepared. Otherwise playback simply continues.
                    if (needsReload) {
                        startPlayback();
                    } else {
                        mediaPlayer.start();
                    }
                    playSmallButton.setImageResource(R.drawable.ic_video_pause);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape uses the stored landscape size and the close-full-screen icon; any other
        // orientation restores the portrait size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenButton.setImageResource(R.drawable.ic_close_full_screen);
            setViewSize(videoContainer, landscapeWidth, landscapeHeight);
        } else {
            fullScreenButton.setImageResource(R.drawable.ic_full_screen);
            setViewSize(videoContainer, portraitWidth, portraitHeight);
        }
        // Rescheduling the hide keeps the bars on screen for 6 seconds after rotation.
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101, 6000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeMessages(0);
        // Removing every pending callback and message stops further progress updates and
        // auto-hides after destruction.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (progressTimer != null) {
            // Cancelling the Timer stops its thread from posting further progress messages.
            progressTimer.cancel();
        }

        // Released and then nulled, so the null checks in updateProgress and startPlayback turn
        // later calls into no-ops.
        mediaPlayer.release();
        mediaPlayer = null;

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the error is not handled here, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false marks the info event as not handled.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while playing; an already paused player keeps the position
        // saved when it was paused.
        if (mediaPlayer.isPlaying()) {
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }

        playSmallButton.setImageResource(R.drawable.ic_video_play_small);
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        // The pending auto-hide is cancelled and both bars are forced visible, so the controls
        // show on return.
        handler.removeMessages(101);
        bottomBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        // Sends the next play press through startPlayback, which re-prepares the video; onPrepared
        // then seeks to resumePosition.
        needsReload = true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Once this text is no longer "00:00", toggleControls starts showing and hiding the bars.
        totalTimeText.setText(formatTime(mediaPlayer.getDuration()));
        // startPlayback hid the bottom bar, so this call shows both bars and schedules their hide
        // 6 seconds later.
        toggleControls();
        playSmallButton.setImageResource(R.drawable.ic_video_pause);
        progressTimer = new Timer();
        // The Timer thread posts message 100 every second, so updateProgress runs on the handler's
        // thread, not the Timer's.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(100);
            }
        }, 0, 1000);
        // Seeking happens before start, so a resumed video goes on from where it stopped.
        if (resumePosition != 0) {
            mediaPlayer.seekTo(resumePosition);
            resumePosition = 0;
        }
        mp.start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player to the surface once it exists.
        mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
