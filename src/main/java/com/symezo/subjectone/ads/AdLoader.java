/*
 * Decides whether each kind of ad from the Tencent ad SDK (com.qq.e) may be shown, and builds the
 * ad object with IDs read from remote custom properties of the Tencent stat SDK. Each public
 * loader first runs a gate (isAdShowEnabled, isDialogAdEnabled or isAnalysisAdEnabled) and returns
 * null when it fails, so callers must handle null. Position IDs come from a custom property, with
 * a fixed fallback string when the property is empty. Only loadSplashAd starts fetching here; the
 * other loaders return an ad object without calling a load method on it.
 */
package com.symezo.subjectone.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.DateUtils;
import com.symezo.subjectone.util.IntParser;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.tencent.stat.StatConfig;

public class AdLoader {

    /**
     * An empty or absent property yields the fixed fallback ID; every ID getter in this class
     * follows the same pattern.
     */
    private static String getSplashId() {
        String splashId = StatConfig.getCustomProperty("splash_id");
        return TextUtils.isEmpty(splashId) ? "YOUR_SPLASH_POS_ID" : splashId;
    }

    private static String getAppId() {
        String appId = StatConfig.getCustomProperty("app_id");
        return TextUtils.isEmpty(appId) ? "YOUR_GDT_APP_ID" : appId;
    }

    /**
     * Builds the splash ad and immediately fetches and shows it in adContainer, so the caller gets
     * an ad that is already requesting.
     */
    public static SplashAD loadSplashAd(Activity activity, ViewGroup adContainer, TextView skipLeftTime, SplashADListener listener) {
        if (!isAdShowEnabled(activity)) {
            return null;
        }
        SplashAD splashAD = new SplashAD(activity, skipLeftTime, getAppId(), getSplashId(), listener, 0);
        splashAD.fetchAndShowIn(adContainer);
        return splashAD;
    }

    private static String getNativeId() {
        String nativeId = StatConfig.getCustomProperty("native_id");
        return TextUtils.isEmpty(nativeId) ? "YOUR_NATIVE_POS_ID" : nativeId;
    }

    private static String getPicId() {
        String picId = StatConfig.getCustomProperty("pic_id");
        return TextUtils.isEmpty(picId) ? "YOUR_PIC_POS_ID" : picId;
    }

    /**
     * Gated by isDialogAdEnabled rather than the general gate, so this picture ad follows
     * dialog_ad_show instead of ad_show.
     */
    public static NativeExpressAD loadPicNativeAd(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        if (!isDialogAdEnabled(context)) {
            return null;
        }
        return new NativeExpressAD(context, adSize, getAppId(), getPicId(), listener);
    }

