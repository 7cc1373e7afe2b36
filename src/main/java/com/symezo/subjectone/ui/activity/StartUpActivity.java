/*
 * Runs the launch screen: on first start it asks for privacy consent, then requests any missing
 * permissions, loads a splash ad, and finally opens either the vehicle type screen or the main
 * screen. Delays go through StartUpHandler messages: MSG_LOAD_AD loads the ad and MSG_JUMP_TO_MAIN
 * leaves the screen, so cancelPendingJump can drop both when the screen pauses or is destroyed.
 * The flags isWaitAd, isAdClicked and isComeFromAd are shared by the ad callbacks, onPause and
 * onResume, and they decide which of these sends the jump message.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdLoader;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.privacy.PrivacyDialog;
import com.symezo.subjectone.util.PermissionUtils;
import com.symezo.subjectone.util.PreferenceUtils;
import com.jaeger.library.StatusBarUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;

/**
 * @Description 启动页面
 */
public class StartUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for StartUpHandler; cancelPendingJump removes both together.
     */
    private static final int MSG_JUMP_TO_MAIN = 1000;
    private static final int MSG_LOAD_AD = 2000;
    private Handler handler;

    private RelativeLayout adLayout;
    private LinearLayout adJumpLayout;
    private TextView adJumpText;

    private SplashAD splashAd;

    /**
     * Set when the ad is clicked; together with isComeFromAd it makes onADDismissed leave the jump
     * to onResume.
     */
    private boolean isAdClicked;
    /**
     * True until scheduleSplashAdLoad arms the flow, and set again by onResume and onADDismissed
     * just before they send a jump, so a later check by either one sends nothing more.
     */
    private boolean isWaitAd;
    /**
     * Set on every pause, such as when a clicked ad opens another screen;
     * onRequestPermissionsResult clears it because that pause came from the permission prompt.
     */
    private boolean isComeFromAd = false;
    /**
     * Time of the last accepted skip tap, in milliseconds.
     */
    private long lastJumpTime = 0;

    private PrivacyDialog privacyDialog;

    @Override
    protected void initView() {
        // On Lollipop and later, content is laid out behind transparent status and navigation bars
        // and the navigation bar is hidden in immersive mode; KitKat only gets a translucent
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_start_up);
    }

    @Override
    protected void initWidgets() {
        adLayout = findViewById(R.id.rl_ad);
        adJumpLayout = findViewById(R.id.ly_ad_jump);
        adJumpText = findViewById(R.id.tv_ad_jump);
    }

    @Override
    protected void initListener() {
        adJumpLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Holding this true until scheduleSplashAdLoad means an early onResume sends no jump.
        isWaitAd = true;
        // Created before any path can reach scheduleSplashAdLoad, which posts to this handler.
        handler = new StartUpHandler(this);
        boolean privacyAllow = PreferenceUtils.getBoolean(context, "privacy_allow", false);
        // When the flag is missing or false, the privacy dialog is shown first; agreeing stores
        // the flag, so later launches go straight to the permission check.
        if (!privacyAllow) {
            privacyDialog = new PrivacyDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtils.putBoolean(context, "privacy_allow", true);
                    privacyDialog.dismiss();
                    // With all permissions present the ad is scheduled now; otherwise
                    // onRequestPermissionsResult schedules it after the prompt.
                    boolean needRequestPermissions = PermissionUtils.hasMissingPermissions(StartUpActivity.this);
                    Log.i("appdebug", "needRequestPermissions:" + needRequestPermissions);
                    if (!needRequestPermissions) {
                        scheduleSplashAdLoad();
                    } else {
                        PermissionUtils.requestPermissions(StartUpActivity.this, 0);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the launch screen without storing consent, so the dialog
                    // appears again on the next launch.
                    privacyDialog.dismiss();
                    finish();
                }
            });
            privacyDialog.show();
        } else {
            boolean needRequestPermissions = PermissionUtils.hasMissingPermissions(StartUpActivity.this);
            Log.i("appdebug", "needRequestPermissions:" + needRequestPermissions);
            if (!needRequestPermissions) {
                scheduleSplashAdLoad();
            } else {
                PermissionUtils.requestPermissions(StartUpActivity.this, 0);
            }
        }
    }

    @Override
    protected void setStatusBarColor() {
        // Replaces the base status bar handling with a transparent bar to match the full-screen
        // window set in initView.
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Left empty so the back key cannot interrupt the launch flow.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_ad_jump:
                // Taps less than or equal to 1000 ms after the last accepted one are ignored; for
                // example, after a tap accepted at time t, a tap at t+600 is dropped and a tap at
                // t+1200 goes through.
                if (System.currentTimeMillis() - lastJumpTime > 1000) {
                    lastJumpTime = System.currentTimeMillis();
                    // Pending load and delayed jump messages are removed first, so only this
                    // immediate jump runs.
                    cancelPendingJump();
                    handler.sendEmptyMessage(MSG_JUMP_TO_MAIN);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPendingJump();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground drops pending messages; onResume or an ad callback sends the jump
        // afterwards.
        cancelPendingJump();
        isComeFromAd = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("appdebug", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop does not affect the outcome: the ad is scheduled whether or not the permissions
        // were granted. The prompt's pause was no visit to the ad, so onResume leaves the splash
        // to the ad flow.
        if (grantResults != null && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        }
        isComeFromAd = false;
        scheduleSplashAdLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause, resuming jumps at once unless isWaitAd is set; setting it first stops
        // onADDismissed from sending a second jump.
        if (isComeFromAd) {
            Log.i("StartUpActivity", "isComeFromAd");
            if (!isWaitAd) {
                isWaitAd = true;
                handler.sendEmptyMessage(MSG_JUMP_TO_MAIN);
            }
        }
    }

    private void jumpToMain() {
        Intent intent;
        // With no stored city, the vehicle type screen opens with the is_to_main extra set instead
        // of the main screen.
        String cityName = PreferenceUtils.getString(context, "city_name");
        if (TextUtils.isEmpty(cityName)) {
            intent = new Intent(context, QuestionBankTypeActivity.class);
            intent.putExtra("is_to_main", true);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        startActivityWithAnim(intent);
        // The transition override is called right after finish, so the fade animations apply to
        // leaving this screen.
        finish();
        StartUpActivity.this.overridePendingTransition(R.anim.silde_alpha_in, R.anim.silde_alpha_out);
    }

    /*
     * 延迟加载开屏广告
     */
    private void scheduleSplashAdLoad() {
        // Clearing isWaitAd lets the ad callbacks and onResume perform the jump; the ad itself
        // loads 600 ms later through MSG_LOAD_AD.
        isWaitAd = false;
        handler.sendEmptyMessageDelayed(MSG_LOAD_AD, 600);
    }

    private void loadSplashAd() {
        // AdLoader places the ad in adLayout and uses adJumpText as the skip view; the listener
        // below drives the jump.
        splashAd = AdLoader.loadSplashAd(this, adLayout, adJumpText,
                new SplashADListener() {

                    @Override
                    public void onNoAD(AdError error) {
                        Log.i("StartUpActivity", "onNoAD");
                        // With no ad available, the jump is sent at once without checking the
                        // flags.
                        handler.sendEmptyMessage(MSG_JUMP_TO_MAIN);
                    }

                    @Override
                    public void onADClicked() {
                        Log.i("StartUpActivity", "onAdClik");
                        isAdClicked = true;
                    }

                    @Override
                    public void onADDismissed() {
                        Log.i("StartUpActivity", "onADDismissed");

                        // Either a jump has already been sent or the flow is not armed, so nothing
                        // more is done.
                        if (isWaitAd) {
                            return;
                        }

                        // 点击广告离开后，由 onResume 负责跳转
                        if (isAdClicked && isComeFromAd) {
                            return;
                        }
                        isWaitAd = true;
                        handler.sendEmptyMessage(MSG_JUMP_TO_MAIN);
                    }

                    @Override
                    public void onADPresent() {
                        Log.i("StartUpActivity", "onADPresent");
                        isWaitAd = false;
                    }

                    @Override
                    public void onADLoaded(long expireTime) {
                    }

                    @Override
                    public void onADExposure() {
                        Log.i("StartUpActivity", "onADExposure");
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        Log.i("StartUpActivity", "onADTick:" + millisUntilFinished);
                        adJumpLayout.setVisibility(View.VISIBLE);
                        // Rounds to whole seconds; for example, 4600 ms remaining shows 5 and 4400
                        // ms shows 4.
                        int second = Math.round(millisUntilFinished / 1000f);
                        adJumpText.setText(String.format("跳过\n %d", (second)));
                    }
                });
        // A null result gets a fallback jump after 2000 ms so the screen does not stay on the
        // splash.
        if (splashAd == null) {
            handler.sendEmptyMessageDelayed(MSG_JUMP_TO_MAIN, 2000);
        }
    }


    private void cancelPendingJump() {
        // Only queued messages are removed; a load or jump already being handled still completes.
        handler.removeMessages(MSG_JUMP_TO_MAIN);
        handler.removeMessages(MSG_LOAD_AD);
    }

    /**
     * Being static and holding only a weak reference, the handler's delayed messages do not keep a
     * finished activity alive, and messages that arrive after it is collected are dropped.
     */
    private static class StartUpHandler extends Handler {

        private final WeakReference<StartUpActivity> activityRef;

        public StartUpHandler(StartUpActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StartUpActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_AD:
                        activity.loadSplashAd();
                        break;
                    case MSG_JUMP_TO_MAIN:
                        activity.jumpToMain();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
