/*
 * Shows the settings screen: version, vehicle type and city rows whose values come from AppHelper,
 * AppConfig and PreferenceUtils, plus rows that open the app market, copy a contact number or open
 * other screens. initWidgets binds the views that initListener and initData then use, so those two
 * depend on it having run first. initData fills the rows once and subscribes to events so the city
 * and vehicle type rows refresh when other screens change them. onClick routes each row tap by
 * view id, and the version row repeats the version comparison from initData to choose between
 * opening the market and showing a toast.
 */
package com.symezo.subjectone.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.IntParser;
import com.symezo.subjectone.util.PreferenceUtils;
import com.tencent.stat.StatConfig;

import io.reactivex.functions.Consumer;

/**
 * @Description 设置页面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row containers receive the click listener, while the matching TextViews only display values.
     */
    private LinearLayout versionLayout;
    private TextView versionText;
    private LinearLayout goodCommentLayout;
    private LinearLayout qqLayout;
    private LinearLayout carTypeLayout;
    private TextView carTypeText;
    private LinearLayout cityLayout;
    private TextView cityText;
    private LinearLayout userAgreementLayout;
    private LinearLayout privacyLayout;
    /**
     * Shown only when the version code read from the StatConfig property is higher than the
     * installed one.
     */
    private ImageView versionRedDot;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void initWidgets() {
        versionLayout = findViewById(R.id.ly_version);
        versionText = findViewById(R.id.tv_version);
        goodCommentLayout = findViewById(R.id.ly_good_comment);
        qqLayout = findViewById(R.id.ly_qq);
        carTypeLayout = findViewById(R.id.ly_car_type);
        carTypeText = findViewById(R.id.tv_car_type);
        cityLayout = findViewById(R.id.ly_city);
        cityText = findViewById(R.id.tv_city);
        userAgreementLayout = findViewById(R.id.ly_user_agreement);
        privacyLayout = findViewById(R.id.ly_privacy);
        versionRedDot = findViewById(R.id.iv_version_red_idot);
    }

    @Override
    protected void initListener() {
        versionLayout.setOnClickListener(this);
        goodCommentLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String versionName = AppHelper.getVersionName(context);
        versionText.setText(versionName);
        // Reads the global AppConfig.vehicleType at call time; event code 1005 below reads it
        // again after a change.
        carTypeText.setText(AppHelper.getVehicleClassName(AppConfig.vehicleType));
        String cityName = PreferenceUtils.getString(context, "city_name");
        // An empty stored name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(cityName)) {
            cityText.setText(cityName);
        }
        // When this property is empty or unset, neither branch below runs and the dot keeps the
        // visibility set in the layout.
        String latestVersionCode = StatConfig.getCustomProperty("app_version");
        if (!TextUtils.isEmpty(latestVersionCode)) {
            // For example, a property of "25" with installed version code 24 shows the dot, while
            // a property of 24 or lower hides it.
            int newVersionCode = IntParser.parseInt(latestVersionCode);
            if (AppHelper.getVersionCode(context) < newVersionCode) {
                versionRedDot.setVisibility(View.VISIBLE);
            } else {
                versionRedDot.setVisibility(View.GONE);
            }
        }
        // subscribeEvent registers this consumer, and the event code chooses which rows to
        // refresh; a null event is ignored.
        subscribeEvent(new Consumer<Event>() {
            @Override
            public void accept(Event event) {
                if (event == null) {
                    return;
                }
                switch (event.getCode()) {
                    // Code 1003 carries the new city name as its data, so it is cast to String and
                    // shown unless empty.
                    case 1003:
                        String cityName = (String) event.getData();
                        if (!TextUtils.isEmpty(cityName)) {
                            cityText.setText(cityName);
                        }
                        break;
                    // Code 1005 carries no data used here; both rows are read again from
                    // preferences and AppConfig instead.
                    case 1005:
                        String storedCityName = PreferenceUtils.getString(context, "city_name");
                        if (!TextUtils.isEmpty(storedCityName)) {
                            cityText.setText(storedCityName);
                        }
                        carTypeText.setText(AppHelper.getVehicleClassName(AppConfig.vehicleType));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ly_version:
                // Same comparison as in initData, evaluated again at tap time so it uses the
                // current property value.
                String latestVersionCode = StatConfig.getCustomProperty("app_version");
                if (!TextUtils.isEmpty(latestVersionCode)) {
                    int newVersionCode = IntParser.parseInt(latestVersionCode);
                    if (AppHelper.getVersionCode(context) < newVersionCode) {
                        Intent marketIntent = new Intent();
                        marketIntent.setAction(Intent.ACTION_VIEW);
                        // A market URI with this package name asks an installed store app to show
                        // this app's page, and the chooser lets the user pick the store.
                        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
                        marketIntent.setData(marketUri);
                        context.startActivity(Intent.createChooser(marketIntent, "有新版本需要更新~"));
                        // Returning here skips the "already latest" toast below.
                        return;
                    }
                }
                // Reached when the property is empty or the installed version code is not lower.
                CommonToast.getInstance().showToast(context, "已是最新版本~");
                break;
            case R.id.ly_good_comment:
                // Opens the market page unconditionally, unlike the version row, and uses a
                // different chooser title.
                Intent marketIntent = new Intent();
                marketIntent.setAction(Intent.ACTION_VIEW);
                Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
                marketIntent.setData(marketUri);
                context.startActivity(Intent.createChooser(marketIntent, "亲，给个好评哦~"));
                break;
            case R.id.ly_qq:
                copyQqNumber();
                break;
            case R.id.ly_car_type:
                intent = new Intent(context, QuestionBankTypeActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.ly_city:
                intent = new Intent(context, CityPickActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.ly_user_agreement:
                intent = new Intent(context, WebPageActivity.class);
                // WebPageActivity gets the page location from the detail_url extra; both agreement
                // pages are bundled assets.
                intent.putExtra("detail_url", "file:///android_asset/web/011310324062.html");
                startActivityWithAnim(intent);
                break;
            case R.id.ly_privacy:
                intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("detail_url", "file:///android_asset/web/101710064573.html");
                startActivityWithAnim(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 复制QQ号
     */
    private void copyQqNumber() {
        // The service is looked up through the application context; if it is null, nothing is
        // copied and no toast appears.
        ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // "qq" is only the clip label; the second argument is the text that gets pasted.
            ClipData clipData = ClipData.newPlainText("qq", "100000001");
            clipboard.setPrimaryClip(clipData);
            CommonToast.getInstance().showToast(context, "已复制~");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