    public static NativeExpressAD loadNativeExpressAd(Activity activity, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        if (!isAdShowEnabled(activity)) {
            return null;
        }
        String posId = getNativeId();
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, adSize, getAppId(), posId, listener); // 传入Activity
        // Video creatives use the same muted options here and in loadInterstitialAd.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        nativeExpressAD.setVideoPlayPolicy(1);
        return nativeExpressAD;
    }

    private static String getBannerId() {
        String bannerId = StatConfig.getCustomProperty("banner_id");
        return TextUtils.isEmpty(bannerId) ? "YOUR_BANNER_POS_ID" : bannerId;
    }

    /**
     * No load call is made on the banner here; the caller triggers loading after adding it to a
     * layout.
     */
    public static UnifiedBannerView loadBannerAd(Activity activity, UnifiedBannerADListener listener) {
        if (!isAdShowEnabled(activity)) {
            return null;
        }
        return new UnifiedBannerView(activity, getAppId(), getBannerId(), listener);
    }

    private static String getInsertId() {
        String insertId = StatConfig.getCustomProperty("insert_id");
        return TextUtils.isEmpty(insertId) ? "YOUR_INSERT_POS_ID" : insertId;
    }

    /**
     * The parsed value only matters as a switch: above zero sends the interstitial to the fixed
     * new position ID.
     */
    private static int getNewAdType() {
        String newAdType = StatConfig.getCustomProperty("new_ad_type");
        return IntParser.parseInt(newAdType);
    }

    public static UnifiedInterstitialAD loadInterstitialAd(Activity activity, UnifiedInterstitialADListener listener) {
        if (!isDialogAdEnabled(activity)) {
            return null;
        }
        String posId = getInsertId();
        // When the switch is on, the fixed ID overrides whatever insert_id holds.
        if (getNewAdType() > 0) {
            posId = "YOUR_NEW_INSERT_POS_ID";
        }
        UnifiedInterstitialAD iad = new UnifiedInterstitialAD(activity, getAppId(), posId, listener);
        iad.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        iad.setVideoPlayPolicy(1);
        return iad;
    }

    public static ViewGroup.LayoutParams getFullWidthLayoutParams(Activity activity) {
        // Full screen width, height at a 6.4:1 banner ratio
        Point point = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        // Example: a display 1080 px wide gives height round(1080 / 6.4) = round(168.75) = 169 px.
        return new ViewGroup.LayoutParams(point.x, Math.round(point.x / 6.4f));
    }


    private static String getThreeId() {
        String threeId = StatConfig.getCustomProperty("three_id");
        return TextUtils.isEmpty(threeId) ? "YOUR_THREE_POS_ID" : threeId;
    }

    public static NativeExpressAD loadThirdPartyNativeAd(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        if (!isAdShowEnabled(context)) {
            return null;
        }
        return new NativeExpressAD(context, adSize, getAppId(), getThreeId(), listener);
    }

    /**
     * This loader and loadBackupNativeAd ignore the remote ID properties and use fixed app and
     * position IDs. They also need analysis_ad above zero on top of the general gate.
     */
    public static NativeExpressAD loadDefaultNativeAd(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        if (!isAnalysisAdEnabled(context)) {
            return null;
        }
        return new NativeExpressAD(context, adSize, "YOUR_GDT_APP_ID", "YOUR_ANALYSIS_POS_ID", listener);
    }

    public static NativeExpressAD loadBackupNativeAd(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        if (!isAnalysisAdEnabled(context)) {
            return null;
        }
        return new NativeExpressAD(context, adSize, "YOUR_GDT_APP_ID", "YOUR_ANALYSIS_BACKUP_POS_ID", listener);
    }

    /**
     * Short-circuits on the general gate, so analysis_ad is read only when isAdShowEnabled already
     * passes.
     */
    private static boolean isAnalysisAdEnabled(Context context) {
        if (!isAdShowEnabled(context)) {
            return false;
        }
        String analysisAd = StatConfig.getCustomProperty("analysis_ad");
        return IntParser.parseInt(analysisAd) > 0;
    }

    /**
     * Returns true in three ordered cases: the installed version code is below the remote
     * ad_version, the current time has reached the fixed cutoff, or ad_show parses above zero.
     * Example: ad_version 12 with app version 11 returns true without reading ad_show; with app
     * version 12 the check falls through to the cutoff and then to ad_show.
     */
    private static boolean isAdShowEnabled(Context context) {
        String adVersion = StatConfig.getCustomProperty("ad_version");
        int adVersionCode = IntParser.parseInt(adVersion);
        int appVersionCode = AppHelper.getVersionCode(context);
        Log.i("AdLoader", "adVersionCode:" + adVersionCode + ";appVersionCode:" + appVersionCode);
        // The comparison is strict, so equal version codes do not pass here.
        if (appVersionCode < adVersionCode) {
            return true;
        }
        // The cutoff string is parsed again on every call instead of being cached.
        if (System.currentTimeMillis() >= DateUtils.parse("2020-6-30 18:00:00", "yyyy-MM-dd HH:mm:ss")) {
            return true;
        }
        String adShow = StatConfig.getCustomProperty("ad_show");
        int isAdShow = IntParser.parseInt(adShow);
        Log.i("AdLoader", "isAdShow:" + isAdShow);
        return isAdShow > 0;
    }

    /**
     * Same sequence as isAdShowEnabled except the final switch is dialog_ad_show, so dialog-style
     * ads can be turned on separately.
     */
    private static boolean isDialogAdEnabled(Context context) {
        String adVersion = StatConfig.getCustomProperty("ad_version");
        int adVersionCode = IntParser.parseInt(adVersion);
        int appVersionCode = AppHelper.getVersionCode(context);
        Log.i("AdLoader", "adVersionCode:" + adVersionCode + ";appVersionCode:" + appVersionCode);
        if (appVersionCode < adVersionCode) {
            return true;
        }
        if (System.currentTimeMillis() >= DateUtils.parse("2020-6-30 18:00:00", "yyyy-MM-dd HH:mm:ss")) {
            return true;
        }
        String adShow = StatConfig.getCustomProperty("dialog_ad_show");
        int isAdShow = IntParser.parseInt(adShow);
        Log.i("AdLoader", "isDialogAdShow:" + isAdShow);
        return isAdShow > 0;
    }

}
