/*
 * Lets the user pick which vehicle type's question bank to study, shows how many questions that
 * type and the current city hold, finds the city with the Baidu location SDK, and saves the
 * choice. initData loads the stored type, sets up a one-shot location client and checks the
 * database; a negative count starts a reset on a background thread behind a blocking dialog, and a
 * handler polls until the reset is done before counting and locating. The location callback posts
 * the city as event 1004, and the subscription set up in initData stores it, shows it and
 * recounts. Confirming writes the type and city to AppConfig and preferences, posts event 1005 and
 * leaves the screen.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.event.RxBus;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.PermissionUtils;
import com.symezo.subjectone.util.PreferenceUtils;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class QuestionBankTypeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout carLayout, truckLayout, busLayout, motorLayout;
    private ImageView carSelectedIcon, truckSelectedIcon, busSelectedIcon, motorSelectedIcon;
    /**
     * Pending selection (0 to 3); it only reaches AppConfig and preferences when the user
     * confirms.
     */
    private int vehicleType;
    private CommonTitleBar titleBar;
    private Button confirmButton;
    private TextView carTypeText, questionCountText, locateCityText, selectCityText;
    /**
     * Public and created in initData with the application context, so the location SDK does not
     * hold a reference to this activity.
     */
    public LocationClient locationClient = null;
    private LocationReceiver locationListener = null;

    /**
     * Set only by event 1004; may stay null or empty, in which case confirming keeps whatever city
     * was saved before.
     */
    private String cityName;
    /**
     * Read from the "is_to_main" extra; when true this screen acts as an entry point, so back
     * needs a double press and confirming opens MainActivity.
     */
    private boolean returnToMain;
    /**
     * True for two seconds after the first back press while returnToMain is set.
     */
    private boolean backPressedOnce = false;
    private Handler handler;
    private CommonDialog updateDialog;
    /**
     * Assigned only when the database count is negative, which is also the only path that can send
     * message 10001, so the handler never reads it before it is set.
     */
    private Thread resetThread;

    /**
     * Static with a weak reference so delayed messages still queued do not keep a destroyed
     * activity alive; if the activity has been collected, the message is dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<QuestionBankTypeActivity> activityRef;

        public ActivityHandler(QuestionBankTypeActivity activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            QuestionBankTypeActivity act = activityRef.get();
            if(act == null){
                return;
            }
            //题库更新等待结束
            if(10001 == msg.what){
                // The reset may still be running; the count waits until it has finished.
                if(act.resetThread.isAlive()){
                    // Polls every 200 ms: with a first check 2000 ms after the dialog button and a
                    // reset that takes 2.5 s, checks run at 2.0, 2.2, 2.4 and 2.6 s, and the count
                    // runs at 2.6 s.
                    sendEmptyMessageDelayed(10001, 200);
                    return;
                }
                if(act.progressDialog != null){
                    act.progressDialog.dismiss();
                }
                // Counting and locating wait until here so they read the database after the reset
                // rather than during it.
                act.refreshQuestionCount();
                act.startLocation();
            }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_question_bank_type);
        // Created on the thread that runs initView and bound to that thread's looper, so
        // handleMessage runs there too.
        handler = new ActivityHandler(this);
    }

    @Override
    protected void initWidgets() {
        carLayout = findViewById(R.id.rl_car);
        truckLayout = findViewById(R.id.rl_truck);
        busLayout = findViewById(R.id.rl_bus);
        motorLayout = findViewById(R.id.rl_motor);
        carSelectedIcon = findViewById(R.id.iv_car_selected);
        truckSelectedIcon = findViewById(R.id.iv_truck_selected);
        busSelectedIcon = findViewById(R.id.iv_bus_selected);
        motorSelectedIcon = findViewById(R.id.iv_motor_selected);
        titleBar = findViewById(R.id.ctb_question_bank);

        confirmButton = findViewById(R.id.btn_confirm);
        carTypeText = findViewById(R.id.tv_question_bank_info_1);
        questionCountText = findViewById(R.id.tv_question_bank_info_2);

        locateCityText = findViewById(R.id.tv_locate_city);
        selectCityText = findViewById(R.id.tv_select_city);
    }

    @Override
    protected void initListener() {
        carLayout.setOnClickListener(this);
        truckLayout.setOnClickListener(this);
        busLayout.setOnClickListener(this);
        motorLayout.setOnClickListener(this);
        titleBar.setRightClickListener(this);
        confirmButton.setOnClickListener(this);
        selectCityText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if(getIntent() != null){
            returnToMain = getIntent().getBooleanExtra("is_to_main", false);
        }
        if(returnToMain){
            titleBar.setBackVisible(View.GONE);
        }else{
            titleBar.setBackVisible(View.VISIBLE);
        }
        titleBar.setTvRight("确定");
        // Starts from the saved global type so the matching check icon is shown; AppConfig is not
        // written back until confirm.
        vehicleType = AppConfig.vehicleType;
        refreshCarTypeLabel();
        //0:car 1:truck 2:bus 3:motor
        switch (vehicleType){
            case 0:
                carSelectedIcon.setVisibility(View.VISIBLE);
                motorSelectedIcon.setVisibility(View.GONE);
                busSelectedIcon.setVisibility(View.GONE);
                truckSelectedIcon.setVisibility(View.GONE);
                break;
            case 1:
                carSelectedIcon.setVisibility(View.GONE);
                motorSelectedIcon.setVisibility(View.GONE);
                busSelectedIcon.setVisibility(View.GONE);
                truckSelectedIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                carSelectedIcon.setVisibility(View.GONE);
                motorSelectedIcon.setVisibility(View.GONE);
                busSelectedIcon.setVisibility(View.VISIBLE);
                truckSelectedIcon.setVisibility(View.GONE);
                break;
            case 3:
                carSelectedIcon.setVisibility(View.GONE);
                motorSelectedIcon.setVisibility(View.VISIBLE);
                busSelectedIcon.setVisibility(View.GONE);
                truckSelectedIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        //init location client
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true); //需要地址信息
        option.setOpenGps(true); //使用gps
        // A scan span of 0 asks for a single fix, and LocationReceiver also stops the client once
        // a result arrives.
        option.setScanSpan(0); //只定位一次
        // 5 * 60 * 1000 = 300000 ms, a five-minute limit on cached Wi-Fi data.
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        // A negative result from the four-argument count is treated as a database that must be
        // reset before use.
        if (ExamDatabase.getInstance().countQuestions(vehicleType, AppConfig.subjectIndex, "", -1) < 0){
            resetThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ExamDatabase.getInstance().resetDatabase();
                }
            });
            // The reset starts before the dialog appears, so it runs while the user reads the
            // message.
            resetThread.start();
            if(updateDialog == null) {
                updateDialog = new CommonDialog(context, context.getString(R.string.dialog_common_title),
                        "题库需要更新哦~", new String[]{"确定"},
                        new View.OnClickListener[]{new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgressDialog();
                                // The first poll comes 2000 ms after the button press, and later
                                // polls follow at 200 ms until the reset thread ends.
                                handler.sendEmptyMessageDelayed(10001, 2000);
                                updateDialog.dismiss();
                            }
                        }}, false);
                // Back cannot close the dialog, so its single button, which schedules the poll, is
                // the only way on; until it is pressed no count or location happens.
                updateDialog.setBackPressBlocked(true);
            }
            updateDialog.show();
        }else{
            refreshQuestionCount();
            startLocation();
        }
        // Any event with code 1004 updates the city here, including the one LocationReceiver
        // posts; an empty or null city shows the failure text but still triggers a recount, with
        // cityName left empty.
        subscribeEvent(new Consumer<Event>() {
            @Override
            public void accept(Event event) {
                if(event == null){
                    return;
                }
                switch (event.getCode()){
                    case 1004:
                        cityName = (String) event.getData();
                        if(TextUtils.isEmpty(cityName)){
                            locateCityText.setText(context.getString(R.string.city_pick_locate_failed));
                        }else{
                            locateCityText.setText(cityName);
                        }
                        refreshQuestionCount();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void refreshCarTypeLabel(){
        // Fills the format string with the display name AppHelper returns for the pending type, so
        // it changes on every selection, before confirm.
        carTypeText.setText(context.getString(R.string.question_bank_car_type, AppHelper.getVehicleTypeName(vehicleType)));
    }

    private void refreshQuestionCount(){
        // The five-argument count includes the city, unlike the four-argument check in
        // initData. It runs on the calling thread, which is the UI thread here.
        long count = ExamDatabase.getInstance().countQuestions(vehicleType, AppConfig.subjectIndex, "", -1, cityName);
        String text = context.getString(R.string.question_bank_info, count);
        questionCountText.setText(text);
    }

    private void startLocation(){
        // Request code 1 matches case 1 in onRequestPermissionsResult, which starts location once
        // the user grants it.
        if(PermissionUtils.hasMissingPermissionsFor(this, 1)){
            PermissionUtils.requestPermissions(this, 1);
        }else{
            if(locationClient != null){
                locationClient.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Double-press exit: presses at 0 s and 1.5 s finish the activity, while presses at 0 s
        // and 2.5 s only show the toast again because the flag was cleared at 2 s.
        if(returnToMain){
            if(backPressedOnce){
                finish();
            }else{
                backPressedOnce = true;
                CommonToast.getInstance().showToast(context, "再按一次退出程序");
                // A new Handler on this thread clears the flag after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }else {
            finishWithAnim();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_car:
                // Each vehicle case sets the pending type, shows only its own check icon and
                // refreshes both the label and the count for the new type.
                vehicleType = 0;
                carSelectedIcon.setVisibility(View.VISIBLE);
                motorSelectedIcon.setVisibility(View.GONE);
                busSelectedIcon.setVisibility(View.GONE);
                truckSelectedIcon.setVisibility(View.GONE);
                refreshCarTypeLabel();
                refreshQuestionCount();
                break;
            case R.id.rl_truck:
                vehicleType = 1;
                carSelectedIcon.setVisibility(View.GONE);
                motorSelectedIcon.setVisibility(View.GONE);
                busSelectedIcon.setVisibility(View.GONE);
                truckSelectedIcon.setVisibility(View.VISIBLE);
                refreshCarTypeLabel();
                refreshQuestionCount();
                break;
            case R.id.rl_bus:
                vehicleType = 2;
                carSelectedIcon.setVisibility(View.GONE);
                motorSelectedIcon.setVisibility(View.GONE);
                busSelectedIcon.setVisibility(View.VISIBLE);
                truckSelectedIcon.setVisibility(View.GONE);
                refreshCarTypeLabel();
                refreshQuestionCount();
                break;
            case R.id.rl_motor:
                vehicleType = 3;
                carSelectedIcon.setVisibility(View.GONE);
                motorSelectedIcon.setVisibility(View.VISIBLE);
                busSelectedIcon.setVisibility(View.GONE);
                truckSelectedIcon.setVisibility(View.GONE);
                refreshCarTypeLabel();
                refreshQuestionCount();
                break;
            case R.id.tv_select_city:
                Intent intent = new Intent(this, CityPickActivity.class);
                // The extra flag tells CityPickActivity that it was opened from this screen.
                intent.putExtra("is_come_question_bank", true);
                startActivityWithAnim(intent);
                break;
            case R.id.btn_confirm:
            // The confirm button and the title bar's right text do the same thing.
            case R.id.tv_right:
                AppConfig.vehicleType = vehicleType;
                PreferenceUtils.put(context, "vehicle_type", vehicleType);
                // A failed or missing location leaves the previously saved city in preferences.
                if(!TextUtils.isEmpty(cityName)) {
                    PreferenceUtils.put(context, "city_name", cityName);
                }
                // Code 1005 lets other subscribers know the type or city may have changed.
                RxBus.getInstance().post(Event.withCode(1005));
                if(returnToMain){
                    startActivityWithAnim(new Intent(context, MainActivity.class));
                    finish();
                    // Called after finish so the fade animation replaces the default transition to
                    // MainActivity.
                    overridePendingTransition(R.anim.silde_alpha_in, R.anim.silde_alpha_out);
                }else{
                    finishWithAnim();
                }
                break;
                default:
                    break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client and unregistering the listener keeps location callbacks from
        // reaching a destroyed activity.
        if(locationClient != null){
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // An empty result array, which Android delivers when a request is cancelled, is ignored,
        // so neither location nor the failure text follows.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        boolean allGranted = true;
        // A single denied permission is enough to count the request as not granted.
        for(int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        switch (requestCode) {
            case 1:
                if (allGranted) {
                    if(locationClient != null){
                        // restart rather than start, since the client may never have been started
                        // when permissions were missing.
                        locationClient.restart();
                    }
                }else{
                    // Without permission no location is attempted, so the failure text is shown
                    // right away.
                    locateCityText.setText(context.getString(R.string.city_pick_locate_failed));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Inner, non-static class so it can reach the outer activity's views, context and location
     * client.
     */
    public class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(bdLocation == null){
                Log.i("devtag", "onReceiveLocation null");
                if(locateCityText != null){
                    // The null check on the view covers a callback that arrives when the view is
                    // not bound.
                    locateCityText.setText(context.getString(R.string.city_pick_locate_failed));
                }
                return;
            }
            String city = bdLocation.getCity();
            Log.i("devtag", "city:" + city);
            // The city goes through RxBus rather than straight into the view, so the subscription
            // in initData handles the text, cityName and recount in one place; a null city ends up
            // there as the failure text.
            RxBus.getInstance().post(Event.withData(1004, city));
            if(locationClient != null){
                // Stops after the first fix, so no more updates arrive even if the scan settings
                // allowed them.
                locationClient.stop();
            }
        }
    }
}
