/*
 * Shows a fixed guide to the driving licence process. initData sets the title bar to the current
 * year, followed by 年 and a fixed heading, and fills seven text views with fixed text. initData
 * writes to the fields assigned in initWidgets, so initWidgets must run first.
 */
package com.symezo.subjectone.ui.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

import java.util.Calendar;

public class TestProcessActivity extends BaseActivity {

    /**
     * One view per section of the guide, matching tv_text_1 to tv_text_7 in order.
     */
    private TextView textIntro, textRequirements, textTheoryExam, textFiveItems, textProcedure, textSubject4, textAfterPass;
    private CommonTitleBar titleBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_test_process);
    }

    @Override
    protected void initWidgets() {
        textIntro = findViewById(R.id.tv_text_1);
        textRequirements = findViewById(R.id.tv_text_2);
        textTheoryExam = findViewById(R.id.tv_text_3);
        textFiveItems = findViewById(R.id.tv_text_4);
        textProcedure = findViewById(R.id.tv_text_5);
        textSubject4 = findViewById(R.id.tv_text_6);
        textAfterPass = findViewById(R.id.tv_text_7);
        // The title bar is kept so initData can set a title that includes the current year.
        titleBar = findViewById(R.id.ctb_test_process);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        Calendar calendar = Calendar.getInstance();
        // The year comes from the device's current calendar as a number, such as a four-digit
        // year, converted to text by the string concatenation.
        String title = ""+calendar.get(Calendar.YEAR);
        if (!TextUtils.isEmpty(title)) {
            title += "年";
        }
        titleBar.setTitle(title + "考驾照流程");
        // Each paragraph starts with two full-width spaces for indentation, and "\n" starts a new
        // paragraph within the same view.
        textIntro.setText("　　货比三家，选择靠谱的驾校。不要一味地追求低价，要从驾校规模、训练场地、驾校教练、收费是否合理等方面综合考虑。");
        textRequirements.setText("　　体检合格者，才可考驾照。要求：两眼视力或矫正视力达4.9以上；听力正常；无红绿色盲；四肢健全无运动功能障碍。");
        textTheoryExam.setText("　　理论知识考试。参加培训，培训学时完成后，即可预约考试。\n" +
                "　　考试：试卷由100道题目组成，题型分为单选题和判断题，满分100分，90分及以上合格。考试时间为45分钟。考试不合格者，可当场补考，补考仍不合格者，就需重新预约考试。科目一的考试次数没有限制。");
        textFiveItems.setText("　　五项必考：倒车入库、坡道定点停车与起步、直角转弯，曲线行驶，侧方位停车。培训学时完成后，方可预约考试。五个考试项目必须全部一次过关，考试才合格。\n" +
                "　　考试：考一补一。第一次考试不合格，可当即进行补考。补考仍不合格，就需重新预约参加考试。");
        textProcedure.setText("　　总共有16个考试项目，分别是：上车准备、灯光模拟考试、起步、直线行驶、加减挡位操作、变更车道、直行通过路口、路口左转弯、路口右转弯、通过人行横道线、通过学校区域、通过公共汽车站、会车、超车、掉头、靠边停车。考试里程不得少于3公里。\n" +
                "　　考试：总共有两次考试机会，考一补一。第一次考试不合格，当场进行补考。拒绝补考或者补考仍不合格者，需重新预约考试。");
        textSubject4.setText("　　理论知识考试。科目四试卷由50道题目组成，分为单选题、多选题、判断题，满分100分，90分及以上合格。考试时间为30分钟。科目四考试次数没有限制，即在驾驶技能证明有效期内，考试合格就行。");
        textAfterPass.setText("　　安全文明驾驶常识考试合格后，一般在一周内就可以领取驾照了。");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
