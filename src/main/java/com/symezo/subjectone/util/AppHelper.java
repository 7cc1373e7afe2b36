/*
 * Static helpers that turn the app's integer codes for vehicle type, subject and special topic
 * into display names and exam rules, convert dp and sp to pixels, and read package info and
 * manifest meta-data. They also build speech-synthesis parameters and apply window and view
 * styling. The methods share no state, and each one can be called on its own. The exam-rule
 * methods use the same code convention: type 3 is motorcycle, and subject 1 or 4 selects the
 * subject. AssetUtils uses dpToPx and getScreenWidth to size the images it loads.
 */
package com.symezo.subjectone.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.tts.client.SpeechSynthesizer;
import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.activity.ViewPictureActivity;

import java.util.HashMap;
import java.util.Map;

public class AppHelper {

    /**
     * 根据车型与科目获取对应的数值：科目一下摩托车为 2，其余为 1
     *
     * @return
     */
    public static int getScorePerQuestion(int type, int subject) {
        // Every combination scores 1 except subject 1 with type 3, so (type 3, subject 1) gives 2
        // and (type 3, subject 4) gives 1.
        int score = 1;

        if (subject == 1) {
            switch (type) {
                case 3:             // 摩托车
                    score = 2;
                    break;
            }
        }

        return score;
    }

    /**
     * 将dp转换为与之相等的px
     */
    public static int dpToPx(Context context, float dp) {
        //DisplayMetrics类中属性density
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 150dp at
        // density 2.75 is 412.5, plus 0.5 gives 413.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 将sp转换为与之相等的px
     */
    public static int spToPx(Context context, float sp) {
        //DisplayMetrics类中属性scaledDensity
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font-size setting, so text sizes converted here follow
        // that setting, unlike dpToPx.
        return (int) (sp * fontScale + 0.5f);
    }

    /**
     * @return 科目名称
     */
    public static String getSubjectName(int subject) {
        // Only code 4 changes the name, so any unknown code is shown as subject one.
        String name = "科目一";
        switch (subject) {
            case 1:             // 科目一
                name = "科目一";
                break;
            case 4:             // 科目四
                name = "科目四";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 获得特色名称
     */
    public static String getSpecialName(int specialType) {
        String specialName = "";

        // Codes 101–103 and 131–133 map pairwise to the same three names, and any code not listed
        // returns an empty string.
        switch (specialType) {
            case -1:
                specialName = "汇总 全部试题";
                break;
            case 101:
            case 131:
                specialName = "道路交通安全法律、法规和规章";
                break;
            case 102:
            case 132:
                specialName = "交通信号";
                break;
            case 103:
            case 133:
                specialName = "安全行车、文明驾驶基础知识";
                break;
            case 104:
                specialName = "机动车驾驶操作相关基础知识";
                break;
            case 105:
                specialName = "上海地区题库";
                break;
            case 106:
                specialName = "上海“快处易赔”专题";
                break;
            case 111:
                specialName = "货车专题";
                break;
            case 121:
                specialName = "客车专题";
                break;
        }

        return specialName;
    }


    /**
     * 获取车辆分类，之后全文使用这个描述
     *
     * @return 车辆类别
     */
    public static String getVehicleClassName(int vehicleClassCode) {
        // Uses the same code mapping as getVehicleTypeName but adds licence classes for display,
        // so the two switches must be changed together. Unknown codes fall back to the car name,
        // just like code 0.
        String vehicleName = "小车(C1/C2/C3)";
        switch (vehicleClassCode) {
            case 0:             // 乘用车
                vehicleName = "小车(C1/C2/C3)";
                break;
            case 1:             // 货车
                vehicleName = "货车(A2/B2)";
                break;
            case 2:               // 客车
                vehicleName = "客车(A1/A3/B1)";
                break;

            case 3:             // 摩托车
                vehicleName = "摩托车(D/E/F)";
                break;
            default:
                vehicleName = "小车(C1/C2/C3)";
                break;
        }

        return vehicleName;
    }


    /**
     * 获取车辆分类，车辆判断依赖此方法
     *
     * @return 车辆类别
     */
    public static String getVehicleTypeName(int vehicleTypeCode) {
        String vehicleName = "小车";
        switch (vehicleTypeCode) {
            case 0:             // 乘用车
                vehicleName = "小车";
                break;
            case 1:             // 货车
                vehicleName = "货车";
                break;
            case 2:               // 客车
                vehicleName = "客车";
                break;
            case 3:             // 摩托车
                vehicleName = "摩托车";
                break;
            default:
                vehicleName = "小车";
                break;
        }

        return vehicleName;
    }


    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks only for the basic package info that holds the version fields; if the
            // lookup fails, "Unknown" is returned instead of throwing.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "Unknown";
        }
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Returns -1 when the package lookup fails, a value no real version code uses.
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            return -1;
        }
    }

    /**
     * 获取百度的语音设置参数
     */
    public static Map<String, String> getSpeechParams() {

        // Each call builds a new map of string values, so a caller can change one map without
        // affecting maps returned by other calls.
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, "5");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        return params;
    }

    /**
     * 判断当前城市是否是上海
     */
    public static boolean isShanghai(Context context) {
        // Reads the city saved in preferences under "city_name" and does a substring match, so a
        // longer name that contains Shanghai still counts; a missing or empty value gives false.
        String city = PreferenceUtils.getString(context, "city_name");
        return !TextUtils.isEmpty(city) && city.contains("上海");
    }

    /**
     * 获取当前应用的渠道号
     */
    public static String getChannel(Context context) {
        String channel = "";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed here, because without it metaData is not filled in.
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (null != appInfo) {
            // Returns "" if the lookup failed; if the UMENG_CHANNEL entry is absent,
            // Bundle.getString gives null instead.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        }

        return channel;
    }

    /**
     * 设置导航栏深色图标，仅在 8.0 及以上版本生效
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setLightNavigationBar(Activity activity, boolean dark) {
        // The runtime check is needed because @TargetApi only silences lint, so below API 26 this
        // method does nothing. Reading and then changing the flags keeps the other visibility
        // flags; setting the light-navigation flag draws dark icons on the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (dark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * 打开图片展示窗口
     */
    public static void openPicture(Context context, String picName) {
        Intent intent = new Intent(context, ViewPictureActivity.class);
        intent.putExtra("picture_name", picName);
        // The context is cast to Activity to apply the fade transition, so callers must pass an
        // Activity and not an application context.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.silde_alpha_in, R.anim.silde_alpha_out);
    }

    /**
     * 修改某个控件 xml描边风格
     *
     * @param v
     * @param shape       形状
     * @param strokeWidth 边线粗细
     * @param radius      圆角弧度（像素）
     * @param strokeColor
     * @param fillColor
     */
    public static void setShapeBackground(View v, int shape, int strokeWidth, int radius, int strokeColor, int fillColor) {
        GradientDrawable background = new GradientDrawable();
        // shape must be one of the GradientDrawable shape constants such as RECTANGLE or OVAL.
        background.setShape(shape);//rectangle 矩形//oval	椭圆形//line	水平线//ring	圆环

        background.setColor(fillColor);
        // A radius of 0 skips setCornerRadius, which leaves the corners square.
        if (0 != radius)
            background.setCornerRadius(radius); //圆角
        background.setStroke(strokeWidth, strokeColor);//边缘线
        // A null view means the drawable is built and then discarded.
        if (null != v) {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackgroundDrawable(background);
            } else {
                v.setBackground(background);
            }
        }

    }

    /**
     * 根据考试类型获取对应的默认限定值
     *
     * @param type
     * @param subject
     * @return
     */
    public static int getFailScoreLimit(int type, int subject) {
        // Returns 10 for every type and subject.
        int limit = 10;
        if (subject == 1) {
            switch (type) {
                default:
                    break;
            }
        }
        return limit;
    }


    /**
     * 获取对应考试类型的时间限定（秒）
     *
     * @param type
     * @param subject
     * @return
     */
    public static int getExamDuration(int type, int subject) {
        // The result is in seconds: 2700 (45 minutes) by default, and 1800 only for subject 1 with
        // type 3.
        int duration = 45 * 60;
        if (subject == 1) {
            switch (type) {
                case 3:             // 摩托车
                    duration = 30 * 60;
                    break;
            }
        }
        return duration;
    }
}
